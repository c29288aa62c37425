/*
 * Drives OBDmaxActivity under Robolectric against a real ELMService bound through the shadow
 * application. The tests check that the start dialog, the navigation drawer and the settings item
 * each bring up the expected fragment, and that a DTC link or a recreation restores the right
 * screen. They also check that a broadcast alert shows after a background round trip, that
 * clearing counters empties the database tables, and that the Bluetooth result path reads stored
 * codes from an Elm327StandIn served over a shadow socket. Each test builds its own activity, and
 * idle() runs after UI actions so posted dialogs and fragment transactions take effect.
 */
package com.ixlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.ecu.CarInfoFragment;
import app.ecu.DashFragment;
import app.ecu.DatabaseHelper;
import app.ecu.DtcFragment;
import app.ecu.SettingsFragment;
import app.ecu.UpdatesFragment;

import com.github.pires.obd.commands.PersistentCommand;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import standin.Elm327StandIn;

@RunWith(RobolectricTestRunner.class)
public class OBDmaxActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test. It resets the statics, registers ELMService so that bindService with
     * this intent gets the binder from onBind, and calls create() so the service exists before any
     * activity starts.
     */
    @Before
    public void bindTheRealService() {
        // The statics outlive an activity here (onDestroy's killProcess is a no-op under Robolectric).
        OBDmaxActivity.intentDataTag = "";
        OBDmaxActivity.pendingExtra = "";
        // the service is bound as the activity's onCreate binds it, and it reads what that onCreate sets
        OBDmaxActivity.appContext = app;
        OBDmaxActivity.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Intent bind = new Intent(app, ELMService.class);
        ServiceController<ELMService> service = Robolectric.buildService(ELMService.class, bind);
        // The binder is registered for this exact intent, so the activity's bind call must match
        // it to reach this service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, ELMService.class), service.get().onBind(bind));
        service.create();
    }

    /**
     * Runs every task queued on the main looper, so dismissals, fragment transactions and UI
     * updates posted from worker threads land before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the current screen by the tag the activity keeps in currentFragmentTag, so it
     * yields null if no fragment carries that tag.
     */
    private static Fragment shown(OBDmaxActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.currentFragmentTag);
    }

    /**
     * Passes only if the fragment has the expected class, is added, is not hidden and has inflated
     * its view. Its toString is the failure message, so a wrong or null screen is named in the
     * report.
     */
    private static void assertShows(Class<?> screen, Fragment fragment) {
        assertTrue(String.valueOf(fragment), screen.isInstance(fragment));
        assertTrue(fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null);
    }

    /**
     * For each start-dialog index, a fresh activity must show a dialog with exactly three items.
     * Clicking the item must dismiss the dialog and put the matching screen in frcontainer: index
     * 0 gives DtcFragment, 1 gives FragmentEco and 2 gives FragmentElmCheck.
     */
    @Test
    public void startDialogOpensEachChosenScreen() {
        Class<?>[] screens = {DtcFragment.class, FragmentEco.class, FragmentElmCheck.class};
        for (int choice = 0; choice < screens.length; choice++) {
            OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
            // getLatestAlertDialog returns the most recent dialog, so it is read right after
            // setup, before anything else opens one.
            AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(start.isShowing());
            assertEquals(3, start.getListView().getAdapter().getCount());
            shadowOf(start).clickOnItem(choice);
            idle();
            assertFalse(start.isShowing());
            assertShows(screens[choice], activity.getSupportFragmentManager().findFragmentById(R.id.frcontainer));
        }
    }

    /**
     * Walks the six drawer items in order, each time requiring the chosen screen to be shown and
     * every other fragment in the manager to be hidden. After that, the settings item must put a
     * SettingsFragment into the framework fragment manager, not the support one, under the tag
     * "settings", and must hide the DTC screen that was last shown.
     */
    @Test
    public void drawerAndSettingsItemOpenTheirScreens() {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_dash, R.id.nav_carinfo, R.id.nav_check_update, R.id.nav_eco, R.id.nav_help,
                R.id.nav_dtc};
        Class<?>[] screens = {DashFragment.class, CarInfoFragment.class, UpdatesFragment.class, FragmentEco.class,
                FragmentElmCheck.class, DtcFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Calls the listener directly rather than opening the drawer. The item comes from the
            // NavigationView's own menu, so its id is the one the activity switches on.
            activity.onNavigationItemSelected(menu.findItem(items[i]));
            idle();
            assertShows(screens[i], shown(activity));
            for (Fragment other : activity.getSupportFragmentManager().getFragments()) {
                assertTrue(other == shown(activity) || other.isHidden());
            }
        }
        Fragment dtc = shown(activity);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.settings));
        idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("settings") instanceof SettingsFragment);
        assertTrue(dtc.isHidden());
    }

    /**
     * The ACTION_VIEW URI ends in P0300, and that code must arrive in intentDataTag. The DTC
     * screen must open as the same instance held in the static dtcFragment.
     */
    @Test
    public void dtcLinkOpensTheCodeLookedUp() throws InterruptedException {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://diag.example/dtc/P0300"));
        OBDmaxActivity activity = Robolectric.buildActivity(OBDmaxActivity.class, link).setup().get();
        assertEquals("P0300", OBDmaxActivity.intentDataTag);
        assertShows(DtcFragment.class, shown(activity));
        assertSame(OBDmaxActivity.dtcFragment, shown(activity));
        // the code database loads on a thread of its own; the lookup runs when it is done
        for (int i = 0; i < 600 && OBDmaxActivity.dtcFragment.lastDisplayed.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The displayed text is the failure message. dtcSummary must also no longer be "-".
        assertTrue(OBDmaxActivity.dtcFragment.lastDisplayed, OBDmaxActivity.dtcFragment.lastDisplayed.contains("P0300"));
        assertFalse("-".equals(DtcFragment.dtcSummary));
    }

    /**
     * Opens the dash through the drawer, then recreate() destroys and rebuilds the activity from
     * its saved state. The rebuilt activity must show DashFragment again, and its dashFragment
     * field must be that same shown instance, not a second copy.
     */
    @Test
    public void screenShownByTheDrawerComesBackAfterRecreation() {
        ActivityController<OBDmaxActivity> controller = Robolectric.buildActivity(OBDmaxActivity.class).setup();
        Menu menu = ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu();
        controller.get().onNavigationItemSelected(menu.findItem(R.id.nav_dash));
        idle();
        OBDmaxActivity recreated = controller.recreate().get();
        idle();
        assertShows(DashFragment.class, shown(recreated));
        assertSame(recreated.dashFragment, shown(recreated));
    }

    /**
     * Takes the activity through pause, saving state, stop and back to resume before the
     * "simpleAlert" broadcast is sent. The receiver must therefore still work afterwards and show
     * an androidx AlertDialog.
     */
    @Test
    public void alertFromTheServiceShowsAfterReturningFromTheBackground() {
        ActivityController<OBDmaxActivity> controller = Robolectric.buildActivity(OBDmaxActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().start().resume();
        app.sendBroadcast(new Intent("simpleAlert").putExtra("title", "No sensors").putExtra("message", "-"));
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Inserts one row into each of the three tables. onClearCounters(0) must empty only avgfuel,
     * giving [0, 1, 1], and set allTimeAvgFuel to "-". onClearCounters(3) must empty all three.
     */
    @Test
    public void clearCountersEmptiesTheChosenTables() {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        String[] tables = {"avgfuel", "avgspeed", "traveleddist"};
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO avgfuel (date, avgvalue) VALUES ('01.01', 7.5)");
        db.execSQL("INSERT INTO avgspeed (date, avgvalue) VALUES ('01.01', 42.0)");
        db.execSQL("INSERT INTO traveleddist (date, sumvalue) VALUES ('01.01', 12)");
        db.close();

        activity.onClearCounters(0);
        assertEquals("[0, 1, 1]", rowCounts(tables));
        assertEquals("-", PreferenceManager.getDefaultSharedPreferences(app).getString("allTimeAvgFuel", null));

        activity.onClearCounters(3);
        assertEquals("[0, 0, 0]", rowCounts(tables));
        // the tables are there again, ready for new averages
        db = new DatabaseHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO avgfuel (date, avgvalue) VALUES ('02.01', 6.5)");
        db.close();
        assertEquals("[1, 0, 0]", rowCounts(tables));
    }

    /**
     * Counts the rows of each table over a fresh readable connection and returns them as
     * Arrays.toString, for example "[0, 1, 1]", so one string comparison checks all three tables.
     * The table names are concatenated into the SQL, so only the fixed names from the test belong
     * here.
     */
    private String rowCounts(String[] tables) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        int[] counts = new int[tables.length];
        for (int i = 0; i < tables.length; i++) {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tables[i], null)) {
                // COUNT(*) always yields exactly one row, so the result of moveToFirst needs no
                // check.
                c.moveToFirst();
                counts[i] = c.getInt(0);
            }
        }
        db.close();
        return java.util.Arrays.toString(counts);
    }

    /**
     * Opens the DTC screen, grants the Bluetooth permissions and bonds two devices, then feeds the
     * activity the Bluetooth-enable result so it lists them as name, newline, address. Choosing
     * the OBDII entry makes the app read codes over that device's socket, where car answers with
     * two stored codes. Both codes must appear in the first two rows of dtcoutput within 30
     * seconds.
     */
    @Test
    public void bluetoothEnabledAnswerReadsTheCodesThroughTheChosenDevice() throws Exception {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        // the trouble-code screen, whose ELM button asks for Bluetooth
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice elm = adapter.getRemoteDevice("00:1D:A5:68:98:8B");
        shadowOf(phone).setName("Phone");
        shadowOf(elm).setName("OBDII");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(phone, elm)));

        // RESULT_OK on the activity's own btRequestCode is what opens the device list dialog read
        // next.
        activity.onActivityResult(activity.btRequestCode, OBDmaxActivity.RESULT_OK, null);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < devices.getListView().getAdapter().getCount(); i++) {
            items.add((String) devices.getListView().getAdapter().getItem(i));
        }
        assertTrue(items.toString(), items.contains("Phone\n00:11:22:33:44:55"));
        int chosen = items.indexOf("OBDII\n00:1D:A5:68:98:8B");
        // the car behind the adapter, on the socket that the task opens
        Elm327StandIn car = new Elm327StandIn();
        car.setCodes("stored", "P0300", "P0420");
        // as in a new process: no VIN is known yet, so 0902 is the first request after ATSP0
        PersistentCommand.reset();
        // The socket is made here so its streams can be wired to car before the app's task
        // connects. car reads what the app writes through the output sink and answers through the
        // input feeder.
        ShadowBluetoothSocket socket = Shadow.extract(elm.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")));
        Thread link = new Thread(() -> car.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder()));
        // Daemon, so a car still blocked on the socket cannot keep the JVM alive after the test.
        link.setDaemon(true);
        link.start();
        devices.getListView().setItemChecked(chosen, true);
        shadowOf(devices).clickOnItem(chosen);

        LinearLayout output = activity.findViewById(R.id.dtcoutput);
        // Waits until dtcoutput has at least two rows, failing after 30 seconds and running idle()
        // every 20 ms so that UI work posted by the reading task is applied.
        for (long end = System.currentTimeMillis() + 30000; output.getChildCount() < 2; Thread.sleep(20)) {
            assertTrue("timed out waiting for the codes", System.currentTimeMillis() < end);
            idle();
        }
        // Each row is a LinearLayout whose first child is the TextView holding the code. Both
        // codes are joined so the failure message shows what was found.
        String shown = ((TextView) ((LinearLayout) output.getChildAt(0)).getChildAt(0)).getText() + " "
                + ((TextView) ((LinearLayout) output.getChildAt(1)).getChildAt(0)).getText();
        assertTrue(shown, shown.contains("P0300") && shown.contains("P0420"));
    }
}
