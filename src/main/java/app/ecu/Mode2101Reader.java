/*
 * Sends 2101 through the inherited service and decodes the reply into thirty readings, each stored
 * as a string under its own key in the inherited values map. A 0- or 1-character reply, BUSERROR
 * or STOPPED shows an alert and calls onConnectionLost, and the last two zero speed, rpm and toh
 * first. A ? reply zeros those three and returns. After an optional echoed 2101 prefix is
 * stripped, each reading is either one position scaled or two positions joined with weights, then
 * formatted with the inherited oneDecimal, twoDecimal or threeDecimal.
 */
package app.ecu;

import android.content.Context;

import com.ixlaria.R;
import com.ixlaria.customEcu;

public class Mode2101Reader extends customEcu {

    /**
     * Sets thirty entries of the inherited sensorFlags array to 1, and entries not listed keep the
     * value customEcu gives them.
     */
    public Mode2101Reader(Context context) {
        super(context);
        // массив sensorFlags используется для получения списка включенных датчиков

        sensorFlags[4] = 1;
        sensorFlags[5] = 1;
        sensorFlags[12] = 1;
        sensorFlags[13] = 1;
        sensorFlags[15] = 1;
        sensorFlags[17] = 1;
        sensorFlags[138] = 1;
        sensorFlags[144] = 1;
        sensorFlags[145] = 1;
        sensorFlags[146] = 1;
        sensorFlags[147] = 1;
        sensorFlags[148] = 1;
        sensorFlags[149] = 1;
        sensorFlags[151] = 1;
        sensorFlags[154] = 1;
        sensorFlags[155] = 1;
        sensorFlags[159] = 1;
        sensorFlags[160] = 1;
        sensorFlags[163] = 1;
        sensorFlags[166] = 1;
        sensorFlags[167] = 1;
        sensorFlags[168] = 1;
        sensorFlags[169] = 1;
        sensorFlags[170] = 1;
        sensorFlags[173] = 1;
        sensorFlags[174] = 1;
        sensorFlags[175] = 1;
        sensorFlags[176] = 1;
        sensorFlags[177] = 1;
        sensorFlags[178] = 1;

    }

