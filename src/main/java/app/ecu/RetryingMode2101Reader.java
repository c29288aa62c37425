/*
 * Sends 2101 through service.sendRaw, sorts the reply into failure, retry, no-data and data cases,
 * and stores eighteen decoded readings as strings in the inherited values map. A 0- or 1-character
 * reply, BUSERROR or STOPPED shows an alert and calls onConnectionLost. A BUSINIT error reply
 * triggers ATFI, and a no-data reply is decoded from lastResponse. A reply that reaches the data
 * branch is saved as lastResponse and resets initRetries, so both carry state from one poll to the
 * next.
 */
package app.ecu;

import android.content.Context;

import com.ixlaria.R;
import com.ixlaria.customEcu;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class RetryingMode2101Reader extends customEcu {
    public int initRetries = 0;
    /**
     * Decoded in place of any no-data reply until a reply reaches the data branch and overwrites
     * it.
     */
    public String lastResponse = "610108350000000000007C12071D7344449E2704B362D50107015803620093186AC6";

    /**
     * Sets seventeen entries of the inherited sensorFlags array to 1.
     */
    public RetryingMode2101Reader(Context context) {
        super(context);
        this.sensorFlags[13] = 1;
        this.sensorFlags[12] = 1;
        this.sensorFlags[5] = 1;
        this.sensorFlags[17] = 1;
        this.sensorFlags[138] = 1;
        this.sensorFlags[141] = 1;
        this.sensorFlags[142] = 1;
        this.sensorFlags[143] = 1;
        this.sensorFlags[144] = 1;
        this.sensorFlags[145] = 1;
        this.sensorFlags[146] = 1;
        this.sensorFlags[147] = 1;
        this.sensorFlags[148] = 1;
        this.sensorFlags[149] = 1;
        this.sensorFlags[150] = 1;
        this.sensorFlags[151] = 1;
        this.sensorFlags[152] = 1;
    }

    @Override
    public void pollSensors() {
        String rawResult;
        rawResult = service.sendRaw("2101");
        timer.log("2101 - " + rawResult);

        // This test comes first, so a 0- or 1-character reply drops the link whatever it holds.
        if (rawResult.length() == 0 || rawResult.length() == 1) {
            timer.log("rawResult.ln == 0 | 1" + rawResult);
            service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: длина ответа = 0");
            service.onConnectionLost();
            return;
        } else {
            // sendRaw hands back the adapter's own text, such as "BUSINIT:...ERROR".
            boolean isInitException = rawResult.contains("BUSINIT") & rawResult.contains("ERROR");
            // Only three failed ATFI attempts are counted, and each one skips the whole poll. The
            // counter is reset by the next good reply. The error text is never parsed as data.
            if (isInitException & initRetries < 3) {
                // An OK reply neither counts nor resets initRetries, and the poll still ends at
                // the check below.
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
            // The ? test comes first, so a reply holding both ? and BUSERROR zeros four readings
            // but keeps the link.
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
                service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: BUSERROR");
                service.onConnectionLost();
                return;
            } else if(rawResult.contains("STOPPED")) {
                timer.log("STOPPED");
                this.values.put("speed", "0");
                this.values.put("rpm", "0");
                this.values.put("toh", "0");
                this.values.put("throttlepos", "0");
                service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ отключена");
                service.onConnectionLost();
                return;
            } else if(rawResult.contains("NODATA")|rawResult.contains("NO DATA")){
                // The stored reply is decoded again after a 100 ms pause, so readings repeat, and
                // initRetries is not reset on this path.
                rawResult = lastResponse;
                try {Thread.sleep(100);} catch (Exception e) {}
            } else {
                lastResponse = rawResult;
                initRetries = 0;
            }

            // Keeps substring(0, 4) from throwing on short replies.
            if (rawResult.length() < 4) {
                timer.log("rawResult < 4" + rawResult);
                return;
            }
            if (rawResult.substring(0, 4).equals("2101"))
                rawResult = rawResult.substring(4);
            // Built on each poll with CEILING rounding and # patterns, so values round toward
            // positive infinity and trailing zeros drop. For example, 2.041 shows as 2.05 and
            // 29.60 as 29.6.
            DecimalFormat oneDecimal = new DecimalFormat("#.#");
            DecimalFormat twoDecimal = new DecimalFormat("#.##");
            DecimalFormat threeDecimal = new DecimalFormat("#.###");
            oneDecimal.setRoundingMode(RoundingMode.CEILING);
            twoDecimal.setRoundingMode(RoundingMode.CEILING);
            threeDecimal.setRoundingMode(RoundingMode.CEILING);

            // This is the raw value at position 20, and its string form picks the fuel branch
            // below.
            String speed = String.valueOf(parseHexByte(rawResult, 20));
            String rpm = String.valueOf(parseHexByte(rawResult, 14) * 40);
            String toh = String.valueOf(parseHexByte(rawResult, 11) - 40);
            String throttlepos = String.valueOf(parseHexByte(rawResult, 13));
            // Adds one twentieth per step to 5.2, so 176 gives 14.00. String.format follows the
            // default locale, so the separator may be a comma.
            String voltage = String.valueOf(String.format("%.2f", 5.2 + (parseHexByte(rawResult, 21) / 20.0)));

            int byte31 = parseHexByte(rawResult, 31);
            int byte32 = parseHexByte(rawResult, 32);
            int byte29 = parseHexByte(rawResult, 29);
            int byte30 = parseHexByte(rawResult, 30);
            String hourfuelcomp;
            // When stopped, positions 30 and 29 are joined high-low and divided by 50, so 1 and 44
            // give 300 / 50 = 6.00. When moving, positions 32 and 31 are joined and divided by
            // 128.
            if (speed.equals("0"))
                hourfuelcomp = String.format("%.2f", (((double) byte30 * 256 + (double) byte29) / 50));
            else
                hourfuelcomp = String.format("%.2f", (((double) byte32 * 256 + (double) byte31) / 128));

            // Worked: 100 gives 50 / 127 ≈ 0.39, 200 gives 100 / 127 - 1 ≈ -0.21, and 255 gives
            // 127 / 127 - 1 = 0.
            int coByte = parseHexByte(rawResult, 12);
            // деление на 2 целочисленное
            String coCoeffCorrection = (coByte <= 127)
                    ? String.format("%.2f", coByte / 2 / 127f)
                    : String.format("%.2f", coByte / 2 / 127f - 1f);

            // Ten rpm per step, so 85 gives 850, and zhelaemyeidlerpm at position 22 uses the same
            // scale.
            String idlerpm = String.valueOf(parseHexByte(rawResult, 15) * 10);
            String zhelaemoePolRegulatorHH = String.valueOf(parseHexByte(rawResult, 16));
            String tekusheePolRegulatorHH = String.valueOf(parseHexByte(rawResult, 17));
            // Centred on 1: 0 gives 0.5, 128 gives 1.0, and 255 gives 1.49609, which shows as
            // 1.497 after rounding up.
            String koeffCorrVremVpriska = threeDecimal.format((128F + parseHexByte(rawResult, 18)) / 256);
            float ignitionRaw = parseHexByte(rawResult, 19);
            // Values below 128 are halved. Values at 128 and above are halved and shifted down by
            // 128, so 200 gives -28.
            String ugolOperezZazgiganya = oneDecimal.format((ignitionRaw < 128) ? (ignitionRaw / 2) : (ignitionRaw / 2 - 128));
            String zhelaemyeidlerpm = String.valueOf(parseHexByte(rawResult, 22) * 10);
            int injectionLow = parseHexByte(rawResult, 23);
            int injectionHigh = parseHexByte(rawResult, 24);
            // The high position is worth 2.048 per step and the low one 0.008, so high 1 and low 0
            // give 2.048, which shows as 2.05.
            String dlitelnostvpryska = twoDecimal.format((float) (522.24D * injectionHigh) / 255 + (float) (2.04D * injectionLow) / 255);
            // The low position comes first here, so 40 at position 25 and 1 at 26 give 4 + 25.6 =
            // 29.6.
            String mafrussiancars = twoDecimal.format((float) (0.1D * parseHexByte(rawResult, 25)) + (float) (25.6D * parseHexByte(rawResult, 26)));
            // Each step adds about 0.1667 at position 27 and about 42.67 at position 28.
            String cyclerashodvozduha = twoDecimal.format((float) (42.5D * parseHexByte(rawResult, 27) / 255) + (float) (10880D * parseHexByte(rawResult, 28) / 255));
            // Since 5.1 / 255 = 0.02 and 1305.6 / 255 = 5.12, this equals positions 30 and 29
            // joined and divided by 50, as in the stopped fuel branch, so 1 and 44 give 6.
            String chasovoyrashodtopliva = twoDecimal.format((float) (5.1D * parseHexByte(rawResult, 29) / 255) + (float) (1305.6D * parseHexByte(rawResult, 30) / 255));
            // Position 32 adds 2 per step and position 31 about 0.0078, which is close to the
            // 1/128 = 0.0078125 step of the moving fuel branch.
            String putevoyrashodtopliva = twoDecimal.format((float) (1.99D * parseHexByte(rawResult, 31) / 255) + (2 * parseHexByte(rawResult, 32)));

            // All eighteen keys are written together, and only when the poll reaches this point.
            this.values.put("speed", speed);
            this.values.put("rpm", rpm);
            this.values.put("toh", toh);
            this.values.put("throttlepos", throttlepos);
            this.values.put("voltage", voltage);
            this.values.put("hourfuelcomp", hourfuelcomp);
            this.values.put("coCoeffCorrection", coCoeffCorrection);
            this.values.put("idlerpm", idlerpm);
            this.values.put("zhelaemoePolRegulatorHH", zhelaemoePolRegulatorHH);
            this.values.put("tekusheePolRegulatorHH", tekusheePolRegulatorHH);
            this.values.put("koeffCorrVremVpriska", koeffCorrVremVpriska);
            this.values.put("ugolOperezZazgiganya", ugolOperezZazgiganya);
            this.values.put("zhelaemyeidlerpm", zhelaemyeidlerpm);
            this.values.put("dlitelnostvpryska", dlitelnostvpryska);
            this.values.put("mafrussiancars", mafrussiancars);
            this.values.put("cyclerashodvozduha", cyclerashodvozduha);
            this.values.put("chasovoyrashodtopliva", chasovoyrashodtopliva);
            this.values.put("putevoyrashodtopliva", putevoyrashodtopliva);
        }
    }
}
