/*
 * Reads the same "2101" request as Ecu2101SensorReader but with a different byte layout. After
 * similar screening and echo stripping, it decodes fields into the inherited values map. It also
 * broadcasts a widget colour change when the byte at index 33 crosses 128, and previousFlag
 * carries that byte between polls, so the intent is sent only on a crossing. BUSERROR and STOPPED
 * get no special handling here, and '?' leaves every key unchanged.
 */
package app.ecu;

import android.content.Context;
import android.content.Intent;

import com.ixlaria.R;
import com.ixlaria.customEcu;

public class Ecu2101WidgetReader
        extends customEcu
{
    /**
     * The flag byte from the previous poll. Because it starts at 0, a first reading of 128 or more
     * sends "red", while a first reading below 128 sends nothing.
     */
    public int previousFlag = 0;

    @Override
    public void pollSensors()
    {
        String rawResult = service.sendCommand("2101");
        // There is no return here: after the alert and disconnect, a 0- or 1-character reply still
        // reaches the length check below, which ends the call.
        if ((rawResult.length() == 0) || (rawResult.length() == 1)) {
            timer.log("rawResult.ln == 0 | 1" + rawResult);
            service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: длина ответа = 0");
            service.disconnect();
        }


        if (rawResult.contains("?")) {
            timer.log("rawResult = ?" + rawResult);
            return;
        }
        if (rawResult.length() < 4) {
            timer.log("rawResult < 4" + rawResult);
            return;
        }
        if (rawResult.substring(0, 4).equals("2101")) {
            rawResult = rawResult.substring(4);
        }
        // The raw value at index 17, with no scaling.
        String speed = String.valueOf(parseHexByte(rawResult, 17));

        String rpm = String.valueOf(parseHexByte(rawResult, 18) * 40);

        // An unrounded double, so String.valueOf keeps a decimal: 160 gives "72.0".
        String toh = String.valueOf(parseHexByte(rawResult, 13) * 0.75D - 48.0D);

        // Tell the widget to change its colour when the flag byte crosses 128.
        int flag = parseHexByte(rawResult, 33);
        // Example: previous 120 and now 130 sends red; previous 130 and now 130 sends nothing,
        // since neither crossing holds.
        if ((flag >= 128) & (this.previousFlag < 128)) {
            Intent intent = new Intent();
            intent.setAction("changeWidgetColor");
            intent.putExtra("color", "red");
            service.sendBroadcast(intent);
        }
        if ((flag < 128) & (this.previousFlag >= 128)) {
            Intent intent = new Intent();
            intent.setAction("changeWidgetColor");
            intent.putExtra("color", "white");
            service.sendBroadcast(intent);
        }
        this.previousFlag = flag;

        // Example: 255 × 0.019535 gives about 4.98.
        float dmrvvoltage = (float)(parseHexByte(rawResult, 10) * 0.019535D);
        String dmrvvoltagerus = this.twoDecimal.format(dmrvvoltage);

        float parametrnagruzki = (float)(parseHexByte(rawResult, 11) * 0.05D);
        String parametrnagruzkirus = this.twoDecimal.format(parametrnagruzki);

        // Example: 150 × 0.0942 gives about 14.13.
        float voltage = (float)(parseHexByte(rawResult, 12) * 0.0942D);
        String voltagerus = this.twoDecimal.format(voltage);

        // A negated offset: 144 gives 0, and 100 gives −(75 − 108) = 33.
        float ugolOperezZazgiganya = (float)((parseHexByte(rawResult, 14) * 0.75D - 108.0D) * -1.0D);
        String ugolOperezZazgiganyaRus = this.twoDecimal.format(ugolOperezZazgiganya);

        float velichinaotskokauoz = (float)(parseHexByte(rawResult, 15) * 0.75D);
        String velichinaotskokauozrus = this.twoDecimal.format(velichinaotskokauoz);

        float throttlepos = (float)(parseHexByte(rawResult, 16) * 0.390625D);
        String throttleposrus = this.twoDecimal.format(throttlepos);

        // A 16-bit big-endian value × 0.024: hi 1 and lo 0 give 6.144.
        float dlitelnostvpryska = (float)(parseHexByte(rawResult, 19) * 256.0D + parseHexByte(rawResult, 20)) * 0.024F;
        String dlitelnostvpryskarus = this.twoDecimal.format(dlitelnostvpryska);

        // Stored under the key tekusheePolRegulatorHH.
        float tekusheeegulregotorarus = parseHexByte(rawResult, 21);
        String tekusheeegulregotorarus1 = this.oneDecimal.format(tekusheeegulregotorarus);

        // Stored under the key rpm10rate.
        float normallambdaregulatorarus = parseHexByte(rawResult, 22) * 10;
        String normallambdaregulatorarus1 = this.oneDecimal.format(normallambdaregulatorarus);

        // Centred at 128: 128 gives 0 and 100 gives −28. Index 24 is read the same way.
        float integralsostreghh = parseHexByte(rawResult, 23) - 128;
        String integralsostreghh1 = this.oneDecimal.format(integralsostreghh);

        float peremadapt4regulhh = parseHexByte(rawResult, 24) - 128;
        String peremadapt4regulhh1 = this.oneDecimal.format(peremadapt4regulhh);

        float zhelaemyeidlerpm = parseHexByte(rawResult, 25) * 10;
        String zhelaemyeidlerpmrus = this.oneDecimal.format(zhelaemyeidlerpm);

        float zhelaemyirashodvozdidle = (float)(parseHexByte(rawResult, 26) * 0.25D);
        String zhelaemyirashodvozdidlerus = this.twoDecimal.format(zhelaemyirashodvozdidle);

        float mafrussiancars = (float)(parseHexByte(rawResult, 27) * 0.25D);
        String mafrussiancarsrus = this.twoDecimal.format(mafrussiancars);

        // Example: 200 × 0.0044 gives 0.88. Index 36 below uses the same scale.
        float lambdavoltagebeforerus = (float)(parseHexByte(rawResult, 28) * 0.0044D);
        String lambdavoltagebeforerusrus = this.twoDecimal.format(lambdavoltagebeforerus);

        float koeffCorrVremVpriska = parseHexByte(rawResult, 29);
        String koeffCorrVremVpriskarus = this.oneDecimal.format(koeffCorrVremVpriska);

        float additsostfaktoradaptsmes = parseHexByte(rawResult, 30);
        String additsostfaktoradaptsmesrus = this.oneDecimal.format(additsostfaktoradaptsmes);

        float multisosdfaktoradaptsmes = parseHexByte(rawResult, 31);
        String multisosdfaktoradaptsmesrus = this.oneDecimal.format(multisosdfaktoradaptsmes);

        float stepenproduvkiadsorbera = (float)(parseHexByte(rawResult, 32) * 0.390425D);
        String stepenproduvkiadsorberarus = this.twoDecimal.format(stepenproduvkiadsorbera);

        float lambdavoltageafterrus = (float)(parseHexByte(rawResult, 36) * 0.0044D);
        String lambdavoltageafterrusrus = this.twoDecimal.format(lambdavoltageafterrus);

        float faktorstarenyaneitraliz = (float)(parseHexByte(rawResult, 37) * 0.0039D);
        String faktorstarenyaneitralizrus = this.twoDecimal.format(faktorstarenyaneitraliz);

        // As in the other reader, all writes come last. Keys that only Ecu2101SensorReader sets,
        // such as startenginttemp, are not written here.
        this.values.put("speed", speed);
        this.values.put("rpm", rpm);
        this.values.put("toh", toh);

        this.values.put("dmrvvoltage", dmrvvoltagerus);
        this.values.put("parametrnagruzki", parametrnagruzkirus);
        this.values.put("voltage", voltagerus);
        this.values.put("ugolOperezZazgiganya", ugolOperezZazgiganyaRus);
        this.values.put("velichinaotskokauoz", velichinaotskokauozrus);
        this.values.put("throttlepos", throttleposrus);
        this.values.put("dlitelnostvpryska", dlitelnostvpryskarus);
        this.values.put("tekusheePolRegulatorHH", tekusheeegulregotorarus1);
        this.values.put("rpm10rate", normallambdaregulatorarus1);

        this.values.put("integralsostreghh", integralsostreghh1);
        this.values.put("peremadapt4regulhh", peremadapt4regulhh1);
        this.values.put("zhelaemyeidlerpm", zhelaemyeidlerpmrus);
        this.values.put("zhelaemyirashodvozdidle", zhelaemyirashodvozdidlerus);
        this.values.put("mafrussiancars", mafrussiancarsrus);
        this.values.put("lambdavoltagebeforerus", lambdavoltagebeforerusrus);
        this.values.put("koeffCorrVremVpriska", koeffCorrVremVpriskarus);
        this.values.put("additsostfaktoradaptsmes", additsostfaktoradaptsmesrus);
        this.values.put("multisosdfaktoradaptsmes", multisosdfaktoradaptsmesrus);
        this.values.put("stepenproduvkiadsorbera", stepenproduvkiadsorberarus);
        this.values.put("lambdavoltageafterrus", lambdavoltageafterrusrus);
        this.values.put("faktorstarenyaneitraliz", faktorstarenyaneitralizrus);

    }

    public Ecu2101WidgetReader(Context context)
    {
        super(context);

        // Marks sensorFlags indices 5, 12, 13, 17, 138, 144 to 149 and 153 to 165 with 1; each
        // index must lie within the inherited array.
        this.sensorFlags[13] = 1;
        this.sensorFlags[12] = 1;


        this.sensorFlags[5] = 1;
        this.sensorFlags[17] = 1;

        this.sensorFlags[138] = 1;
        this.sensorFlags[144] = 1;
        this.sensorFlags[145] = 1;
        this.sensorFlags[146] = 1;
        this.sensorFlags[147] = 1;
        this.sensorFlags[148] = 1;
        this.sensorFlags[149] = 1;
        this.sensorFlags[153] = 1;
        this.sensorFlags[154] = 1;
        this.sensorFlags[155] = 1;
        this.sensorFlags[156] = 1;
        this.sensorFlags[157] = 1;
        this.sensorFlags[158] = 1;
        this.sensorFlags[159] = 1;
        this.sensorFlags[160] = 1;
        this.sensorFlags[161] = 1;
        this.sensorFlags[162] = 1;
        this.sensorFlags[163] = 1;
        this.sensorFlags[164] = 1;
        this.sensorFlags[165] = 1;



    }
}
