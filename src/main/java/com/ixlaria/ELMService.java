/*
 * Runs as a bound Android service that owns the link to an ELM-style OBD adapter, either over
 * Bluetooth or over a Wi-Fi TCP socket. It initializes the adapter and answers sensor,
 * trouble-code and capability queries as text commands over the shared inputStream and
 * outputStream. connectBluetooth and connectWifi each start a worker thread that opens the link,
 * runs either the generic initObdProtocol sequence or the profile's prepareElm command list,
 * probes the ECU and installs a customEcu poller in ecu. A second thread disconnects if connected
 * is still false after 30 seconds. The read helpers turn failures into placeholder strings and
 * call onConnectionLost when the streams are missing or I/O fails, which stops the poller and
 * tears the link down through disconnect. An ActionReceiver registered in onCreate lets other
 * components change the polled sensors, hide the notification or drive an optional floating
 * overlay, and the service reports back through broadcasts and the DisplayCallback.
 */
package com.ixlaria;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.os.ResultReceiver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;

import app.ecu.BasicMode2101Reader;
import app.ecu.BtSocketConnection;
import app.ecu.DatabaseHelper;
import app.ecu.Ecu2101SensorReader;
import app.ecu.Ecu2101WidgetReader;
import app.ecu.LogClient;
import app.ecu.Mode2101Reader;
import app.ecu.RetryingMode2101Reader;
import app.ecu.TelemetryLogger;

import com.github.pires.obd.commands.SpeedCommand;
import com.github.pires.obd.commands.control.PendingTroubleCodesCommand;
import com.github.pires.obd.commands.control.PermanentTroubleCodesCommand;
import com.github.pires.obd.commands.control.TroubleCodesCommand;
import com.github.pires.obd.commands.engine.AbsoluteLoadCommand;
import com.github.pires.obd.commands.engine.LoadCommand;
import com.github.pires.obd.commands.engine.MassAirFlowCommand;
import com.github.pires.obd.commands.engine.OilTempCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.engine.RuntimeCommand;
import com.github.pires.obd.commands.engine.ThrottlePositionCommand;
import com.github.pires.obd.commands.fuel.AirFuelRatioCommand;
import com.github.pires.obd.commands.fuel.FuelLevelCommand;
import com.github.pires.obd.commands.pressure.BarometricPressureCommand;
import com.github.pires.obd.commands.pressure.FuelPressureCommand;
import com.github.pires.obd.commands.pressure.FuelRailPressureCommand;
import com.github.pires.obd.commands.pressure.IntakeManifoldPressureCommand;
import com.github.pires.obd.commands.protocol.AdaptiveTimingCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.HeadersOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.ObdRawCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SpacesOffCommand;
import com.github.pires.obd.commands.temperature.AirIntakeTemperatureCommand;
import com.github.pires.obd.commands.temperature.AmbientAirTemperatureCommand;
import com.github.pires.obd.commands.temperature.EngineCoolantTemperatureCommand;
import com.github.pires.obd.exceptions.BusInitException;
import com.github.pires.obd.exceptions.MisunderstoodCommandException;
import com.github.pires.obd.exceptions.NoDataException;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.github.pires.obd.exceptions.StoppedException;
import com.github.pires.obd.exceptions.UnableToConnectException;
import com.github.pires.obd.exceptions.UnknownErrorException;
import com.github.pires.obd.exceptions.UnsupportedCommandException;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Connection state lives in public fields that the connect threads, timer threads, the ecu poller
 * and the binding activity all read and write directly. Together, connected, stopped, protocolOk
 * and countdown tell whether a link is live, is being torn down or may still be initializing.
 */
public class ELMService extends Service {

    /**
     * Running totals for checkElm: commandCount grows by the length of each command set tried and
     * supportedCount by one per accepted command. Both are bytes, so each addition is cast back to
     * eight bits.
     */
    public byte commandCount = 0;
    public byte supportedCount = 0;
    /**
     * Answer to the ati command, stored by readElmVersion. Strict checkCommandSet treats any reply
     * that contains it as an echo rather than as support, so it must be read before a strict check
     * runs.
     */
    public String elmVersion;
    public final IBinder binder = new LocalBinder();
    /**
     * Returned from onUnbind; true makes the system call onRebind instead of onBind when a client
     * binds again.
     */
    public boolean allowRebind = true;
    /**
     * Set by disconnect and cleared after a successful connect. onConnectionLost reads it so it
     * does not post the failed notification and disconnect again once a disconnect has already
     * begun.
     */
    public boolean stopped = false;

    /**
     * The connect thread only ever sets bluetoothSocket to null; the live Bluetooth link is kept
     * in btConnection. disconnect, initObdProtocol and checkElm still try to close this field when
     * it is set.
     */
    public BluetoothSocket bluetoothSocket;
    public Socket wifiSocket;
    /**
     * One transport fills these streams: the Bluetooth paths take them from btConnection and the
     * Wi-Fi paths from wifiSocket. Every command helper reads and writes through them, and
     * hasStreams only checks that both are non-null.
     */
    public InputStream inputStream;
    public OutputStream outputStream;

    public BtSocketConnection btConnection;

    public String tag = "ELMService";

    /**
     * connected becomes true only after the adapter is initialized and an ECU has answered. The
     * 30-second connection timers poll it to stop early, and they set timedOut when they give up.
     */
    public boolean connected = false;
    public boolean timedOut;
    public boolean timerRunning = false;
    /**
     * Seconds left in the initObdProtocol watchdog. disconnect, onConnectionLost and a failed
     * protocol check set it to zero, so that thread's loop ends within about one second.
     * timerRunning is shared with the connection timers and stops a second timer thread from
     * starting while one is running.
     */
    public byte countdown = 55;

    /**
     * Set by initObdProtocol: true when the 0100 check answered with 4100 or when checking is
     * disabled. The connect threads read it right after that call to choose between success and
     * disconnect. The watchdog disconnects if it is still false when the countdown reaches zero.
     */
    public boolean protocolOk = false;

    /**
     * Result receivers passed in the binding intent. onBind stores both; onRebind refreshes only
     * receiver.
     */
    public ResultReceiver receiver;
    public ResultReceiver elmReceiver;

    /**
     * readAcceleration state. speed and lastSpeed are the current and previous readings, and
     * startTime is the moment the car was last read at 0. The time and seconds fields below keep
     * the elapsed time when 40, 60 and 100 were reached, and each reached flag freezes its value
     * once that exact speed was read.
     */
    public int lastSpeed = 0;
    public int speed = 0;
    public long startTime;

    public long time40;
    public long time60;
    public long time100;
    public double seconds40 = 0.0d;
    public double seconds60 = 0.0d;
    public double seconds100 = 0.0d;
    public boolean accelerationStarted = false;
    public boolean reached40 = false;
    public boolean reached60 = false;
    public boolean reached100 = false;
    public byte[] buffer = new byte[300];

    /**
     * Display name of the active profile from getProfileName, replaced by eobd on the generic
     * path. readRpm switches on it to choose between the standard RPM command and the raw 2101
     * reading.
     */
    public String profileName = "";

    public DisplayCallback callback;
    /**
     * Poller for the connected ECU, chosen by the probe in the connect threads. readTroubleCodes
     * and checkElm pause and resume it around their own exchanges on the same streams. disconnect
     * and onConnectionLost stop it and set it to null.
     */
    public customEcu ecu;

    /**
     * The floating overlay fields are built in onCreate only when the widget is enabled. Otherwise
     * all five stay null, which is why the receiver and onDestroy check them before use.
     */
    public WindowManager windowManager;
    public ImageView widgetImage;
    public TextView widgetText;
    public WindowManager.LayoutParams widgetParams;
    public RelativeLayout widgetLayout;

    public DatabaseHelper databaseHelper;

    public boolean alertActive;
    public SharedPreferences preferences;

    public boolean widgetActive = false;

    /**
     * The receiver is registered on the application context in onCreate and unregistered in
     * onDestroy. handlerThread is started in onCreate and quit in onDestroy.
     */
    public ActionReceiver actionReceiver;
    public HandlerThread handlerThread;

    public ELMService() {
        UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
        new Bundle();
    }

    /**
     * Handles the six actions registered in onCreate. Each branch tests the action string on its
     * own, and since the names differ, one intent runs only the branch that matches it.
     */
    public class ActionReceiver extends BroadcastReceiver {
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An elmservice intent must carry an action extra. hide-notify removes the ongoing
            // status notification, and close-app runs the full disconnect.
            if (action.equals("elmservice")) {
                String request = intent.getStringExtra("action");
                if (request.equals("hide-notify")) {
                    ELMService.this.cancelNotification();
                }
                if (request.equals("close-app")) {
                    ELMService.this.disconnect();
                }
            }
            if (action.equals("changemainsensor")) {
                // A missing newsensor extra falls back to 13. The value is applied only while a
                // poller exists, because it is stored on the poller itself.
                int newSensor = intent.getIntExtra("newsensor", 13);
                customEcu currentEcu = ELMService.this.ecu;
                if (currentEcu != null) {
                    currentEcu.currentPid = newSensor;
                    Log.d("new sensor", String.valueOf(newSensor));
                }
            }
            if (action.equals("changemultisensor")) {
                // Replaces the poller's whole pids array with the one sent; a missing extra stores
                // null, since getIntArrayExtra returns null when the key is absent.
                int[] newSensors = intent.getIntArrayExtra("newsensors");
                customEcu currentEcu = ELMService.this.ecu;
                if (currentEcu != null) {
                    try {
                        currentEcu.pids = newSensors;
                    } catch (Exception ignored) {
                    }
                }
            }
            if (action.equals("toEcuThreadWidget")) {
                // Text updates arrive in the data extra and are dropped when the overlay was never
                // built.
                TextView textView = ELMService.this.widgetText;
                if (textView != null) {
                    textView.setText(intent.getStringExtra("data"));
                }
            }
            if (action.equals("toEcuThreadWidgetStatus")) {
                ELMService elmService = ELMService.this;
                if (elmService.widgetText == null || elmService.widgetLayout == null) {
                    return;
                }
                // true shows the overlay after reapplying the widgetfontsize preference (16 by
                // default; 0 leaves the size unchanged) and the default image. A size that does
                // not parse as an integer throws and is caught, which leaves visibility as it was.
                // false hides the overlay.
                if (intent.getBooleanExtra("data", false)) {
                    try {
                        float fontSize = Integer.parseInt(OBDmaxActivity.prefs.getString("widgetfontsize", "16"));
                        if (fontSize != 0.0f) {
                            ELMService.this.widgetText.setTextSize(fontSize);
                        }
                        ELMService.this.widgetImage.setImageResource(R.drawable.floatpopupimage50);
                        ELMService.this.widgetLayout.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                } else {
                    ELMService.this.widgetLayout.setVisibility(View.GONE);
                }
            }
            if (action.equals("changeWidgetColor")) {
                // Only red and white are recognized. A null extra counts as white, red selects the
                // red image, white selects the default image, and any other name leaves the image
                // as it is. The string hash is compared first and equals confirms the match, as in
                // a switch on a String.
                String color = intent.getStringExtra("color");
                if (ELMService.this.widgetImage != null) {
                    if (color == null) {
                        color = "white";
                    }
                    int colorIndex = -1;
                    int hashCode = color.hashCode();
                    if (hashCode != 112785) {
                        if (hashCode == 113101865 && color.equals("white")) {
                            colorIndex = 1;
                        }
                    } else if (color.equals("red")) {
                        colorIndex = 0;
                    }
                    if (colorIndex != 0) {
                        if (colorIndex == 1) {
                            ELMService.this.widgetImage.setImageResource(R.drawable.floatpopupimage50);
                        }
                    } else {
                        ELMService.this.widgetImage.setImageResource(R.drawable.floatpopupimage50red);
                    }
                }
            }
        }
    }

