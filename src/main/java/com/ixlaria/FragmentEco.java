package com.ixlaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.ecu.DatabaseHelper;

import java.util.Arrays;

/**
 * Live data: the selected sensor with its gauge, four sensor slots, the average fuel consumption
 * and speed, and the trip and total distance. The views are static because the activity's tasks
 * (SensorValuesTask, AvgFuelTask …) write them; the service polls the sensors chosen here.
 */
public class FragmentEco extends Fragment {

    /**
     * Sensor ids are the mode 01 PID numbers (12 rpm, 13 speed …), and 137 and up for the computed
     * and 2101 values, as SensorValuesTask reads them.
     */
    public static int selectedSensorId = 13;
    public static String[] sensorNames = new String[180];
    public static boolean sensorSelected = false;
    public static ActivityCommunicator activityCallback;
    /**
     * Index 0 is unused; 1 to 4 are the slots, -1 empty. The array goes to the service as is, and
     * its poller skips the -1 entries.
     */
    public static int[] slotSensorIds = {-1, -1, -1, -1, -1};
    public static Gauge oneSensorGauge;
    public static String protocolErrorLink = "none";
    public static TextView selectedSensorName;
    public static TextView selectedSensorValue;
    public static TextView accelerationTimes;
    public static TextView currentAvgFuelLabel;
    public static TextView avgFuelLabel;
    public static TextView currentAvgSpeedLabel;
    public static TextView avgSpeedLabel;
    public static TextView tripDistanceLabel;
    public static TextView totalDistanceLabel;
    public static TextView slotValue1;
    public static TextView slotValue2;
    public static TextView slotValue3;
    public static TextView slotValue4;
    public static View gaugeLayout;
    public static Switch avgFuelSwitch;

    public boolean viewReady = false;
    public View rootView;
    public String avgFuelSuffix = "";
    public String avgSpeedSuffix = "";
    public String totalDistanceSuffix = "";
    public int[] slotNameIds = {R.id.eco_slot_name1, R.id.eco_slot_name2, R.id.eco_slot_name3, R.id.eco_slot_name4};

    public interface ActivityCommunicator {
        void setAvgFuelCalculation(boolean enabled);

        boolean isAvgFuelCalculationEnabled();

        void setAvgSpeedCalculation(boolean enabled);

        boolean isAvgSpeedCalculationEnabled();

        void setTripDistanceRecording(boolean recording);

        boolean isTripDistanceRecording();

        int getScreenWidthDp();

        String getInitProfile();

        void saveFragmentOrientation(String tag, int orientation);
    }

    /**
     * Asks which counters to clear; the listener gets 0 fuel, 1 speed, 2 distance or 3 all.
     */
    public static class ClearCountersDialog extends DialogFragment {
        public ClearCountersListener listener;

