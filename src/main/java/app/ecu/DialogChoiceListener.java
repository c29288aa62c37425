/*
 * Routes the choice made in a connection-type dialog: row 0 opens a device dialog, and row 1
 * starts a Wi-Fi connection through the shared elmService.
 */
package app.ecu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixlaria.OBDmaxActivity;

public class DialogChoiceListener implements DialogInterface.OnClickListener {
	
	public final OBDmaxActivity activity;
	public final String choice;
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		int position= ((AlertDialog) dialog).getListView().getCheckedItemPosition();
		switch (position) {
			case 0:
				// A choice of "-" goes to the Bluetooth device list, and any other value opens the
				// stored-device dialog.
				if(!choice.equals("-")) {
					activity.dialogs.showStoredElmDialog();
				}	else {
					activity.dialogs.showBtDevicesDialog();
				}
				break;
			case 1:
				OBDmaxActivity.elmService.connectWifi();
				break;
			default:
				break;
		}
	}

	public DialogChoiceListener(OBDmaxActivity activity, String choice) {
		this.activity = activity;
		this.choice = choice;
	}

}
