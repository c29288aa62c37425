package com.ixlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import androidx.fragment.app.Fragment;

import app.ecu.CarInfoFragment;
import app.ecu.DashFragment;
import app.ecu.DatabaseHelper;
import app.ecu.DtcFragment;
import app.ecu.SettingsFragment;
import app.ecu.UpdatesFragment;

import com.google.android.material.navigation.NavigationView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OBDmaxActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, ELMService.class), service.get().onBind(bind));
        service.create();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(OBDmaxActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.currentFragmentTag);
    }

    private static void assertShows(Class<?> screen, Fragment fragment) {
        assertTrue(String.valueOf(fragment), screen.isInstance(fragment));
        assertTrue(fragment.isAdded() && !fragment.isHidden() && fragment.getView() != null);
    }

    @Test
    public void startDialogOpensEachChosenScreen() {
        Class<?>[] screens = {DtcFragment.class, FragmentEco.class, FragmentElmCheck.class};
        for (int choice = 0; choice < screens.length; choice++) {
            OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
            AlertDialog start = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(start.isShowing());
            assertEquals(3, start.getListView().getAdapter().getCount());
            shadowOf(start).clickOnItem(choice);
            idle();
            assertFalse(start.isShowing());
            assertShows(screens[choice], activity.getSupportFragmentManager().findFragmentById(R.id.frcontainer));
        }
    }

    @Test
    public void drawerAndSettingsItemOpenTheirScreens() {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_dash, R.id.nav_carinfo, R.id.nav_check_update, R.id.nav_eco, R.id.nav_help,
                R.id.nav_dtc};
        Class<?>[] screens = {DashFragment.class, CarInfoFragment.class, UpdatesFragment.class, FragmentEco.class,
                FragmentElmCheck.class, DtcFragment.class};
        for (int i = 0; i < items.length; i++) {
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
        assertTrue(OBDmaxActivity.dtcFragment.lastDisplayed, OBDmaxActivity.dtcFragment.lastDisplayed.contains("P0300"));
        assertFalse("-".equals(DtcFragment.dtcSummary));
    }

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

    private String rowCounts(String[] tables) {
        SQLiteDatabase db = new DatabaseHelper(app).getReadableDatabase();
        int[] counts = new int[tables.length];
        for (int i = 0; i < tables.length; i++) {
            try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + tables[i], null)) {
                c.moveToFirst();
                counts[i] = c.getInt(0);
            }
        }
        db.close();
        return java.util.Arrays.toString(counts);
    }

    @Test
    public void bluetoothEnabledAnswerListsThePairedDevices() {
        OBDmaxActivity activity = Robolectric.setupActivity(OBDmaxActivity.class);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice elm = adapter.getRemoteDevice("00:1D:A5:68:98:8B");
        shadowOf(elm).setName("OBDII");
        shadowOf(adapter).setBondedDevices(Collections.singleton(elm));

        activity.onActivityResult(activity.btRequestCode, OBDmaxActivity.RESULT_OK, null);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(devices.isShowing());
        assertEquals("OBDII\n00:1D:A5:68:98:8B", devices.getListView().getAdapter().getItem(0));
    }
}