        public interface ClearCountersListener {
            void onClearCounters(int action);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            listener = (ClearCountersListener) context;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.eco_clear_counters))
                    .setItems(R.array.eco_clear_counters_items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listener.onClearCounters(which);
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityCallback = (ActivityCommunicator) context;
        int[] ids = context.getResources().getIntArray(R.array.eco_sensor_ids);
        String[] names = context.getResources().getStringArray(R.array.eco_sensor_names);
        for (int i = 0; i < ids.length; i++) {
            sensorNames[ids[i]] = names[i];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eco, container, false);
        activityCallback.saveFragmentOrientation(getClass().getSimpleName(), getResources().getConfiguration().orientation);

        // Choosing a sensor needs a connection; ConnectSuccessTask enables the button.
        View selectOneSensor = rootView.findViewById(R.id.selectOneSensor);
        selectOneSensor.setEnabled(OBDmaxActivity.elmConnecting);
        selectOneSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseSensor(0);
            }
        });
        selectedSensorName = rootView.findViewById(R.id.eco_sensor_name);
        selectedSensorValue = rootView.findViewById(R.id.eco_sensor_value);
        // The value's size follows the screen width, e.g. 45 sp on a 360 dp wide screen.
        selectedSensorValue.setTextSize(activityCallback.getScreenWidthDp() / 8);
        accelerationTimes = rootView.findViewById(R.id.eco_acceleration);
        gaugeLayout = rootView.findViewById(R.id.eco_gauge);

        slotValue1 = rootView.findViewById(R.id.eco_slot_value1);
        slotValue2 = rootView.findViewById(R.id.eco_slot_value2);
        slotValue3 = rootView.findViewById(R.id.eco_slot_value3);
        slotValue4 = rootView.findViewById(R.id.eco_slot_value4);
        for (int j = 1; j < slotSensorIds.length; j++) {
            final int slot = j;
            TextView slotName = rootView.findViewById(slotNameIds[j - 1]);
            if (slotSensorIds[j] != -1) {
                slotName.setText(sensorNames[slotSensorIds[j]]);
            }
            slotName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseSensor(slot);
                }
            });
        }

        avgFuelSwitch = rootView.findViewById(R.id.eco_avg_fuel_switch);
        avgFuelSwitch.setChecked(activityCallback.isAvgFuelCalculationEnabled());
        avgFuelSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activityCallback.setAvgFuelCalculation(isChecked);
            }
        });
        Switch avgSpeedSwitch = rootView.findViewById(R.id.eco_avg_speed_switch);
        avgSpeedSwitch.setChecked(activityCallback.isAvgSpeedCalculationEnabled());
        avgSpeedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activityCallback.setAvgSpeedCalculation(isChecked);
            }
        });
        Switch tripSwitch = rootView.findViewById(R.id.eco_trip_switch);
        tripSwitch.setChecked(activityCallback.isTripDistanceRecording());
        tripSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                activityCallback.setTripDistanceRecording(isChecked);
            }
        });

        currentAvgFuelLabel = rootView.findViewById(R.id.eco_current_avg_fuel);
        avgFuelLabel = rootView.findViewById(R.id.eco_avg_fuel);
        currentAvgSpeedLabel = rootView.findViewById(R.id.eco_current_avg_speed);
        avgSpeedLabel = rootView.findViewById(R.id.eco_avg_speed);
        tripDistanceLabel = rootView.findViewById(R.id.eco_trip_distance);
        totalDistanceLabel = rootView.findViewById(R.id.eco_total_distance);

        // Each all-time counter tells since when it records: the date of its first row. Clearing
        // it (onClearCounters) empties the suffix with the table.
        DatabaseHelper dbh = new DatabaseHelper(getContext());
        avgFuelSuffix = since(dbh.getFirstDate("avgfuel"));
        avgSpeedSuffix = since(dbh.getFirstDate("avgspeed"));
        totalDistanceSuffix = since(dbh.getFirstDate("traveleddist"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        avgFuelLabel.setText(getString(R.string.avg_label_text) + " " + prefs.getString("allTimeAvgFuel", "-") + avgFuelSuffix);
        avgSpeedLabel.setText(getString(R.string.avg_speed_label_text) + " " + prefs.getString("allTimeAvgSpeed", "-") + avgSpeedSuffix);
        totalDistanceLabel.setText(getString(R.string.trip_distance_text) + " " + dbh.getTotalDistance() + " "
                + getString(R.string.trip_distance_values_km) + totalDistanceSuffix);
        dbh.close();

        rootView.findViewById(R.id.eco_clear_counters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ClearCountersDialog().show(getFragmentManager(), "clear counters");
            }
        });

        // A view built again (rotation) shows the sensor chosen before.
        if (sensorSelected) {
            selectedSensorName.setText(sensorNames[selectedSensorId]);
            refreshSelectedSensor();
        }
        viewReady = true;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        super.onDestroyView();
    }

    public String since(String date) {
        return date.equals("") ? "" : " (" + date + ")";
    }

    /**
     * Lists the sensors of the stored profile's poller: the generic one for the first profile or
     * a string that is no profile (ELMService falls back to it then), the 2101 readers' otherwise.
     * Slot 0 is the selected sensor, 1 to 4 the slots.
     */
    public void chooseSensor(final int slot) {
        int profile = Arrays.asList(getResources().getStringArray(R.array.profiledata)).indexOf(activityCallback.getInitProfile());
        final int[] ids = getResources().getIntArray(profile <= 0 ? R.array.eco_generic_sensor_ids : R.array.eco_2101_sensor_ids);
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = sensorNames[ids[i]];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (slot == 0) {
                    selectedSensorId = ids[which];
                    selectedSensorName.setText(sensorNames[selectedSensorId]);
                    sensorSelected = true;
                    refreshSelectedSensor();
                } else {
                    slotSensorIds[slot] = ids[which];
                    ((TextView) rootView.findViewById(slotNameIds[slot - 1])).setText(sensorNames[ids[which]]);
                    sendSlotSensors();
                }
            }
        });
        builder.show();
    }

    /**
     * Shows the selected sensor afresh, with a gauge where pids_20_gauge_enabled has one, and
     * sends the service the sensors to poll.
     */
    public void refreshSelectedSensor() {
        selectedSensorValue.setText("-");
        accelerationTimes.setText("");
        String[] gaugeEnabled = getResources().getStringArray(R.array.pids_20_gauge_enabled);
        if (gaugeEnabled[selectedSensorId].equals("true")) {
            // rpm runs up to 8000, a speed up to 240 km/h
            oneSensorGauge = new Gauge(rootView.findViewById(R.id.eco_gauge_needle), selectedSensorId == 12 ? 8000 : 240);
            gaugeLayout.setVisibility(View.VISIBLE);
        } else {
            oneSensorGauge = null;
            gaugeLayout.setVisibility(View.GONE);
        }
        Intent intent = new Intent();
        intent.setAction("changemainsensor");
        intent.putExtra("newsensor", selectedSensorId);
        getContext().sendBroadcast(intent);
        sendSlotSensors();
    }

    public void sendSlotSensors() {
        Intent intent = new Intent();
        intent.setAction("changemultisensor");
        intent.putExtra("newsensors", slotSensorIds);
        getContext().sendBroadcast(intent);
    }

    /**
     * Called by the activity when the connection ends, also before the view exists.
     */
    public void onDisconnected() {
        sensorSelected = false;
        if (viewReady) {
            rootView.findViewById(R.id.selectOneSensor).setEnabled(false);
            gaugeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The gauge takes whole units; a value that does not parse ("nodata", "-") puts it at zero.
     */
    public int parseGaugeValue(String value) {
        try {
            return (int) Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
