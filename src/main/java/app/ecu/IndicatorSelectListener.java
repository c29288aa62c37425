/*
 * Reacts to selection changes in the dashboard icon gallery of a DashFragment host. On each
 * selection it updates the host's position counter, animates the previous view back to normal size
 * and the new one up to 1.5 times, and raises the gallery's minimum height so the enlarged icon
 * fits. It then takes the selected icon's resource string, strips its drawable path prefix, and
 * runs the name through a long series of substring tests that pick a description for the label
 * view. The final label text, without line breaks, is copied into the host's descriptionText, and
 * the chosen view is kept for the next call.
 */
package app.ecu;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.TextView;

import com.ixlaria.R;

// =============================================================================

// android.widget.AdapterView.OnItemSelectedListener interface implementation
// that shows to user which dashboard icon is selected
 
public class IndicatorSelectListener implements android.widget.AdapterView.OnItemSelectedListener 
{  
  // -----------------------------------------------------------------------

  public final DashFragment host;
  /**
   * Label that receives the description; its current text is kept when no name test matches, and
   * it is read back at the end of every selection.
   */
  public final TextView labelView;
  /**
   * View enlarged by the last selection, or null before the first one; onItemSelected shrinks it
   * back before enlarging the new view, so the earlier icon does not stay scaled up.
   */
  public View selectedView;        
    
  // -----------------------------------------------------------------------
    
  @Override
  public void onNothingSelected(android.widget.AdapterView<?> parent)
  {}
  
  // -----------------------------------------------------------------------

