/*
 * Shows a horizontal Gallery of dashboard warning-light icons from IndicatorAdapter. Selecting an
 * icon puts it in the large image view and shows a description chosen by matching substrings of
 * the icon's drawable file name.
 */
package com.ixlaria;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import app.ecu.IndicatorAdapter;

public class dash extends Activity {

    public ImageView image;

    /**
     * Gallery positions index this array directly; onCreate points it at the adapter's icons, so
     * every position the Gallery gives is in range.
     */
    public Integer[] icons = {
            R.drawable.check_engine_light,
            R.drawable.check_engine_light_2,
            R.drawable.check_engine_light_3,
            R.drawable.brake_trouble_indicator,
            R.drawable.brake_trouble_indicator_canada,
            R.drawable.temperature_indicator,
            R.drawable.temperature_indicator_cold,
            R.drawable.oil_trouble_indicator,
            R.drawable.oil_level_sensor,
            R.drawable.oil_level_mimimum,
            R.drawable.charge_system_trouble_indicator,
            R.drawable.hybrid_battery_trouble_indicator,
            R.drawable.master_warning_light,
            R.drawable.master_warning_light_2,
            R.drawable.srs_air_bag_indicator,
            R.drawable.srs_text_indicator,
            R.drawable.side_airbag_off_indicator_2,
            R.drawable.security_indicator_symbol,
            R.drawable.drivetrain_trouble_indicator,
            R.drawable.powertrain_trouble_indicator,
            R.drawable.electric_shift_malfunction,
            R.drawable.transmission,
            R.drawable.transmission_temperature_warning,
            R.drawable.steering_trouble_indicator,
            R.drawable.park_brake_indicator,
            R.drawable.brake_fluid_low,
            R.drawable.abs_indicator_us,
            R.drawable.abs_indicator_canada,
            R.drawable.brake_pad_wear_warning,
            R.drawable.electronically_controlled_brake_warning,
            R.drawable.electric_park_brake,
            R.drawable.shift_lock_indicator,
            R.drawable.tire_pressure_arrow,
            R.drawable.tire_pressure_monitor2,
            R.drawable.reduced_engine_power_light,
            R.drawable.spanner_service_indicator,
            R.drawable.lambda_indicator,
            R.drawable.check_gas_cap_2,
            R.drawable.message_indicator_symbol,
            R.drawable.manual,
            R.drawable.catalytic_converter_overheat_symbol,
            R.drawable.low_coolant,
            R.drawable.low_coolant_2,
            R.drawable.low_coolant_3,
            R.drawable.low_coolant_4,
            R.drawable.electronic_throttle_control_indicator_2,
            R.drawable.service_light,
            R.drawable.air_filter_clogged_indicator,
            R.drawable.seat_belt_reminder_symbol
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the gallery, image
        // and text views.
        setContentView(R.layout.dash);
        Gallery gallery = findViewById(R.id.dash_gallery);
        image = findViewById(R.id.dash_image);
        gallery.setSpacing(1);
        gallery.setAdapter(new IndicatorAdapter(this));
        // From here on, the adapter's own icon array replaces the one declared in this class, so
        // positions line up with what the Gallery shows.
        icons = ((IndicatorAdapter) gallery.getAdapter()).icons;
        final TextView description = findViewById(R.id.txt_description_dash_ico);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The generic text is set first and stays for any icon that none of the checks
                // below matches, such as the seat belt reminder.
                description.setText(getString(R.string.ico_extended));
                // The id is used below instead of the position, which assumes the adapter
                // returns the position as the item id.
                image.setImageResource(icons[position]);
                // a drawable resource resolves to its file path here
                String iconName = getString(icons[(int) id]).replaceFirst("res/drawable/", " ").trim();
                // These checks are independent ifs, so a later match would overwrite an earlier
                // one. For example, "oil_level_mimimum" matches only the oil_level check, and
                // "temperature_indicator_cold" shares the temperature text.
                if (iconName.contains("check_engine")) {
                    description.setText(getString(R.string.ico_check_engine));
                }
                if (iconName.contains("brake_trouble_indicator")) {
                    description.setText(getString(R.string.ico_brake_trouble_indicator));
                }
                if (iconName.contains("temperature_indicator")) {
                    description.setText(getString(R.string.ico_temperature_indicator));
                }
                if (iconName.contains("oil_trouble")) {
                    description.setText(getString(R.string.ico_oil_trouble));
                }
                if (iconName.contains("oil_level")) {
                    description.setText(getString(R.string.ico_oil_level));
                }
                // Charging-system and hybrid-battery icons share a single description.
                if (iconName.contains("charge_system_trouble") || iconName.contains("hybrid_battery_trouble")) {
                    description.setText(getString(R.string.ico_charge_system_trouble));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }
}