    @Override
    public void pollSensors() {

        // rawResult - это строка с ответом ЭБУ

        String rawResult;
        rawResult = service.sendCommand("2101");
        timer.log("2101 - " + rawResult);

        // This test comes first, so a 0- or 1-character reply drops the link whatever it contains.
        if (rawResult.length() == 0 | rawResult.length() == 1) { timer.log("rawResult.ln == 0 | 1" + rawResult);

            service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: длина ответа = 0");
            service.onConnectionLost();
            return;
        }

        // Comes before BUSERROR and STOPPED, so a reply with ? never drops the link, and keys
        // other than speed, rpm and toh keep their previous values.
        if (rawResult.contains("?")) { timer.log("rawResult = ? - " + rawResult);

            values.put("speed", "0");
            values.put("rpm", "0");
            values.put("toh", "0");
            return;
        }

        if (rawResult.contains("BUSERROR")) {
            timer.log("BUSERROR");
            values.put("speed", "0");
            values.put("rpm", "0");
            values.put("toh", "0");
            service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ потеряна: BUSERROR");
            service.onConnectionLost();
            return;
        }

        if (rawResult.contains("STOPPED")) {
            timer.log("STOPPED");
            values.put("speed", "0");
            values.put("rpm", "0");
            values.put("toh", "0");
            service.showAlert(context.getResources().getString(R.string.no_sensors_title), "Связь с ЭБУ отключена");
            service.onConnectionLost();
            return;
        }

        // Keeps substring(0,4) below from throwing on replies shorter than four characters.
        if (rawResult.length() < 4) { timer.log("rawResult < 4" + rawResult);

            return;
        }

        // An echoed 2101 is removed so every position below counts from the same start, with or
        // without the echo.
        if (rawResult.substring(0,4).equals("2101")) {
            rawResult = rawResult.substring(4);
        }

        // Worked: 80 at position 8 gives round(100.0) = 100, and the cast narrows the long that
        // Math.round returns.
        String speed = String.valueOf((int) (Math.round(parseHexByte(rawResult,8)*1.25))); // скорость
        String rpm = String.valueOf(parseHexByte(rawResult,10) * 40); // обороты
        // Rounding comes before the offset, so 184 gives round(138.0) - 48 = 90. Positions 4 and 6
        // below use the same scale and offset but keep decimals, so 100 gives 27.
        String toh = String.valueOf((int) (Math.round(parseHexByte(rawResult,5)*0.75)-48)); //температура охлаждающей жикости
        String startenginttemp = twoDecimal.format((float) ((parseHexByte(rawResult,4)*0.75) - 48)); // температура в момент запуска двигателя
        String intakeairtemp = twoDecimal.format((float) (((parseHexByte(rawResult,6)*0.75)) - 48)); // температура всасываемого воздуха
        // A value of 190 gives 13.9992 before twoDecimal formats it.
        String voltage = twoDecimal.format((float) (parseHexByte(rawResult,7)*0.07368)); // напряжение бортовой сети
        String throttlepos = twoDecimal.format((float) (parseHexByte(rawResult,9)*0.390588)); // угол открытия дросельной заслонки
        // Position 11 is the coarse part at 25.6 per step and 12 the fine part at 0.1, so 1 and 40
        // give 29.6.
        String mafrussiancars = twoDecimal.format((float) (parseHexByte(rawResult,11)*25.6) + (float) (parseHexByte(rawResult,12) *0.1)) ; //MAF

        // Bytes of 128 and above are shifted down by 192, so 200 gives 150.08 - 192 = -41.92,
        // while 100 gives 75.04.
        String ugolOperezZazgiganya  = twoDecimal.format((float) ((parseHexByte(rawResult, 13) < 128) ? (parseHexByte(rawResult,13)*0.750393) : (parseHexByte(rawResult,13)*0.750393)-192));
        // Same as the line above with the sign flipped: 100 gives -75.04, and 200 gives -150.08 +
        // 192 = 41.92.
        String velichinaotskokauoz = twoDecimal.format((float) ((parseHexByte(rawResult, 14) < 128) ? -1*(parseHexByte(rawResult,14)*0.750393) : -1*(parseHexByte(rawResult,14)*0.750393)+192));

        // Position 15 counts 6 per step and 16 adds about 0.0235. The later two-position sums pair
        // neighbouring positions the same way, each with its own weights.
        String parametrnagruzki = twoDecimal.format((float) (parseHexByte(rawResult,15)*6) + (float) (parseHexByte(rawResult,16) *0.02345098)); // Параметр нагрузки
        String calcenload = twoDecimal.format((float) (parseHexByte(rawResult,17)*0.75)); //расчетная нагрузка
        String factorvisotnoicorrekcii = twoDecimal.format((float) (parseHexByte(rawResult,18) *0.01560784)); // фактор высотной коррекции
        String dlitelnostvpryska = twoDecimal.format((float) (parseHexByte(rawResult,19) *3.4133) + (float) (parseHexByte(rawResult,20) *0.0133)) ;// длительность впрыска
        // Ten rpm per step, so 85 gives 850. Here and in the next line oneDecimal only formats
        // whole numbers.
        String zhelaemyeidlerpm = oneDecimal.format((float) (parseHexByte(rawResult,21)*10)) ;//желаемые обороты на холостом ходу
        String tekusheePolRegulatorHH = oneDecimal.format((float) (parseHexByte(rawResult,22)));// текущее положение регулятора холостого хода
        String zhelaemyirashodvozdidle = twoDecimal.format((float) (parseHexByte(rawResult,23) *0.4) + (float) (parseHexByte(rawResult,24) *0.00156863)) ; // Желаемый расход воздуха
        // The byte is read as signed with the split at 128 and an offset of 200. A byte of 127
        // gives about 99.2, and 128 gives about 100 - 200, so about -100.
        String parametradaptaciihh = twoDecimal.format((float) ((parseHexByte(rawResult,25) < 128) ? (parseHexByte(rawResult,25)*0.781259) : (parseHexByte(rawResult,25)*0.781259) - 200) + (float) (parseHexByte(rawResult,26) *0.006141)); // Параметр адаптации холостого хода
        // Starts at -0.2 and climbs 0.005207 per step, so 0 gives -0.2 and 100 gives 0.3207 before
        // formatting.
        String lambdavoltagebeforerus = threeDecimal.format((float) (-0.2 + (parseHexByte(rawResult,27) *0.005207))); // Напряжение ДК (лямбда)
        // Position 28 counts about 0.0078 per step and 29 about 0.00003, so 128 and 0 give about
        // 1.0.
        String koeffCorrVremVpriska = threeDecimal.format((float) (parseHexByte(rawResult,28) *0.00781176) + (float) (parseHexByte(rawResult,29) *0.00003137254)) ; // Коээфицент коррекции времени впрыска Лямбда
        // A value of 16 at position 30 gives about 1.0, since 16 × 0.0625019 = 1.00003.
        String zadannoeznachenitlambda = threeDecimal.format((float) (parseHexByte(rawResult,30) *0.0625019) + (float) (parseHexByte(rawResult,31) *0.000243137)) ;// Заданное значение Лямбда
        String stepenproduvkiadsorbera = twoDecimal.format((float) (parseHexByte(rawResult,32) *0.390588));// Степень продувки адсорбера
        String normalizurovensignaladatchikadeton = twoDecimal.format((float) (parseHexByte(rawResult,33) *5) + (float) (parseHexByte(rawResult,34) *0.0195294)); // Нормализованный уровень сигнала датчика Детонации

        // Each misfire count joins a high position times 256 with the next position as the low
        // part, so 1 and 44 give 300. In reply order the keys are the 1c, 3c, 4c and 2c counts,
        // then the total.
        String propuskivospl1c = oneDecimal.format((float) (parseHexByte(rawResult,39) *256) + (parseHexByte(rawResult,40) *1)) ;// Пропуски воспл. 1 ци.

        String propuskivospl3c = oneDecimal.format((float) (parseHexByte(rawResult,41) *256) + (parseHexByte(rawResult,42) *1)) ;// Пропуски воспл. 3 ци.
        String propuskivospl4c = oneDecimal.format((float) (parseHexByte(rawResult,43) *256) + (parseHexByte(rawResult,44) *1)) ;// Пропуски воспл. 4 ци.
        String propuskivospl2c = oneDecimal.format((float) (parseHexByte(rawResult,45) *256) + (parseHexByte(rawResult,46) *1)) ;// Пропуски воспл. 2 ци.
        String summarniyschetchikpropuskov = oneDecimal.format((float) (parseHexByte(rawResult,47) *256) + (parseHexByte(rawResult,48) *1)) ;// Суммарный счетчик пропусков
        // The joined value is scaled by 0.1 after the sum, so 2 and 88 give 600, then 60.
        String lastecuclearrus = oneDecimal.format((float) (((parseHexByte(rawResult,49) *256) + (parseHexByte(rawResult,50) *1))*0.1)) ; // Последняя очистка ЭСУ М\ч.
        // A value of 1 at position 53 gives 0.550392, and each step of 54 adds 0.002156.
        String chasovoyrashodtopliva = twoDecimal.format((float) (parseHexByte(rawResult,53) *0.550392) + (float) (parseHexByte(rawResult,54) * 0.002156)) ; // Часовой расход топлива

        // All thirty keys are written on every poll that gets this far, and the early returns
        // above leave any keys they do not zero as they were.
        this.values.put("speed", speed);
        this.values.put("rpm", rpm);
        this.values.put("toh", toh);
        this.values.put("startenginttemp", startenginttemp);
        this.values.put("intakeairtemp", intakeairtemp);
        this.values.put("voltage", voltage);
        this.values.put("throttlepos", throttlepos);
        this.values.put("mafrussiancars", mafrussiancars);
        this.values.put("ugolOperezZazgiganya", ugolOperezZazgiganya);
        this.values.put("velichinaotskokauoz", velichinaotskokauoz);
        this.values.put("parametrnagruzki", parametrnagruzki);
        this.values.put("calcenload", calcenload);
        this.values.put("factorvisotnoicorrekcii", factorvisotnoicorrekcii);
        this.values.put("dlitelnostvpryska", dlitelnostvpryska);
        this.values.put("zhelaemyeidlerpm", zhelaemyeidlerpm);
        this.values.put("tekusheePolRegulatorHH", tekusheePolRegulatorHH);
        this.values.put("zhelaemyirashodvozdidle", zhelaemyirashodvozdidle);
        this.values.put("parametradaptaciihh", parametradaptaciihh);
        this.values.put("lambdavoltagebeforerus", lambdavoltagebeforerus);
        this.values.put("koeffCorrVremVpriska", koeffCorrVremVpriska);
        this.values.put("zadannoeznachenitlambda", zadannoeznachenitlambda);
        this.values.put("stepenproduvkiadsorbera", stepenproduvkiadsorbera);
        this.values.put("normalizurovensignaladatchikadeton", normalizurovensignaladatchikadeton);
        this.values.put("propuskivospl1c", propuskivospl1c);
        this.values.put("propuskivospl3c", propuskivospl3c);
        this.values.put("propuskivospl4c", propuskivospl4c);
        this.values.put("propuskivospl2c", propuskivospl2c);
        this.values.put("summarniyschetchikpropuskov", summarniyschetchikpropuskov);
        this.values.put("lastecuclearrus", lastecuclearrus);
        this.values.put("chasovoyrashodtopliva", chasovoyrashodtopliva);

    }
}
