/*
 * Reads OBD sensor values through the inherited service, publishes them into the shared values map
 * each poll, and derives acceleration, fuel use per 100 km, average speed and trip distance from
 * the readings. pollSensors first reads every PID in pids while the service is connected, then
 * reads currentPid once more, and finally runs three optional blocks that the service callback
 * switches on. The later blocks reuse the "speed" and "maf" entries that the reads put into
 * values, and read the service directly only when those entries are absent. The running state in
 * the public fields carries over between calls, so results depend on how often and how regularly
 * pollSensors is called.
 */
package app.ecu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.ixlaria.ELMService;
import com.ixlaria.OBDmaxActivity;
import com.ixlaria.customEcu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TelemetryLogger extends customEcu {
    public String    speed;
    public String    rpm;
    public String    temp;
    public String    maf;
    public String    throttlePos;
    public String    oilTemp;
    public String    ambientAirTemp;
    public String    intakeAirTemp;
    
    /**
     * Previous speed and timestamp used by the 0x8C acceleration case; both switches update them,
     * so reading 0x8C twice in one poll measures the second value over a very short interval.
     */
    public int       prevAccelSpeed = 0;
    public int       currentSpeed = 0;
    /**
     * Set at construction, so the first acceleration reading is measured from object creation with
     * a previous speed of 0.
     */
    public long      lastTimeMillis = System.currentTimeMillis();
    public long      nowMillis = 0;
    public int       sampleCount = 50; // average of 50 samples
    public int       fuelSampleIndex = 0;
    public float     avgFuel = 0;
    /**
     * Holds up to sampleCount nonzero fuel readings; it is replaced by a fresh array of
     * sampleCount each time it fills.
     */
    public float [ ] fuelSamples = new float [sampleCount];
    /**
     * One entry per completed block of sampleCount fuel readings; it lives only as long as this
     * object.
     */
    public List<Float> avgFuelHistory = new ArrayList<>();
    public int        speedSampleIndex = 0;
    public float      avgSpeed = 0;
    /**
     * Speed counterpart of fuelSamples, filled only with nonzero integer speeds.
     */
    public int [ ]    speedSamples = new int [sampleCount];
    public List<Float>avgSpeedHistory = new ArrayList<>();
    /**
     * Previous speed and time for trip integration; lastDistanceMillis of 0 means no baseline has
     * been taken yet.
     */
    public int        prevDistSpeed = 0;
    public double     lastDistanceMillis = 0;
    /**
     * Distance in km gathered since the last 50 m unit was counted.
     */
    public float      tripDistance = 0;
    /**
     * Multiplier applied to each distance step; a value of 0 leaves steps unscaled.
     */
    public float      distanceRatio;
    /**
     * Fixed when the object is built, so every saved average goes under that day even if polling
     * continues past midnight.
     */
    public String     dateToday = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
    /**
     * Counts 50 m units, the ones counted since this object was built.
     */
    public int        tripCount = 0;  		// Distance traveled
    public String     fuelPressure, fuelRailPressure, intakeAirPressure, fuelLevel, afr, absoluteLoad, baroPressure, mafFuelConsumption, acceleration, calcLoad; //fuel pressure, fuel rail pressure, intake air pressure, fuel level tank, AFR, absolute load, barometric pressure, current fuel consumption, acceleration, calc load
    
    public TelemetryLogger(Context context) {
        super(context);
        // The inherited map may be unset after super; later code calls values.clear() and put
        // without null checks.
        if (values == null) {
            values = new ArrayMap<>();
        }
        // The preference is stored as text; a value that is not a number, such as "abc", falls
        // back to a ratio of 1.
        String distanceRatioCount = PreferenceManager.getDefaultSharedPreferences(OBDmaxActivity.appContext).getString("trip_distance_ratio", "1");
        try {
            distanceRatio = Float.valueOf(distanceRatioCount);
        }catch (Exception e) {
            distanceRatio = 1;
        }
        Log.d("distanceRatio", "Distance ratio: " + String.valueOf(distanceRatio));
    }
    
    @Override
    public void pollSensors() {
        // Locals reset on each poll; only the fields carry averaging and distance state between
        // calls.
        float fuelSample = 0;
        float speedValue = 0;
        String fuelPer100KmString = "0.00";
        // Clearing means values holds only what this poll read or derived, so the later blocks
        // fall back to direct reads when a PID was not polled.
        values.clear();
        List <String> queue = new ArrayList<>();
        // Shared by every case and by the log call after each switch; a PID that matches no case
        // logs the key and value left by the previous PID.
        String formatval = "", key = "";
        if(pids != null) {
            if(service.connected) {
                for (int pid : pids) {
                    switch (pid) {
                        case -1:
                            // A -1 entry is skipped before the log call, so it produces no log
                            // line.
                            continue;
                        case 0x04:
                            formatval = service.readEngineLoad();
                            calcLoad = formatval;
                            key = "calcenload";
                            values.put(key, formatval);
                            break;
                        case 0x05:
                            formatval = service.readCoolantTemperature();
                            temp = formatval;
                            key = "temp";
                            // Stored under "toh" while the logged key is "temp", so consumers of
                            // values must read "toh".
                            values.put("toh", formatval);
                            break;
                        case 0x0f:
                            formatval = service.readIntakeTemperature();
                            intakeAirTemp = formatval;
                            key = "intakeairtemp";
                            values.put(key, formatval);
                            break;
                        case 0x0a:
                            formatval = service.readFuelPressure();
                            fuelPressure = formatval;
                            key = "fuelpress";
                            values.put(key, formatval);
                            break;
                        case 12:
                            formatval = service.readRpm();
                            rpm = formatval;
                            key = "rpm";
                            values.put(key, formatval);
                            break;
                        case 13:
                            formatval = service.readAcceleration();
                            speed = formatval;
                            key = "speed";
                            values.put(key, formatval);
                            break;
                        case 0x10:
                            formatval = service.readMassAirFlow();
                            maf = formatval;
                            key = "maf";
                            values.put(key, formatval);
                            break;
                        case 0x11:
                            formatval = service.readThrottlePosition();
                            throttlePos = formatval;
                            key = "throttlepos";
                            values.put(key, formatval);
                            break;
                        case 0x0b:
                            formatval = service.readIntakePressure();
                            intakeAirPressure = formatval;
                            key = "intakeairpress";
                            values.put(key, formatval);
                            break;
                        case 0x8C:
                            // Only the first ";"-separated field of the speed reading is used.
                            // A reading that is not a plain integer ("nodata") skips this PID.
                            try {
                                currentSpeed = Integer.parseInt(service.readAcceleration().split(";")[0]);
                            } catch (NumberFormatException e) {
                                break;
                            }
                            // Worked example: 50 to 59 km/h over 500 ms gives 9 * 10 / 36 = 2.5
                            // m/s divided by 0.5 s, which is 5.0 m/s squared.
                            nowMillis = System.currentTimeMillis();
                            long timeElapsed = (nowMillis - lastTimeMillis);
                            //km/h * 10 / 36 = m/s
                            formatval = String.valueOf((currentSpeed - prevAccelSpeed) * 10.0 / 36.0 / (timeElapsed / 1000.0));
                            acceleration = formatval;
                            // The new time and speed become the baseline only after a successful
                            // parse; a failed parse keeps the old baseline, so the next interval
                            // spans the gap.
                            lastTimeMillis = nowMillis;
                            prevAccelSpeed = currentSpeed;
                            key = "acceleration";
                            values.put(key, formatval);
                            break;
                        case 0x23:
                            formatval = service.readFuelRailPressure();
                            fuelRailPressure = formatval;
                            key = "fuelrailpress";
                            values.put(key, formatval);
                            break;
                        case 0x2F:
                            formatval = service.readFuelLevel();
                            fuelLevel = formatval;
                            key = "fuellevel";
                            values.put(key, formatval);
                            break;
                        case 0x33:
                            formatval = service.readBarometricPressure();
                            baroPressure = formatval;
                            key = "baropressure";
                            values.put(key, formatval);
                            break;
                        case 0x8B:
                            formatval = service.readFuelConsumption();
                            mafFuelConsumption = formatval;
                            key = "maffuelpetrol";
                            values.put(key, formatval);
                            break;
                        case 0x46:
                            formatval = service.readAmbientTemperature();
                            ambientAirTemp = formatval;
                            key = "ambientairtemp";
                            values.put(key, formatval);
                            break;
                        case 0x43:
                            formatval = service.readAbsoluteLoad();
                            absoluteLoad = formatval;
                            key = "absoluteload";
                            values.put(key, formatval);
                            break;
                        case 0x44:
                            formatval = service.readAirFuelRatio();
                            afr = formatval;
                            key = "afr";
                            values.put(key, formatval);
                            break;
                        case 0x5c:
                            formatval = service.readOilTemperature();
                            oilTemp = formatval;
                            key = "tempoil";
                            values.put(key, formatval);
                            break;
                        // Voltage is not copied into formatval, so the log line pairs
                        // "obd2voltage" with the previous value.
                        case 0xB3:
                            String obd2voltage = service.readVoltage();
                            values.put("obd2voltage", obd2voltage);
                            key = "obd2voltage";
                            break;
                        default:
                            break;
                    }
                    timer.log(key + " - " + formatval);
                }
            }
        }
        // Runs after the list even when pids is null or the service is not connected, so
        // currentPid is always read once per poll; it follows the same mapping as the loop.
        switch(currentPid) {
            case 0x04:
                formatval = service.readEngineLoad();
                calcLoad = formatval;
                key = "calcenload";
                values.put(key, formatval);
                break;
            case 0x05:
                formatval = service.readCoolantTemperature();
                temp = formatval;
                key = "temp";
                values.put("toh", formatval);
                break;
            case 0x0f:
                formatval = service.readIntakeTemperature();
                intakeAirTemp = formatval;
                key = "intakeairtemp";
                values.put(key, formatval);
                break;
            case 0x0a:
                formatval = service.readFuelPressure();
                fuelPressure = formatval;
                key = "fuelpress";
                values.put(key, formatval);
                break;
            case 12:
                formatval = service.readRpm();
                rpm = formatval;
                key = "rpm";
                values.put(key, formatval);
                break;
            case 13:
                formatval = service.readAcceleration();
                speed = formatval;
                key = "speed";
                values.put(key, formatval);
                break;
            case 0x10:
                formatval = service.readMassAirFlow();
                maf = formatval;
                key = "maf";
                values.put(key, formatval);
                break;
            case 0x11:
                formatval = service.readThrottlePosition();
                throttlePos = formatval;
                key = "throttlepos";
                values.put(key, formatval);
                break;
            case 0x0b:
                formatval = service.readIntakePressure();
                intakeAirPressure = formatval;
                key = "intakeairpress";
                values.put(key, formatval);
                break;
            case 0x8C:
                try {
                    // Same acceleration calculation as in the loop, sharing prevAccelSpeed and
                    // lastTimeMillis with it.
                    currentSpeed = Integer.parseInt(service.readAcceleration().split(";")[0]);
                } catch (NumberFormatException e) {
                    break;
                }
                nowMillis = System.currentTimeMillis();
                long timeElapsed = (nowMillis - lastTimeMillis);
                //km/h * 10 / 36 = m/s
                formatval = String.valueOf((currentSpeed - prevAccelSpeed) * 10.0 / 36.0 / (timeElapsed / 1000.0));
                acceleration = formatval;
                lastTimeMillis = nowMillis;
                prevAccelSpeed = currentSpeed;
                key = "acceleration";
                values.put(key, formatval);
                break;
            case 0x23:
                formatval = service.readFuelRailPressure();
                fuelRailPressure = formatval;
                key = "fuelrailpress";
                values.put(key, formatval);
                break;
            case 0x2F:
                formatval = service.readFuelLevel();
                fuelLevel = formatval;
                key = "fuellevel";
                values.put(key, formatval);
                break;
            case 0x33:
                formatval = service.readBarometricPressure();
                baroPressure = formatval;
                key = "baropressure";
                values.put(key, formatval);
                break;
            case 0x8B:
                formatval = service.readFuelConsumption();
                mafFuelConsumption = formatval;
                key = "maffuelpetrol";
                values.put(key, formatval);
                break;            
            case 0x46:
                formatval = service.readAmbientTemperature();
                ambientAirTemp = formatval;
                key = "ambientairtemp";
                values.put(key, formatval);
                break;
            case 0x43:
                formatval = service.readAbsoluteLoad();
                absoluteLoad = formatval;
                key = "absoluteload";
                values.put(key, formatval);
                break;
            case 0x44:
                formatval = service.readAirFuelRatio();
                afr = formatval;
                key = "afr";
                values.put(key, formatval);
                break;
            case 0x5c:
                formatval = service.readOilTemperature();
                oilTemp = formatval;
                key = "tempoil";
                values.put(key, formatval);
                break;
            case 0xB3:
                String obd2voltage = service.readVoltage();
                values.put("obd2voltage", obd2voltage);
                key = "obd2voltage";
                Log.d("voltage", obd2voltage);
                break;
            default:
                break;
        }
        timer.log(key + " - " + formatval);
        // Fuel averaging runs only when a callback exists and reports it enabled.
        if(service.callback != null && (service.callback.isAvgFuelCalculationEnabled())){
            String speed = "0";
                // A cached "speed" entry has the "value;…" shape from case 13, so only its first
                // field is kept after the checks.
                if(values.getOrDefault("speed", null) != null){
                    speed = values.getOrDefault("speed", null);
                    // Any "-", "nodata" or empty text turns into "0"; for a cached entry the check
                    // covers the whole string before splitting.
                    if(speed.contains("-") || speed.contains("nodata") || speed.equals("") || speed.length() == 0)
                        speed = "0";
                    speed = speed.split(";")[0];
                }
                else{
                    speed = service.readSpeed();
                    if(speed.contains("-") || speed.contains("nodata") || speed.equals("") || speed.length() == 0)
                        speed = "0";
                    if(speed.contains("unsupported")) {
                        speed = "0";
                        if(service.callback != null)
                            service.callback.onMafUnsupported();
                    }
                    // A nonzero direct reading is cached in the same ";"-separated shape, so the
                    // later blocks take its first field instead of reading the sensor again.
                    if(!speed.equals("0"))
                        values.put("speed", speed + ";0;0;0");
                }
                try {
                    // Text that does not parse, such as "unsupported" left over after the checks,
                    // counts as speed 0.
                    speedValue = Float.valueOf(speed);
                } catch (Exception e) {
                    speedValue = 0;
                }
            if(values.getOrDefault("maf", null) != null){
                formatval = values.getOrDefault("maf", null);
                // The cached "maf" entry is used as a whole string, with no ";" split.
                if(formatval.contains("-") || formatval.contains("nodata") || formatval.equals("") || formatval.length() == 0)
                    formatval = "0";
            }
            else{
                formatval = service.readMassAirFlow();
                if(formatval.contains("-") || formatval.contains("nodata") || formatval.equals("") || formatval.length() == 0)
                    formatval = "0";
                if(formatval.contains("unsupported")) {
                    formatval = "0";
                    if(service.callback != null)
                        service.callback.onMafUnsupported();
                }
                // Only a nonzero MAF is cached, so a zero reading is read again by the next poll's
                // block rather than reused.
                if(!formatval.equals("0"))
                    values.put("maf", formatval);
            }
            float maf = 0;
            try {
                maf = Float.valueOf(formatval);
            } catch (Exception e) {
                maf = 0;
            }
            // fuel consumption per 100 km from MAF and speed
            float fuelPer100Km = 0;
            // Either input at zero forces 0, which keeps out a division by zero and is later left
            // out of the sample array.
            if(maf != 0 && speedValue != 0)
                fuelPer100Km = (float) ((maf * 3600 * 100) / (speedValue * 12054));
            else
                fuelPer100Km = 0;
            // Default-locale formatting may use a comma as the decimal separator, so the next step
            // turns it into a dot before Float.valueOf parses it.
            fuelPer100KmString = String.format("%.2f", fuelPer100Km);
            if(fuelPer100KmString != null) {
                fuelPer100KmString = fuelPer100KmString.replace(",",".");
                try {
                    fuelSample = Float.valueOf(fuelPer100KmString);
                } catch (Exception e) {
                    fuelSample = 0;
                }
                // Zero readings are left out, so a block of sampleCount can span any number of
                // polls and idle time does not pull the average down.
                if(fuelSample != 0) {
                    fuelSamples[fuelSampleIndex] = fuelSample;
                    fuelSampleIndex++;
                }
                if(fuelSampleIndex == fuelSamples.length){
                    float fuelTotal = 0;
                    for(float fuel : fuelSamples){
                        fuelTotal += fuel;
                    }
                    // Every slot is filled at this point, so dividing by sampleCount gives the
                    // true mean of the block.
                    avgFuel = fuelTotal / sampleCount;
                    fuelSampleIndex = 0;
                    fuelSamples = new float[sampleCount];

                    //create float to hold fuel consumption values
                    float fuelConsumedHistory = 0;

                    avgFuelHistory.add(avgFuel);
                    // The block average is saved under the construction-day date, and the callback
                    // then gets the stored all-time value from the service.
                    service.saveAverage("avgfuel", dateToday, avgFuel);
                    if(service.callback != null)
                        service.callback.showAllTimeAvgFuel(service.getAverage("avgfuel"));
                    //calculate fuel average for all samples from beginning of log
                    for(int i = 0; i < avgFuelHistory.size(); i++){
                        fuelConsumedHistory += avgFuelHistory.get(i);
                        String avgFromBeginning = String.format("%.2f", (fuelConsumedHistory / avgFuelHistory.size()));
                        if(service.callback != null)
                            service.callback.showCurrentAvgFuel(avgFromBeginning);
                    }
                }
            }
        }
        // Speed averaging runs separately from fuel averaging and can reuse the speed that block
        // cached.
        if(service.callback != null && service.callback.isAvgSpeedCalculationEnabled()){
            String speed = "0";
            if(values.getOrDefault("speed", null) != null){
                // The cached entry already comes from a ";"-shaped value, so its first field is
                // the speed; a direct read is used as it comes back.
                speed = values.getOrDefault("speed", null).split(";")[0];
            }
            else{
                speed = service.readSpeed();
            }

            if(speed != null){
                if(speed.contains("-") || speed.contains("nodata") || speed.equals("") || speed.length() == 0)
                    speed = "0";
                int speedInt = 0;
                try {
                    // A decimal or non-numeric speed fails Integer.valueOf and counts as 0, so it
                    // is never sampled.
                    speedInt = Integer.valueOf(speed);
                } catch (Exception e) {
                    speedInt = 0;
                }
                if(speedInt != 0) {
                    speedSamples[speedSampleIndex] = speedInt;
                    speedSampleIndex++;
                    // Rewrites the cache entry to this poll's integer speed so the trip block
                    // below sees the same value.
                    values.put("speed", speed + ";0;0;0");
                }
                if(speedSampleIndex == speedSamples.length){
                    float speedTotal = 0;
                    for(int speedHistory : speedSamples){
                        speedTotal += speedHistory;
                    }
                    // Same block averaging as fuel: each full block of sampleCount nonzero speeds
                    // gives one mean, is saved and is added to the session history.
                    avgSpeed = speedTotal / sampleCount;
                    speedSampleIndex = 0;
                    speedSamples = new int[sampleCount];

                    //create float to hold speed values
                    float speedConsumedHistory = 0;

                    avgSpeedHistory.add(avgSpeed);
                    service.saveAverage("avgspeed", dateToday, avgSpeed);
                    if(service.callback != null)
                        service.callback.showAllTimeAvgSpeed(service.getAverage("avgspeed"));
                    //calculate speed average for all samples from beginning of log
                    for(int i = 0; i < avgSpeedHistory.size(); i++){
                        speedConsumedHistory += avgSpeedHistory.get(i);
                        String avgFromBeginning = String.format("%.2f", speedConsumedHistory / avgSpeedHistory.size());
                        if(service.callback != null)
                            service.callback.showCurrentAvgSpeed(avgFromBeginning);
                    }
                }
            }
        }
        // Trip distance integrates speed over time between polls and turns it into 50 m units that
        // are counted in memory and in the traveleddist table.
        if(service.callback != null && (service.callback.isTripDistanceRecording())){
            String inSpeed = "0";
            if(values.getOrDefault("speed", null) != null){
                inSpeed = values.getOrDefault("speed", null).split(";")[0];
            }
            else{
                inSpeed = service.readSpeed();
            }
            if (inSpeed != null) {
                if(inSpeed.contains("-") || inSpeed.contains("nodata") || inSpeed.equals("") || inSpeed.length() == 0)
                    inSpeed = "0";
                int speedInt = 0;
                try {
                    // Unparseable or flagged speeds count as 0, which stops integration for this
                    // interval and the next one, since prevDistSpeed becomes 0.
                    speedInt = Integer.valueOf(inSpeed);
                } catch (Exception e) {
                    speedInt = 0;
                }
                // This local shadows the nowMillis field, which keeps the trip timing apart from
                // the acceleration timing.
                double nowMillis = System.currentTimeMillis();
                // The first call only sets the baseline at the end of the block, without adding
                // any distance.
                if (lastDistanceMillis == 0) {
                } else {
                    int timeElapsed = (int) (nowMillis - lastDistanceMillis);
                    // Intervals of 1000 ms or more add no distance, which ignores gaps such as a
                    // stalled connection; the baseline still moves forward below.
                    if (timeElapsed < 1000) {
                        if ((prevDistSpeed == 0) || (speedInt == 0)) {
                        } else {
                            // Trapezoid step with integer division: speeds 60 and 62 over 500 ms
                            // give 61 * 500 / 3600000, about 0.00847 km, so about six such polls
                            // make up one 50 m unit.
                            int averageSpeed = (prevDistSpeed + speedInt) / 2;
                            // km/h * ms -> km
                            float travelDist = (float) averageSpeed * timeElapsed / 3600000f;
                            if(distanceRatio != 0) {
                                travelDist = travelDist * distanceRatio;
                            }
                            tripDistance += travelDist;
                        }
                    }
                }
                // Crossing 0.05 km counts one unit and then clears the whole accumulator, so the
                // part above 0.05 km is not carried forward.
                if(tripDistance > 0.05) {
                    tripCount++;
                    Log.d("travelDist", "Current tripDistanceCounter = " + String.valueOf(tripCount));
                    //database updating
                    SQLiteOpenHelper helper = service.databaseHelper;
                    if(helper != null) {
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // This ContentValues shadows the values map field inside this block only.
                        ContentValues values = new ContentValues();
                        String todaysDate = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
                        String queryNowToday = "SELECT sumvalue from traveleddist WHERE date = '" + todaysDate + "';";
                        Cursor cursorDate = db.rawQuery(queryNowToday, null);
                        try{
                            // An existing row for today gets its sumvalue raised by one; otherwise
                            // a new row starts at 1, so each row counts the 50 m units for one
                            // day.
                            if (cursorDate.moveToFirst()) {
                                String updateColumn = "UPDATE traveleddist SET sumvalue" + " = " + String.valueOf((cursorDate.getInt(0) + 1)) + " WHERE date = '" + todaysDate + "';";
                                db.execSQL(updateColumn);
                            }
                            else{
                                values.put("date", todaysDate);
                                values.put("sumvalue", 1);
                                db.insert("traveleddist", null, values);
                            }
                        }catch (SQLiteException sqlExcept){
                            // A missing table is created so later polls can write to it; other
                            // SQLite errors are dropped, and the cursor is closed in every case.
                            if(sqlExcept.getLocalizedMessage().contains("no such table")){
                                String createTravelledDistTable ="CREATE TABLE IF NOT EXISTS traveleddist (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, sumvalue INTEGER);";
                                db.execSQL(createTravelledDistTable);
                            }
                        }finally {
                            cursorDate.close();
                        }
                    }
                    String tripHolder = "";
                    int dbEntries = 0;
                    if(service.databaseHelper != null)
                        dbEntries = service.databaseHelper.getTotalDistance();
                    // Units become km: tripCount 7 gives 50 * 7 / 1000 = 0.35, shown as "0.35";
                    // the database total is scaled the same way.
                    tripHolder = String.format("%.2f", (float)(50*tripCount)/1000);
                    String km = String.format("%.2f", (float) (50 * dbEntries)/1000);
                    if(service.callback != null){
                        service.callback.showTripDistance(tripHolder);
                        service.callback.showTotalDistance(km);
                    }
                    tripDistance = 0;
                }
                // The speed and time are stored on every call, including after skipped or
                // zero-speed intervals, so the next step always measures from this poll.
                prevDistSpeed = speedInt;
                lastDistanceMillis = nowMillis;
            }
        }
    }
}
