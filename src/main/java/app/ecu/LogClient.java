/*
 * Sends log lines over TCP to the host read from remote config key "ls" while the "logenable"
 * preference is on. connect must run first: it opens the socket, sends deviceId as a greeting, and
 * sets connected only on an "OK" reply. log writes only while that flag and the writer are set,
 * and disconnect closes everything and clears the flag.
 */
package app.ecu;

import android.os.Build;

import com.ixlaria.OBDmaxActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class LogClient {

	public String host;
	public boolean connected;
	public BufferedReader reader;
	public PrintWriter writer;
	public Socket socket;

	public LogClient() {
		host = OBDmaxActivity.remoteConfig.getString("ls");
		connected = false;
	}

	public void log(String message) {
		if(OBDmaxActivity.prefs.getBoolean("logenable", false)) {
			if (writer != null && connected) writer.println(message);
		}
	}

	public void connect() {

		// network connection
		try {
			// A failed name lookup throws and ends connect before any socket is opened.
			if(!InetAddress.getByName("google.com").equals("")) {}
			else return;
		} catch (Exception e) {
			return;
		}

		if(!OBDmaxActivity.prefs.getBoolean("logenable", false)) {
			return;
		} else {
			try {
				socket = new Socket(host, mPort);
			} catch (Exception e) {
				connected = false;
				socket = null;
			}

			if(socket!=null) {
				try {
					writer = new PrintWriter(socket.getOutputStream(), true);
					reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

					writer.println(deviceId());
					String response = reader.readLine();
					// If the stream closes, readLine returns null and this line throws; the catch
					// then leaves connected false.
					if (response.equals("OK")) connected = true;
				} catch (Exception e) {
					connected = false;
				}
			}
		}
	}

	public final String deviceId() {
		StringBuilder deviceId = new StringBuilder();
		// The id is "35" followed by one digit per Build field, each being that field's length mod
		// 10; for example, a 12-character MODEL adds 2, giving 15 characters in all.
		deviceId.append("35");
		deviceId.append(Build.BOARD.length() % 10);
		deviceId.append(Build.BRAND.length() % 10);
		deviceId.append(Build.CPU_ABI.length() % 10);
		deviceId.append(Build.DEVICE.length() % 10);
		deviceId.append(Build.DISPLAY.length() % 10);
		deviceId.append(Build.HOST.length() % 10);
		deviceId.append(Build.ID.length() % 10);
		deviceId.append(Build.MANUFACTURER.length() % 10);
		deviceId.append(Build.MODEL.length() % 10);
		deviceId.append(Build.PRODUCT.length() % 10);
		deviceId.append(Build.TAGS.length() % 10);
		deviceId.append(Build.TYPE.length() % 10);
		deviceId.append(Build.USER.length() % 10);
		return deviceId.toString();
	}

	public void disconnect() {
		try {
			// Any close that throws is swallowed, including when connect never ran, and connected
			// is cleared regardless.
			writer.close();
			reader.close();
			socket.close();
		} catch (Exception ignore) {

		}
		connected = false;
	}

	private static final int mPort = 35001;
}
