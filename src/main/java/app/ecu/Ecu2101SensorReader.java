/*
 * Polls an engine control unit with the "2101" request and decodes the reply into display strings
 * stored in the inherited values map. The reply is screened first. An empty or one-character reply
 * alerts and disconnects, and '?' zeroes the speed, rpm and toh keys. BUSERROR and STOPPED do
 * both, and replies shorter than four characters are ignored. An echoed "2101" prefix is then
 * stripped, and each field is read at a fixed parseHexByte index, or a high/low index pair, and
 * scaled by a constant. Every map write happens at the end, after all fields are computed.
 */
package app.ecu;

import android.content.Context;

import com.ixlaria.R;
import com.ixlaria.customEcu;

public class Ecu2101SensorReader
        extends customEcu
{
    /**
     * Marks the listed indices of the inherited sensorFlags array with 1; each index must lie
     * within that array.
     */
    public Ecu2101SensorReader(Context c)
    {
        super(c);

        this.sensorFlags[4] = 1;
        this.sensorFlags[13] = 1;
        this.sensorFlags[12] = 1;
        this.sensorFlags[5] = 1;
        this.sensorFlags[15] = 1;
        this.sensorFlags[17] = 1;

        this.sensorFlags[138] = 1;
        this.sensorFlags[144] = 1;
        this.sensorFlags[145] = 1;
        this.sensorFlags[146] = 1;
        this.sensorFlags[147] = 1;
        this.sensorFlags[148] = 1;
        this.sensorFlags[149] = 1;
        this.sensorFlags[151] = 1;
        this.sensorFlags[154] = 1;
        this.sensorFlags[155] = 1;
        this.sensorFlags[159] = 1;
        this.sensorFlags[160] = 1;
        this.sensorFlags[163] = 1;
        this.sensorFlags[166] = 1;
        this.sensorFlags[167] = 1;
        this.sensorFlags[168] = 1;
        this.sensorFlags[169] = 1;
        this.sensorFlags[170] = 1;
        this.sensorFlags[173] = 1;
        this.sensorFlags[174] = 1;
        this.sensorFlags[175] = 1;
        this.sensorFlags[176] = 1;
        this.sensorFlags[177] = 1;
        this.sensorFlags[178] = 1;
    }

    @Override
    public void pollSensors()
    {
        // service and timer come from customEcu. The checks below run in order, so the length
        // checks come before any substring call.
        String rawResult = service.sendCommand("2101");
        timer.log("2101 - " + rawResult);
        // A reply of 0 or 1 character ends the session with an alert and a disconnect, and values
        // is not updated.
        if ((rawResult.length() == 0) || (rawResult.length() == 1)) {
            timer.log("rawResult.ln == 0 | 1" + rawResult);
            service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: длина ответа = 0");
            service.disconnect();
            return;
        }
        // '?' zeroes only the three main keys and keeps the connection, so every other key keeps
        // its previous string.
        if (rawResult.contains("?")) {
            timer.log("rawResult = ? - " + rawResult);
            this.values.put("speed", "0");
            this.values.put("rpm", "0");
            this.values.put("toh", "0");
            return;
        }
        if (rawResult.contains("BUSERROR")) {
            timer.log("BUSERROR");
            this.values.put("speed", "0");
            this.values.put("rpm", "0");
            this.values.put("toh", "0");
            service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: BUSERROR");
            service.disconnect();
            return;
        }
        if (rawResult.contains("STOPPED")) {
            timer.log("STOPPED");
            this.values.put("speed", "0");
            this.values.put("rpm", "0");
            this.values.put("toh", "0");
            service.showAlert(this.context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ отключена");
            service.disconnect();
            return;
        }
        // Replies of 2 or 3 characters pass the checks above and are dropped here without touching
        // values, which also keeps substring(0, 4) below in range.
        if (rawResult.length() < 4) {
            timer.log("rawResult < 4" + rawResult);
            return;
        }
        // Strips a repeated request so that the indices below apply to the same data whether or
        // not the reply starts with it.
        if (rawResult.substring(0, 4).equals("2101")) {
            rawResult = rawResult.substring(4);
        }
        // speed = round(x × 1.25): 80 gives 100. rpm = x × 40: 20 gives 800. toh = round(x × 0.75)
        // − 48 in long arithmetic: 160 gives 72.
        String speed = String.valueOf((int)Math.round(parseHexByte(rawResult, 8) * 1.25D));

        String rpm = String.valueOf(parseHexByte(rawResult, 10) * 40L);
        String toh = String.valueOf((int)(Math.round(parseHexByte(rawResult, 5) * 0.75D) - 48L));

        // Uses the same 0.75 and −48 scale as toh but without rounding. Index 4 is stored as
        // startenginttemp and index 6 as intakeairtemp.
        float dmrvtemp = (float)(parseHexByte(rawResult, 4) * 0.75D - 48.0D);
        String dmrvtempsrednrus = this.twoDecimal.format(dmrvtemp);

        float dmrvtemp2 = (float)(parseHexByte(rawResult, 6) * 0.75D - 48.0D);
        String dmrvtemp2rus = this.twoDecimal.format(dmrvtemp2);

        // Example: 190 × 0.07368 = 13.9992.
        float voltage = (float)(parseHexByte(rawResult, 7) * 0.07368D);
        String voltagerus = this.twoDecimal.format(voltage);

        // The step per unit is close to 100 / 256, so 255 reads about 99.6.
        float throttlepos = (float)(parseHexByte(rawResult, 9) * 0.390588D);
        String throttleposrus = this.twoDecimal.format(throttlepos);

        // 25.6 is 256 × 0.1, so this equals (hi × 256 + lo) × 0.1; hi 1 and lo 44 give 30.0.
        float mafrussiancars = (float)(parseHexByte(rawResult, 11) * 25.6D) + (float)(parseHexByte(rawResult, 12) * 0.1D);
        String mafrussiancarsrus = this.twoDecimal.format(mafrussiancars);

        float ugolOperezZazgiganya = parseHexByte(rawResult, 13);
        // The byte is read as signed, and 192 is 256 × 0.75. Example: 250 gives 250 × 0.750393 −
        // 192 ≈ −4.40, while 20 gives about 15.01.
        if (ugolOperezZazgiganya < 128.0F)
            ugolOperezZazgiganya = (float)(parseHexByte(rawResult, 13) * 0.750393D);
        else {
            ugolOperezZazgiganya = (float)(parseHexByte(rawResult, 13) * 0.750393D - 192.0D);
        }
        String ugolOperezZazgiganyaRus = this.twoDecimal.format(ugolOperezZazgiganya);

        float velichinaotskokauoz = parseHexByte(rawResult, 14);
        // Same signed reading with the sign flipped: 4 gives about −3.00, and 252 gives −189.10 +
        // 192 ≈ 2.90.
        if (velichinaotskokauoz < 128.0F)
            velichinaotskokauoz = (float)(parseHexByte(rawResult, 14) * 0.750393D * -1.0D);
        else {
            velichinaotskokauoz = (float)(parseHexByte(rawResult, 14) * 0.750393D * -1.0D + 192.0D);
        }
        String velichinaotskokauozrus = this.twoDecimal.format(velichinaotskokauoz);

        // High byte × 6 plus low byte × 0.02345098. Since 256 × 0.02345098 ≈ 6.0035, the pair acts
        // as one 16-bit value at about 0.02345 per unit. The pairs at 19/20, 23/24, 28/29, 30/31,
        // 33/34 and 53/54 follow the same high-plus-low pattern with their own constants.
        float parametrnagruzki = (float)(parseHexByte(rawResult, 15) * 6L) + (float)(parseHexByte(rawResult, 16) * 0.02345098D);
        String parametrnagruzkirus = this.twoDecimal.format(parametrnagruzki);

        float calcenload = (float)(parseHexByte(rawResult, 17) * 0.75D);
        String calcenloadrus = this.twoDecimal.format(calcenload);

        // Example: 255 × 0.01560784 gives about 3.98.
        float factorvisotnoicorrekcii = (float)(parseHexByte(rawResult, 18) * 0.01560784D);
        String factorvisotnoicorrekciirus = this.twoDecimal.format(factorvisotnoicorrekcii);

        float dlitelnostvpryska = (float)(parseHexByte(rawResult, 19) * 3.4133D) + (float)(parseHexByte(rawResult, 20) * 0.0133D);
        String dlitelnostvpryskarus = this.twoDecimal.format(dlitelnostvpryska);

        // Example: 85 gives 850.
        float zhelaemyeidlerpm = parseHexByte(rawResult, 21) * 10L;
        String zhelaemyeidlerpmrus = this.oneDecimal.format(zhelaemyeidlerpm);

        float tekusheePolRegulatorHH = parseHexByte(rawResult, 22);
        String tekusheePolRegulatorHHrus = this.oneDecimal.format(tekusheePolRegulatorHH);

        float zhelaemyirashodvozdidle = (float)(parseHexByte(rawResult, 23) * 0.4D) + (float)(parseHexByte(rawResult, 24) * 0.00156863D);
        String zhelaemyirashodvozdidlerus = this.twoDecimal.format(zhelaemyirashodvozdidle);

        float parametradapticihh = parseHexByte(rawResult, 25);
        float parametradaptaciihhvalue = (float)(parseHexByte(rawResult, 26) * 0.006141D);
        // The byte is read as signed: from 128 upward, 200 (256 × 0.781259) is subtracted. For
        // example, 127 gives 99.22 and 128 gives 100 - 200 = -100.
        if (parametradapticihh < 128.0F)
            parametradaptaciihhvalue += (float)(parseHexByte(rawResult, 25) * 0.781259D);
        else {
            parametradaptaciihhvalue += (float)(parseHexByte(rawResult, 25) * 0.781259D - 200.0D);
        }
        String parametradaptaciihhrus = this.twoDecimal.format(parametradaptaciihhvalue);

        // Example: 100 gives 100 × 0.005207 − 0.2 = 0.3207, and three decimals are kept.
        float lambdavoltagebeforerus = (float)(parseHexByte(rawResult, 27) * 0.005207D - 0.2D);
        String lambdavoltagebeforerusrus = this.threeDecimal.format(lambdavoltagebeforerus);

        float koeffCorrVremVpriska = (float)(parseHexByte(rawResult, 28) * 0.00781176D);
        koeffCorrVremVpriska += (float)(parseHexByte(rawResult, 29) * 3.137254E-005D);
        String koeffCorrVremVpriskarus = this.threeDecimal.format(koeffCorrVremVpriska);

        float zadannoeznachenitlambda = (float)(parseHexByte(rawResult, 30) * 0.0625019D);
        zadannoeznachenitlambda += (float)(parseHexByte(rawResult, 31) * 0.000243137D);
        String zadannoeznachenitlambdarus = this.threeDecimal.format(zadannoeznachenitlambda);

        float stepenproduvkiadsorbera = (float)(parseHexByte(rawResult, 32) * 0.390588D);
        String stepenproduvkiadsorberarus = this.twoDecimal.format(stepenproduvkiadsorbera);

        float normalizurovensignaladatchikadeton = parseHexByte(rawResult, 33) * 5;
        normalizurovensignaladatchikadeton += (float)(parseHexByte(rawResult, 34) * 0.0195294D);
        String normalizurovensignaladatchikadetonrus = this.twoDecimal.format(normalizurovensignaladatchikadeton);

        // Big-endian 16-bit counts, hi × 256 + lo. The pairs 41/42, 43/44 and 45/46 are stored as
        // propuskivospl3c, propuskivospl4c and propuskivospl2c in that order. Indices 35 to 38 and
        // 51 to 52 are not read.
        float propuskivospl1c = parseHexByte(rawResult, 39) * 256 + parseHexByte(rawResult, 40);
        String propuskivospl1crus = this.oneDecimal.format(propuskivospl1c);

        float propuskivospl3c = parseHexByte(rawResult, 41) * 256 + parseHexByte(rawResult, 42);
        String propuskivospl3crus = this.oneDecimal.format(propuskivospl3c);

        float propuskivospl4c = parseHexByte(rawResult, 43) * 256 + parseHexByte(rawResult, 44);
        String propuskivospl4crus = this.oneDecimal.format(propuskivospl4c);

        float propuskivospl2c = parseHexByte(rawResult, 45) * 256 + parseHexByte(rawResult, 46);
        String propuskivospl2crus = this.oneDecimal.format(propuskivospl2c);

        float summarniyschetchikpropuskov = parseHexByte(rawResult, 47) * 256 + parseHexByte(rawResult, 48);
        String summarniyschetchikpropuskovrus = this.oneDecimal.format(summarniyschetchikpropuskov);

        // The same 16-bit form scaled by 0.1: hi 1 and lo 4 give 26.0.
        float lastecuclearrus = (float)((parseHexByte(rawResult, 49) * 256 + parseHexByte(rawResult, 50)) * 0.1D);
        String lastecuclearrusrus = this.oneDecimal.format(lastecuclearrus);

        float chasovoyrashodtopliva = (float)(parseHexByte(rawResult, 53) * 0.550392D) + (float)(parseHexByte(rawResult, 54) * 0.002156D);
        String chasovoyrashodtoplivarus = this.twoDecimal.format(chasovoyrashodtopliva);

        // Nothing is written until every field above is computed, so if decoding throws, the map
        // keeps all strings from the earlier reply.
        this.values.put("speed", speed);
        this.values.put("rpm", rpm);
        this.values.put("toh", toh);
        this.values.put("startenginttemp", dmrvtempsrednrus);
        this.values.put("intakeairtemp", dmrvtemp2rus);
        this.values.put("voltage", voltagerus);
        this.values.put("throttlepos", throttleposrus);
        this.values.put("mafrussiancars", mafrussiancarsrus);

        this.values.put("ugolOperezZazgiganya", ugolOperezZazgiganyaRus);
        this.values.put("velichinaotskokauoz", velichinaotskokauozrus);
        this.values.put("parametrnagruzki", parametrnagruzkirus);
        this.values.put("calcenload", calcenloadrus);
        this.values.put("factorvisotnoicorrekcii", factorvisotnoicorrekciirus);
        this.values.put("dlitelnostvpryska", dlitelnostvpryskarus);
        this.values.put("zhelaemyeidlerpm", zhelaemyeidlerpmrus);
        this.values.put("tekusheePolRegulatorHH", tekusheePolRegulatorHHrus);
        this.values.put("zhelaemyirashodvozdidle", zhelaemyirashodvozdidlerus);
        this.values.put("parametradaptaciihh", parametradaptaciihhrus);
        this.values.put("lambdavoltagebeforerus", lambdavoltagebeforerusrus);
        this.values.put("koeffCorrVremVpriska", koeffCorrVremVpriskarus);
        this.values.put("zadannoeznachenitlambda", zadannoeznachenitlambdarus);
        this.values.put("stepenproduvkiadsorbera", stepenproduvkiadsorberarus);
        this.values.put("normalizurovensignaladatchikadeton", normalizurovensignaladatchikadetonrus);
        this.values.put("propuskivospl1c", propuskivospl1crus);
        this.values.put("propuskivospl3c", propuskivospl3crus);
        this.values.put("propuskivospl4c", propuskivospl4crus);
        this.values.put("propuskivospl2c", propuskivospl2crus);
        this.values.put("summarniyschetchikpropuskov", summarniyschetchikpropuskovrus);
        this.values.put("lastecuclearrus", lastecuclearrusrus);
        this.values.put("chasovoyrashodtopliva", chasovoyrashodtoplivarus);



    }
}