    // The following command wrappers strip the adapter's "SEARCHING..." marker from the raw answer.
    public class PermanentCodesReader extends PermanentTroubleCodesCommand {
        public PermanentCodesReader() {
        }

        @Override
        public String getResult() {
            // rawData holds the adapter's text after run has completed, so these wrappers give a
            // useful answer only after the command has been run.
            return rawData.replace("SEARCHING...", "");
        }
    }

    public class PendingCodesReader extends PendingTroubleCodesCommand {
        public PendingCodesReader() {
        }

        @Override
        public String getResult() {
            return rawData.replace("SEARCHING...", "");
        }
    }

    public class TroubleCodesReader extends TroubleCodesCommand {
        public TroubleCodesReader() {
        }

        @Override
        public String getResult() {
            return rawData.replace("SEARCHING...", "");
        }
    }

    /**
     * Through this interface the service reaches the screen. The connect, timer and check threads
     * call it directly from their own threads, and the call sites check that callback is set
     * first.
     */
    public interface DisplayCallback {
        void showSensorValues(ArrayMap<String, String> values);

        boolean isFuelInLitres();

        void showTripDialog();

        void onConnectionSuccess();

        void showDisconnectedDialog();

        void showInfoDialog();

        /**
         * Tank size used by readFuelLevel to turn a fuel percentage into litres; it is read only
         * when isFuelInLitres returns true.
         */
        float getFuelInLitresValue();

        void showHelpDialog();

        void disconnectFromElmRemote();

        boolean isAvgFuelCalculationEnabled();

        boolean isAvgSpeedCalculationEnabled();

        boolean isTripDistanceRecording();

        void showCurrentAvgFuel(String value);

        void showAllTimeAvgFuel(String value);

        void showCurrentAvgSpeed(String value);

        void showAllTimeAvgSpeed(String value);

        void onMafUnsupported();

        void showTripDistance(String value);