  @Override
  public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) 
  {
    // Icon name used for matching: the resource string for dashIcons[(int)id] with its first
    // "res/drawable/" replaced by a space and then trimmed, so "res/drawable/lock_x" becomes
    // "lock_x". Removing the prefix is what lets the later startsWith tests see the bare name.
    String MapID;

    // Shows a one-based counter against the host's total, so position 0 with iconCount 12 reads
    // "1/12".
    host.selectedLabel.setText(String.valueOf(position + 1) + "/" + host.iconCount);

    // restore previous selection    
    try
    {
      // Null only on the first call, when there is no earlier view to restore.
      if (selectedView != null)
      {
        // Both axes return to scale 1.0 over 100 ms; any exception from the animator is swallowed
        // so the label update below still runs.
        ObjectAnimator.ofFloat(selectedView, "scaleX", 1.0f).setDuration(100).start();
        ObjectAnimator.ofFloat(selectedView, "scaleY", 1.0f).setDuration(100).start();
      }
    }
    catch (Exception e)
    {
      // animation errors are ignored
    }
    
    // select current view
    try
    {        
      // The new view grows to 1.5 on each axis over 100 ms. Right after, the gallery's minimum
      // height becomes 1.5 times the view height whenever 1.45 times that height exceeds it: a
      // 100-pixel view with minimum 120 gives 150, and a later 100-pixel view leaves 150 alone
      // because 145 is not larger, so the minimum is not set again for views of the same height.
      ObjectAnimator.ofFloat(view, "scaleX", 1.5f).setDuration(100).start();
      ObjectAnimator.ofFloat(view, "scaleY", 1.5f).setDuration(100).start();
    }
    catch (Exception e)
    {
      // animation errors are ignored
    }
    
    // grow the gallery's minimum height to fit the enlarged view
    if ((view   != null) & 
        (host.dashGallery != null))
      if ((1.45 * view.getHeight()) > host.dashGallery.getMinimumHeight())
        host.dashGallery.setMinimumHeight((int)(view.getHeight() * 1.5));

    // save current selection to use it on next selection call    
    selectedView = view;

    // display a description based on icon's name
    MapID = host.resourceString(host.dashIcons[(int)id]).replaceFirst("res/drawable/", " ").trim();
 
    // These are separate ifs, not an else-if chain, so every matching test runs and the last match
    // decides the label. A later test can therefore override a broader one before it; reordering
    // tests changes which description wins, and a name matching none leaves the label as it was.
    if (MapID.contains("check_engine"))
      labelView.setText(host.resourceString(R.string.ico_check_engine)); 
    
    if (MapID.contains("brake_trouble_indicator"))
      labelView.setText(host.resourceString(R.string.ico_brake_trouble_indicator)); 
    
    if (MapID.contains("temperature_indicator"))
      labelView.setText(host.resourceString(R.string.ico_temperature_indicator)); 
    
    if (MapID.contains("oil_trouble"))
      labelView.setText(host.resourceString(R.string.ico_oil_trouble)); 
    
    // Also matches "low_oil_level_symbol"; that name ends with the label set by its own test
    // further down.
    if (MapID.contains("oil_level"))
      labelView.setText(host.resourceString(R.string.ico_oil_level)); 
    
    // Either of the two names yields the same charge system description.
    if ((MapID.contains("charge_system_trouble")) | (MapID.contains("hybrid_battery_trouble")))
      labelView.setText(host.resourceString(R.string.ico_charge_system_trouble)); 
    
    if (MapID.contains("master_warning"))
      labelView.setText(host.resourceString(R.string.ico_master_warning)); 
    
    // Both airbag names share one description.
    if ((MapID.contains("srs_air_bag_indicator")) | (MapID.contains("srs_text_indicator")))
      labelView.setText(host.resourceString(R.string.ico_srs_air_bag_indicator));       


    if (MapID.contains("side_airbag_off_indicator_2"))
      labelView.setText(host.resourceString(R.string.ico_side_airbag_off_indicator_2));    

    if (MapID.contains("security_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.ico_security_indicator_symbol));
    
    if (MapID.contains("drivetrain_trouble_indicator"))
      labelView.setText(host.resourceString(R.string.ico_drivetrain_trouble_indicator));

    if (MapID.contains("powertrain_trouble_indicator"))
      labelView.setText(host.resourceString(R.string.ico_powertrain_trouble_indicator));

    
    if (MapID.contains("electric_shift_malfunction"))
      labelView.setText(host.resourceString(R.string.electric_shift_malfunction));   
    
    // Matches any name containing "transmission", including "transmission_temperature_warning",
    // which the next test then relabels.
    if (MapID.contains("transmission"))
      labelView.setText(host.resourceString(R.string.transmission));   
    
    // Placed after the broader "transmission" test so this name keeps its own description.
    if (MapID.contains("transmission_temperature_warning"))
      labelView.setText(host.resourceString(R.string.transmission_temperature_warning));   
    
    if (MapID.contains("steering_trouble_indicator"))
      labelView.setText(host.resourceString(R.string.steering_trouble_indicator));   
    
    if (MapID.contains("park_brake_indicator"))
      labelView.setText(host.resourceString(R.string.park_brake_indicator));   
    
    if (MapID.contains("brake_fluid_low"))
      labelView.setText(host.resourceString(R.string.brake_fluid_low));  
    
    // Three ABS icon names share one description.
    if ((MapID.contains("abs_indicator_us")) | (MapID.contains("abs_indicator_canada")) | 
       (MapID.contains("euro_abs_3")))
      labelView.setText(host.resourceString(R.string.abs_indicator_us));  

    
    if (MapID.contains("brake_pad_wear_warning"))
      labelView.setText(host.resourceString(R.string.brake_pad_wear_warning));  
    
    if (MapID.contains("electronically_controlled_brake_warning"))
      labelView.setText(host.resourceString(R.string.electronically_controlled_brake_warning));  
    
    if (MapID.contains("electric_park_brake"))
      labelView.setText(host.resourceString(R.string.electric_park_brake));  
    
    if (MapID.contains("shift_lock_indicator"))
      labelView.setText(host.resourceString(R.string.shift_lock_indicator));  

    
    if ((MapID.contains("tire_pressure_arrow")) | (MapID.contains("tire_pressure_monitor2")))
      labelView.setText(host.resourceString(R.string.tire_pressure_arrow));  
    
    if (MapID.contains("reduced_engine_power_light"))
      labelView.setText(host.resourceString(R.string.reduced_engine_power_light));  
    
    if (MapID.contains("spanner_service_indicator"))
      labelView.setText(host.resourceString(R.string.spanner_service_indicator));  
    
    if (MapID.contains("lambda_indicator"))
      labelView.setText(host.resourceString(R.string.lambda_indicator));  
    
    if (MapID.contains("check_gas_cap_2"))
      labelView.setText(host.resourceString(R.string.check_gas_cap_2));  
    
    if (MapID.contains("message_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.message_indicator_symbol));  
    
    // Substring test: any name containing "manual" takes this label unless a later test also
    // matches it.
    if (MapID.contains("manual"))
      labelView.setText(host.resourceString(R.string.manual));  
    
    if (MapID.contains("catalytic_converter_overheat_symbol"))
      labelView.setText(host.resourceString(R.string.catalytic_converter_overheat_symbol));  


    // Any name containing "low_coolant", numbered variants included, gets the same label.
    if ((MapID.contains("low_coolant")) | (MapID.contains("low_coolant_2")) | 
        (MapID.contains("low_coolant_3")) | (MapID.contains("low_coolant_4")))
      labelView.setText(host.resourceString(R.string.low_coolant));  

    if (MapID.contains("electronic_throttle_control_indicator_2"))
      labelView.setText(host.resourceString(R.string.electronic_throttle_control_indicator_2));  

    if (MapID.contains("service_light"))
      labelView.setText(host.resourceString(R.string.service_light));  

    if (MapID.contains("air_filter_clogged_indicator"))
      labelView.setText(host.resourceString(R.string.air_filter_clogged_indicator));  

    if (MapID.contains("seat_belt_reminder_symbol"))
      labelView.setText(host.resourceString(R.string.seat_belt_reminder_symbol));  


    if (MapID.contains("adaptive_cruise_control_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.adaptive_cruise_control_indicator_symbol));  

    if (MapID.contains("alert_indicator"))
      labelView.setText(host.resourceString(R.string.alert_indicator));  

    // Both names map to the all wheel drive disabled description.
    if ((MapID.contains("all_wheel_drive_disabled")) | (MapID.contains("awd_malfunction_symbol")))
      labelView.setText(host.resourceString(R.string.all_wheel_drive_disabled));  

    // Also matches "rear_differential_lock", since it contains "differential_lock"; the electronic
    // differential test further down overrides that name.
    if ((MapID.contains("all_wheel_lock")) | (MapID.contains("differential_lock")))
      labelView.setText(host.resourceString(R.string.all_wheel_lock));  

    if (MapID.contains("asr_bas_fault_indicator"))
      labelView.setText(host.resourceString(R.string.asr_bas_fault_indicator));  

    if (MapID.contains("auto_headlamp_dimmer_indicator"))
      labelView.setText(host.resourceString(R.string.auto_headlamp_dimmer_indicator));  


    if (MapID.contains("blind_spot_indicator2"))
      labelView.setText(host.resourceString(R.string.blind_spot_indicator2));

    if (MapID.contains("brake_hold_indicator"))
      labelView.setText(host.resourceString(R.string.brake_hold_indicator));

    // Either name gives the charging description.
    if ((MapID.contains("charging")) | (MapID.contains("plug_in_indicator")))
      labelView.setText(host.resourceString(R.string.charging));

    if (MapID.contains("cornering_malfunction_indicator"))
      labelView.setText(host.resourceString(R.string.cornering_malfunction_indicator));


    // Crawl control and grade assist icons share one description.
    if ((MapID.contains("crawl_control_indicator_symbol")) | (MapID.contains("grade_assist")))
      labelView.setText(host.resourceString(R.string.crawl_control_indicator_symbol));


    // Matched from the start of the name, so "adaptive_cruise_control_indicator_symbol" keeps its own
    // label.
    if ((MapID.startsWith("cruise_control_indicator")) | (MapID.startsWith("cruise_control_indicator_symbol")))
      labelView.setText(host.resourceString(R.string.cruise_control_indicator));


    if (MapID.contains("daytime_running_lights"))
      labelView.setText(host.resourceString(R.string.daytime_running_lights));


    // Any name containing "diesel_exhaust_filter", including the "_2" variant, gets this label.
    if ((MapID.contains("diesel_exhaust_filter")) | (MapID.contains("diesel_exhaust_filter_2")))
      labelView.setText(host.resourceString(R.string.diesel_exhaust_filter));

    // Both particulate filter names share one description.
    if ((MapID.contains("diesel_particulate_filter_symbol_2")) | 
        (MapID.contains("diesel_particulate_filter_symbol1")))
      labelView.setText(host.resourceString(R.string.diesel_particulate_filter_symbol_2));


    if (MapID.contains("distance_warning_indicator"))
      labelView.setText(host.resourceString(R.string.distance_warning_indicator));

    if (MapID.contains("door_ajar_warning_indicator"))
      labelView.setText(host.resourceString(R.string.door_ajar_warning_indicator));

    if (MapID.contains("dsc_off_indicator"))
      labelView.setText(host.resourceString(R.string.dsc_off_indicator));

    if (MapID.contains("dynamic_stability_control_indicator"))
      labelView.setText(host.resourceString(R.string.dynamic_stability_control_indicator));


    if (MapID.contains("easy_access_symbol"))
      labelView.setText(host.resourceString(R.string.easy_access_symbol));


    if (MapID.contains("eco_operation_symbol"))
      labelView.setText(host.resourceString(R.string.eco_operation_symbol));


    if (MapID.contains("econ_indicator"))
      labelView.setText(host.resourceString(R.string.econ_indicator));


    // Checked after the all_wheel_lock test, so "rear_differential_lock", which also contains
    // "differential_lock", ends with this label.
    if ((MapID.contains("electronic_differential")) | (MapID.contains("rear_differential_lock")))
      labelView.setText(host.resourceString(R.string.electronic_differential));


    if (MapID.contains("engine_immobilizer"))
      labelView.setText(host.resourceString(R.string.engine_immobilizer));


    // Also matches "ev_mode_indicator_symbol", which the next test relabels.
    if (MapID.contains("ev_mode_indicator"))
      labelView.setText(host.resourceString(R.string.ev_mode_indicator));

    if (MapID.contains("ev_mode_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.ev_mode_indicator_symbol));

    if (MapID.contains("ev_system_indicator"))
      labelView.setText(host.resourceString(R.string.ev_system_indicator));


    if ((MapID.contains("external_sound_system")) | (MapID.contains("pedestrian_sound")))
      labelView.setText(host.resourceString(R.string.external_sound_system));

    if (MapID.contains("fog_lamp_indicator_symbol"))      
      labelView.setText(host.resourceString(R.string.fog_lamp_indicator_symbol));


    if (MapID.contains("four_lo_indicator"))
      labelView.setText(host.resourceString(R.string.four_lo_indicator));


    if (MapID.contains("frost_warning_indicator"))
      labelView.setText(host.resourceString(R.string.frost_warning_indicator));


    if (MapID.contains("glow_plug_symbol_indicator"))
      labelView.setText(host.resourceString(R.string.glow_plug_symbol_indicator));

    if (MapID.contains("haul_indicator"))
      labelView.setText(host.resourceString(R.string.haul_indicator));

    // Both lamp-out names share the headlamp out description.
    if ((MapID.contains("headlamp_out_indicator")) | (MapID.contains("lamp_out_symbol")))
      labelView.setText(host.resourceString(R.string.headlamp_out_indicator));

    if (MapID.contains("headlamp_symbol_indicator"))
      labelView.setText(host.resourceString(R.string.headlamp_symbol_indicator));

    // Also matches "headlight_levelling_2", which the next test relabels.
    if (MapID.contains("headlight_levelling"))
      labelView.setText(host.resourceString(R.string.headlight_levelling));

    if (MapID.contains("headlight_levelling_2"))
      labelView.setText(host.resourceString(R.string.headlight_levelling_2));

    if (MapID.contains("headlight_malfunction"))
      labelView.setText(host.resourceString(R.string.headlight_malfunction));

    if (MapID.contains("high_beam_assistant_indicator"))
      labelView.setText(host.resourceString(R.string.high_beam_assistant_indicator));

    if (MapID.contains("high_beam_indicator"))
      labelView.setText(host.resourceString(R.string.high_beam_indicator));

    if (MapID.contains("high_volt_battery_low"))
      labelView.setText(host.resourceString(R.string.high_volt_battery_low));

    if (MapID.contains("high_voltage_system_fault"))
      labelView.setText(host.resourceString(R.string.high_voltage_system_fault));

    if (MapID.contains("hill_start_1"))
      labelView.setText(host.resourceString(R.string.hill_start_1));

    // Any name containing "key" gets this label first; the four key tests after it override it for
    // their own names. "key_not_found" does not contain "key_found", so those two stay distinct.
    if (MapID.contains("key"))
      labelView.setText(host.resourceString(R.string.key));

    if (MapID.contains("key_fob_battery_low"))
      labelView.setText(host.resourceString(R.string.key_fob_battery_low));

    if (MapID.contains("key_fob_in_vehicle"))
      labelView.setText(host.resourceString(R.string.key_fob_in_vehicle));

    if (MapID.contains("key_found"))
      labelView.setText(host.resourceString(R.string.key_found));

    if (MapID.contains("key_not_found"))
      labelView.setText(host.resourceString(R.string.key_not_found));

    // Both lane departure names share one description.
    if ((MapID.contains("lane_departure_indicator")) | (MapID.contains("lane_departure_warning_2")))
      labelView.setText(host.resourceString(R.string.lane_departure_indicator));

    if (MapID.contains("lane_keeping"))
      labelView.setText(host.resourceString(R.string.lane_keeping));

    if (MapID.contains("lift_service_indicator"))
      labelView.setText(host.resourceString(R.string.lift_service_indicator));

    // Matched from the start of the name, so "all_wheel_lock", "differential_lock",
    // "shift_lock_indicator" and "rear_differential_lock" keep their own labels.
    if (MapID.startsWith("lock"))
      labelView.setText(host.resourceString(R.string.lock));

    if (MapID.contains("low_fuel"))
      labelView.setText(host.resourceString(R.string.low_fuel));

    // Comes after the "oil_level" test, so this name, which also contains "oil_level", ends with
    // this label.
    if (MapID.contains("low_oil_level_symbol"))
      labelView.setText(host.resourceString(R.string.low_oil_level_symbol));

    if (MapID.contains("low_power"))
      labelView.setText(host.resourceString(R.string.low_power));

    if (MapID.contains("low_windshield_washer_fluid"))
      labelView.setText(host.resourceString(R.string.low_windshield_washer_fluid));

    // Also matches "parking_assistant_2", which the next test relabels.
    if (MapID.contains("parking_assistant"))
      labelView.setText(host.resourceString(R.string.parking_assistant));

    if (MapID.contains("parking_assistant_2"))
      labelView.setText(host.resourceString(R.string.parking_assistant_2));

    if (MapID.contains("power_limitation"))
      labelView.setText(host.resourceString(R.string.power_limitation));

    // Any name containing "ready_indicator", the "_2" variant included, gets this label.
    if ((MapID.contains("ready_indicator")) | (MapID.contains("ready_indicator_2")))
      labelView.setText(host.resourceString(R.string.ready_indicator));

    if (MapID.contains("rear_fog_lamp_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.rear_fog_lamp_indicator_symbol));

    // This name contains neither "electric_park_brake" nor "park_brake_indicator", so no earlier
    // brake test touches it.
    if (MapID.contains("service_electric_parking_brake"))
      labelView.setText(host.resourceString(R.string.service_electric_parking_brake));

    if (MapID.contains("slip_indicator_symbol"))
      labelView.setText(host.resourceString(R.string.slip_indicator_symbol));

    if (MapID.contains("sport_mode_indicator_2"))
      labelView.setText(host.resourceString(R.string.sport_mode_indicator_2));

    if (MapID.contains("sport_suspension_setting"))
      labelView.setText(host.resourceString(R.string.sport_suspension_setting));

    // Either of the two names gives the stability control fault label.
    if ((MapID.contains("stability_control_fault_indicator")) | 
        (MapID.contains("stabilty_control_fault_indicator_2")))
      labelView.setText(host.resourceString(R.string.stability_control_fault_indicator));

    // Whatever the label ended up showing, from this call or an earlier one, is copied to the host
    // with every line break removed, so the description is stored as one line.
    host.descriptionText = labelView.getText().toString().replaceAll("\n", "");   
  }    

  // -----------------------------------------------------------------------
  
  // constructor
  public IndicatorSelectListener(DashFragment Host, TextView LabelView)
  {
    // The host supplies the counter label, gallery, icon table and resource lookup that
    // onItemSelected reads and updates.
    host      = Host;
    // Kept so each selection writes its description into the same label.
    labelView = LabelView;
    // No view is enlarged yet, so the first selection skips the restore step.
    selectedView = null;
  }
  
  // -----------------------------------------------------------------------

}
