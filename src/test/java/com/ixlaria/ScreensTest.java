package com.ixlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ecu.CarInfoFragment;
import app.ecu.DashFragment;
import app.ecu.IndicatorAdapter;
import app.ecu.SettingsFragment;

import com.google.android.material.navigation.NavigationView;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Elm327StandIn;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

/** The screens the drawer and the start dialog open, connected to the ELM327 stand-in on 127.0.0.1:35000. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * JUnit makes a new instance for each test, so setPid and setVin changes never carry over into
     * the next test.
     */
    private final Elm327StandIn car = new Elm327StandIn();
    /**
     * Kept so tearDown can disconnect whatever link the test opened.
     */
    private ELMService service;

    /**
     * The order matters. The statics are reset and the service's inputs set before
     * controller.create() runs, and car.start(35000) opens the port before any test connects.
     */
    @Before
    public void setUp() throws Exception {
        // statics outlive an activity here
        OBDmaxActivity.intentDataTag = "";
        OBDmaxActivity.elmConnecting = false;
        OBDmaxActivity.connectInProgress = false;
        customEcu.serviceBound = false;
        customEcu.service = null;
        FragmentEco.sensorSelected = false;
        // Every eco slot goes back to -1 so the slot assertions start from the same state.
        java.util.Arrays.fill(FragmentEco.slotSensorIds, -1);
        // what OBDmaxActivity.onCreate hands the service before it binds
        OBDmaxActivity.appContext = app;
        OBDmaxActivity.prefs = prefs;
        OBDmaxActivity.tracker = GoogleAnalytics.getInstance(app).newTracker("UA-00000000-0");
        OBDmaxActivity.remoteConfig = new RemoteConfigComponent(app).get("firebase");
        // The address where car listens; connection_type is set to "1" in the same edit.
        prefs.edit().putString("wfip", "127.0.0.1").putString("connection_type", "1").apply();
        ServiceController<ELMService> controller = Robolectric.buildService(ELMService.class);
        service = controller.get();
        // Any bindService to ELMService now gets service.binder. With direct callbacks,
        // onServiceConnected runs inside bindService rather than on a later looper turn.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ELMService.class), service.binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        controller.create();
        car.start(35000);
    }

    @After
    public void tearDown() {
        // The client side is closed first, then car's listener is stopped.
        service.disconnect();
        car.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition every 20 ms and runs the main looper between checks so results posted
     * by workers reach the views. It fails with the given name once 30 seconds have passed.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Clicks the item at that index in whichever AlertDialog opened last, then idles so the
     * click's effects are applied.
     */
    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * In the start dialog, item 1 opens FragmentEco and item 2 opens FragmentElmCheck, as the
     * order checked in OBDmaxActivityTest shows.
     */
    private static OBDmaxActivity startWith(int startDialogItem) {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        choose(startDialogItem);
        return activity;
    }

    /**
     * Returns the fragment under currentFragmentTag after the switch, which is the newly shown
     * screen.
     */
    private static Fragment drawerTo(OBDmaxActivity activity, int item) {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(activity.currentFragmentTag);
    }

    /** The toolbar's connect button, then Wi-Fi in the chooser. */
    private static void connect(OBDmaxActivity activity) throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.bar_connect_button);
        choose(1);
        // Returns only once OBDmaxActivity.elmConnecting is true, so later steps work with an open
        // link.
        await("the connection", () -> OBDmaxActivity.elmConnecting);
    }

    /**
     * Turns on the three counters, connects, and follows the eco screen. The sensor button must
     * become enabled, the main sensor must default to entry 5 of eco_sensor_names with speed 200,
     * slot 1 must take sensor id 12, and switching to coolant must hide the gauge. The counters
     * must show averages of 200.00 and two-decimal distances, and then be cleared.
     */
    @Test
    public void ecoScreenShowsLiveValuesGaugeSlotsAndCounters() throws Exception {
        // PID 0x0D answers 200 until it is set to 0 before the clear.
        car.setPid(0x0D, 200);
        OBDmaxActivity activity = startWith(1);
        View eco = OBDmaxActivity.ecoFragment.getView();
        // Before a connection exists, the sensor button is disabled.
        assertTrue(!eco.findViewById(R.id.selectOneSensor).isEnabled());
        eco.findViewById(R.id.eco_avg_fuel_switch).performClick();
        eco.findViewById(R.id.eco_avg_speed_switch).performClick();
        eco.findViewById(R.id.eco_trip_switch).performClick();
        // Each switch is a single click, so each must turn its setting from off to on.
        assertTrue(activity.isAvgFuelCalculationEnabled() && activity.isAvgSpeedCalculationEnabled()
                && activity.isTripDistanceRecording());

        connect(activity);
        await("the sensor button", () -> eco.findViewById(R.id.selectOneSensor).isEnabled());
        assertEquals(app.getResources().getStringArray(R.array.eco_sensor_names)[5], text(FragmentEco.selectedSensorName));
        await("the speed", () -> "200".equals(text(FragmentEco.selectedSensorValue)));
        assertEquals(View.VISIBLE, FragmentEco.gaugeLayout.getVisibility());
        // 200 of 240 km/h: 150 of the half circle
        await("the gauge", () -> FragmentEco.oneSensorGauge.lastRotation == 150);

        // slot 1 gets the rpm: 0C 80 = 800
        eco.findViewById(R.id.eco_slot_name1).performClick();
        // Item 4 of the sensor list must store id 12 for slot 1.
        choose(4);
        assertEquals(12, FragmentEco.slotSensorIds[1]);
        await("the slot", () -> "800".equals(text(FragmentEco.slotValue1)));

        // the main sensor becomes the coolant (7B = 83 °C), which has no gauge
        eco.findViewById(R.id.selectOneSensor).performClick();
        // Item 1 of the sensor list selects the coolant.
        choose(1);
        await("the coolant", () -> "83.0".equals(text(FragmentEco.selectedSensorValue)));
        assertEquals(View.GONE, FragmentEco.gaugeLayout.getVisibility());

        // With speed held at 200, both the overall and the current average speed must reach
        // 200.00.
        await("the averages", () -> text(FragmentEco.avgSpeedLabel).contains("200.00"));
        await("the current average", () -> text(FragmentEco.currentAvgSpeedLabel).contains("200.00"));
        // Fuel, trip and total distance only need a number with two decimals; trip and total also
        // need a space after it.
        assertTrue(text(FragmentEco.avgFuelLabel).matches(".*\\d\\.\\d\\d.*"));
        assertTrue(text(FragmentEco.tripDistanceLabel), text(FragmentEco.tripDistanceLabel).matches(".*\\d\\.\\d\\d .*"));
        assertTrue(text(FragmentEco.totalDistanceLabel).matches(".*\\d\\.\\d\\d .*"));

        // the car stops, so no poll still under way adds to the counters after they are cleared
        car.setPid(0x0D, 0);
        Thread.sleep(500);
        idle();
        eco.findViewById(R.id.eco_clear_counters).performClick();
        idle();
        // Item 3 of the clear dialog empties every counter, like onClearCounters(3), so the labels
        // end in or contain " -".
        choose(3);
        assertTrue(text(FragmentEco.avgFuelLabel), text(FragmentEco.avgFuelLabel).endsWith(" -"));
        assertTrue(text(FragmentEco.avgSpeedLabel).endsWith(" -"));
        assertTrue(text(FragmentEco.totalDistanceLabel).contains(" - "));
    }

    /**
     * Checks the adapter's 129 icons. The last view's drawable must come from icons[last], and
     * selecting it must show the counter and that icon's description. descriptionText must be the
     * description with its line breaks removed. The loop then takes two icons whose names contain
     * another icon's name, and each must show its own string, not the shorter match.
     */
    @Test
    public void dashScreenShowsIconsAndTheirDescriptions() {
        OBDmaxActivity activity = startWith(1);
        DashFragment dash = (DashFragment) drawerTo(activity, R.id.nav_dash);
        Gallery gallery = dash.rootView.findViewById(R.id.dash_gallery);
        IndicatorAdapter icons = (IndicatorAdapter) gallery.getAdapter();
        assertEquals(129, icons.getCount());
        int last = icons.getCount() - 1;
        View icon = icons.getView(last, null, gallery);
        assertEquals((int) icons.icons[last], shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId());

        gallery.getOnItemSelectedListener().onItemSelected(gallery, icon, last, last);
        // The counter is position plus one over the count: 128 + 1 = 129, shown as "129/129".
        assertEquals("129/129", text(dash.rootView.findViewById(R.id.dash_counter)));
        String description = app.getString(R.string.stability_control_fault_indicator);
        assertEquals(description, text(dash.rootView.findViewById(R.id.txt_description_dash_ico)));
        // the text the translate button sends
        assertEquals(description.replace("\n", ""), dash.descriptionText);

        // an icon whose name holds a shorter icon's name keeps its own description
        for (int[] iconAndText : new int[][]{{R.drawable.shift_lock_indicator, R.string.shift_lock_indicator},
                {R.drawable.adaptive_cruise_control_indicator_symbol, R.string.adaptive_cruise_control_indicator_symbol}}) {
            // Finds the position by resource id in the adapter's boxed icons array.
            int at = java.util.Arrays.asList(icons.icons).indexOf(iconAndText[0]);
            gallery.getOnItemSelectedListener().onItemSelected(gallery, icons.getView(at, null, gallery), at, at);
            assertEquals(app.getString(iconAndText[1]), text(dash.rootView.findViewById(R.id.txt_description_dash_ico)));
        }
    }

    @Test
    public void dashActivityShowsTheAdaptersIconsPastItsOwn() {
        dash screen = Robolectric.setupActivity(dash.class);
        Gallery gallery = screen.findViewById(R.id.dash_gallery);
        // position 100 lies past the activity's own 49 icons
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, 100, 100);
        int expected = ((IndicatorAdapter) gallery.getAdapter()).icons[100];
        assertEquals(expected, shadowOf(screen.image.getDrawable()).getCreatedFromResId());
    }

    /**
     * Starts on ELM check, runs it and waits for a score. The version line must end with
     * ELM327v1.5, and the score must be passed/total summed over the set rows.
     */
    @Test
    public void elmCheckShowsVersionSetsAndScore() throws Exception {
        OBDmaxActivity activity = startWith(2);
        FragmentElmCheck check = (FragmentElmCheck) activity.getSupportFragmentManager().findFragmentByTag("FragmentElmCheck");
        View view = check.getView();
        view.findViewById(R.id.elm_check_start).performClick();
        await("the score", () -> text(view.findViewById(R.id.elm_check_score)).length() > 0);

        assertTrue(text(view.findViewById(R.id.elm_check_version)).endsWith("ELM327v1.5"));
        int passed = 0;
        int commands = 0;
        for (TextView row : check.setRows) {
            // A row ending in ": 5/7", for example, adds 5 to passed and 7 to commands.
            String[] counts = text(row).split(": ")[1].split("/");
            passed += Integer.parseInt(counts[0]);
            commands += Integer.parseInt(counts[1]);
        }
        assertTrue(passed > 0);
        assertEquals(app.getString(R.string.elm_check_score) + " " + passed + "/" + commands,
                text(view.findViewById(R.id.elm_check_score)));
    }

    /**
     * Reads the VIN and the distance since codes were cleared, then changes both in car and reads
     * again. The screen must therefore query the car on each press and not reuse the first answer.
     */
    @Test
    public void carInfoShowsTheVinAndTheDistanceSinceCodesWereCleared() throws Exception {
        // PID 0x31 bytes 00 7B give 0 × 256 + 123 = 123, shown as " 123km".
        car.setPid(0x31, 0x00, 0x7B);
        OBDmaxActivity activity = startWith(1);
        CarInfoFragment info = (CarInfoFragment) drawerTo(activity, R.id.nav_carinfo);
        View read = info.getView().findViewById(R.id.car_info_read);
        connect(activity);
        read.performClick();
        await("the VIN", () -> !text(info.vinText).endsWith(" -"));
        assertEquals(app.getString(R.string.car_info_vin) + " 1HGCM82633A004352", text(info.vinText));
        await("the distance", () -> !text(info.distanceText).endsWith(" -"));
        assertTrue(text(info.distanceText), text(info.distanceText).endsWith(" 123km"));
        // another car: each read asks it again
        car.setVin("WVWZZZ1KZAW123456");
        // Bytes 00 2A give 0 × 256 + 42 = 42, shown as " 42km".
        car.setPid(0x31, 0x00, 0x2A);
        read.performClick();
        await("the new distance", () -> text(info.distanceText).endsWith(" 42km"));
        assertEquals(app.getString(R.string.car_info_vin) + " WVWZZZ1KZAW123456", text(info.vinText));
    }

    /**
     * Each key must have the expected preference widget, and opening the screen must leave
     * showselectdialog and disablebt on. Edits made through wfip, average_speed_calculation,
     * car_fuel_in_litres_val and init_profile must be what the activity's getters return, so both
     * sides share the same preferences.
     */
    @Test
    public void settingsScreenEditsTheKeysTheAppReads() {
        OBDmaxActivity activity = startWith(1);
        shadowOf(activity).clickMenuItem(R.id.settings);
        idle();
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
        for (String key : new String[]{"disablebt", "showselectdialog", "custom_init_string", "skip_protocol_checking",
                "widgetenable", "logenable", "car_fuel_in_litres_cb", "average_fuel_calculation",
                "average_speed_calculation", "trip_distance_recording"}) {
            assertTrue(key, settings.findPreference(key) instanceof CheckBoxPreference);
        }
        for (String key : new String[]{"wfip", "custom_init_string_value", "connection_protocol", "widgetfontsize",
                "trip_distance_ratio", "car_fuel_in_litres_val"}) {
            assertTrue(key, settings.findPreference(key) instanceof EditTextPreference);
        }
        for (String key : new String[]{"connection_type", "init_profile", "bluetooth_method"}) {
            assertTrue(key, settings.findPreference(key) instanceof ListPreference);
        }
        // shown, the switches the app defaults to on stay on
        assertTrue(prefs.getBoolean("showselectdialog", false) && prefs.getBoolean("disablebt", false));

        ((EditTextPreference) settings.findPreference("wfip")).setText("127.0.0.1");
        assertEquals("127.0.0.1", OBDmaxActivity.getWifiIp());
        ((CheckBoxPreference) settings.findPreference("average_speed_calculation")).setChecked(true);
        assertTrue(activity.isAvgSpeedCalculationEnabled());
        ((EditTextPreference) settings.findPreference("car_fuel_in_litres_val")).setText("60");
        // Stored as the text "60" and read back as the float 60.
        assertEquals(60f, activity.getFuelInLitresValue(), 0f);
        ListPreference profile = (ListPreference) settings.findPreference("init_profile");
        // The profile getter must return entry 1 of profiledata.
        profile.setValueIndex(1);
        assertEquals(app.getResources().getStringArray(R.array.profiledata)[1], activity.getInitProfile());
    }

    /**
     * With one bonded device and no stored adapter, Bluetooth in the chooser opens BtDevicesDialog
     * listing "name\naddress". Once StoredELM and StoredELMName are saved, the same path opens
     * StoredElmDialog with that device in its message.
     */
    @Test
    public void bluetoothChoiceShowsTheStoredAdapterOrThePairedDevices() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice elm = bluetooth.getRemoteDevice("00:1D:A5:68:98:8B");
        shadowOf(elm).setName("OBDII");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(elm));
        OBDmaxActivity activity = startWith(1);

        shadowOf(activity).clickMenuItem(R.id.bar_connect_button);
        choose(0);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("BTDevices dialog") instanceof Dialogs.BtDevicesDialog);
        assertEquals("OBDII\n00:1D:A5:68:98:8B", devices.getListView().getAdapter().getItem(0));

        prefs.edit().putString("StoredELM", elm.getAddress()).putString("StoredELMName", "OBDII").apply();
        // Reset before the second press, as the first attempt may have set it.
        OBDmaxActivity.connectInProgress = false;
        shadowOf(activity).clickMenuItem(R.id.bar_connect_button);
        choose(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("stored dialog") instanceof Dialogs.StoredElmDialog);
        assertEquals("OBDII\n00:1D:A5:68:98:8B", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * The first view must show OBDmaxActivity.version. Pressing check_update must rebuild the
     * screen, so afterwards the fragment's view must be a different object.
     */
    @Test
    public void updatesScreenShowsTheVersionAndChecksAgain() {
        OBDmaxActivity activity = startWith(1);
        Fragment updates = drawerTo(activity, R.id.nav_check_update);
        View before = updates.getView();
        assertTrue(text(before.findViewById(R.id.current_version)).contains(OBDmaxActivity.version));
        before.findViewById(R.id.check_update).performClick();
        idle();
        assertNotSame(before, updates.getView());
    }
}
