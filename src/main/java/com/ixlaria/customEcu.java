/*
 * A worker thread that binds to ELMService and waits until the connection callback sets the shared
 * static service and serviceBound. When the runtime class is TelemetryLogger, it first probes
 * which PIDs answer and keeps the result as sensorFlags. It stops at once if none answer. It then
 * publishes sensorFlags to service.buffer. The main loop calls pollSensors(), broadcasts one value
 * from the values map to the widget, and hands the whole map to service.callback, pausing about
 * 120 ms per cycle. It ends when stopThread() or a service disconnect sets stopped, or when a
 * stream is found null.
 */
package com.ixlaria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.os.ResultReceiver;
import androidx.collection.ArrayMap;

import app.ecu.LogClient;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class customEcu extends Thread {

    public volatile boolean stopped;
    public volatile boolean paused;
    /**
     * Both fields are static, so every instance shares the same service and bound flag, and the
     * most recent connection callback sets them.
     */
    public static ELMService service;
    public static volatile boolean serviceBound;
    public ServiceReceiver receiver;
    /**
     * Indexed by PID number. A 1 means that PID answered during the probe. The size of 300 covers
     * every index this class uses, up to 0xB3.
     */
    public byte[] sensorFlags = new byte[300];
    /**
     * 13 is 0x0D, which the widget switch in run() maps to the "speed" key.
     */
    public int currentPid = 13;
    public Context context;
    public ArrayMap<String, String> values;
    public int[] pids = {13, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    /**
     * Sent to the widget when values has no entry for the current key. It is updated with each
     * value that is found.
     */
    public String lastValue = "0";
    public LogClient timer = new LogClient();

    /**
     * CEILING rounds toward positive infinity. For example, oneDecimal formats 1.21 as "1.3" and
     * -1.21 as "-1.2".
     */
    public DecimalFormat oneDecimal = new DecimalFormat("#.#");
    public DecimalFormat twoDecimal = new DecimalFormat("#.##");
    public DecimalFormat threeDecimal = new DecimalFormat("#.###");

    public customEcu(Context mainAppContext) {
        super("ecuThread");
        Looper.prepare();
        this.context = mainAppContext;
        this.values = new ArrayMap<>();
        this.stopped = false;
        this.paused = false;
        this.oneDecimal.setRoundingMode(RoundingMode.CEILING);
        this.twoDecimal.setRoundingMode(RoundingMode.CEILING);
        this.threeDecimal.setRoundingMode(RoundingMode.CEILING);
        // new Handler() needs a looper on the constructing thread, which the Looper.prepare() call
        // above supplies.
        this.receiver = new ServiceReceiver(new Handler());
        // The log client connected here is disconnected in stopThread().
        this.timer.connect();
        // start() comes after every field is set, so run() never sees them uninitialised.
        start();
    }

    /**
     * Removes spaces, splits the text into two-character chunks (an odd-length string ends with a
     * one-character chunk), and returns the n-th chunk (counting from 1) parsed as hex. Example:
     * "41 0D 3C" with n=3 becomes ["41","0D","3C"], and "3C" gives 60. An empty string, an n
     * outside 1..chunk count, or a non-hex chunk all give 0.
     */
    public int parseHexByte(String hex, int n) {
        ArrayList<String> hexBytes = new ArrayList<>();
        int i, val = 0;
        if (hex.contains(" ")) {
            hex = hex.replaceAll(" ", "");
        }
        for (i = 0; i < hex.length(); i += 2) {
            hexBytes.add(hex.substring(i, Math.min(i + 2, hex.length())));
        }
        try {
            String[] data = hexBytes.toArray(new String[0]);
            if (data.length > 0) {
                val = Integer.parseInt(data[n - 1], 16);
            }
        } catch (Exception errors) { }
        return val;
    }

    public void pollSensors() {
        // This class throws here, so the main loop in run() only completes a cycle in an instance
        // whose class overrides this method.
        throw new UnsupportedOperationException();
    }

    @Override
    public void run() {
        Looper.prepare();
        // The sensor probe only runs for the generic poller (TelemetryLogger, the "eobd" profile).
        // Other instances reuse whatever sensorFlags they were given.
        boolean probing = getClass().getSimpleName().equals("TelemetryLogger");
        try {
            Intent bindIntent = new Intent(context, ELMService.class);
            // The receiver rides along in the bind intent, but its onReceiveResult ignores every
            // result.
            bindIntent.putExtra("receiver", receiver);
            context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception bex) { }
        // Checks every 50 ms until onServiceConnected sets the flag, because service is unusable
        // before then.
        while (!serviceBound)
        {
            try { Thread.sleep(50); } catch (InterruptedException bex) { }
        }
        if (probing) {
            // flag every PID that answers with data
            byte[] detected;
            // Without streams, the connection is reported lost and the flags become null, which
            // skips the count below.
            if (!service.hasStreams()) {
                service.onConnectionLost();
                detected = null;
            } else {
                detected = new byte[300];
                String speed = service.readSpeed();
                // A reading counts as present unless it is "" or "nodata". Each index is the PID
                // number the widget switch uses, for example 13 = 0x0D for speed and 92 = 0x5C for
                // oil temperature.
                if (!speed.equals("") && !speed.equals("nodata")) {
                    detected[13] = 1;
                }
                String rpm = service.readRpm();
                if (!rpm.equals("") && !rpm.equals("nodata")) {
                    detected[12] = 1;
                }
                String maf = service.readMassAirFlow();
                if (!maf.equals("") && !maf.equals("nodata")) {
                    detected[16] = 1;
                }
                String throttle = service.readThrottlePosition();
                if (!throttle.equals("") && !throttle.equals("nodata")) {
                    detected[17] = 1;
                }
                String coolant = service.readCoolantTemperature();
                if (!coolant.equals("") && !coolant.equals("nodata")) {
                    detected[5] = 1;
                }
                String oilTemp = service.readOilTemperature();
                if (!oilTemp.equals("") && !oilTemp.equals("nodata")) {
                    detected[92] = 1;
                }
                String ambientTemp = service.readAmbientTemperature();
                if (!ambientTemp.equals("") && !ambientTemp.equals("nodata")) {
                    detected[70] = 1;
                }
                String intakeTemp = service.readIntakeTemperature();
                if (!intakeTemp.equals("") && !intakeTemp.equals("nodata")) {
                    detected[15] = 1;
                }
                String load = service.readEngineLoad();
                if (!load.equals("") && !load.equals("nodata")) {
                    detected[4] = 1;
                }
                String fuelPressure = service.readFuelPressure();
                if (!fuelPressure.equals("") && !fuelPressure.equals("nodata")) {
                    detected[10] = 1;
                }
                String railPressure = service.readFuelRailPressure();
                if (!railPressure.equals("") && !railPressure.equals("nodata")) {
                    detected[35] = 1;
                }
                String intakePressure = service.readIntakePressure();
                if (!intakePressure.equals("") && !intakePressure.equals("nodata")) {
                    detected[11] = 1;
                }
                String fuelLevel = service.readFuelLevel();
                if (!fuelLevel.equals("") && !fuelLevel.equals("nodata")) {
                    detected[47] = 1;
                }
                String afr = service.readAirFuelRatio();
                if (!afr.equals("") && !afr.equals("nodata")) {
                    detected[68] = 1;
                }
                String absoluteLoad = service.readAbsoluteLoad();
                if (!absoluteLoad.equals("") && !absoluteLoad.equals("nodata")) {
                    detected[67] = 1;
                }
                String baroPressure = service.readBarometricPressure();
                if (!baroPressure.equals("") && !baroPressure.equals("nodata")) {
                    detected[51] = 1;
                }
                service.buffer = detected;
            }
            sensorFlags = detected;
            if (sensorFlags != null) {
                // Counts the entries equal to 1. For example, if only speed and rpm answered,
                // positives is 2 and polling goes on.
                int i = 0, positives = 0, flagCount = sensorFlags.length;
                for (; i < flagCount; i++) {
                    positives += (sensorFlags[i] == 1) ? 1 : 0;
                }
                // With no PID answering, the user gets an alert and the connection is stopped.
                // run() then returns before the widget status broadcast and the main loop.
                if (positives == 0) {
                    service.showAlert(context.getResources().getString(R.string.no_sensors_title),
                            context.getResources().getString(R.string.no_sensors_message));
                    service.stopConnection();
                    return;
                }
                service.buffer = sensorFlags;
            }
        } else if (sensorFlags != null) {
            // A non-probing instance publishes its own sensorFlags in place of the service's
            // buffer.
            if (service.buffer == null) {
                service.buffer = new byte[300];
            }
            service.buffer = sensorFlags;
        }
        // Tells the widget that polling has started. The matching false status is sent after the
        // loop ends.
        if (OBDmaxActivity.isWidgetEnabled()) {
            Intent statusIntent = new Intent();
            statusIntent.setAction("toEcuThreadWidgetStatus");
            statusIntent.putExtra("data", true);
            service.sendBroadcast(statusIntent);
        }
        while (!stopped) {
            // Paused cycles check the flag every 250 ms. stopThread() does not clear paused, so a
            // thread that is stopped while paused stays here.
            while (paused) {
                try { Thread.sleep(250); } catch (InterruptedException iex) {}
            }
            // The single & evaluates both null checks. If either stream is null, the thread marks
            // itself stopped, reports the lost connection and returns, which skips the final
            // widget status broadcast.
            if ((service.inputStream != null) & (service.outputStream != null)) {
                pollSensors();
                if (!probing) {
                    // Only non-probing instances read the voltage, and only when currentPid is
                    // 0xB3. The result is stored under "obd2voltage".
                    if (currentPid == 0xB3) {
                        String obd2voltage = service.readVoltage();
                        values.put("obd2voltage", obd2voltage);
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException iex) {
                }
                if (OBDmaxActivity.isWidgetEnabled()) {
                    String widgetTextBufferKey;
                    // Maps the current PID to the key under which pollSensors stores its value.
                    // Any PID not listed, including 0xB3, falls back to "speed".
                    switch (currentPid) {
                        case 0x0d: widgetTextBufferKey = "speed";
                            break;
                        case 0x0c: widgetTextBufferKey = "rpm";
                            break;
                        case 0x04: widgetTextBufferKey = "calcenload";
                            break;
                        case 0x05: widgetTextBufferKey = "toh";
                            break;
                        case 0x5c: widgetTextBufferKey = "tempoil";
                            break;
                        case 0x23: widgetTextBufferKey = "fuelrailpress";
                            break;
                        case 0x0a: widgetTextBufferKey = "fuelpress";
                            break;
                        case 0x0b: widgetTextBufferKey = "intakeairpress";
                            break;
                        case 0x2f: widgetTextBufferKey = "fuellevel";
                            break;
                        case 0x44: widgetTextBufferKey = "afr";
                            break;
                        case 0x43: widgetTextBufferKey = "absoluteload";
                            break;
                        case 0x0f: widgetTextBufferKey = "intakeairtemp";
                            break;
                        case 0x33: widgetTextBufferKey = "baropressure";
                            break;
                        case 0x46: widgetTextBufferKey = "ambientairtemp";
                            break;
                        case 0x10: widgetTextBufferKey = "maf";
                            break;
                        case 0x11: widgetTextBufferKey = "throttlepos";
                            break;
                        case 0x8b: widgetTextBufferKey = "maffuelpetrol";
                            break;
                        default:
                            widgetTextBufferKey = "speed";
                            break;
                    }
                    String widgetValue;
                    widgetValue = values.getOrDefault(widgetTextBufferKey, null);
                    // A missing entry reuses the last value sent, so the widget never gets null.
                    if (widgetValue == null) {
                        widgetValue = lastValue;
                    } else {
                        lastValue = widgetValue;
                    }
                    // Only the part before the first ';' is sent and remembered. For example,
                    // "42;7" sends "42".
                    if (widgetValue.contains(";")) {
                        widgetValue = widgetValue.split(";")[0];
                        lastValue = widgetValue;
                    }
                    Intent valueIntent = new Intent();
                    valueIntent.setAction("toEcuThreadWidget");
                    valueIntent.putExtra("data", widgetValue);
                    service.sendBroadcast(valueIntent);
                }
                if (values != null) {
                    Bundle broadcast = new Bundle();
                    for (Map.Entry<String, String> entry : values.entrySet()) {
                        broadcast.putString(entry.getKey(), entry.getValue());
                    }
                    // The full map goes to the callback each cycle, but only when a callback is
                    // registered on the service.
                    if (service.callback != null) {
                        service.callback.showSensorValues(values);
                    }
                }
                try {
                    // Together with the 20 ms sleep above, each cycle pauses about 120 ms on top
                    // of the polling time.
                    Thread.sleep(100);
                } catch (InterruptedException iex) {}
            } else {
                stopped = true;
                service.onConnectionLost();
                return;
            }
        }
        if (stopped) {
            // Sends the widget its stopped status. Any failure here is swallowed, so the thread
            // still reaches the end of run().
            try {
                if (OBDmaxActivity.isWidgetEnabled()) {
                    Intent statusIntent = new Intent();
                    statusIntent.setAction("toEcuThreadWidgetStatus");
                    statusIntent.putExtra("data", false);
                    service.sendBroadcast(statusIntent);
                }
            } catch (Exception cex) { }
            interrupt();
        }
        synchronized (this) {
            if (stopped) {
                interrupt();
            }
        }
    }

    public synchronized void pause() {
        // The main loop picks this up at the start of its next cycle, through its 250 ms check.
        paused = true;
        notify();
    }

    public synchronized void resumeThread() {
        paused = false;
        notify();
    }

    public synchronized void stopThread() {
        // The log client is disconnected before stopped is set, so this pairs with the connect()
        // in the constructor.
        timer.disconnect();
        stopped = true;
        notify();
    }

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // service is written before the volatile serviceBound, so once run() sees the flag it
            // also sees the assigned service.
            service = ((ELMService.LocalBinder) binder).getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // A lost service clears the shared flag and ends the main loop through stopThread().
            serviceBound = false;
            stopThread();
            interrupt();
        }
    };

    public class ServiceReceiver extends ResultReceiver {
        public ServiceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) { }
    }
}
