/*
 * Handles the confirm click of a device picker dialog: it reads the checked row, takes the
 * matching address from devices, and starts a BluetoothLinker ConnectTask with that address and
 * action unless action is "mService".
 */
package app.ecu;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import com.ixlaria.OBDmaxActivity;

import java.util.ArrayList;

public class DeviceSelectListener implements DialogInterface.OnClickListener {

	public final OBDmaxActivity activity;
	/**
	 * Addresses in the same order as the dialog's rows; each entry's toString is used as the
	 * address.
	 */
	public final ArrayList devices;
	public final BluetoothAdapter adapter;
	public final String action;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		int position = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		String deviceAddress = devices.get(position).toString();
		adapter.getRemoteDevice(deviceAddress);
		if (!action.equals("mService")) {
			new BluetoothLinker(activity).new ConnectTask().execute(deviceAddress, action);
		}
	}

	public DeviceSelectListener(OBDmaxActivity activity, ArrayList devices, BluetoothAdapter adapter, String action) {
		this.activity = activity;
		this.devices = devices;
		this.adapter = adapter;
		this.action = action;
	}
}
