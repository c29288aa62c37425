/*
 * Sends 2101 through the inherited service, sorts the reply into failure, retry, no-data and data
 * cases, and stores five decoded readings as strings in the inherited values map. Failures show an
 * alert and call onConnectionLost, a BusInitException reply triggers ATFI, and a no-data reply is
 * decoded from lastResponse instead. initRetries and lastResponse carry over from one poll to the
 * next.
 */
package app.ecu;

import android.content.Context;

import com.ixlaria.R;
import com.ixlaria.customEcu;

public class BasicMode2101Reader extends customEcu {
    /**
     * Counts failed ATFI attempts in a row, and is reset only when a reply reaches the data
     * branch.
     */
    public int initRetries = 0;
    /**
     * Decoded in place of any no-data reply, and overwritten by each reply that reaches the data
     * branch.
     */
    public String lastResponse = "610108350000000000007C12071D7344449E2704B362D50107015803620093186AC6";

    public BasicMode2101Reader(Context context) {
        super(context);
        this.sensorFlags[13] = 1;
        this.sensorFlags[12] = 1;
        this.sensorFlags[5] = 1;
        this.sensorFlags[17] = 1;
        this.sensorFlags[15] = 1;
    }

    @Override
    public void pollSensors() {
        String rawResult;
        rawResult = service.sendCommand("2101");
        timer.log("2101 - " + rawResult);

        // This test comes first, so a 0- or 1-character reply always drops the link.
        if (rawResult.length() == 0 || rawResult.length() == 1) {
            timer.log("rawResult.ln == 0 | 1" + rawResult);
            service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: длина ответа = 0");
            service.onConnectionLost();
            return;
        } else {
            boolean isInitException = rawResult.equals("BusInitException");
            // After three failed ATFI attempts, a BusInitException reply is no longer retried. It
            // is never parsed as data: the poll ends and the last values stay.
            if (isInitException & initRetries < 3) {
                // An OK reply neither counts nor resets initRetries, and the poll still ends at
                // the next check.
                String atfi = service.sendCommand("ATFI");
                if (!atfi.contains("OK")) {
                    initRetries++;
                    timer.log("BusInit - ATFI - !OK");
                    try {Thread.sleep(100);} catch (InterruptedException e) {}
                    return;
                }
            }
            if (isInitException)
                return;
            // Order matters here: a reply holding both ? and STOPPED takes this branch, which
            // zeros four readings without dropping the link.
            if (rawResult.contains("?")) {
                timer.log("rawResult = ? - " + rawResult);
                this.values.put("speed", "0");
                this.values.put("rpm", "0");
                this.values.put("toh", "0");
                this.values.put("throttlepos", "0");
                return;
            } else if(rawResult.contains("BUSERROR")){
                timer.log("BUSERROR");
                this.values.put("speed", "0");
                this.values.put("rpm", "0");
                this.values.put("toh", "0");
                this.values.put("throttlepos", "0");
                service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: BUSERROR");
                service.onConnectionLost();
                return;
            } else if(rawResult.contains("STOPPED")) {
                timer.log("STOPPED");
                this.values.put("speed", "0");
                this.values.put("rpm", "0");
                this.values.put("toh", "0");
                this.values.put("throttlepos", "0");
                service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ отключена");
                service.onConnectionLost();
                return;
            } else if(rawResult.contains("NODATA")|rawResult.contains("NO DATA")){
                // The last good reply is decoded again, so readings repeat instead of falling to
                // zero.
                rawResult = lastResponse;
                try {Thread.sleep(100);} catch (Exception e) {}
            } else {
                lastResponse = rawResult;
                initRetries = 0;
            }

            // Keeps substring(0, 4) below from throwing on short replies.
            if (rawResult.length() < 4) {
                timer.log("rawResult < 4" + rawResult);
                return;
            }
            if (rawResult.substring(0, 4).equals("2101"))
                rawResult = rawResult.substring(4);
            String speed = String.valueOf(parseHexByte(rawResult, 20));
            // Worked numbers: 20 at position 14 gives rpm 800, and 130 at position 11 gives toh
            // 90. Position 37 uses the same minus-40 offset.
            String rpm = String.valueOf(parseHexByte(rawResult, 14) * 40);
            String toh = String.valueOf(parseHexByte(rawResult, 11) - 40);
            String throttlepos = String.valueOf(parseHexByte(rawResult, 13));
            String intakeairtemp = String.valueOf(parseHexByte(rawResult, 37) - 40);

            this.values.put("speed", speed);
            this.values.put("rpm", rpm);
            this.values.put("toh", toh);
            this.values.put("throttlepos", throttlepos);
            this.values.put("intakeairtemp", intakeairtemp);
        }
    }
}
