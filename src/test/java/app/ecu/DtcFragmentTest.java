/*
 * Drives the trouble-code screen of OBDmaxActivity under Robolectric. The tests cover looking
 * codes up from typed text, reading and clearing codes from an Elm327StandIn adapter over Wi-Fi
 * and Bluetooth, translating descriptions through a TranslationServerStandIn, filtering input, and
 * restoring the screen from saved state. Each test starts from the screen that setup opens: setup
 * resets the activity's static flags, binds ELMService by hand and waits for the code database to
 * load. Results are checked by flattening the result area's text views and comparing them with the
 * matching line of the raw code database, so the expectations follow the data rather than fixed
 * descriptions.
 */
package app.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlaria.ELMService;
import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;
import com.ixlaria.customEcu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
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

import standin.Elm327StandIn;
import standin.TranslationServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class DtcFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<OBDmaxActivity> controller;
    private OBDmaxActivity activity;
    /**
     * The fragment the activity publishes in its static dtcFragment field once the start dialog
     * choice has been handled.
     */
    private DtcFragment dtc;
    /**
     * elm and translator stay null unless a test creates them, and the teardown stops only the
     * ones that exist.
     */
    private Elm327StandIn elm;
    private TranslationServerStandIn translator;

    @Before
    public void openTheDtcScreen() throws InterruptedException {
        // These static fields outlive each test in the shared process, so they are reset here;
        // otherwise one test's pending data or connecting flag would carry into the next.
        OBDmaxActivity.intentDataTag = "";
        OBDmaxActivity.pendingExtra = "";
        OBDmaxActivity.elmConnecting = false;
        // The lookups below are checked against mergeen with this value;
        // russianDescriptionsReadAsUtf8 sets 0 and checks against mergeru instead.
        OBDmaxActivity.translateFlag = 1;
        OBDmaxActivity.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // the activity sets it in onCreate; here the service is made first
        OBDmaxActivity.appContext = app;
        // Registering the service's binder for this intent makes Robolectric's bindService hand it
        // back, and this registration has to happen before create() below.
        Intent bind = new Intent(app, ELMService.class);
        ServiceController<ELMService> service = Robolectric.buildService(ELMService.class);
        // the service binds to itself while it is created
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, ELMService.class), service.get().onBind(bind));
        service.create();
        // setup() takes the activity through create, start and resume, after which the start
        // dialog is showing; its first item opens the trouble-code screen.
        controller = Robolectric.buildActivity(OBDmaxActivity.class).setup();
        activity = controller.get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Runs the main looper so that the dialog click's work, including the fragment change, has
        // finished before dtcFragment is read.
        idle();
        dtc = OBDmaxActivity.dtcFragment;
        // the code database loads on a thread of its own
        waitFor(() -> !DtcFragment.progressDialog.isShowing());
    }

    @After
    public void stopTheStandIns() {
        // Only tests that created an adapter connected the service, so only those tests end its
        // connection before stopping the adapter.
        if (elm != null) {
            OBDmaxActivity.elmService.stopConnection();
            elm.stop();
        }
        if (translator != null) {
            translator.stop();
        }
    }

    /**
     * Runs every task queued on the paused main looper, including tasks that background threads
     * posted before the call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s in all, and idles the main looper each
     * round so results posted from worker threads are delivered. The final assertTrue fails the
     * test if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Types the code, presses search, runs the main looper once and returns the result area's
     * text, so the lookup has to finish within that one idle.
     */
    private String search(String code) {
        ((EditText) activity.findViewById(R.id.input_code)).setText(code);
        activity.findViewById(R.id.button_search).performClick();
        idle();
        return shown();
    }

    /** The text of the result area, one line a view. */
    private String shown() {
        StringBuilder text = new StringBuilder();
        collect(activity.findViewById(R.id.dtcoutput), text);
        return text.toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text followed by a newline. An
     * empty result area therefore gives "" and a single label gives its text plus one newline,
     * which is what the trash and erase asserts expect. Visibility is not checked, and EditTexts
     * and Buttons count as TextViews.
     */
    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The code's line in the code database, fields split. */
    private String[] record(int raw, String code) throws Exception {
        // Reads the raw resource as UTF-8, line by line, and splits the first line that starts
        // with the code and a semicolon. The semicolon keeps P0300 from matching a line for
        // P03001. For example, "P0300;name;details" gives {"P0300", "name", "details"}.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                app.getResources().openRawResource(raw), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.startsWith(code + ";")) {
                    return line.split(";");
                }
            }
        }
        // A code that is not in the file fails the test, with the code as the message.
        throw new AssertionError(code);
    }

    @Test
    public void searchingATypedCodeShowsItsDescriptionFromTheDatabase() throws Exception {
        // The lower-case p0171 checks that a typed code matches regardless of case; the record is
        // looked up with the upper-case code.
        for (String code : new String[]{"P0300", "p0171"}) {
            String[] record = record(R.raw.mergeen, code.toUpperCase());
            String shown = search(code);
            // The first two fields are expected joined by " - ", and the third field is expected
            // elsewhere in the shown text.
            assertTrue(shown, shown.contains(record[0] + " - " + record[1]));
            assertTrue(shown, shown.contains(record[2]));
        }
        // lastDisplayed ends on P0171 because that code was searched second, and the static
        // dtcSummary is expected to hold that code's description.
        assertTrue(dtc.lastDisplayed.contains("P0171"));
        assertTrue(DtcFragment.dtcSummary.contains("Lean"));
    }

    @Test
    public void junkRequestOpensTheTrashDialog() {
        // Searches the first entry of trash_requests_array: the result area must show only the
        // label_trash text, and a TrashDialogFragment must be added under the tag "trash".
        String junk = app.getResources().getStringArray(R.array.trash_requests_array)[0];
        assertEquals(app.getString(R.string.label_trash) + "\n", search(junk));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("trash")
                instanceof DtcFragment.TrashDialogFragment);
    }

    @Test
    public void fewerThanThreeCharactersLookNothingUp() {
        // "P0" is part of most codes: looked up, it would list them
        assertEquals("", search("P0"));
        // Neither the displayed code nor the trash dialog changes, so a short input is set aside
        // before both the lookup and the junk check.
        assertEquals("", dtc.lastDisplayed);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("trash"));
    }

    /**
     * kind is the index in the read dialog's list; the test below pairs 0, 1 and 2 with the
     * stored, pending and permanent codes.
     */
    private void readCodes(int kind) {
        activity.findViewById(R.id.elmbtn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
    }

    /** Connects the service to elm on the Wi-Fi route and stops its sensor poller. */
    private void connect() throws Exception {
        // The Elm327StandIn listens on 35000, the port of the Wi-Fi route. connection_type "1"
        // selects that route, and showselectdialog false keeps the connect click from asking
        // first.
        elm.start(35000);
        // commit() writes the settings synchronously, before the menu click reads them.
        OBDmaxActivity.prefs.edit().putBoolean("showselectdialog", false).putString("connection_type", "1")
                .putString("wfip", "127.0.0.1").commit();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.bar_connect_button));
        waitFor(() -> OBDmaxActivity.elmConnecting);
        // the sensor poller shares the adapter's streams, and pause() does not wait for a poll in
        // flight: it is stopped here so that its answers cannot mix with the codes read
        customEcu poller = OBDmaxActivity.elmService.ecu;
        poller.stopThread();
        // Waits up to 5 s for the poller thread to end, so no late poll writes to the shared
        // streams.
        poller.join(5000);
    }

    @Test
    public void codesReadFromTheCarAreListedWithDescriptionsAndClearingLeavesNone() throws Exception {
        // Each kind gets different codes, so a list can pass only if the read asked for its own
        // kind.
        elm = new Elm327StandIn();
        elm.setCodes("stored", "P0300", "P0171");
        elm.setCodes("pending", "P0420");
        elm.setCodes("permanent", "P0301");
        connect();

        String[][] expected = {{"P0300", "P0171"}, {"P0420"}, {"P0301"}};
        for (int kind = 0; kind < 3; kind++) {
            // Waiting for lastDisplayed to change makes each round wait for its own read instead
            // of passing on the previous round's output.
            String before = dtc.lastDisplayed;
            readCodes(kind);
            waitFor(() -> !dtc.lastDisplayed.equals(before));
            for (String code : expected[kind]) {
                // Only the code and its name, field 1, are checked for read codes.
                assertTrue(shown(), shown().contains(code + " - " + record(R.raw.mergeen, code)[1]));
            }
        }

        // The erase is expected to update the result area at once, because shown() is read here
        // without waiting.
        activity.findViewById(R.id.erasedtcbuttonn).performClick();
        assertEquals(app.getString(R.string.errors_erased) + "\n", shown());
        readCodes(0);
        // a clean ECU answers no codes at all
        TextView label = activity.findViewById(R.id.tvFindedDTCInECU);
        // tvFindedDTCInECU becomes visible when a read finishes; with no codes it holds no_errors
        // and the result area stays empty.
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_errors), label.getText().toString());
        assertEquals("", shown());
    }

    @Test
    public void failedReadsAndClearsAreShownAsFailures() throws Exception {
        // Every failed read or clear is expected to show the cant_connect_dialog_message text.
        String failure = app.getString(R.string.cant_connect_dialog_message);
        elm = new Elm327StandIn();
        elm.setCodes("stored", "P0300");
        // In OBD-II, mode 07 reads pending codes and mode 04 clears them, so the pending read
        // (item 1) and the erase both get error replies while the stored code is left alone.
        elm.setError("07", "UNABLE TO CONNECT");
        elm.setError("04", "NO DATA");
        connect();
        readCodes(1);
        TextView label = activity.findViewById(R.id.tvFindedDTCInECU);
        waitFor(() -> label.getVisibility() == View.VISIBLE);
        assertEquals(failure, label.getText().toString());
        activity.findViewById(R.id.erasedtcbuttonn).performClick();
        // On failure the erase shows only the failure text, not a list.
        assertEquals(failure + "\n", shown());

        // the same clear through the Bluetooth task
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1D:A5:68:98:8B");
        BluetoothLinker linker = new BluetoothLinker(activity);
        // The shadow socket exposes the streams the app uses. serve() reads what the app writes
        // from the output sink and feeds answers into the input, on a daemon thread so a blocked
        // serve cannot keep the JVM running.
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(linker.sppUuid));
        Thread link = new Thread(() -> elm.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder()));
        link.setDaemon(true);
        link.start();
        // Starts the clear as a ConnectTask for the device address with the "erasedtc" action,
        // which takes it through the Bluetooth path.
        linker.new ConnectTask().execute(device.getAddress(), "erasedtc");
        waitFor(() -> !shown().isEmpty());
        assertEquals(failure + "\n", shown());
        // The stored code is still on the adapter, so the failed clear removed nothing.
        assertEquals(Arrays.asList("P0300"), elm.getCodes("stored"));
    }

    @Test
    public void aScreenRestoredFromSavedStateLooksCodesUp() throws Exception {
        // Builds a new activity from the first one's saved state, so the screen comes from
        // restoration and not from a start-dialog click.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        activity = Robolectric.buildActivity(OBDmaxActivity.class).setup(saved).get();
        // Searches only after the loading dialog has closed for the restored screen.
        waitFor(() -> !DtcFragment.progressDialog.isShowing());
        String shown = search("P0300");
        assertTrue(shown, shown.contains("P0300 - " + record(R.raw.mergeen, "P0300")[1]));
    }

    /**
     * Opens the translate chooser from fab2 and picks item 1; entry 1 of langcode is the tag the
     * answer is expected to carry.
     */
    private void translate() {
        activity.findViewById(R.id.fab2).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
    }

    @Test
    public void translateButtonShowsTheAnswerUnderTheDescriptionAndServerdownWithoutServer() throws Exception {
        String language = app.getResources().getStringArray(R.array.langcode)[1];
        translator = new TranslationServerStandIn();
        // The translation client connects on port 35002, the same port AppLauncher uses.
        translator.start(35002);
        String description = search("P0300");
        translate();
        // The translation is added below the description, so the new text is whatever follows the
        // description's length. It is expected to hold the language code in brackets and P0300's
        // description.
        waitFor(() -> shown().length() > description.length());
        String answer = shown().substring(description.length());
        assertTrue(answer, answer.contains("[" + language + "] "));
        assertTrue(answer, answer.contains("Random/Multiple Cylinder Misfire Detected"));
        // a rebuilt view shows it again
        activity.getSupportFragmentManager().beginTransaction().detach(dtc).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(dtc).commitNow();
        assertTrue(shown(), shown().contains("[" + language + "] "));

        translator.stop();
        String shownBefore = shown();
        // Removing lastUsedTranslateLang lets the language dialog appear again, so translate() has
        // a fresh dialog to click.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("lastUsedTranslateLang").commit();
        translate();
        waitFor(() -> shown().length() > shownBefore.length());
        // With the server stopped, the serverdown text is expected as the last line.
        assertTrue(shown(), shown().endsWith(app.getString(R.string.serverdown) + "\n"));
    }

    @Test
    public void symbolFilterDropsWhatACodeCannotHoldAndTellsSo() {
        EditText field = activity.findViewById(R.id.input_code);
        // The space and the dash are dropped while letters, digits and case are kept, so "p0 30-0"
        // becomes "p0300".
        field.setText("p0 30-0");
        assertEquals("p0300", field.getText().toString());
        // the guard is let go after each change: the next one is filtered too
        field.append(" 1");
        assertEquals("p03001", field.getText().toString());
        // The snack_space message is searched for in the whole decor view because it is shown
        // outside the result area.
        idle();
        StringBuilder screen = new StringBuilder();
        collect(activity.getWindow().getDecorView(), screen);
        assertTrue(screen.toString(), screen.toString().contains(app.getString(R.string.snack_space)));
    }

    @Test
    public void russianDescriptionsReadAsUtf8() throws Exception {
        OBDmaxActivity.translateFlag = 0;
        // run() is called on the test thread, so the database is fully loaded before describeCode
        // is called and no waiting is needed.
        DtcDescriptionLoader loader = new DtcDescriptionLoader(new Handler(Looper.getMainLooper()), app);
        loader.run();
        String[] record = record(R.raw.mergeru, "P0300");
        String description = loader.describeCode("P0300");
        // record() reads the file as UTF-8, so a match with its fields shows that the loader
        // decoded the same bytes the same way.
        assertTrue(description, description.contains(record[1]));
        assertTrue(description, description.contains(record[2]));
    }
}
