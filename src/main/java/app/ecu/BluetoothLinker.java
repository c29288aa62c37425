/*
 * Connects to an OBD adapter over a Bluetooth RFCOMM socket on a background task, runs a fixed
 * setup sequence, performs one requested command and shows the reply in the activity's views. The
 * constructor binds the views. ConnectTask is then run with a device address and a command name:
 * "scanerrors", "erasedtc", "readdistance" or "readvin". doInBackground stores the open socket in
 * the shared socket field. Every command helper reads and writes through that field, so the
 * helpers work only after the connect succeeds. The reply goes through lastResult to
 * onPostExecute, which closes the socket and renders the reply according to the command. vin is
 * written by the background work and read again when results are drawn.
 */
package app.ecu;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BluetoothLinker {

    /**
     * Set by doInBackground and used by every helper in ConnectTask for its stream pair.
     * onPostExecute closes it after each run, so each run needs a new socket.
     */
    public BluetoothSocket socket = null;
    public BluetoothDevice device = null;

    // Serial Port Profile UUID
    public UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    public LinearLayout dtcOutput;
    public TextView debugView;
    public ImageButton elmButton;
    public ProgressBar progressBar;
    public EditText inputCode;
    public TextView dtcCounter;

    public String lastResult = "";
    public Context context;
    /**
     * Replaced by readVin on every run that gets past setup. onPostExecute passes it to every DTC
     * lookup.
     */
    public String vin = "ECU-not-support-vin";

    /**
     * findViewById returns null for ids missing from the activity's current layout. The layout
     * must therefore already be set, or setText on debugView throws NullPointerException.
     */
    public BluetoothLinker(OBDmaxActivity activity) {

        context = activity;


        dtcOutput = activity.findViewById(R.id.dtcoutput);

        debugView = activity.findViewById(R.id.debugview);
        debugView.setText("Debug ON");

        elmButton = activity.findViewById(R.id.elmbtn);
        progressBar = activity.findViewById(R.id.pbar);
        inputCode = activity.findViewById(R.id.input_code);
        dtcCounter = activity.findViewById(R.id.dtccounter);

    }

    /**
     * Its parameters are {device address, command name}. Progress values are status texts, and the
     * result is the reply text, or null when the connect fails.
     */
    public class ConnectTask extends AsyncTask<String, String, String>{

        /**
         * Filled by readEcuInfo, and published with elmVersion so the dialog shows both.
         */
        public String protocol = "noproto";
        /**
         * Keeps "nover" when the connect fails, and the toast in onPostExecute then shows that
         * text.
         */
        public String elmVersion = "nover";
        /**
         * Stays "" unless setup reaches the switch in doInBackground. With "", onPostExecute
         * matches no case and renders nothing.
         */
        public String command = "";

        /**
         * Called with 1 during setup. I/O and interrupt failures are swallowed, while other
         * runtime exceptions from the command reach doInBackground's catch blocks.
         */
        public void setProtocol(int protocol) {

            com.github.pires.obd.commands.protocol.AdaptiveTimingCommand cmd = new com.github.pires.obd.commands.protocol.AdaptiveTimingCommand(protocol);
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
            } catch (InterruptedException e) {
            }

        }

        public void disableEcho() {

            com.github.pires.obd.commands.protocol.EchoOffCommand cmd = new com.github.pires.obd.commands.protocol.EchoOffCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
            } catch (InterruptedException ignored) {

            }

        }

        /**
         * Asks the adapter which protocol is in use after auto selection. Returns "" on I/O or
         * interrupt failure.
         */
        public String readEcuInfo() {

            String result = "";

            com.github.pires.obd.commands.ObdCommand cmd = new com.github.pires.obd.commands.protocol.DescribeProtocolCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
                result = cmd.getResult();
            } catch (IOException e) {

            } catch (InterruptedException ignored) {

            }

            return result;
        }

        public void sendInit() {

            com.github.pires.obd.commands.protocol.HeadersOffCommand cmd = new com.github.pires.obd.commands.protocol.HeadersOffCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
            } catch (InterruptedException ignored) {

            }

        }

        public void sendSetup() {

            com.github.pires.obd.commands.protocol.LineFeedOffCommand cmd = new com.github.pires.obd.commands.protocol.LineFeedOffCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
            } catch (InterruptedException ignored) {

            }

        }

        public void setAutoProtocol() {

            com.github.pires.obd.commands.protocol.SelectProtocolCommand cmd = new com.github.pires.obd.commands.protocol.SelectProtocolCommand(com.github.pires.obd.enums.ObdProtocols.AUTO);
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
            } catch (InterruptedException ignored) {

            }

        }

        // Trouble codes command whose raw reply has the "SEARCHING..." prefix removed
        public class CleanedReply extends com.github.pires.obd.commands.control.TroubleCodesCommand{
            /**
             * Removes the prefix wherever it appears in the raw text, so "SEARCHING...4300"
             * becomes "4300".
             */
            @Override
            public String getResult() {
                return rawData.replace("SEARCHING...", "");
            }
        }

        public String readDtcCodes() {

            // " --- " is kept when parsing throws NoDataException or StringIndexOutOfBoundsException, so the
            // caller gets it as a one-line result. On I/O or interrupt failure the result is "".
            String result = " --- ";
            try {
                CleanedReply cmd = new CleanedReply();
                cmd.run(socket.getInputStream(), socket.getOutputStream());
                // onPostExecute splits this text on "\n" and looks up each line on its own.
                result = cmd.getFormattedResult();
            } catch (IOException e) {
                result = "";
            } catch (InterruptedException ignored) {
                result = "";
            } catch (com.github.pires.obd.exceptions.NoDataException | StringIndexOutOfBoundsException ignored) {

            }

            return result;

        }

        public String readVin() {

            // Same text as the outer vin field's initial value, so a failed read (also an answer
            // that can't be parsed, such as one after "SEARCHING...") looks like an ECU without VIN
            // support, and the task goes on to its command.
            String result = "ECU-not-support-vin";
            try {
                com.github.pires.obd.commands.control.VinCommand cmd = new com.github.pires.obd.commands.control.VinCommand();
                cmd.run(socket.getInputStream(), socket.getOutputStream());
                // String.valueOf turns a null formatted result into the text "null" instead of
                // keeping the default.
                result = String.valueOf(cmd.getFormattedResult());
            } catch (com.github.pires.obd.exceptions.NoDataException | NumberFormatException | IOException | InterruptedException ignored) {
            }

            return result;

        }

        public void sendHeaderInit() {

            com.github.pires.obd.commands.protocol.SpacesOffCommand cmd = new com.github.pires.obd.commands.protocol.SpacesOffCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {

            } catch (InterruptedException ignored) {

            }

        }
        
        public String readDistance() {

          // "NoDistance" is kept on I/O or interrupt failure. "NoDistanceDATA" marks a NoData
          // failure.
          String result = "NoDistance";
            try {
                com.github.pires.obd.commands.control.DistanceSinceCCCommand cmd = new com.github.pires.obd.commands.control.DistanceSinceCCCommand();
                cmd.run(socket.getInputStream(), socket.getOutputStream());
                // Overwrites the "NoDistance" default only when the command runs without an
                // exception.
                result = cmd.getCalculatedResult();
            } catch (com.github.pires.obd.exceptions.NoDataException m) {
                result = "NoDistanceDATA";
            } catch (IOException | InterruptedException m) {

            }

            return result;
            
        }
        
        /**
         * Runs before disableEcho, so the reply can still contain the echoed "ATZ". doInBackground
         * removes that text from the reply.
         */
        public String readElmId() {

            String result = "";

            com.github.pires.obd.commands.ObdCommand cmd = new com.github.pires.obd.commands.protocol.ObdResetCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
                result = cmd.getResult();
            } catch (IOException e) {

            } catch (InterruptedException ignored) {

            }

            return result;

        }

        /**
         * Returns false when the clear command fails, so that doInBackground reports "OK" only
         * after a clear that ran; other adapter errors are thrown to doInBackground.
         */
        public boolean clearDtcs() {

            com.github.pires.obd.commands.protocol.ResetTroubleCodesCommand cmd = new com.github.pires.obd.commands.protocol.ResetTroubleCodesCommand();
            try {
                cmd.run(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException ignored) {
                return false;
            } catch (InterruptedException ignored) {
                return false;
            } catch (com.github.pires.obd.exceptions.NoDataException | StringIndexOutOfBoundsException ignored) {
                return false;
            }
            return true;
        }

        /**
         * Created in onPreExecute, updated by onProgressUpdate and dismissed at the end of
         * onPostExecute. No progress update may therefore arrive before onPreExecute.
         */
        public ProgressDialog mPdog;

        @Override
        public void onPreExecute() {
            progressBar.setProgress(0);
            // Stays disabled until onPostExecute, so no second task can be started from the button
            // while one runs.
            elmButton.setEnabled(false);
            // Clears the previous run's results, including any message layout added for
            // "erasedtc".
            dtcOutput.removeAllViewsInLayout();
            dtcCounter.setText(context.getResources().getString(R.string.currentdtcelm));
            mPdog = new ProgressDialog(context);
            mPdog.setTitle(context.getResources().getString(R.string.pdialog_title));
            mPdog.show();
        }

        @Override
        public void onPostExecute(String result) {

            // socket is null when socket creation failed. close then throws NullPointerException,
            // the generic catch logs it, and the progress step is skipped.
            try {
                socket.close();
                progressBar.incrementProgressBy(1);
            } catch (IOException e) {
                Log.e("OBDActivity", "Could not close the client socket", e);
            } catch (Exception e) {
                Log.e("OBDActivity", "Could not close the client socket");
            }

            Toast.makeText(context, elmVersion, Toast.LENGTH_LONG).show();
            elmButton.setEnabled(true);
            if(dtcOutput.getVisibility() == View.GONE)
                dtcOutput.setVisibility(View.VISIBLE);

            // ELM parser
            DtcFragment.ElmLookup elLook = new DtcFragment.ElmLookup();
            InputStream lRes;
            TextView innerCounter;

            // A null result means the connect failed. Only the toast, the button and the dialog
            // are handled then.
            if (result != null) {
                switch (command) {
                    case "scanerrors":
                        // Each line of the reply is looked up on its own. A new raw-resource
                        // stream is opened for every line: translateFlag 0 selects mergeru, any other
                        // value mergeen.
                        for (String resStr : result.split("\n")) {
                            if (OBDmaxActivity.translateFlag == 0) {
                                lRes = context.getResources().openRawResource(R.raw.mergeru);
                            } else {
                                lRes = context.getResources().openRawResource(R.raw.mergeen);
                            }
                            // The same vin goes with every line, so all codes from one scan are
                            // shown against one vehicle.
                            elLook.displayElmResult(context, lRes, resStr, vin);
                        }
                        break;

                    // Adds one text view inside a new layout with id templayout. onPreExecute
                    // clears the parent before each run, so old messages do not pile up.
                    case "erasedtc":
                        LinearLayout linearframe = ((OBDmaxActivity) context)
                                .findViewById(R.id.dtcoutput);
                        LinearLayout templinear = new LinearLayout(context);
                        templinear.setId(R.id.templayout);
                        TextView temptext = new TextView(context);
                        // Any result but "OK" is a failed clear and shows the adapter failure message.
                        String dtcmess = context.getResources().getString(result.equals("OK") ? R.string.erase_dtc_text : R.string.cant_connect_dialog_message);
                        temptext.setTextColor(Color.BLACK);
                        temptext.setTextSize(18f);
                        temptext.setText(dtcmess);
                        templinear.addView(temptext);
                        linearframe.addView(templinear);
                        break;
                    // result may be a distance or a marker text, giving for example "Distance from
                    // clearing DTC: NoDistanceDATA".
                    case "readdistance":
                        innerCounter = ((OBDmaxActivity) context).findViewById(R.id.dtccounter);
                        if(innerCounter.getVisibility() == View.GONE)
                            innerCounter.setVisibility(View.VISIBLE);
                        innerCounter.setText("Distance from clearing DTC: " + result);
                        break;
                    // result is the vin read during setup, or "ECU-not-support-vin" when the read
                    // failed.
                    case "readvin":
                        innerCounter = ((OBDmaxActivity) context).findViewById(R.id.dtccounter);
                        if(innerCounter.getVisibility() == View.GONE)
                            innerCounter.setVisibility(View.VISIBLE);
                        innerCounter.setText("VIN: " + result);
                        break;

                }
            }

            mPdog.dismiss();

        }

        @Override
        public void onProgressUpdate(String[] progressId) {
            // Each update adds 1. A full successful run publishes 5 updates: the socket create
            // message, the connect, the version, the protocol and the final text. With the step
            // added after the socket closes, the bar moves 6 in total.
            int elmProgressId = 1;
            progressBar.incrementProgressBy(elmProgressId);
            inputCode.setHint(progressId[0]);
            mPdog.setMessage(progressId[0]);
        }

        /**
         * command[0] is the device address and command[1] the command name. Both must be present,
         * or indexing throws.
         */
        @Override
        public String doInBackground(String[] command) {

            // 9 gives this thread a lower priority than the default 0, since higher values are
            // less favoured.
            android.os.Process.setThreadPriority(9);
            String macAddress = command[0];
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice actualDevice = mBtAdapter.getRemoteDevice(macAddress);
            BluetoothSocket tmp = null;

            synchronized (this) {
                device = actualDevice;

                try {
                    // When this throws, tmp stays null. socket.connect below then throws
                    // NullPointerException, which its generic catch handles, and the method
                    // returns null.
                    tmp = device.createRfcommSocketToServiceRecord(sppUuid);
                    publishProgress("Create socket from UUID success");
                } catch (IOException e) {
                    publishProgress("Create socket from UUID failed");
                }

                socket = tmp;

                // Discovery is stopped before connecting, because an ongoing scan slows a
                // Bluetooth connection.
                mBtAdapter.cancelDiscovery();

                try{
                    socket.connect();
                    publishProgress("Connect socket from UUID success");
                } catch (Exception ex){
                    Log.e("OBDActivity", "There was an error while establishing connection. -> " + ex.getMessage());
                    return null;
                }

                try {
                    // The reset runs first, since it restores adapter defaults and would undo any
                    // setting sent before it.
                    elmVersion = readElmId().replace("ATZ", "");
                    publishProgress(elmVersion);
                    disableEcho();
                    sendSetup();
                    sendHeaderInit();
                    sendInit();
                    setProtocol(1);
                    setAutoProtocol();
                    protocol = readEcuInfo();
                    publishProgress(elmVersion + "...OK\n" + protocol);
                    // vin is read for every command, because "scanerrors" lookups and "readvin"
                    // both use it.
                    vin = readVin();
                    // Set only after setup finished, so onPostExecute renders a result only when
                    // this point was reached.
                    this.command = command[1];
                    switch (this.command) {
                        case "scanerrors":
                            lastResult = readDtcCodes();
                            break;
                        case "erasedtc":
                            // clearDtcs returns false on a failed clear, which gives "".
                            // onPostExecute then shows the failure message.
                            lastResult = clearDtcs() ? "OK" : "";
                            break;
                        case "readdistance":
                            lastResult = readDistance();
                            break;
                        case "readvin":
                            lastResult = vin;
                            break;
                    }
                    publishProgress(context.getString(R.string.text_field));

                } catch (com.github.pires.obd.exceptions.UnableToConnectException e) {
                    e.printStackTrace();
                    Log.e("DTCERR", e.getMessage());
                } catch (com.github.pires.obd.exceptions.MisunderstoodCommandException e) {
                    e.printStackTrace();
                    Log.e("DTCERR", e.getMessage());
                } catch (com.github.pires.obd.exceptions.NoDataException e) {
                    Log.e("DTCERR", e.getMessage());
                } catch (Exception e) {
                    Log.e("DTCERR", e.getMessage());
                }


            }
            // lastResult is an outer field. If an exception stops setup, the value it held before
            // this run is returned.
            return lastResult;
        }
    }

}
