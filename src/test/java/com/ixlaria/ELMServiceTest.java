/*
 * Exercises ELMService against Elm327StandIn over a real local socket and over Robolectric's
 * Bluetooth shadows. The tests cover connecting, the poller chosen by the init profile, decoded
 * values, averages stored in the database, disconnects, the adapter check and logging. Screen
 * records every DisplayCallback call and every value map the service shows, and the helpers poll
 * those records while idling the main looper, so the asserts wait for results the service produces
 * on its own threads. setUp fills the static OBDmaxActivity fields the service reads and clears
 * customEcu's static service link; tearDown ends the poller before the next test binds a new
 * service.
 */
package com.ixlaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.collection.ArrayMap;

import app.ecu.Mode2101Reader;
import app.ecu.TelemetryLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standin.Elm327StandIn;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

/** The service against the ELM327 stand-in on 127.0.0.1:35000 (the port ELMService.connectWifi uses). */
@RunWith(RobolectricTestRunner.class)
public class ELMServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Elm327StandIn adapter = new Elm327StandIn();
    private final Screen screen = new Screen();
    private ELMService service;
    private ServiceController<ELMService> controller;

    /** The activity's side of DisplayCallback: remembers what it is shown. */
    static class Screen implements ELMService.DisplayCallback {
        /**
         * Both lists are synchronized because the service's threads add to them while the test
         * thread reads them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final List<Map<String, String>> shown = Collections.synchronizedList(new ArrayList<>());
        /**
         * One flag answers all three enabled checks, so setting it turns on the fuel average, the
         * speed average and trip distance together.
         */
        boolean averages;

        /**
         * Scans the value maps from newest to oldest and returns the latest value for key, or null
         * if no map has it. The scan holds the list's lock because iterating a synchronized list
         * is not synchronized by itself.
         */
        String last(String key) {
            synchronized (shown) {
                for (int i = shown.size() - 1; i >= 0; i--) {
                    if (shown.get(i).get(key) != null) {
                        return shown.get(i).get(key);
                    }
                }
            }
            return null;
        }

        /**
         * Each call's values are stored as a copy, so later changes to the passed map do not alter
         * the record.
         */
        @Override public void showSensorValues(ArrayMap<String, String> values) { shown.add(new HashMap<>(values)); }
        @Override public boolean isFuelInLitres() { return false; }
        @Override public void showTripDialog() { calls.add("showTripDialog"); }
        @Override public void onConnectionSuccess() { calls.add("onConnectionSuccess"); }
        @Override public void showDisconnectedDialog() { calls.add("showDisconnectedDialog"); }
        @Override public void showInfoDialog() { calls.add("showInfoDialog"); }
        @Override public float getFuelInLitresValue() { return 50f; }
        @Override public void showHelpDialog() { calls.add("showHelpDialog"); }
        @Override public void disconnectFromElmRemote() { calls.add("disconnectFromElmRemote"); }
        @Override public boolean isAvgFuelCalculationEnabled() { return averages; }
        @Override public boolean isAvgSpeedCalculationEnabled() { return averages; }
        @Override public boolean isTripDistanceRecording() { return averages; }
        @Override public void showCurrentAvgFuel(String value) { calls.add("showCurrentAvgFuel " + value); }
        @Override public void showAllTimeAvgFuel(String value) { calls.add("showAllTimeAvgFuel " + value); }
        @Override public void showCurrentAvgSpeed(String value) { calls.add("showCurrentAvgSpeed " + value); }
        @Override public void showAllTimeAvgSpeed(String value) { calls.add("showAllTimeAvgSpeed " + value); }
        @Override public void onMafUnsupported() { calls.add("onMafUnsupported"); }
        @Override public void showTripDistance(String value) { calls.add("showTripDistance " + value); }
        @Override public void showTotalDistance(String value) { calls.add("showTotalDistance " + value); }
    }

    @Before
    public void setUp() throws Exception {
        // what OBDmaxActivity.onCreate hands the service and its helpers
        OBDmaxActivity.appContext = app;
        OBDmaxActivity.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        OBDmaxActivity.tracker = GoogleAnalytics.getInstance(app).newTracker("UA-00000000-0");
        OBDmaxActivity.remoteConfig = new RemoteConfigComponent(app).get("firebase");
        // apply() may write to disk later, but reads through the same SharedPreferences object see
        // the values at once.
        OBDmaxActivity.prefs.edit().putString("wfip", "127.0.0.1").putString("init_profile", "eobd").apply();
        // Clears customEcu's static service link so each test starts unbound.
        customEcu.serviceBound = false;
        customEcu.service = null;
        adapter.start(35000);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (service != null) {
            // the poller ends before the next test binds its own service to the shared static field
            customEcu ecu = service.ecu;
            // service.ecu is read before disconnect because, as disconnectEndsTheSession shows,
            // disconnect sets it to null.
            service.disconnect();
            if (ecu != null) {
                ecu.join(5000);
            }
        }
        adapter.stop();
    }

    private void startService() {
        controller = Robolectric.buildService(ELMService.class);
        service = controller.get();
        // With the binder registered and onServiceConnected called directly, the service's bind to
        // itself during create() completes synchronously.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ELMService.class), service.binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        controller.create();
        // The callback is set after create(), so nothing the service shows while it is being
        // created is recorded.
        service.callback = screen;
    }

    /**
     * Polls every 20 ms for up to 30 s, idling the main looper each round. The deadline is checked
     * before each sleep, so a timeout fails with the name of what was awaited.
     */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void connectWifi() throws InterruptedException {
        startService();
        service.connectWifi();
        // onConnectionSuccess on Screen marks the connect as done.
        await("the connection", () -> screen.calls.contains("onConnectionSuccess"));
    }

    @Test
    public void wifiConnectStartsTheGenericPoller() throws Exception {
        connectWifi();
        assertTrue(service.connected);
        // The default "eobd" profile gives the generic TelemetryLogger poller, and a Wi-Fi connect
        // shows no trip dialog.
        assertTrue(service.ecu instanceof TelemetryLogger);
        assertFalse(screen.calls.contains("showTripDialog"));
    }

    @Test
    public void genericPollerShowsSpeedOnTheCallbackAndTheWidget() throws Exception {
        OBDmaxActivity.prefs.edit().putBoolean("widgetenable", true).apply();
        // Speed answers 42 and oil temperature, PID 0x5C, gets no answer, so the probe's flags can
        // be told apart below.
        adapter.setPid(0x0D, 42);
        adapter.removePid(0x5C);
        connectWifi();
        await("the speed", () -> screen.last("speed") != null);
        // A speed value is text with a tail after a semicolon; only the part before the first
        // semicolon is the number.
        assertEquals("42", screen.last("speed").split(";")[0]);
        await("the widget", () -> "42".contentEquals(service.widgetText.getText()));
        assertEquals(View.VISIBLE, service.widgetLayout.getVisibility());
        // the probe flagged the PIDs the car answers (throttle 0x11) and not the one it lacks (oil 0x5C)
        assertEquals(1, service.buffer[0x11]);
        assertEquals(0, service.buffer[0x5C]);
        // the floating widget goes with the service
        controller.destroy();
        assertFalse(service.widgetLayout.isAttachedToWindow());
    }

    /**
     * The name of an init profile as it appears in R.array.profilename, which useProfile looks it
     * up in.
     */
    private static final String ITELMA = "\u0412\u0410\u0417 \u0418\u0442\u0435\u043b\u043c\u0430/\u0410\u0432\u0442\u044d\u043b \u041c73 \u04153";

    /** Chooses the named init profile, as the settings screen does. */
    private void useProfile(String profile) {
        // profilename and profiledata are parallel arrays, so a name's index picks the data stored
        // in the settings. A name missing from the list gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        String[] names = app.getResources().getStringArray(R.array.profilename);
        String[] data = app.getResources().getStringArray(R.array.profiledata);
        OBDmaxActivity.prefs.edit().putString("init_profile", data[java.util.Arrays.asList(names).indexOf(profile)]).apply();
    }

    /** The next n value sets the screen is shown. */
    private List<Map<String, String>> next(int n) throws InterruptedException {
        // Counting starts from the size at the call, so only sets shown after it are returned. The
        // sublist is copied so later additions cannot change it under the caller.
        int from = screen.shown.size();
        await(n + " value sets", () -> screen.shown.size() >= from + n);
        return new ArrayList<>(screen.shown.subList(from, from + n));
    }

    /** Connects over Wi-Fi with the named init profile and waits for its first value set. */
    private void connect(String profile) throws InterruptedException {
        useProfile(profile);
        connectWifi();
        // Waiting for one value set means the poller has done a full round before the test changes
        // the adapter.
        next(1);
    }

    @Test
    public void vazProfileDecodesThe2101Reply() throws Exception {
        useProfile(ITELMA);
        // The three values work out to 72, 80 and 800, which is what the asserts below expect.
        int[] bytes = new int[52];
        bytes[2] = 0xA0; // coolant: 160 * 0.75 - 48
        bytes[5] = 0x40; // speed: 64 * 1.25
        bytes[7] = 0x14; // rpm: 20 * 40
        adapter.set2101(bytes);
        connectWifi();
        // This profile makes the service choose Mode2101Reader instead of the generic poller.
        assertTrue(service.ecu instanceof Mode2101Reader);
        await("the 2101 values", () -> screen.last("rpm") != null);
        assertEquals("80", screen.last("speed"));
        assertEquals("800", screen.last("rpm"));
        assertEquals("72", screen.last("toh"));
    }

    /** A bus init error in place of the 2101 data leaves the last values shown. */
    private void busInitErrorKeepsTheValues(String profile, String error) throws InterruptedException {
        int[] data = new int[32];
        // Array index 8 holds reply byte 11, so array indexes are 3 below byte numbers here; 124 -
        // 40 gives the 84 checked below.
        data[8] = 0x7C; // coolant, byte 11: 124 - 40
        adapter.set2101(data);
        connect(profile);
        assertEquals("84", next(1).get(0).get("toh"));
        // After the first good set, every 2101 request gets the error text; four later sets must
        // still show 84, so the error was never decoded as data.
        adapter.setError("2101", error);
        for (Map<String, String> values : next(4)) {
            assertEquals("84", values.get("toh"));
        }
    }

    @Test
    public void busInitErrorIsNotReadAsData() throws Exception {
        // BasicMode2101Reader: sendCommand's BusInitException, then ATFI answers OK
        busInitErrorKeepsTheValues("\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c 7.2 \u04152", "BUS INIT... ERROR");
    }

    @Test
    public void adaptersBusInitErrorIsNotReadAsData() throws Exception {
        // RetryingMode2101Reader reads the adapter's own text
        busInitErrorKeepsTheValues("\u0412\u0410\u0417 \u042f\u043d\u0432\u0430\u0440\u044c-5 Euro2", "BUS INIT: ...ERROR");
    }

    @Test
    public void idleAdaptationOf127IsPositive() throws Exception {
        int[] data = new int[52];
        // 127 * 0.781259 = 99.219893, which is shown as 99.22. 127 is the largest positive signed
        // byte, so a reading that wrapped it to negative would fail here.
        data[22] = 127; // byte 25: 127 * 0.781259
        adapter.set2101(data);
        connect("\u0412\u0410\u0417 Bosch M7.9.7 E4/E3");
        assertEquals("99.22", next(1).get(0).get("parametradaptaciihh"));
    }

    @Test
    public void averagesAndDistanceLandInTheDatabase() throws Exception {
        screen.averages = true;
        adapter.setPid(0x0D, 200);
        startService();
        // A row of 100 saved before connecting joins this block's 200 in the all-time figure: (100
        // + 200) / 2 = 150.00.
        service.saveAverage("avgspeed", "01.01.2000", 100f);
        service.connectWifi();
        // With averages on and speed fixed at 200, the current speed average after 50 samples is
        // 200.00.
        await("50 speed samples", () -> screen.calls.contains("showCurrentAvgSpeed 200.00"));
        // the all-time figure comes from the database: the old row and this block
        assertTrue(screen.calls.contains("showAllTimeAvgSpeed 150.00"));
        assertEquals(1, count("SELECT COUNT(*) FROM avgfuel"));
        // Distance from the drive is expected to have been added to traveleddist and reported to
        // the screen.
        assertTrue(count("SELECT SUM(sumvalue) FROM traveleddist") >= 1);
        assertTrue(screen.calls.stream().anyMatch(c -> c.startsWith("showTotalDistance ")));
    }

    /**
     * Returns the first column of the first row of a single-row query; try-with-resources closes
     * the cursor.
     */
    private int count(String query) {
        try (Cursor cursor = service.databaseHelper.getReadableDatabase().rawQuery(query, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void disconnectEndsTheSession() throws Exception {
        connectWifi();
        await("the first values", () -> !screen.shown.isEmpty());
        // The poller is held before disconnect clears service.ecu, and joining it shows that the
        // thread itself ends, not just the field.
        customEcu poller = service.ecu;
        service.disconnect();
        poller.join(5000);
        assertFalse(poller.isAlive());
        assertFalse(service.connected);
        assertNull(service.ecu);
    }

    @Test
    public void silentAdapterEndsInTheConnectionLostPath() throws Exception {
        connectWifi();
        await("the first values", () -> !screen.shown.isEmpty());
        // With the adapter silent, the service is expected to set stopped, show the disconnected
        // dialog and ask the activity to disconnect.
        adapter.setSilent(true);
        await("the lost connection", () -> service.stopped);
        assertTrue(screen.calls.contains("showDisconnectedDialog"));
        assertTrue(screen.calls.contains("disconnectFromElmRemote"));
        assertFalse(service.connected);
    }

    /** Connects the started service to a paired adapter whose socket the stand-in serves; waits for the call. */
    private void connectBluetooth(String call) throws InterruptedException {
        // Bluetooth is enabled and the device is made bonded, so connectBluetooth finds it among
        // the paired devices.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice device = bluetooth.getRemoteDevice("00:1D:A5:68:98:8B");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(device));
        service.connectBluetooth(device.getAddress());
        // btConnection.socket is read only after inputStream is set, when the socket exists, and
        // its shadow's streams are then served by the adapter on a new thread.
        await("the socket", () -> service.inputStream != null);
        ShadowBluetoothSocket socket = Shadow.extract(service.btConnection.socket);
        new Thread(() -> adapter.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder())).start();
        await(call, () -> screen.calls.contains(call));
    }

    @Test
    public void bluetoothConnectsToAPairedDevice() throws Exception {
        startService();
        connectBluetooth("onConnectionSuccess");
        // A successful connect is expected to store the device address under StoredELM.
        assertEquals("00:1D:A5:68:98:8B", OBDmaxActivity.prefs.getString("StoredELM", "-"));
        assertTrue(service.ecu instanceof TelemetryLogger);
    }

    @Test
    public void bluetoothProfileFindsNoEcuThatAnswersNoData() throws Exception {
        useProfile(ITELMA);
        // A null 2101 reply means the car answers no data, so this profile's connect must end in
        // the info dialog without connecting.
        adapter.set2101((int[]) null);
        startService();
        connectBluetooth("showInfoDialog");
        assertFalse(screen.calls.contains("onConnectionSuccess"));
        assertFalse(service.connected);
    }

    @Test
    public void bluetoothProfileConnectAfterADisconnectWatchesTheLinkAgain() throws Exception {
        useProfile(ITELMA);
        startService();
        // Disconnecting before any connection leaves the service stopped, and the following
        // connect has to clear that state.
        service.disconnect();
        connectBluetooth("onConnectionSuccess");
        // a lost link now notifies and disconnects (onConnectionLost skips both while stopped)
        assertFalse(service.stopped);
    }

    @Test
    public void checkElmWhileConnectedReportsVersionSetsAndScore() throws Exception {
        // Records every elmver, elmcheck and elmscore broadcast in order of arrival, registered
        // before connecting so none is missed.
        List<Intent> sent = new ArrayList<>();
        IntentFilter filter = new IntentFilter("elmver");
        filter.addAction("elmcheck");
        filter.addAction("elmscore");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        connectWifi();
        service.checkElm("127.0.0.1", false, true);
        await("the score", () -> sent.stream().anyMatch(i -> "elmscore".equals(i.getAction())));
        int version = -1;
        int firstSet = -1;
        int[] passed = new int[12];
        Intent score = null;
        for (int n = 0; n < sent.size(); n++) {
            Intent intent = sent.get(n);
            if ("elmver".equals(intent.getAction())) {
                assertEquals("ELM327v1.5", intent.getStringExtra("version"));
                version = n;
            } else if ("elmcheck".equals(intent.getAction())) {
                firstSet = firstSet < 0 ? n : firstSet;
                // Each elmcheck carries its set number in the elmver extra and its result in
                // elmdata; only the count before the slash is kept, so "5/9" gives 5.
                passed[intent.getIntExtra("elmver", 0)] = Integer.parseInt(intent.getStringExtra("elmdata").split("/")[0]);
            } else if ("elmscore".equals(intent.getAction())) {
                score = intent;
            }
        }
        assertTrue("version before the sets", version >= 0 && version < firstSet);
        int total = 0;
        int commands = 0;
        // Sets 1 to 11 match these eleven arrays in order, so sets[set - 1] pairs each set number
        // with its commands, and passed[0] is never used.
        int[] sets = {R.array.vone, R.array.vonoone, R.array.vonetwo, R.array.vonethree, R.array.vonethreea,
                R.array.vonefour, R.array.vonefourb, R.array.vtwo, R.array.vtwoone, R.array.vtwotwo,
                R.array.russianmarket};
        for (int set = 1; set < 12; set++) {
            total += passed[set];
            commands += app.getResources().getStringArray(sets[set - 1]).length;
        }
        // The score carries its sums as bytes, so both sums are cast to byte; a sum above 127 then
        // wraps the same way on both sides.
        assertEquals((byte) total, score.getByteExtra("total", (byte) -1));
        assertEquals((byte) commands, score.getByteExtra("target", (byte) -1));
        assertTrue("some commands are answered", total > 0);
        // no reset under the poller: it goes on reading the car
        adapter.setPid(0x0D, 77);
        // String.valueOf turns a missing speed into "null", so the wait keeps polling instead of
        // throwing.
        await("the speed after the check", () -> String.valueOf(screen.last("speed")).startsWith("77;"));
        assertTrue(service.connected);
    }

    @Test
    public void saveAverageRecreatesADroppedTableThatTakesLaterAverages() throws Exception {
        startService();
        service.databaseHelper.dropTable("avgfuel");
        service.saveAverage("avgfuel", "01.01.2000", 1.5f);
        service.saveAverage("avgfuel", "01.01.2000", 2.5f);
        // Both saves use the same date, and 2.50 is the later value, not the 2.00 mean of the two.
        assertEquals("2.50", service.getAverage("avgfuel"));
    }

    @Test
    public void accelerationIsInMetresPerSecondSquared() throws Exception {
        adapter.setPid(0x0D, 36);
        long start = System.currentTimeMillis();
        connectWifi();
        // The changemainsensor broadcast switches the main sensor to 0x8C, which shows up as
        // acceleration.
        app.sendBroadcast(new Intent("changemainsensor").putExtra("newsensor", 0x8C));
        await("an acceleration", () -> screen.last("acceleration") != null);
        double seconds = (System.currentTimeMillis() - start) / 1000.0;
        // 36 km/h = 10 m/s gained since the poller started, less than `seconds` ago
        double first = Double.parseDouble(screen.shown.stream().map(v -> v.get("acceleration"))
                .filter(a -> a != null).findFirst().get());
        // Gaining 10 m/s in at most `seconds` gives at least 10 / seconds m/s²; for example, 2 s
        // gives a bound of 5. The 10000 bound catches figures far off the m/s² scale.
        assertTrue("m/s² from 10 m/s in under " + seconds + " s: " + first, first >= 10 / seconds && first < 10000);
    }

    @Test
    public void accelerationSkipsAMissingSpeedAndIsInMetresPerSecondSquared() throws Exception {
        connect("EOBD / OBD-II (generic)");
        // the eco screen's sensor slots: acceleration and rpm; the car stops answering the speed
        app.sendBroadcast(new Intent("changemultisensor").putExtra("newsensors", new int[]{0x8C, 0x0C}));
        adapter.removePid(0x0D);
        // Rpm must still arrive as 800 within three sets while the speed is missing, so a missing
        // speed does not stop the rest of the poll.
        assertTrue(next(3).stream().anyMatch(v -> "800".equals(v.get("rpm"))));
        adapter.setPid(0x0D, 0);
        // Two sets at speed 0 set the baseline for the jump below.
        next(2);
        // 0 to 100 km/h (27.8 m/s) between two polls
        adapter.setPid(0x0D, 100);
        // 27.8 m/s gained between two polls is above 10 m/s² whenever the polls are less than 2.78
        // s apart.
        assertTrue(next(3).stream().anyMatch(v -> Double.parseDouble(v.getOrDefault("acceleration", "0")) > 10));
    }

    @Test
    public void connectingWithLoggingOnSendsTheAdaptersAnswersToTheLogServer() throws Exception {
        java.io.File file = java.io.File.createTempFile("elm-log", ".txt");
        // The log server writes what it receives on port 35001 to a temporary file, and finally
        // stops it even if the wait fails.
        standin.LogServerStandIn server = new standin.LogServerStandIn(file);
        server.start(35001);
        try {
            // commit() makes logging take effect before the connect reads it.
            OBDmaxActivity.prefs.edit().putBoolean("logenable", true).commit();
            connectWifi();
            // Waits for a ResetOBD entry, then expects SetDefaults in the same log.
            await("the reset line", () -> read(file).contains("ResetOBD - "));
            assertTrue(read(file), read(file).contains("SetDefaults"));
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the whole file with the platform's default charset. An I/O failure becomes an
     * AssertionError, so the lambdas that call this need no checked exception.
     */
    private static String read(java.io.File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