        void showTotalDistance(String value);
    }

    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
        }
    }

    /**
     * Returned by onBind, so clients in the same process call the service's methods and fields
     * directly through getService.
     */
    public class LocalBinder extends Binder {
        public ELMService getService() {
            return ELMService.this;
        }
    }

    /**
     * Uses the same notification id as showNotification, so it removes whichever status
     * notification is showing. A null manager is skipped.
     */
    public void cancelNotification() {
        NotificationManager notificationManager = (NotificationManager) OBDmaxActivity.appContext.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.cancel(578333);
        }
    }

    /**
     * Turns echo off first so that the ati reply carries no echoed command, then stores the reply
     * and broadcasts it as the version extra of action elmver. Strict checkCommandSet compares
     * against the stored value.
     */
    public void readElmVersion() {
        sendSilent("ate0");
        String version = sendCommand("ati");
        this.elmVersion = version;
        Intent intent = new Intent();
        intent.setAction("elmver");
        intent.putExtra("version", version);
        sendBroadcast(intent);
    }

    /**
     * The non-short-circuit & evaluates both null checks and gives the same result as &&. It is
     * the guard used by sendCommand, sendSilent, sendRaw, parseBytes and the read methods.
     */
    public boolean hasStreams() {
        return (this.inputStream != null) & (this.outputStream != null);
    }

    /**
     * Runs the generic initialization on the current streams, sets the protocol, and then verifies
     * it with 0100, leaving the outcome in protocolOk for the calling connect thread. Setup
     * commands are spaced 50 ms apart and each answer is logged through a LogClient. Failures of
     * individual setup commands are swallowed, so only the final check decides success. On failure
     * it broadcasts action 100 with dialog 1, stops the service and closes both sockets. The
     * caller is blocked for the whole exchange.
     */
    public void initObdProtocol() {
        // Watchdog: counts countdown down from 55 once per second, then disconnects if protocolOk
        // is still false. Anything that sets countdown to zero ends the loop early. Because the
        // check runs only after the loop, a successful init that sets protocolOk in the meantime
        // prevents the disconnect.
        Thread countdownThread = new Thread() {
            @Override
            public void run() {
                ELMService service = ELMService.this;
                service.countdown = 55;
                service.timerRunning = true;
                System.currentTimeMillis();
                while (ELMService.this.countdown > 0) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception ignored) {
                    }
                    ELMService.this.countdown = (byte) (ELMService.this.countdown - 1);
                }
                if (!ELMService.this.protocolOk) {
                    ELMService.this.disconnect();
                }
                ELMService.this.timerRunning = false;
            }
        };
        // Started only when no timer thread has set timerRunning yet; a connection timer started
        // just before this call may already have set it.
        if (!this.timerRunning) {
            countdownThread.start();
        }
        LogClient logClient = new LogClient();
        logClient.connect();
        Log.d("btMethod", "try new connection - ResetOBD");
        // The reset comes first because it returns the adapter to its defaults and would undo any
        // setting sent before it.
        logClient.log("ResetOBD - " + resetObd());
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        logClient.log("SetDefaults - " + clearObdData());
        Log.d("btMethod", "try new connection - setMemoryOff..");
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        logClient.log("SetMemoryOff - " + sendCommand("atm0"));
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        logClient.log("EchoOff - " + echoOff());
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        try {
            new LineFeedOffCommand().run(this.inputStream, this.outputStream);
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        try {
            new SpacesOffCommand().run(this.inputStream, this.outputStream);
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        logClient.log("HeadersOff - " + headersOff());
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        logClient.log("AdaptiveTiming(1) - " + setAdaptiveTiming(1));
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        // The protocol command comes from the connection_protocol preference, atsp0 by default,
        // and is sent raw. An answer without OK but containing ERR94 triggers reinitElm and one
        // resend. Any other answer without OK marks the protocol as unset. protocolSet only
        // changes what is logged.
        String protocolCommand = PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext).getString("connection_protocol", "atsp0");
        boolean protocolSet = true;
        try {
            ObdRawCommand rawCommand = new ObdRawCommand(protocolCommand);
            rawCommand.run(this.inputStream, this.outputStream);
            String answer = rawCommand.getResult();
            if (!answer.contains("OK")) {
                if (!answer.contains("ERR94")) {
                    protocolSet = false;
                } else {
                    reinitElm();
                    rawCommand.run(this.inputStream, this.outputStream);
                    if (!rawCommand.getResult().contains("OK")) {
                        protocolSet = false;
                    }
                }
            }
        } catch (UnableToConnectException e) {
            // Each library exception is reported to analytics under its own label. The final
            // generic catch uses the exception message as the label, which can be null.
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnableToConnectException")
                    .build());
            protocolSet = false;
        } catch (BusInitException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "BusInitException")
                    .build());
            protocolSet = false;
        } catch (MisunderstoodCommandException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "MisunderstoodCommandException")
                    .build());
            protocolSet = false;
        } catch (NoDataException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "NoDataException")
                    .build());
            protocolSet = false;
        } catch (StoppedException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "StoppedException")
                    .build());
            protocolSet = false;
        } catch (UnknownErrorException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnknownErrorException")
                    .build());
            protocolSet = false;
        } catch (UnsupportedCommandException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnsupportedCommandException")
                    .build());
            protocolSet = false;
        } catch (Exception e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", e.getMessage())
                    .build());
            protocolSet = false;
        }
        // atdp is sent only after a successful protocol command, to log which protocol the adapter
        // reports.
        if (protocolSet) {
            logClient.log("Protocol success: " + protocolCommand + " " + sendCommand("atdp"));
        } else {
            logClient.log("Protocol false: " + protocolCommand);
        }
        Context baseContext = getApplication().getBaseContext();
        // Setting skip_protocol_checking to true accepts the link without the 0100 check and marks
        // protocolOk true.
        boolean skipChecking = PreferenceManager.getDefaultSharedPreferences(baseContext).getBoolean("skip_protocol_checking", false);
        boolean checkPassed = false;
        if (!skipChecking) {
            LogClient checkLog = new LogClient();
            checkLog.connect();
            // The check log is left open when the streams are missing.
            boolean finishCheckLog = true;
            // Missing streams go through onConnectionLost, which may already disconnect.
            // checkPassed stays false, so the failure path below runs as well.
            if (!hasStreams()) {
                onConnectionLost();
                finishCheckLog = false;
            } else {
                try {
                    ObdRawCommand checkCommand = new ObdRawCommand("0100");
                    checkCommand.run(this.inputStream, this.outputStream);
                    String response = checkCommand.getResult();
                    // ERR94 triggers reinitElm but still counts as a failed check; only an answer
                    // that contains 4100 passes.
                    if (response.contains("ERR94")) {
                        checkLog.log("Check protocol contains ERR94");
                        reinitElm();
                    } else if (response.contains("4100")) {
                        checkLog.log("Check protocol contains 4100 - check success");
                        checkPassed = true;
                    } else {
                        checkLog.log("Check protocol not contains 4100 - check failed");
                    }
                } catch (Exception e) {
                    checkLog.log("Check protocol dropped exception - check failed: " + e.getLocalizedMessage());
                }
            }
            if (finishCheckLog) {
                checkLog.disconnect();
            }
            if (checkPassed) {
                logClient.log("Check protocol success");
                this.protocolOk = true;
            } else {
                // A failed check ends the attempt here. countdown 0 stops the watchdog, connected
                // becomes false, and the activity gets action 100 with connection Fail and dialog
                // 1. The service then asks to stop before both sockets are closed. wifiSocket is
                // also set to null after closing, while bluetoothSocket keeps its reference.
                logClient.log("Check protocol false");
                this.protocolOk = false;
                this.countdown = 0;
                this.connected = false;
                Intent intent = new Intent();
                intent.setAction("100");
                intent.putExtra("connection", "Fail");
                intent.putExtra("dialog", 1);
                sendBroadcast(intent);
                stopSelf();
                try {
                    if (this.bluetoothSocket != null) {
                        this.bluetoothSocket.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (this.wifiSocket != null) {
                        this.wifiSocket.close();
                        this.wifiSocket = null;
                    }
                } catch (Exception ignored) {
                }
            }
        } else {
            logClient.log("Check protocol disabled");
            this.protocolOk = true;
        }
        try {
            Thread.sleep(50);
        } catch (Exception ignored) {
        }
        // The main log is closed last, after a final 50 ms pause.
        logClient.disconnect();
    }

    /**
     * Sends ATD as a raw command. Any failure returns an empty string, and only a non-empty answer
     * broadcasts the OK status; echoOff and setAdaptiveTiming follow the same pattern.
     */
    public final String clearObdData() {
        String result = "";
        try {
            ObdRawCommand rawCommand = new ObdRawCommand("ATD");
            rawCommand.run(this.inputStream, this.outputStream);
            result = rawCommand.getResult();
        } catch (Exception ignored) {
        }
        if (!result.equals("")) {
            sendStatus("status", "Clear last OBD data - OK");
        }
        return result;
    }

    /**
     * String.valueOf turns a null result into the text null, which is non-empty, so the status is
     * still broadcast in that case.
     */
    public final String echoOff() {
        String result = "";
        try {
            EchoOffCommand echoCommand = new EchoOffCommand();
            echoCommand.run(this.inputStream, this.outputStream);
            result = String.valueOf(echoCommand.getResult());
        } catch (Exception ignored) {
        }
        if (!result.equals("")) {
            sendStatus("status", "Duplicate ELM messages OFF - OK");
        }
        return result;
    }

    /**
     * Unlike its neighbours it broadcasts no status; initObdProtocol logs the returned answer
     * instead.
     */
    public final String headersOff() {
        String result = "";
        try {
            HeadersOffCommand headersCommand = new HeadersOffCommand();
            headersCommand.run(this.inputStream, this.outputStream);
            result = String.valueOf(headersCommand.getResult());
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Each exception type is only logged, which leaves the empty result. The status broadcast
     * happens in every case and reports Fail when the reset produced no answer.
     */
    public final String resetObd() {
        String result = "";
        try {
            Log.d("btMethod", "try new connection - Begin ResetOBD ");
            ObdResetCommand resetCommand = new ObdResetCommand();
            resetCommand.run(this.inputStream, this.outputStream);
            result = resetCommand.getResult();
            Log.d("btMethod", "try new connection - End ResetOBD ");
        } catch (IOException e) {
            Log.d("btMethod", "try new connection - ResetOBD IOException - " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            Log.d("btMethod", "try new connection - ResetOBD InterruptedException - " + e.getLocalizedMessage());
        } catch (MisunderstoodCommandException e) {
            Log.d("btMethod", "try new connection - ResetOBD MisunderstoodCommandException - " + e.getLocalizedMessage());
        } catch (UnableToConnectException e) {
            Log.d("btMethod", "try new connection - ResetOBD UnableToConnectException - " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.d("btMethod", "try new connection - ResetOBD Exception - " + e.getLocalizedMessage());
        }
        sendStatus("status", !result.equals("") ? "Reset OBD - OK" : "Reset OBD - Fail");
        return result;
    }

    /**
     * Single entry point for a raw command: it returns the adapter's answer or a failure text.
     * Missing streams first call onConnectionLost and then return "? - streams is null". Each
     * library exception is reported to analytics and returned as "? - " plus its name and message,
     * except BusInitException, which returns its bare name without a question mark.
     * checkCommandSet and parseBytes rely on the question mark to recognize failures.
     */
    public String sendCommand(String command) {
        if (!hasStreams()) {
            onConnectionLost();
            return "? - streams is null";
        }
        try {
            ObdRawCommand rawCommand = new ObdRawCommand(command);
            rawCommand.run(this.inputStream, this.outputStream);
            return rawCommand.getResult();
        } catch (UnableToConnectException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnableToConnectException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - UnableToConnectException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (BusInitException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "BusInitException")
                    .build());
            return "BusInitException";
        } catch (MisunderstoodCommandException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "MisunderstoodCommandException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - MisunderstoodCommandException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (NoDataException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "NoDataException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - NoDataException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (StoppedException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "StoppedException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - StoppedException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (UnknownErrorException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnknownErrorException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - UnknownErrorException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (UnsupportedCommandException e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", "UnsupportedCommandException")
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - UnsupportedCommandException");
            sb.append(e.getMessage());
            return sb.toString();
        } catch (Exception e) {
            OBDmaxActivity.tracker.send(new EventBuilder()
                    .set("&ec", "Error")
                    .set("&ea", "Service")
                    .set("&el", e.getMessage())
                    .build());
            StringBuilder sb = new StringBuilder();
            sb.append("? - just Exception");
            sb.append(e.getMessage());
            return sb.toString();
        }
    }

    /**
     * Tears the link down in a fixed order. It closes the Bluetooth connection socket, zeroes
     * countdown, marks the link disconnected and stopped, and stops and drops the poller. Then it
     * sends atpc, waits 150 ms, removes the notification, stops the service and closes the
     * remaining sockets. stopped and the null ecu are set before sendSilent runs, so if the
     * streams are gone the nested onConnectionLost finds no poller and does not call disconnect
     * again.
     */
    public void disconnect() {
        BtSocketConnection connection = this.btConnection;
        if (connection != null) {
            try {
                connection.socket.close();
            } catch (Exception ignored) {
            }
        }
        this.countdown = 0;
        this.connected = false;
        this.stopped = true;
        customEcu currentEcu = this.ecu;
        if (currentEcu != null) {
            currentEcu.stopThread();
            this.ecu = null;
        }
        sendSilent("atpc");
        try {
            Thread.sleep(150);
        } catch (Exception ignored) {
        }
        cancelNotification();
        stopSelf();
        try {
            if (this.bluetoothSocket != null) {
                this.bluetoothSocket.close();
            }
        } catch (Exception ignored) {
        }
        try {
            if (this.wifiSocket != null) {
                this.wifiSocket.close();
                this.wifiSocket = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Repeats the setup part of initObdProtocol after an atfe, with 100 ms pauses instead of 50
     * and without logging; it is used when an answer contains ERR94. Each step swallows its own
     * failures and the method returns nothing, so callers learn about problems only through the
     * status broadcasts and their own next command.
     */
    public void reinitElm() {
        sendSilent("atfe");
        resetObd();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        clearObdData();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        sendCommand("atm0");
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        echoOff();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        try {
            new LineFeedOffCommand().run(this.inputStream, this.outputStream);
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        try {
            new SpacesOffCommand().run(this.inputStream, this.outputStream);
        } catch (Exception ignored) {
        }
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        headersOff();
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        setAdaptiveTiming(1);
        try {
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
    }

    /**
     * The read methods share one contract. They return "-" when the streams are missing or an
     * unexpected exception occurs, and "nodata" when the ECU has no data or rejects the PID. After
     * an I/O failure or interruption they return an empty string and call onConnectionLost. Here
     * the ratio is formatted with two decimals in the default locale.
     */
    public String readAirFuelRatio() {
        String noData = "nodata";
        if (!hasStreams()) {
            onConnectionLost();
            return "-";
        }
        try {
            AirFuelRatioCommand ratioCommand = new AirFuelRatioCommand();
            ratioCommand.run(this.inputStream, this.outputStream);
            return String.format("%.2f", ratioCommand.getAirFuelRatio());
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return "-";
        }
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility"})
    public void onCreate() {
        // Builds the optional overlay, registers the action receiver and starts the handler
        // thread. The database helper serves saveAverage and getAverage, and preferences is used
        // by the Bluetooth connect thread to remember the adapter.
        super.onCreate();
        boolean widgetEnabled = OBDmaxActivity.isWidgetEnabled();
        new Dialogs(this);
        this.databaseHelper = new DatabaseHelper(this);
        if (widgetEnabled) {
            Log.d("widgetE", "widgetEnabled");
            this.windowManager = (WindowManager) getSystemService("window");
            this.widgetLayout = new RelativeLayout(this);
            ImageView imageView = new ImageView(this);
            this.widgetImage = imageView;
            imageView.setImageResource(R.drawable.floatpopupimage50);
            TextView textView = new TextView(this);
            this.widgetText = textView;
            textView.setText("-");
            // The font size comes from the widgetfontsize preference, 16 by default, parsed as an
            // integer.
            float fontSize = Integer.parseInt(OBDmaxActivity.prefs.getString("widgetfontsize", "16"));
            this.widgetText.setTextSize(fontSize);
            this.widgetText.setTextColor(Color.BLACK);
            this.widgetText.addTextChangedListener(new ResizeTextWatcher(this));
            // A wrap-content overlay window of type 2038 (application overlay) with flag 8 (not
            // focusable) and pixel format -3 (translucent). Gravity 51 is top-left, so x and y are
            // offsets from the top-left corner, starting 100 pixels down.
            this.widgetParams = new WindowManager.LayoutParams(-2, -2, 2038, 8, -3);
            WindowManager.LayoutParams layoutParams = this.widgetParams;
            layoutParams.gravity = 51;
            layoutParams.x = 0;
            layoutParams.y = 100;
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.widgetText.setLayoutParams(textParams);
            this.widgetImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.widgetLayout.addView(this.widgetImage);
            this.widgetLayout.addView(this.widgetText);
            // The overlay starts hidden; the toEcuThreadWidgetStatus broadcast shows it.
            this.widgetLayout.setVisibility(View.GONE);
            // Lets the user drag the floating widget around the screen.
            this.widgetLayout.setOnTouchListener(new View.OnTouchListener() {
                // Window position and raw touch point captured on ACTION_DOWN. Each move adds the
                // finger's offset from that touch point to the captured position.
                public int initialX;
                public int initialY;
                public float touchX;
                public float touchY;

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    int action = motionEvent.getAction();
                    // Actions other than down, up and move return false and are not consumed;
                    // ACTION_UP is consumed without moving the window.
                    if (action != MotionEvent.ACTION_DOWN) {
                        if (action != MotionEvent.ACTION_UP) {
                            if (action != MotionEvent.ACTION_MOVE) {
                                return false;
                            }
                            // Example: a window at x 0, y 100 touched at raw 200,300 and dragged
                            // to 250,280 moves to x 50, y 80.
                            ELMService.this.widgetParams.x = this.initialX + ((int) (motionEvent.getRawX() - this.touchX));
                            ELMService.this.widgetParams.y = this.initialY + ((int) (motionEvent.getRawY() - this.touchY));
                            ELMService service = ELMService.this;
                            service.windowManager.updateViewLayout(service.widgetLayout, service.widgetParams);
                        }
                        return true;
                    }
                    WindowManager.LayoutParams params = ELMService.this.widgetParams;
                    this.initialX = params.x;
                    this.initialY = params.y;
                    this.touchX = motionEvent.getRawX();
                    this.touchY = motionEvent.getRawY();
                    return true;
                }
            });
            try {
                // Any failure to add the overlay is only logged. The widget fields stay set, so
                // later show and hide broadcasts act on a view that is not attached.
                this.windowManager.addView(this.widgetLayout, this.widgetParams);
            } catch (Exception e) {
                Log.d("widgetE", e.getLocalizedMessage());
            }
        }
        this.actionReceiver = new ActionReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("elmservice");
        intentFilter.addAction("changemainsensor");
        intentFilter.addAction("changemultisensor");
        intentFilter.addAction("toEcuThreadWidget");
        intentFilter.addAction("changeWidgetColor");
        intentFilter.addAction("toEcuThreadWidgetStatus");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
        // from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            getApplicationContext().registerReceiver(actionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(actionReceiver, intentFilter);
        }
        this.preferences = PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext);
        // The looper thread started here is quit in onDestroy.
        this.handlerThread = new HandlerThread("ServiceStartArguments");
        handlerThread.start();
        ServiceHandler serviceHandler = new ServiceHandler(handlerThread.getLooper());
    }

    /**
     * Follows the shared reader contract, except that an unsupported PID returns "unsupported"
     * rather than "nodata". When streams are missing, the method falls through to the final "-".
     */
    public String readMassAirFlow() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
        } else {
            try {
                MassAirFlowCommand airFlowCommand = new MassAirFlowCommand();
                airFlowCommand.run(this.inputStream, this.outputStream);
                return String.valueOf(airFlowCommand.getMAF());
            } catch (NoDataException ignored) {
                return noData;
            } catch (IOException | InterruptedException ignored) {
                onConnectionLost();
                return "";
            } catch (MisunderstoodCommandException ignored) {
                return noData;
            } catch (UnsupportedCommandException ignored) {
                return "unsupported";
            } catch (Exception ignored) {
                return failure;
            }
        }
        return failure;
    }

    /**
     * Reads MAF and then speed in two exchanges and combines them. If the MAF read fails, speed is
     * never read; if either value is missing, the result is 0.00. A reading that contains "-" or
     * is empty is also treated as 0. Example: air flow 10 at speed 60 gives 10 × 3600 × 100 / (60
     * × 12054) ≈ 4.98, returned as "4.98".
     */
    public String readFuelConsumption() {
        if (!hasStreams()) {
            onConnectionLost();
            return "-";
        }
        float fallback = 0.0f;
        float airFlow = 0.0f;
        float vehicleSpeed;
        try {
            MassAirFlowCommand airFlowCommand = new MassAirFlowCommand();
            airFlowCommand.run(this.inputStream, this.outputStream);
            String airFlowValue = String.valueOf(airFlowCommand.getMAF());
            if (airFlowValue.contains("-") || airFlowValue.contains("nodata") || airFlowValue.equals("") || airFlowValue.length() == 0) {
                airFlowValue = "0";
            }
            airFlow = Float.valueOf(airFlowValue);
            SpeedCommand speedCommand = new SpeedCommand();
            speedCommand.run(this.inputStream, this.outputStream);
            String speedValue = speedCommand.getCalculatedResult();
            if (speedValue.contains("-") || speedValue.contains("nodata") || speedValue.equals("") || speedValue.length() == 0) {
                speedValue = "0";
            }
            vehicleSpeed = Float.valueOf(speedValue);
        } catch (NoDataException ignored) {
            vehicleSpeed = 0.0f;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            vehicleSpeed = 0.0f;
        } catch (Exception ignored) {
            vehicleSpeed = 0.0f;
        }
        // Consumption per 100 km from air flow and speed.
        return String.format("%.2f", (airFlow != 0.0f && vehicleSpeed != 0.0f)
                ? airFlow * 3600.0f * 100.0f / (vehicleSpeed * 12054.0f) : fallback);
    }

    /**
     * The result depends on profileName. eobd uses the standard RPM command, while the profile
     * named in the second case reads a byte from the raw 2101 answer. Any other profile, and an
     * I/O failure after onConnectionLost, returns an empty string. Parse errors on a failed 2101
     * answer fall into the generic catch and return "-".
     */
    public String readRpm() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            switch (this.profileName) {
                case "eobd":
                    RPMCommand rpmCommand = new RPMCommand();
                    rpmCommand.run(this.inputStream, this.outputStream);
                    return String.valueOf(rpmCommand.getRPM());
                case "\u0412\u0410\u0417 Bosch MP7 E2":
                    // Byte 18, counted from 1 by parseByte, is multiplied by 40; for example 0x14
                    // = 20 gives 800.
                    return String.valueOf(parseByte(sendCommand("2101"), 18) * 40);
                default:
                    break;
            }
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
        return "";
    }

    /**
     * Besides the shared contract, an unsupported PID returns "unsupported" and a non-numeric
     * answer returns "nodata". A NullPointerException is treated like a lost connection and
     * returns "-". Any other exception gives "nodata" rather than "-".
     */
    public String readSpeed() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            SpeedCommand speedCommand = new SpeedCommand();
            speedCommand.run(this.inputStream, this.outputStream);
            return speedCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException ignored) {
            return noData;
        } catch (UnsupportedCommandException ignored) {
            return "unsupported";
        } catch (NonNumericResponseException ignored) {
            return noData;
        } catch (NullPointerException ignored) {
            onConnectionLost();
            return failure;
        } catch (Exception ignored) {
            return noData;
        }
    }

    /**
     * This and the single-PID readers that follow (engine load, ambient, oil and intake
     * temperatures, barometric, fuel, fuel rail and intake pressures, throttle, runtime) return
     * the library's getCalculatedResult text and use readAirFuelRatio's error strings. Only
     * coolant temperature and fuel level deviate from that pattern.
     */
    public String readAbsoluteLoad() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            AbsoluteLoadCommand loadCommand = new AbsoluteLoadCommand();
            loadCommand.run(this.inputStream, this.outputStream);
            return loadCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readAmbientTemperature() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            AmbientAirTemperatureCommand temperatureCommand = new AmbientAirTemperatureCommand();
            temperatureCommand.run(this.inputStream, this.outputStream);
            return temperatureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readBarometricPressure() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            BarometricPressureCommand pressureCommand = new BarometricPressureCommand();
            pressureCommand.run(this.inputStream, this.outputStream);
            return pressureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readEngineLoad() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            LoadCommand loadCommand = new LoadCommand();
            loadCommand.run(this.inputStream, this.outputStream);
            return loadCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    /**
     * Coolant temperature is the one reader whose unsupported PID returns "nodata -
     * UnsupportedCommand".
     */
    public String readCoolantTemperature() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            EngineCoolantTemperatureCommand temperatureCommand = new EngineCoolantTemperatureCommand();
            temperatureCommand.run(this.inputStream, this.outputStream);
            return temperatureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException ignored) {
            return noData;
        } catch (UnsupportedCommandException ignored) {
            return "nodata - UnsupportedCommand";
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readOilTemperature() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            OilTempCommand temperatureCommand = new OilTempCommand();
            temperatureCommand.run(this.inputStream, this.outputStream);
            return temperatureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    /**
     * Returns the fuel level percentage text, or the same reading converted to litres when the
     * callback asks for litres.
     */
    public String readFuelLevel() {
        String result;
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            FuelLevelCommand fuelCommand = new FuelLevelCommand();
            fuelCommand.run(this.inputStream, this.outputStream);
            result = fuelCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            result = noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            result = "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            result = noData;
        } catch (Exception ignored) {
            result = failure;
        }
        DisplayCallback displayCallback = this.callback;
        // The conversion runs only when a callback exists and reports litres.
        if (displayCallback != null ? displayCallback.isFuelInLitres() : false) {
            // "-" is returned unchanged before any conversion is attempted.
            if (result.equals(failure)) {
                return failure;
            }
            // Converts the percentage into liters of the tank volume.
            try {
                // Litres = tank size × percent / 100; a tank setting of 50 and "40.0%" give 20,
                // returned as "20.00". Commas are read as decimal points. A text that does not
                // parse, such as nodata, or a product of exactly 0 keeps the original text.
                float liters = (this.callback != null ? this.callback.getFuelInLitresValue() : 0.0f)
                        * Float.parseFloat(result.replaceAll("%", "").replaceAll(",", ".").trim()) / 100.0f;
                if (liters != 0.0f) {
                    result = String.format("%.2f", liters);
                }
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public String readFuelPressure() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            FuelPressureCommand pressureCommand = new FuelPressureCommand();
            pressureCommand.run(this.inputStream, this.outputStream);
            return pressureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readFuelRailPressure() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            FuelRailPressureCommand pressureCommand = new FuelRailPressureCommand();
            pressureCommand.run(this.inputStream, this.outputStream);
            return pressureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readIntakePressure() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            IntakeManifoldPressureCommand pressureCommand = new IntakeManifoldPressureCommand();
            pressureCommand.run(this.inputStream, this.outputStream);
            return pressureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readIntakeTemperature() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            AirIntakeTemperatureCommand temperatureCommand = new AirIntakeTemperatureCommand();
            temperatureCommand.run(this.inputStream, this.outputStream);
            return temperatureCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    /**
     * Reads speed and derives acceleration timings to 40, 60 and 100 from the sequence of
     * readings. Each call is one step of that sequence, so accuracy depends on how often it is
     * polled.
     */
    public String readAcceleration() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        String speedValue = "";
        try {
            SpeedCommand speedCommand = new SpeedCommand();
            speedCommand.run(this.inputStream, this.outputStream);
            speedValue = speedCommand.getCalculatedResult();
            this.speed = Integer.valueOf(speedValue).intValue();
            // Each reading of 0 restarts the clock, so timings count from the last moment the car
            // was read as standing still.
            if (this.speed == 0) {
                this.startTime = System.currentTimeMillis();
                this.lastSpeed = 0;
            }
            // Only a reading of exactly 1 arms the timing. A car whose readings jump from 0 to 2
            // is not timed until a later reading of 1.
            if (this.speed == 1) {
                this.accelerationStarted = true;
            }
            // Measures the time from standstill to 40, 60 and 100.
            if ((this.speed > this.lastSpeed) && this.accelerationStarted) {
                // Below 40, and until 40 has been reached, each rising reading overwrites
                // seconds40 with the elapsed time. If the exact value 40 is skipped, the stored
                // time is that of the last reading below 40. The 60 and 100 bands work the same
                // way, and a reading exactly on 40 or 60 falls into neither neighbouring band.
                if ((this.speed < 40) & !this.reached40) {
                    this.time40 = System.currentTimeMillis();
                    this.seconds40 = (this.time40 - this.startTime) / 1000.0d;
                }
                if ((this.speed > 40) & (this.speed < 60) & !this.reached60) {
                    this.time60 = System.currentTimeMillis();
                    this.seconds60 = (this.time60 - this.startTime) / 1000.0d;
                }
                if ((this.speed > 60) & (this.speed < 100) & !this.reached100) {
                    this.time100 = System.currentTimeMillis();
                    this.seconds100 = (this.time100 - this.startTime) / 1000.0d;
                }
                int currentSpeed = this.speed;
                // A reading of exactly 40, 60 or 100 records that time and sets the reached flag,
                // which freezes its band. Example: standstill at t = 0, then readings of 20 at 2.0
                // s and 40 at 5.2 s, give seconds40 = 5.2.
                if (currentSpeed != 40) {
                    if (currentSpeed != 60) {
                        if (currentSpeed == 100) {
                            this.time100 = System.currentTimeMillis();
                            this.seconds100 = (this.time100 - this.startTime) / 1000.0d;
                            this.reached100 = true;
                        }
                    } else {
                        this.time60 = System.currentTimeMillis();
                        this.seconds60 = (this.time60 - this.startTime) / 1000.0d;
                        this.reached60 = true;
                    }
                } else {
                    this.time40 = System.currentTimeMillis();
                    this.seconds40 = (this.time40 - this.startTime) / 1000.0d;
                    this.reached40 = true;
                }
            }
            // The condition reduces to speed == 0. Stopping resets all timestamps and reached
            // flags, while the seconds values keep the last run until they are overwritten.
            if ((this.speed < this.lastSpeed || this.speed == 0) && this.speed == 0) {
                long now = System.currentTimeMillis();
                this.startTime = now;
                this.time40 = now;
                this.time60 = now;
                this.time100 = now;
                this.reached40 = false;
                this.reached60 = false;
                this.reached100 = false;
            }
            this.lastSpeed = this.speed;
            // The result is "speed;s40;s60;s100". For example, a reading of 42 at 5.9 s after the
            // run above gives "42;5.2;5.9;0.0".
            return speedValue + ";" + String.valueOf(this.seconds40) + ";" + String.valueOf(this.seconds60) + ";" + String.valueOf(this.seconds100);
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            // An I/O failure returns whatever speed text was already read, possibly an empty
            // string.
            onConnectionLost();
            return speedValue;
        } catch (MisunderstoodCommandException | UnsupportedCommandException | NonNumericResponseException ignored) {
            return noData;
        } catch (NullPointerException ignored) {
            onConnectionLost();
            return failure;
        } catch (Exception ignored) {
            return noData;
        }
    }

    public String readThrottlePosition() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            ThrottlePositionCommand throttleCommand = new ThrottlePositionCommand();
            throttleCommand.run(this.inputStream, this.outputStream);
            return throttleCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    public String readRuntime() {
        String noData = "nodata";
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            RuntimeCommand runtimeCommand = new RuntimeCommand();
            runtimeCommand.run(this.inputStream, this.outputStream);
            return runtimeCommand.getCalculatedResult();
        } catch (NoDataException ignored) {
            return noData;
        } catch (IOException | InterruptedException ignored) {
            onConnectionLost();
            return "";
        } catch (MisunderstoodCommandException | UnsupportedCommandException ignored) {
            return noData;
        } catch (Exception ignored) {
            return failure;
        }
    }

    /**
     * Sends atrv and returns the adapter's raw answer text; any failure gives "-".
     */
    public String readVoltage() {
        Log.d("voltage", "new voltage request");
        String failure = "-";
        if (!hasStreams()) {
            onConnectionLost();
            return failure;
        }
        try {
            ObdRawCommand rawCommand = new ObdRawCommand("atrv");
            rawCommand.run(this.inputStream, this.outputStream);
            return rawCommand.getResult();
        } catch (Exception ignored) {
            return failure;
        }
    }

    /**
     * Pauses the poller, reads stored trouble codes through the wrapper that strips SEARCHING...,
     * and then resumes the poller. Any failure, including null streams, leaves "---". The resume
     * uses whatever ecu holds at that moment.
     */
    public String readTroubleCodes() {
        customEcu currentEcu = this.ecu;
        if (currentEcu != null) {
            currentEcu.pause();
        }
        String result = "---";
        try {
            // Discards bytes already waiting on the input stream so they are not read as part of
            // the trouble-code answer.
            this.inputStream.skip(this.inputStream.available());
            TroubleCodesReader codesReader = new TroubleCodesReader();
            codesReader.run(this.inputStream, this.outputStream);
            result = codesReader.getCalculatedResult();
        } catch (Exception ignored) {
        }
        customEcu resumedEcu = this.ecu;
        if (resumedEcu != null) {
            resumedEcu.resumeThread();
        }
        return result;
    }

    /**
     * Ends the watchdog countdown and then runs the full disconnect.
     */
    public void stopConnection() {
        this.countdown = 0;
        disconnect();
    }

    /**
     * Removes spaces, splits the answer into two-character hex pairs and returns the pair at a
     * 1-based index. Example: "61 01 0A 1F" becomes 61, 01, 0A, 1F, and index 3 gives 0x0A = 10.
     * An odd length leaves a one-character last pair. Index 0 or an index past the end throws.
     */
    public int parseByte(String response, int index) {
        ArrayList<String> list = new ArrayList<>();
        if (response.contains(" ")) {
            response = response.replaceAll(" ", "");
        }
        int start = 0;
        while (start < response.length()) {
            int end = start + 2;
            list.add(response.substring(start, Math.min(end, response.length())));
            start = end;
        }
        return Integer.parseInt(list.toArray(new String[0])[index - 1], 16);
    }

    /**
     * Broadcasts the check score under elmscore; total and target travel as byte extras.
     */
    public void sendScore(byte total, byte target) {
        Intent intent = new Intent();
        intent.setAction("elmscore");
        intent.putExtra("total", total);
        intent.putExtra("target", target);
        sendBroadcast(intent);
    }

    /**
     * progress is the "passed/total" text. The set number 1 to 11 is sent under the extra name
     * elmver.
     */
    public void sendCheckProgress(int set, String progress) {
        Intent intent = new Intent();
        intent.setAction("elmcheck");
        intent.putExtra("elmdata", progress);
        intent.putExtra("elmver", set);
        sendBroadcast(intent);
    }

    /**
     * Runs one command set and counts how many commands the adapter accepts. It adds the set size
     * to commandCount and each accepted command to supportedCount, broadcasting progress as it
     * goes.
     */
    public void checkCommandSet(int set, boolean strict) {
        String[] commands;
        // Sets 1 to 11 each load one string-array resource; any other number falls back to the
        // first set's array.
        switch (set) {
            case 1:
                commands = getResources().getStringArray(R.array.vone);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 2:
                commands = getResources().getStringArray(R.array.vonoone);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 3:
                commands = getResources().getStringArray(R.array.vonetwo);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 4:
                commands = getResources().getStringArray(R.array.vonethree);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 5:
                commands = getResources().getStringArray(R.array.vonethreea);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 6:
                commands = getResources().getStringArray(R.array.vonefour);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 7:
                commands = getResources().getStringArray(R.array.vonefourb);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 8:
                commands = getResources().getStringArray(R.array.vtwo);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 9:
                commands = getResources().getStringArray(R.array.vtwoone);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 10:
                commands = getResources().getStringArray(R.array.vtwotwo);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            case 11:
                commands = getResources().getStringArray(R.array.russianmarket);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
            default:
                commands = getResources().getStringArray(R.array.vone);
                this.commandCount = (byte) (this.commandCount + commands.length);
                break;
        }
        String total = String.valueOf(commands.length);
        // Progress starts at 0/total and is rebroadcast only when a command passes, so the last
        // broadcast shows the final count of accepted commands.
        sendCheckProgress(set, String.valueOf(0) + "/" + total);
        int passed = 0;
        for (String command : commands) {
            try {
                // Strict mode waits 30 ms before each command, otherwise 2 ms.
                if (!strict) {
                    Thread.sleep(2);
                } else {
                    Thread.sleep(30);
                }
            } catch (Exception ignored) {
                Log.d(this.tag, "commandsArray sleep exception");
            }
            String response = sendCommand(command);
            // Strict mode rejects answers that contain a question mark or the stored version text.
            // The non-short-circuit & evaluates contains(elmVersion) even when a question mark is
            // present, so elmVersion must already be set. Example: 12 commands with 9 clean
            // answers give progress 9/12 and add 9 to supportedCount.
            if (strict) {
                // An answer that only repeats the adapter version counts as unsupported.
                if (!response.contains("?") & !response.contains(this.elmVersion)) {
                    passed++;
                    sendCheckProgress(set, String.valueOf(passed) + "/" + total);
                    this.supportedCount = (byte) (this.supportedCount + 1);
                }
            } else if (!response.contains("?")) {
                // Non-strict mode counts any answer without a question mark, which includes the
                // bare BusInitException text from sendCommand.
                passed++;
                sendCheckProgress(set, String.valueOf(passed) + "/" + total);
                this.supportedCount = (byte) (this.supportedCount + 1);
            }
        }
    }

    /**
     * Does nothing while connected. Otherwise it starts a connect thread that opens the adapter at
     * the given Bluetooth address, initializes it and probes the ECU. It also starts a timer
     * thread that abandons the attempt after 30 seconds unless connected turns true. Outcomes are
     * reported through DisplayCallback, broadcasts and the status notification, since the method
     * returns immediately.
     */
    public void connectBluetooth(final String address) {
        if (!this.connected) {
            final Thread connectThread = new Thread() {
                @Override
                public void run() {
                    // bluetoothSocket is cleared; this path tracks the connection in btConnection
                    // instead.
                    ELMService.this.bluetoothSocket = null;
                    final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                    final BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(address);
                    defaultAdapter.getName();
                    ELMService.this.sendStatus("status", "Try open BT Socket...");
                    PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext).getString("bluetooth_method", "0");
                    // The first attempt passes false as the second argument and is logged as the
                    // unsecure method. On any failure its socket is closed and btConnection set to
                    // null before a second attempt with true.
                    ELMService.this.btConnection = new BtSocketConnection(remoteDevice, false, defaultAdapter, null);
                    boolean opened;
                    try {
                        Log.d("BT", "Try new connection method unsecure - begin");
                        ELMService.this.btConnection.connect();
                        ELMService.this.inputStream = ELMService.this.btConnection.getInputStream();
                        ELMService.this.outputStream = ELMService.this.btConnection.getOutputStream();
                        Log.d("BT", "Try new connection method unsecure - end");
                        OBDmaxActivity.tracker.send(new EventBuilder()
                                .set("&ec", "BT Connection")
                                .set("&ea", "Success")
                                .set("&el", "New method secure: false.")
                                .build());
                        opened = true;
                    } catch (Exception e) {
                        Log.d("BT", "Try new connection method unsecure - exception: " + e.getLocalizedMessage());
                        BtSocketConnection failedConnection = ELMService.this.btConnection;
                        if (failedConnection != null) {
                            try {
                                failedConnection.socket.close();
                            } catch (Exception closeError) {
                            }
                        }
                        ELMService.this.btConnection = null;
                        OBDmaxActivity.tracker.send(new EventBuilder()
                                .set("&ec", "BT Connection")
                                .set("&ea", "Failed")
                                .set("&el", "New method secure: false. " + e.getMessage())
                                .build());
                        opened = false;
                    }
                    if (!opened) {
                        ELMService.this.btConnection = new BtSocketConnection(remoteDevice, true, defaultAdapter, null);
                        try {
                            Log.d("BT", "Try new connection method secure - begin");
                            ELMService.this.btConnection.connect();
                            ELMService.this.inputStream = ELMService.this.btConnection.getInputStream();
                            ELMService.this.outputStream = ELMService.this.btConnection.getOutputStream();
                            Log.d("BT", "Try new connection method secure - end");
                            OBDmaxActivity.tracker.send(new EventBuilder()
                                    .set("&ec", "BT Connection")
                                    .set("&ea", "Success")
                                    .set("&el", "New method secure true.")
                                    .build());
                        } catch (Exception e) {
                            Log.d("BT", "Try new connection method secure - exception: " + e.getLocalizedMessage());
                            BtSocketConnection failedConnection = ELMService.this.btConnection;
                            if (failedConnection != null) {
                                try {
                                    failedConnection.socket.close();
                                } catch (Exception closeError) {
                                }
                            }
                            ELMService.this.btConnection = null;
                            OBDmaxActivity.tracker.send(new EventBuilder()
                                    .set("&ec", "BT Connection")
                                    .set("&ea", "Failed")
                                    .set("&el", "New method secure true. " + e.getMessage())
                                    .build());
                        }
                    }
                    ELMService service = ELMService.this;
                    // A connection object is left only when one of the two sockets opened.
                    if (service.btConnection != null) {
                        service.sendStatus("status", "BT - OK");
                        // The init_profile preference, eobd by default, is a space-separated
                        // command list, and getProfileName maps it to a display name. The first
                        // display name in the profilename array selects the generic
                        // initObdProtocol path; any other name runs the list through prepareElm.
                        String initProfile = OBDmaxActivity.prefs.getString("init_profile", "eobd");
                        OBDmaxActivity.initProfile = initProfile;
                        String profile = ELMService.this.getProfileName(initProfile);
                        ELMService.this.profileName = profile;
                        String[] commands = initProfile.trim().split(" ");
                        if (profile.equals(ELMService.this.getResources().getStringArray(R.array.profilename)[0])) {
                            // protocolOk is cleared first so that only this initObdProtocol run
                            // can set it. On success the address and device name are stored as
                            // StoredELM and StoredELMName, a TelemetryLogger becomes the poller,
                            // and the success notification is shown.
                            ELMService.this.protocolOk = false;
                            ELMService.this.initObdProtocol();
                            if (ELMService.this.protocolOk) {
                                ELMService.this.profileName = "eobd";
                                String name = remoteDevice.getName();
                                ELMService.this.preferences.edit().putString("StoredELM", address).putString("StoredELMName", name).apply();
                                ELMService.this.connected = true;
                                ELMService.this.stopped = false;
                                ELMService.this.ecu = new TelemetryLogger(ELMService.this.getApplicationContext());
                                DisplayCallback displayCallback = ELMService.this.callback;
                                if (displayCallback != null) {
                                    displayCallback.onConnectionSuccess();
                                }
                                ELMService.this.showNotification("success");
                                return;
                            }
                            // A failed protocol check disconnects, then shows the trip dialog and
                            // tells the remote side to disconnect.
                            ELMService.this.disconnect();
                            DisplayCallback displayCallback = ELMService.this.callback;
                            if (displayCallback != null) {
                                displayCallback.showTripDialog();
                                ELMService.this.callback.disconnectFromElmRemote();
                            }
                            return;
                        }
                        // prepareElm returning false, for example after ATFI kept reporting ERROR,
                        // ends the attempt the same way.
                        if (!ELMService.this.prepareElm(commands)) {
                            ELMService.this.disconnect();
                            DisplayCallback displayCallback = ELMService.this.callback;
                            if (displayCallback != null) {
                                displayCallback.showTripDialog();
                                ELMService.this.callback.disconnectFromElmRemote();
                            }
                            return;
                        }
                        // Each of the seven profile names in this switch selects an ECU type from
                        // 0 to 6. Any other name stays at -1 and is probed like a standard OBD ECU
                        // with 0100.
                        int ecuType = -1;
                        switch (profile) {
                            case "\u0412\u0410\u0417 Bosch M7.9.7 E4/E3":
                                ecuType = 5;
                                break;
                            case "\u0412\u0410\u0417 Motronic 1.5.4 \u0420\u043e\u0441\u0441\u0438\u044f-83":
                                ecuType = 1;
                                break;
                            case "\u0412\u0410\u0417 Bosch MP7 E2":
                                ecuType = 0;
                                break;
                            case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c-5 Euro2":
                                ecuType = 3;
                                break;
                            case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c-5 \u0420\u043e\u0441\u0441\u0438\u044f-83":
                                ecuType = 2;
                                break;
                            case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c 7.2 \u04152":
                                ecuType = 4;
                                break;
                            case "\u0412\u0410\u0417 \u0418\u0442\u0435\u043b\u043c\u0430/\u0410\u0432\u0442\u044d\u043b \u041c73 \u04153":
                                ecuType = 6;
                                break;
                            default:
                                break;
                        }
                        boolean detected = false;
                        // Type 0 gets Ecu2101WidgetReader, 1 to 3 get RetryingMode2101Reader, 4
                        // gets BasicMode2101Reader, 5 gets Ecu2101SensorReader, 6 gets
                        // Mode2101Reader, and the default gets a TelemetryLogger. The poller is
                        // installed only when the probe answer matches.
                        switch (ecuType) {
                            case 0:
                                // Only the ECU's positive answer (61 01, or 41 00 for 0100) counts as
                                // a detected ECU; failure text from sendCommand does not.
                                if (ELMService.this.sendCommand("2101").contains("6101")) {
                                    ELMService.this.ecu = new Ecu2101WidgetReader(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                            case 1:
                            case 2:
                            case 3:
                                if (ELMService.this.sendCommand("2101").contains("6101")) {
                                    ELMService.this.ecu = new RetryingMode2101Reader(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                            case 4:
                                if (ELMService.this.sendCommand("2101").contains("6101")) {
                                    ELMService.this.ecu = new BasicMode2101Reader(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                            case 5:
                                if (ELMService.this.sendCommand("2101").contains("6101")) {
                                    ELMService.this.ecu = new Ecu2101SensorReader(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                            case 6:
                                if (ELMService.this.sendCommand("2101").contains("6101")) {
                                    ELMService.this.ecu = new Mode2101Reader(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                            default:
                                if (ELMService.this.sendCommand("0100").contains("4100")) {
                                    ELMService.this.ecu = new TelemetryLogger(ELMService.this.getApplicationContext());
                                    detected = true;
                                }
                                break;
                        }
                        // A detected ECU stores the adapter address and name and reports success.
                        // Unlike the generic path, no notification is posted here.
                        if (detected) {
                            String name = remoteDevice.getName();
                            ELMService.this.connected = true;
                            ELMService.this.stopped = false;
                            ELMService.this.preferences.edit().putString("StoredELM", address).putString("StoredELMName", name).apply();
                            DisplayCallback displayCallback = ELMService.this.callback;
                            if (displayCallback != null) {
                                displayCallback.onConnectionSuccess();
                            }
                            return;
                        }
                        // The ECU did not answer the probe: disconnect and show the info dialog.
                        ELMService.this.disconnect();
                        DisplayCallback displayCallback = ELMService.this.callback;
                        if (displayCallback == null) {
                            return;
                        }
                        displayCallback.showInfoDialog();
                    } else {
                        // Neither socket opened: disconnect and show the disconnected dialog.
                        service.disconnect();
                        DisplayCallback displayCallback = ELMService.this.callback;
                        if (displayCallback == null) {
                            return;
                        }
                        displayCallback.showDisconnectedDialog();
                    }
                    // Reached only after one of the two dialogs above, when callback is known to
                    // be set.
                    ELMService.this.callback.disconnectFromElmRemote();
                }
            };
            connectThread.start();
            // Gives up the connection attempt after 30 seconds.
            Thread timerThread = new Thread() {
                @Override
                public void run() {
                    // Keeps timerRunning set for its whole run, which also stops initObdProtocol's
                    // watchdog from starting while this timer counts.
                    ELMService.this.timerRunning = true;
                    long startMillis = System.currentTimeMillis();
                    // Up to 30 one-second sleeps. connected is checked before each sleep, and the
                    // loop stops early once it is true.
                    for (byte secondsLeft = 30; secondsLeft > 0; secondsLeft = (byte) (secondsLeft - 1)) {
                        if (ELMService.this.connected) {
                            Log.d("connectionTimer", "Connection suceess - timer stop!");
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            Log.d("connectionTimer", String.valueOf((System.currentTimeMillis() - startMillis) / 1000) + " - " + String.valueOf(secondsLeft));
                        } catch (Exception ignored) {
                        }
                    }
                    ELMService service = ELMService.this;
                    // Still not connected after the loop: disconnect, show the disconnected
                    // dialog, interrupt the connect thread and set timedOut. interrupt only sets
                    // the thread's interrupt flag and wakes a sleep or wait, so the connect thread
                    // may still run on.
                    if (!service.connected) {
                        service.disconnect();
                        DisplayCallback displayCallback = ELMService.this.callback;
                        if (displayCallback != null) {
                            displayCallback.showDisconnectedDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                        connectThread.interrupt();
                        ELMService.this.timedOut = true;
                    }
                    ELMService.this.timerRunning = false;
                }
            };
            // Not started while another timer thread has timerRunning set.
            if (!this.timerRunning) {
                timerThread.start();
            }
        }
    }

    /**
     * Broadcasts a title and message under simpleAlert.
     */
    public void showAlert(String title, String message) {
        Intent intent = new Intent();
        intent.setAction("simpleAlert");
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * Inserts one averaged value with its date. If the table is missing, it is created instead,
     * and the value being saved is lost; later values are saved into the new table.
     */
    public void saveAverage(String table, String date, float value) {
        DatabaseHelper helper = this.databaseHelper;
        if (helper != null) {
            SQLiteDatabase writableDatabase = helper.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("date", date);
            contentValues.put("avgvalue", value);
            try {
                writableDatabase.insertOrThrow(table, null, contentValues);
            } catch (SQLiteException e) {
                if (e.getLocalizedMessage().contains("no such table")) {
                    // The table name is concatenated into the SQL text, so callers must pass a
                    // fixed, valid identifier.
                    writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + table + "(id " + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "date TEXT" + ", " + "avgvalue REAL" + ");");
                }
            }
        }
    }

    /**
     * Tests how many commands of all eleven sets the adapter accepts and broadcasts the score.
     * When already connected, the sets run on a new thread over the existing streams, with the
     * poller paused around them and no reset. Otherwise a temporary Wi-Fi or Bluetooth link is
     * opened on a new thread. Both counters are reset first.
     */
    public void checkElm(final String address, final boolean bluetooth, final boolean strict) {
        this.commandCount = 0;
        this.supportedCount = 0;
        // Wi-Fi check: pauses the poller and connects to port 35000 on the given address with a
        // 3.5-second timeout. Failures go through reportWifiFailure with the check flow; otherwise
        // all eleven sets run over the socket.
        final Thread wifiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                customEcu currentEcu = ELMService.this.ecu;
                if (currentEcu != null) {
                    currentEcu.pause();
                }
                InetAddress inetAddress = null;
                try {
                    inetAddress = InetAddress.getByName(address);
                } catch (Exception ignored) {
                }
                if (inetAddress == null) {
                    ELMService.this.reportWifiFailure("check");
                } else {
                    InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, 35000);
                    try {
                        ELMService.this.wifiSocket = new Socket();
                        ELMService.this.wifiSocket.connect(socketAddress, 3500);
                    } catch (Exception ignored) {
                        ELMService.this.reportWifiFailure("check");
                    }
                }
                // After a failure wifiSocket may be unconnected, or already set to null by
                // reportWifiFailure. The catch turns that into false, so a score is still
                // broadcast, 0 of 0 when nothing ran.
                boolean socketConnected = false;
                try {
                    socketConnected = ELMService.this.wifiSocket.isConnected();
                } catch (Exception ignored) {
                }
                if (socketConnected) {
                    try {
                        ELMService.this.inputStream = ELMService.this.wifiSocket.getInputStream();
                        ELMService.this.outputStream = ELMService.this.wifiSocket.getOutputStream();
                        ELMService.this.readElmVersion();
                        for (int set = 1; set < 12; set++) {
                            ELMService.this.checkCommandSet(set, strict);
                        }
                    } catch (Exception ignored) {
                        // An exception inside the sets returns without sending a score, sending
                        // ATZ or resuming the poller.
                        return;
                    }
                }
                ELMService service = ELMService.this;
                service.sendScore(service.supportedCount, service.commandCount);
                // ATZ resets the adapter after the check, and then the poller is resumed.
                ELMService.this.sendSilent("ATZ");
                customEcu resumedEcu = ELMService.this.ecu;
                if (resumedEcu != null) {
                    resumedEcu.resumeThread();
                }
            }
        });
        Thread bluetoothThread = new Thread(new Runnable() {
            @Override
            public void run() {
                customEcu currentEcu = ELMService.this.ecu;
                if (currentEcu != null) {
                    currentEcu.pause();
                }
                final BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice remoteDevice = defaultAdapter.getRemoteDevice(address);
                defaultAdapter.getName();
                PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext).getString("bluetooth_method", "0");
                // Opens the socket with the same two attempts as connectBluetooth, but without
                // analytics events.
                ELMService.this.btConnection = new BtSocketConnection(remoteDevice, false, defaultAdapter, null);
                boolean opened = false;
                try {
                    Log.d("BT", "Try new connection method unsecure - begin");
                    ELMService.this.btConnection.connect();
                    ELMService.this.inputStream = ELMService.this.btConnection.getInputStream();
                    ELMService.this.outputStream = ELMService.this.btConnection.getOutputStream();
                    Log.d("BT", "Try new connection method unsecure - end");
                    opened = true;
                } catch (Exception e) {
                    Log.d("BT", "Try new connection method unsecure - exception: " + e.getLocalizedMessage());
                    BtSocketConnection failedConnection = ELMService.this.btConnection;
                    if (failedConnection != null) {
                        try {
                            failedConnection.socket.close();
                        } catch (Exception closeError) {
                        }
                    }
                    ELMService.this.btConnection = null;
                }
                if (!opened) {
                    ELMService.this.btConnection = new BtSocketConnection(remoteDevice, true, defaultAdapter, null);
                    try {
                        Log.d("BT", "Try new connection method secure - begin");
                        ELMService.this.btConnection.connect();
                        ELMService.this.inputStream = ELMService.this.btConnection.getInputStream();
                        ELMService.this.outputStream = ELMService.this.btConnection.getOutputStream();
                        Log.d("BT", "Try new connection method secure - end");
                        opened = true;
                    } catch (Exception e) {
                        Log.d("BT", "Try new connection method secure - exception: " + e.getLocalizedMessage());
                        BtSocketConnection failedConnection = ELMService.this.btConnection;
                        if (failedConnection != null) {
                            try {
                                failedConnection.socket.close();
                            } catch (Exception closeError) {
                            }
                        }
                        ELMService.this.btConnection = null;
                    }
                }
                // If neither attempt opened, no set runs and the score sent below is 0 of 0.
                if (opened) {
                    try {
                        ELMService.this.readElmVersion();
                        for (int set = 1; set < 12; set++) {
                            ELMService.this.checkCommandSet(set, strict);
                        }
                    } catch (Exception e) {
                        // A failure during the sets disconnects the whole service, shows the
                        // disconnected dialog and returns without resuming the poller.
                        ELMService.this.disconnect();
                        DisplayCallback displayCallback = ELMService.this.callback;
                        if (displayCallback != null) {
                            displayCallback.showDisconnectedDialog();
                        }
                        OBDmaxActivity.tracker.send(new EventBuilder()
                                .set("&ec", "BT Connection")
                                .set("&ea", "Failed")
                                .set("&el", "BTSocket threads device exception: " + e.getMessage())
                                .build());
                        return;
                    }
                }
                ELMService service = ELMService.this;
                service.sendScore(service.supportedCount, service.commandCount);
                customEcu resumedEcu = ELMService.this.ecu;
                if (resumedEcu != null) {
                    resumedEcu.resumeThread();
                }
                try {
                    // When bluetoothSocket is null, close throws and the outer catch also skips
                    // the 1.5-second pause. The connection's own socket is closed next and
                    // btConnection cleared.
                    ELMService.this.bluetoothSocket.close();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException ignored) {
                    }
                } catch (Exception ignored) {
                }
                BtSocketConnection usedConnection = ELMService.this.btConnection;
                if (usedConnection != null) {
                    try {
                        usedConnection.socket.close();
                    } catch (Exception ignored) {
                    }
                }
                ELMService.this.btConnection = null;
            }
        });
        // Both prepared threads are created on every call, but at most one of them is started.
        if (!this.connected) {
            if (bluetooth) {
                bluetoothThread.start();
            } else {
                wifiThread.start();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    customEcu currentEcu = ELMService.this.ecu;
                    if (currentEcu != null) {
                        currentEcu.pause();
                    }
                    ELMService.this.readElmVersion();
                    for (int set = 1; set < 12; set++) {
                        ELMService.this.checkCommandSet(set, strict);
                    }
                    ELMService service = ELMService.this;
                    service.sendScore(service.supportedCount, service.commandCount);
                    // Resumes the same poller object that was paused, even if ecu was replaced in
                    // the meantime.
                    if (currentEcu != null) {
                        currentEcu.resumeThread();
                    }
                }
            }).start();
        }
    }

    /**
     * Sends each profile command in order and logs each answer, after broadcasting
     * openProgressBar. Answers are not checked except for ATFI, whose failure makes it and every
     * later command count as failed. The return value reflects only the last command: false for an
     * empty list or after a failed ATFI, true otherwise. Example: ATZ, ATFI, 0100 with ATFI
     * answering OK returns true.
     */
    public boolean prepareElm(String[] commands) {
        LogClient logClient = new LogClient();
        logClient.connect();
        Intent intent = new Intent();
        intent.setAction("openProgressBar");
        intent.putExtra("1", "2");
        sendBroadcast(intent);
        boolean result = false;
        boolean initSuccess = false;
        boolean initChecked = false;
        for (String command : commands) {
            String response = sendCommand(command);
            logClient.log(command + " - " + response);
            if (command.equals("ATFI")) {
                String cleaned = response.replaceAll(" ", "");
                if (cleaned.contains("ERROR")) {
                    Log.d("connectionControl", "log.contains(ERROR)");
                    // Repeats the fast init until the adapter stops reporting an error.
                    int attempt = 0;
                    // ATFI is resent up to 30 times, with a sleep of 70 ms plus the attempt number
                    // before each resend (70, 71 … 99 ms, about 2.5 s in all). Resent answers keep
                    // their spaces, which does not affect the ERROR test.
                    for (; cleaned.contains("ERROR") & attempt < 30; cleaned = sendCommand("ATFI"), attempt++) {
                        Log.d("prepareELM", "i = " + String.valueOf(attempt) + " - " + cleaned);
                        try {
                            Thread.sleep(attempt + 70);
                        } catch (Exception ignored) {
                        }
                    }
                    initSuccess = !cleaned.contains("ERROR");
                } else {
                    initSuccess = true;
                }
                // initChecked stays true for the rest of the list, so every later command is
                // judged by this one ATFI result.
                initChecked = true;
            }
            if (initChecked) {
                if (!initSuccess) {
                    Log.d("connectionControl", "!!initSuccoss");
                    result = false;
                    continue;
                }
                Log.d("connectionControl", "initSuccoss");
            }
            // A status line and a 50 ms pause follow each accepted command.
            sendStatus("status", command + " - OK");
            try {
                Thread.sleep(50);
            } catch (Exception ignored) {
            }
            result = true;
        }
        logClient.disconnect();
        return result;
    }

    /**
     * Broadcasts a single extra under action 666; the callers in this service pass the key status.
     */
    public void sendStatus(String key, String value) {
        Intent intent = new Intent();
        intent.setAction("666");
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

    /**
     * profilename and profiledata are parallel string arrays; the index where profiledata equals
     * initProfile picks the display name. No match returns an empty string.
     */
    public String getProfileName(String initProfile) {
        String[] profileNames = getResources().getStringArray(R.array.profilename);
        String[] profileData = getResources().getStringArray(R.array.profiledata);
        int index = 0;
        for (String data : profileData) {
            if (initProfile.equals(data)) {
                return profileNames[index];
            }
            index++;
        }
        return "";
    }

    /**
     * Called from the command helpers when the streams are missing or I/O fails. With a poller
     * active it shows the disconnected dialog, tells the remote side to disconnect and stops the
     * poller. Unless a disconnect is already under way, it also posts the failed notification and
     * runs disconnect. Because disconnect sets stopped first, the nested call it can trigger
     * through sendSilent returns without repeating this.
     */
    public void onConnectionLost() {
        this.countdown = 0;
        this.connected = false;
        if (this.ecu != null) {
            DisplayCallback displayCallback = this.callback;
            if (displayCallback != null) {
                displayCallback.showDisconnectedDialog();
                this.callback.disconnectFromElmRemote();
            }
            customEcu currentEcu = this.ecu;
            if (currentEcu != null) {
                currentEcu.stopThread();
                this.ecu = null;
            }
        }
        if (!this.stopped) {
            showNotification("failed");
            disconnect();
        }
    }

    /**
     * Sends a command and ignores both the answer and any error; used for ate0, atpc, atfe and
     * ATZ.
     */
    public final void sendSilent(String command) {
        if (!hasStreams()) {
            onConnectionLost();
            return;
        }
        try {
            new ObdRawCommand(command).run(this.inputStream, this.outputStream);
        } catch (Exception ignored) {
        }
    }

    /**
     * Wi-Fi counterpart of connectBluetooth: the address comes from OBDmaxActivity.getWifiIp, with
     * port 35000 and a 3.5-second connect timeout. Each failure before the socket is usable shows
     * the help dialog, tells the remote side to disconnect and then disconnects. The rest mirrors
     * the Bluetooth flow, but no adapter address is stored, no notification is shown, and
     * alertActive is cleared when an ECU is detected.
     */
    public void connectWifi() {
        if (!this.connected) {
            final Thread connectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    InetAddress inetAddress;
                    try {
                        inetAddress = InetAddress.getByName(OBDmaxActivity.getWifiIp());
                    } catch (Exception ignored) {
                        if (ELMService.this.callback != null) {
                            ELMService.this.callback.showHelpDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                        ELMService.this.disconnect();
                        return;
                    }
                    // A null address is handled the same way as a failed lookup.
                    if (inetAddress == null) {
                        if (ELMService.this.callback == null) {
                            ELMService.this.disconnect();
                            return;
                        }
                        ELMService.this.callback.showHelpDialog();
                        ELMService.this.callback.disconnectFromElmRemote();
                        ELMService.this.disconnect();
                        return;
                    }
                    InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, 35000);
                    try {
                        ELMService.this.wifiSocket = new Socket();
                        ELMService.this.wifiSocket.connect(socketAddress, 3500);
                    } catch (Exception ignored) {
                        if (ELMService.this.callback != null) {
                            ELMService.this.callback.showHelpDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                        ELMService.this.disconnect();
                        return;
                    }
                    boolean socketConnected;
                    try {
                        socketConnected = ELMService.this.wifiSocket.isConnected();
                    } catch (Exception ignored) {
                        if (ELMService.this.callback != null) {
                            ELMService.this.callback.showHelpDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                        ELMService.this.disconnect();
                        return;
                    }
                    if (socketConnected) {
                        try {
                            ELMService.this.inputStream = ELMService.this.wifiSocket.getInputStream();
                            ELMService.this.outputStream = ELMService.this.wifiSocket.getOutputStream();
                            String initProfile = OBDmaxActivity.prefs.getString("init_profile", "eobd");
                            OBDmaxActivity.initProfile = initProfile;
                            String profile = ELMService.this.getProfileName(initProfile);
                            ELMService.this.profileName = profile;
                            String[] commands = initProfile.trim().split(" ");
                            if (profile.equals(ELMService.this.getResources().getStringArray(R.array.profilename)[0])) {
                                // profileName becomes eobd whether or not the protocol check
                                // passed; protocolOk alone decides the outcome.
                                ELMService.this.initObdProtocol();
                                ELMService.this.profileName = "eobd";
                                if (ELMService.this.protocolOk) {
                                    ELMService.this.connected = true;
                                    ELMService.this.stopped = false;
                                    ELMService.this.ecu = new TelemetryLogger(ELMService.this.getApplicationContext());
                                    if (ELMService.this.callback != null) {
                                        ELMService.this.callback.onConnectionSuccess();
                                    }
                                    return;
                                }
                                ELMService.this.disconnect();
                                if (ELMService.this.callback != null) {
                                    ELMService.this.callback.showTripDialog();
                                    ELMService.this.callback.disconnectFromElmRemote();
                                }
                                return;
                            }
                            if (!ELMService.this.prepareElm(commands)) {
                                Log.d("connectionControl", "prepareELM failed");
                                ELMService.this.disconnect();
                                if (ELMService.this.callback != null) {
                                    ELMService.this.callback.showTripDialog();
                                    ELMService.this.callback.disconnectFromElmRemote();
                                }
                                return;
                            }
                            Log.d("connectionControl", "prepareELM success");
                            int ecuType = -1;
                            switch (profile) {
                                case "\u0412\u0410\u0417 Bosch M7.9.7 E4/E3":
                                    ecuType = 5;
                                    break;
                                case "\u0412\u0410\u0417 Motronic 1.5.4 \u0420\u043e\u0441\u0441\u0438\u044f-83":
                                    ecuType = 1;
                                    break;
                                case "\u0412\u0410\u0417 Bosch MP7 E2":
                                    ecuType = 0;
                                    break;
                                case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c-5 Euro2":
                                    ecuType = 3;
                                    break;
                                case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c-5 \u0420\u043e\u0441\u0441\u0438\u044f-83":
                                    ecuType = 2;
                                    break;
                                case "\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c 7.2 \u04152":
                                    ecuType = 4;
                                    break;
                                case "\u0412\u0410\u0417 \u0418\u0442\u0435\u043b\u043c\u0430/\u0410\u0432\u0442\u044d\u043b \u041c73 \u04153":
                                    ecuType = 6;
                                    break;
                                default:
                                    break;
                            }
                            boolean detected = false;
                            switch (ecuType) {
                                case 0:
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new Ecu2101WidgetReader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 1:
                                    Log.d("connectionControl", "\u0412\u0410\u0417 Motronic 1.5.4 \u0420\u043e\u0441\u0441\u0438\u044f-83");
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new RetryingMode2101Reader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 2:
                                    // Type 2 alone probes with sendRaw, which reads up to the
                                    // prompt itself and strips SEARCHING and all whitespace,
                                    // instead of using sendCommand.
                                    if (ELMService.this.sendRaw("2101").contains("6101")) {
                                        ELMService.this.ecu = new RetryingMode2101Reader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 3:
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new RetryingMode2101Reader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 4:
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new BasicMode2101Reader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 5:
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new Ecu2101SensorReader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                case 6:
                                    if (ELMService.this.sendCommand("2101").contains("6101")) {
                                        ELMService.this.ecu = new Mode2101Reader(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                                default:
                                    if (ELMService.this.sendCommand("0100").contains("4100")) {
                                        ELMService.this.ecu = new TelemetryLogger(ELMService.this.getApplicationContext());
                                        detected = true;
                                    }
                                    break;
                            }
                            if (detected) {
                                ELMService.this.connected = true;
                                ELMService.this.stopped = false;
                                ELMService.this.alertActive = false;
                                if (ELMService.this.callback != null) {
                                    ELMService.this.callback.onConnectionSuccess();
                                }
                                return;
                            }
                            ELMService.this.disconnect();
                            if (ELMService.this.callback != null) {
                                ELMService.this.callback.showInfoDialog();
                                ELMService.this.callback.disconnectFromElmRemote();
                            }
                            return;
                        } catch (Exception ignored) {
                            // Any exception during setup or probing disconnects and shows the info
                            // dialog.
                            ELMService.this.disconnect();
                            if (ELMService.this.callback != null) {
                                ELMService.this.callback.showInfoDialog();
                                ELMService.this.callback.disconnectFromElmRemote();
                            }
                        }
                    } else {
                        ELMService.this.disconnect();
                        if (ELMService.this.callback != null) {
                            ELMService.this.callback.showInfoDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                    }
                }
            });
            connectThread.start();
            // Gives up the connection attempt after 30 seconds.
            Thread timerThread = new Thread() {
                @Override
                public void run() {
                    ELMService.this.timerRunning = true;
                    long startMillis = System.currentTimeMillis();
                    for (byte secondsLeft = 30; secondsLeft > 0; secondsLeft = (byte) (secondsLeft - 1)) {
                        try {
                            // Unlike the Bluetooth timer, a connected flag makes this loop return
                            // straight away and clear timerRunning itself.
                            if (ELMService.this.connected) {
                                secondsLeft = 0;
                                ELMService.this.timerRunning = false;
                                return;
                            }
                            Thread.sleep(1000);
                            Log.d("connectionTimer", String.valueOf((System.currentTimeMillis() - startMillis) / 1000) + " - " + String.valueOf(secondsLeft));
                        } catch (Exception ignored) {
                        }
                    }
                    ELMService service = ELMService.this;
                    if (!service.connected) {
                        service.disconnect();
                        DisplayCallback displayCallback = ELMService.this.callback;
                        if (displayCallback != null) {
                            displayCallback.showDisconnectedDialog();
                            ELMService.this.callback.disconnectFromElmRemote();
                        }
                        connectThread.interrupt();
                        ELMService.this.timedOut = true;
                    }
                    ELMService.this.timerRunning = false;
                }
            };
            if (!this.timerRunning) {
                timerThread.start();
            }
        }
    }

    /**
     * Sends the command and decodes the hex pairs at the given 0-based positions, in order.
     * Example: answer "61 01 0A 1F" with indexes {2, 3} gives {10, 31}. It returns null when the
     * streams are missing, when the answer contains a question mark, or when any position is out
     * of range or not hex. Indexing starts at 0 here but at 1 in parseByte.
     */
    public int[] parseBytes(String command, int[] indexes) {
        if (!hasStreams()) {
            onConnectionLost();
            return null;
        }
        int[] values = new int[indexes.length];
        ArrayList<String> list = new ArrayList<>();
        try {
            String response = sendCommand(command).replaceAll(" ", "");
            if (response.contains("?")) {
                return null;
            }
            int start = 0;
            while (start < response.length()) {
                int end = start + 2;
                list.add(response.substring(start, Math.min(end, response.length())));
                start = end;
            }
            String[] bytes = list.toArray(new String[0]);
            int length = indexes.length;
            int i = 0;
            int position = 0;
            while (i < length) {
                values[position] = Integer.parseInt(bytes[indexes[i]], 16);
                i++;
                position++;
            }
            return values;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Both init sequences pass mode 1. An empty answer skips the status broadcast.
     */
    public final String setAdaptiveTiming(int mode) {
        String result = "";
        try {
            AdaptiveTimingCommand timingCommand = new AdaptiveTimingCommand(mode);
            timingCommand.run(this.inputStream, this.outputStream);
            result = timingCommand.getResult();
        } catch (Exception ignored) {
        }
        if (!result.equals("")) {
            sendStatus("status", "Set ELM timing - OK");
        }
        return result;
    }

    /**
     * Posts an ongoing notification whose text depends on status: success and failed select their
     * string resources, and anything else shows " - ". Its id matches cancelNotification, so each
     * call replaces the previous one. Tapping it opens OBDmaxActivity with SINGLE_TOP. The request
     * code is the current time truncated to int, and the channel id is null.
     */
    public void showNotification(String status) {
        String message;
        int statusIndex = -1;
        int hashCode = status.hashCode();
        // The hash is compared first and equals confirms the match, as in a switch on a String.
        if (hashCode == -1867169789) {
            if (status.equals("success")) {
                statusIndex = 0;
            }
        } else if (hashCode == -1281977283 && status.equals("failed")) {
            statusIndex = 1;
        }
        if (statusIndex == 0) {
            message = getResources().getString(R.string.notification_msg_success);
        } else if (statusIndex != 1) {
            message = " - ";
        } else {
            message = getResources().getString(R.string.notification_msg_failed);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(OBDmaxActivity.appContext, null);
        builder.setSmallIcon(R.drawable.ic_av_timer_white_24dp);
        builder.setOngoing(true);
        builder.setContentTitle(getResources().getString(R.string.notification_title));
        builder.setContentText(message);
        Intent intent = new Intent(OBDmaxActivity.appContext, OBDmaxActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setContentIntent(PendingIntent.getActivity(OBDmaxActivity.appContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager notificationManager = (NotificationManager) OBDmaxActivity.appContext.getSystemService("notification");
        if (notificationManager != null) {
            notificationManager.notify(578333, builder.build());
        }
    }

    /**
     * Averages avgvalue over the whole table and formats it with two decimals in the default
     * locale. Any exception, such as a missing table, leaves "-". The table name goes straight
     * into the SQL text.
     */
    public String getAverage(String table) {
        String result = "-";
        DatabaseHelper helper = this.databaseHelper;
        if (helper != null) {
            SQLiteDatabase readableDatabase = helper.getReadableDatabase();
            try {
                Cursor cursor = readableDatabase.rawQuery("SELECT AVG(avgvalue) from " + table + ";", null);
                cursor.moveToFirst();
                result = String.format("%.2f", cursor.getFloat(0));
                cursor.close();
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    /**
     * Always marks the link disconnected, then closes wifiSocket and sets it to null. The flow
     * picks the broadcast: eco sends action 100 with connection Fail and dialog 4, check sends
     * elmcheckconnection with result FailWF, and any other value broadcasts nothing.
     */
    public void reportWifiFailure(final String flow) {
        this.connected = false;
        int mode = -1;
        int hashCode = flow.hashCode();
        if (hashCode != 100241) {
            if (hashCode == 94627080 && flow.equals("check")) {
                mode = 1;
            }
        } else if (flow.equals("eco")) {
            mode = 0;
        }
        if (mode != 0) {
            if (mode == 1) {
                Intent intent = new Intent();
                intent.setAction("elmcheckconnection");
                intent.putExtra("result", "FailWF");
                sendBroadcast(intent);
            }
        } else {
            Intent failIntent = new Intent();
            failIntent.setAction("100");
            failIntent.putExtra("connection", "Fail");
            failIntent.putExtra("dialog", 4);
            sendBroadcast(failIntent);
        }
        try {
            if (this.wifiSocket != null) {
                this.wifiSocket.close();
                this.wifiSocket = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the command plus a carriage return directly to the output stream, waits 70 ms, then
     * reads characters until the > prompt or end of stream. A write failure is ignored, and the
     * read still runs.
     */
    public String sendRaw(String command) {
        String result;
        if (!hasStreams()) {
            onConnectionLost();
            return "-";
        }
        try {
            this.outputStream.write((command + "\r").getBytes());
            this.outputStream.flush();
        } catch (Exception e) {
            e.getMessage();
        }
        try {
            Thread.sleep(70);
        } catch (Exception ignored) {
        }
        try {
            StringBuilder builder = new StringBuilder();
            // Reads until the prompt character or the end of the stream.
            while (true) {
                // read returns 0 to 255 or -1. Casting to byte first turns values of 128 and above
                // negative, so such a byte also ends the loop, like end of stream.
                byte read = (byte) this.inputStream.read();
                if (read <= -1 || ((char) read) == '>') {
                    break;
                }
                builder.append((char) read);
            }
            // Only the word SEARCHING is removed, so its dots stay: "SEARCHING...\r61 01 0A\r"
            // becomes "...61010A".
            result = builder.toString().replaceAll("SEARCHING", "").replaceAll("\\s", "");
        } catch (Exception e) {
            result = "Input exception: " + e.getMessage();
        }
        Log.d("CuscomVAZ Output:", result);
        return result;
    }

    /**
     * Stores the result receivers from the binding intent and returns the LocalBinder; a missing
     * extra stores null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        this.receiver = intent.getParcelableExtra("receiver");
        this.elmReceiver = intent.getParcelableExtra("elmreceiver");
        return this.binder;
    }

    /**
     * Cancels the notification, marks the link disconnected, closes the Bluetooth and Wi-Fi
     * sockets, removes the overlay, then unregisters the receiver and quits the handler thread.
     * Each step has its own catch except the last two, which share one, so a failed unregister
     * also skips quitting the thread.
     */
    @Override
    public void onDestroy() {
        cancelNotification();
        this.connected = false;
        try {
            this.btConnection.socket.close();
        } catch (Exception ignored) {
        }
        try {
            if (this.wifiSocket != null) {
                this.wifiSocket.close();
            }
        } catch (Exception ignored) {
            Log.d(this.tag, "onDestroy exception");
        }
        try {
            if (this.widgetLayout != null) {
                this.windowManager.removeView(this.widgetLayout);
            }
        } catch (Exception ignored) {
        }
        try {
            getApplicationContext().unregisterReceiver(this.actionReceiver);
            this.handlerThread.quit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Only receiver is refreshed; elmReceiver keeps the value set in onBind.
     */
    @Override
    public void onRebind(Intent intent) {
        this.receiver = intent.getParcelableExtra("receiver");
    }

    /**
     * Removes the notification when the last client unbinds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        cancelNotification();
        return this.allowRebind;
    }
}
