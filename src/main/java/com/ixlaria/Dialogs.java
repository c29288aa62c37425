/*
 * Builds and shows the app's dialogs as DialogFragments: one for choosing a paired Bluetooth
 * device, one for reconnecting to a stored device, and several error messages picked by number.
 * Each Dialogs instance binds ELMService when it is constructed and keeps the bound service in a
 * static field. The device dialogs call connectBluetooth on that field, so they rely on the
 * binding having completed. The show methods need fragmentManager, which only the two-argument
 * constructor sets, and they show nothing while OBDmaxActivity.inBackground is true. showAlert
 * builds a plain dialog from the stored context instead.
 */
package com.ixlaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.os.ResultReceiver;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.HitBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Dialogs {
    public Context context;
    public FragmentManager fragmentManager;
    /**
     * Static, so every Dialogs instance and the static nested dialog classes share one reference.
     * It is set only in onServiceConnected and is left unchanged on disconnect.
     */
    public static ELMService elmService;

    public ServiceConnection elmConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
           // The cast assumes the service returns an ELMService.LocalBinder, which holds when the
           // service runs in the same process.
           elmService = ((ELMService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Built with a null Handler, so onReceiveResult runs on whichever thread sends the result; the
     * results are ignored.
     */
    public class ServiceReceiver extends ResultReceiver {
        protected ServiceReceiver() { super((Handler) null); }
        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
        }
    }

    /**
     * The adapter and the bonded-device set are read as field initialisers, when the fragment
     * object is created, which is before onCreateDialog asks for Bluetooth to be enabled.
     */
    public static class BtDevicesDialog extends DialogFragment {
        public BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        public Set<BluetoothDevice> bondedDevices = btAdapter.getBondedDevices();
        public List<String> deviceNames = new ArrayList<>();
        /**
         * Filled in step with deviceNames, so a row's index in the list is also the index of its
         * address here.
         */
        public ArrayList deviceAddresses = new ArrayList();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Asks for Bluetooth to be turned on. Any exception is swallowed, and the dialog is
            // built whether or not this succeeds.
            if(!btAdapter.isEnabled()) {
                try {
                    btAdapter.enable();
                } catch (Exception e) {}
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With no bonded devices, the user sees an explanatory message with an OK button in
            // place of the device list.
            if(bondedDevices.size() > 0) {
                for (BluetoothDevice device : bondedDevices) {
                    // Each row shows the device name, a line break, then the device address.
                    deviceNames.add(device.getName() + "\n" + device.getAddress());
                    deviceAddresses.add(device.getAddress());
                }

                builder.setTitle(getResources().getString(R.string.show_elm_devices_title))
                      .setItems(deviceNames.toArray(new String[deviceNames.size()]), new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              // which is the index of the clicked row; for example, tapping the
                              // third row gives which = 2 and picks the third address that was
                              // added.
                              String macAddress = deviceAddresses.get(which).toString();
                              elmService.connectBluetooth(macAddress);

                              // Records the choice as an analytics event with category "Dialog",
                              // action "Select ELM" and the chosen address as its label.
                              HitBuilder<EventBuilder> event = new EventBuilder()
                                      .set("&ec", "Dialog")
                                      .set("&ea", "Select ELM")
                                      .set("&el", macAddress);

                              OBDmaxActivity.tracker.send(event.build());
                          }
                       });
            } else {
                // The OK listener is empty; tapping an AlertDialog button dismisses the dialog on
                // its own.
                builder.setTitle(getResources().getString(R.string.no_paired_bt_devices_title))
                      .setCancelable(true)
                      .setMessage(getResources().getString(R.string.no_paired_bt_devices_msg))
                      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int id) { }
                       });
            }

            return builder.create();
        }
    }

    /**
     * Offers the saved device for reconnection. The positive button connects to it, and the
     * negative button opens the full device picker.
     */
    public static class StoredElmDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if(!btAdapter.isEnabled()) {
                try {
                    btAdapter.enable();
                } catch (Exception e) {}
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext);
            // Both keys fall back to "-" when nothing has been saved. The address is final so the
            // click listener can capture it.
            final String storedElm = sp.getString("StoredELM", "-");
            String storedElmName = sp.getString("StoredELMName", "-");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.stored_dialog_title))
                  .setMessage(storedElmName + "\n" + storedElm)
                  .setPositiveButton(getResources().getString(R.string.stored_dialog_positive), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                          elmService.connectBluetooth(storedElm);
                      }
                   })
                  .setNegativeButton(getResources().getString(R.string.stored_dialog_negative), new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int id) {
                          DialogFragment dialogFr = new BtDevicesDialog();
                          // Non-cancelable, so back presses and outside touches don't close the
                          // picker; the user has to use a row or its button.
                          dialogFr.setCancelable(false);
                          dialogFr.show(getActivity().getSupportFragmentManager(), "BTDevices dialog");
                      }
                   });

            return builder.create();
        }
    }

    /**
     * Shows the wrong-IP message followed by a space and the phone's current Wi-Fi IP.
     */
    public static class WrongIpDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.wrong_ip_title))
                    .setMessage(getResources().getString(R.string.wrong_ip_message) + " " + OBDmaxActivity.getWifiIp())
                    .setNeutralButton("OK", null);

            return builder.create();
        }
    }

    public static class CantConnectDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.cant_connect_dialog_title))
                    .setMessage(getResources().getString(R.string.cant_connect_dialog_message))
                    .setNeutralButton("OK", null);

            return builder.create();
        }
    }

    /**
     * Builds its own TextView so that HTML text, including a link, can be rendered and tapped.
     */
    public static class ProtocolErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Density turns the dp padding values into pixels; at density 2.0 the left padding of
            // 19 becomes 38 px, and at 1.5 the value 28.5 is truncated by the cast to 28.
            final float scale = getResources().getDisplayMetrics().density;

            TextView txtMessage = new TextView(getContext());
            txtMessage.setTextColor(Color.BLACK);
            txtMessage.setTextSize(16);
            txtMessage.setPadding((int)(19*scale), (int)(5*scale), (int)(14*scale), (int)(5*scale));

            String textMsg;
            // "none" marks that there is no link. Otherwise both message strings and the link are
            // joined with HTML line breaks, and LinkMovementMethod makes links in the text respond
            // to taps.
            if(!FragmentEco.protocolErrorLink.equals("none")) {
                textMsg = getResources().getString(R.string.protocol_error_dialog_message) + "<br><br>" +
                          getResources().getString(R.string.protocol_error_dialog_message_two) + "<br><br>" +
                          FragmentEco.protocolErrorLink;
                txtMessage.setIncludeFontPadding(true);
                txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textMsg = getResources().getString(R.string.protocol_error_dialog_message);
            }

            // fromHtml turns the br tags into line breaks and the markup into styled text.
            txtMessage.setText(Html.fromHtml(textMsg));

            // Unlike the other dialogs, this one uses the androidx AlertDialog builder so it can
            // host the custom view.
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.protocol_error_dialog_title));
            builder.setView(txtMessage);
            builder.setNegativeButton("OK", null);

            return builder.create();
        }
    }

    public static class BtErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.bt_error_dialog_title))
                    .setMessage(getResources().getString(R.string.bt_error_dialog_message))
                    .setNeutralButton("OK", null);

            return builder.create();
        }
    }

    /**
     * Maps the code to a dialog: 1 gives the protocol error, 2 the Bluetooth error, 3
     * cannot-connect, and 4 the wrong-IP dialog. Any other code shows nothing.
     */
    public void showErrorDialog(int errorCode) {
        DialogFragment dialogFragment = null;

        switch (errorCode) {
            case 1:
                dialogFragment = new ProtocolErrorDialog();
                break;

            case 2:
                dialogFragment = new BtErrorDialog();
                break;

            case 3:
                dialogFragment = new CantConnectDialog();
                break;

            case 4:
                dialogFragment = new WrongIpDialog();
                break;

            default:
                break;
        }

        if(dialogFragment != null) {
            // While the activity is in the background the error is dropped, not queued for later.
            if(!OBDmaxActivity.inBackground) {
                // Every error dialog uses the same tag, "error dialog".
                dialogFragment.show(fragmentManager, "error dialog");
            }
        }
    }

    public void showBtDevicesDialog() {
        if(!OBDmaxActivity.inBackground) {
            new BtDevicesDialog().show(fragmentManager, "BTDevices dialog");
        }
    }

    public void showStoredElmDialog() {
        if(!OBDmaxActivity.inBackground) {
            new StoredElmDialog().show(fragmentManager, "stored dialog");
        }
    }

    /**
     * Unlike the show methods, this needs no fragment manager and ignores the background flag; it
     * shows a plain dialog on the stored context with a single OK button.
     */
    public void showAlert(String title, String message) {
        final androidx.appcompat.app.AlertDialog alert = new androidx.appcompat.app.AlertDialog.Builder(context).create();

        alert.setTitle(title);
        alert.setMessage(message);

        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog explicitly when OK is tapped.
                dialog.dismiss();
            }
        };
        alert.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", okListener);
        alert.show();
    }

    /**
     * BIND_AUTO_CREATE starts the service if it isn't already running. elmService is filled in
     * later, when the connection callback arrives.
     */
    public Dialogs(Context context) {
        this.context = context;
        Intent intent = new Intent(context, ELMService.class);
        // The cast to Parcelable picks which putExtra overload receives the null "receiver" extra.
        intent.putExtra("receiver", (Parcelable) null);
        context.bindService(intent, elmConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Same as the other constructor, but also stores the FragmentManager that the show methods
     * use.
     */
    public Dialogs(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        Intent intent = new Intent(context, ELMService.class);
        intent.putExtra("receiver", (Parcelable) null);
        context.bindService(intent, elmConnection, Context.BIND_AUTO_CREATE);

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

}
