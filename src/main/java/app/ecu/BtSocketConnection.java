package app.ecu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Opens an RFCOMM link to the adapter, insecure or secure. Each UUID of the list is tried in turn;
 * without a list the serial port profile UUID is used.
 */
public class BtSocketConnection {

    public BluetoothSocket socket;
    private final BluetoothDevice device;
    private final boolean secure;
    private final BluetoothAdapter adapter;
    private final List<UUID> uuids;

    public BtSocketConnection(BluetoothDevice device, boolean secure, BluetoothAdapter adapter, List<UUID> uuids) {
        this.device = device;
        this.secure = secure;
        this.adapter = adapter;
        this.uuids = uuids != null ? uuids : Collections.singletonList(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /**
     * Discovery slows a connection down, so it is cancelled first. The last failure is thrown when
     * no UUID connects.
     */
    public void connect() throws IOException {
        this.adapter.cancelDiscovery();
        IOException failure = new IOException("No UUID to connect");
        for (UUID uuid : this.uuids) {
            try {
                this.socket = this.secure ? this.device.createRfcommSocketToServiceRecord(uuid)
                        : this.device.createInsecureRfcommSocketToServiceRecord(uuid);
                this.socket.connect();
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        throw failure;
    }

    public InputStream getInputStream() throws IOException {
        return this.socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return this.socket.getOutputStream();
    }
}
