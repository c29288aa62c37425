/*
 * Feeds a fixed set of dashboard warning-light images to an adapter-backed view such as a grid or
 * list. Each position is an index into icons: getCount reports the array length, getItem and
 * getItemId return the position itself, and getView builds an ImageView that shows
 * icons[position]. The adapter keeps no other state, so the view shows the array entries in
 * declaration order and changes only when the array does.
 */
package app.ecu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlaria.R;

public class IndicatorAdapter extends BaseAdapter {

	/**
	 * Used only to construct the ImageViews in getView, and set once by the constructor.
	 */
	public Context context;

	public IndicatorAdapter(Context c) {
		context = c;
	}

	@Override
	public int getCount() {
		// Because the count is tied to the array, adding or removing entries in icons changes the
		// number of cells with no other edit.
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed position, not the drawable id, so a caller that wants the image id
		// must read icons[position].
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so the ids move if entries are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The host view passes positions from 0 to getCount()-1, which keeps icons[position] in
		// bounds.
		ImageView imageView = new ImageView(context);
		// The id comes straight from the array, so each cell shows the entry at its index; for
		// example, position 0 shows the first entry and position 3 shows the fourth.
		imageView.setImageResource(icons[position]);
		return imageView;
	}

	/**
	 * Drawable resource ids in display order, where the index is the adapter position, so
	 * inserting an entry shifts every later cell. Field initializers run before the constructor
	 * body, so the array is filled before any adapter method can be called. The boxed Integer
	 * values unbox automatically when passed to setImageResource.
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
			R.drawable.seat_belt_reminder_symbol,
			R.drawable.adaptive_cruise_control_indicator_symbol,
			R.drawable.alert_indicator,
			R.drawable.all_wheel_drive_disabled,
			R.drawable.all_wheel_lock,
			R.drawable.asr_bas_fault_indicator,
			R.drawable.auto_headlamp_dimmer_indicator,
			R.drawable.awd_malfunction_symbol,
			R.drawable.blind_spot_indicator2,
			R.drawable.brake_hold_indicator,
			R.drawable.charging,
			R.drawable.cornering_malfunction_indicator,
			R.drawable.crawl_control_indicator_symbol,
			R.drawable.cruise_control_indicator,
			R.drawable.cruise_control_indicator_symbol,
			R.drawable.daytime_running_lights,
			R.drawable.diesel_exhaust_filter,
			R.drawable.diesel_exhaust_filter_2,
			R.drawable.diesel_particulate_filter_symbol_2,
			R.drawable.diesel_particulate_filter_symbol1,
			R.drawable.differential_lock,
			R.drawable.distance_warning_indicator,
			R.drawable.door_ajar_warning_indicator,
			R.drawable.dsc_off_indicator,
			R.drawable.dynamic_stability_control_indicator,
			R.drawable.easy_access_symbol,
			R.drawable.eco_operation_symbol,
			R.drawable.econ_indicator,
			R.drawable.electronic_differential,
			R.drawable.engine_immobilizer,
			R.drawable.euro_abs_3,
			R.drawable.ev_mode_indicator,
			R.drawable.ev_mode_indicator_symbol,
			R.drawable.ev_system_indicator,
			R.drawable.external_sound_system,
			R.drawable.fog_lamp_indicator_symbol,
			R.drawable.four_lo_indicator,
			R.drawable.frost_warning_indicator,
			R.drawable.glow_plug_symbol_indicator,
			R.drawable.grade_assist,
			R.drawable.haul_indicator,
			R.drawable.headlamp_out_indicator,
			R.drawable.headlamp_symbol_indicator,
			R.drawable.headlight_levelling,
			R.drawable.headlight_levelling_2,
			R.drawable.headlight_malfunction,
			R.drawable.high_beam_assistant_indicator,
			R.drawable.high_beam_indicator,
			R.drawable.high_volt_battery_low,
			R.drawable.high_voltage_system_fault,
			R.drawable.hill_start_1,
			R.drawable.key,
			R.drawable.key_fob_battery_low,
			R.drawable.key_fob_in_vehicle,
			R.drawable.key_found,
			R.drawable.key_not_found,
			R.drawable.lamp_out_symbol,
			R.drawable.lane_departure_indicator,
			R.drawable.lane_departure_warning_2,
			R.drawable.lane_keeping,
			R.drawable.lift_service_indicator,
			R.drawable.lock,
			R.drawable.low_fuel,
			R.drawable.low_oil_level_symbol,
			R.drawable.low_power,
			R.drawable.low_windshield_washer_fluid,
			R.drawable.parking_assistant,
			R.drawable.parking_assistant_2,
			R.drawable.pedestrian_sound,
			R.drawable.plug_in_indicator,
			R.drawable.power_limitation,
			R.drawable.ready_indicator,
			R.drawable.ready_indicator_2,
			R.drawable.rear_differential_lock,
			R.drawable.rear_fog_lamp_indicator_symbol,
			R.drawable.service_electric_parking_brake,
			R.drawable.slip_indicator_symbol,
			R.drawable.sport_mode_indicator_2,
			R.drawable.sport_suspension_setting,
			R.drawable.stability_control_fault_indicator,
			R.drawable.stabilty_control_fault_indicator_2
	};
}
