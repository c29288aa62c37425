/*
 * Runs a scripted walk through the app instead of making assertions. Setup starts the adapter,
 * translation and log servers on local ports, points the settings at them, and creates ELMService
 * with its binder registered before any activity is built. launch() then opens one screen after
 * another and passes each to show(), which prints the visible text of the fragment container and
 * renders the whole window to a PNG named after the screen.
 */
package com.ixlaria;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;

import standin.Elm327StandIn;
import standin.LogServerStandIn;
import standin.TranslationServerStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (its host here): `mvn test -Dtest=AppLauncher`.
 * Starts the adapter, translation and log stand-ins on 127.0.0.1, points the settings at them (logging on),
 * launches OBDmaxActivity,
 * opens the trouble-code screen from the start dialog and the other screens from the drawer, connects over Wi-Fi,
 * and prints what each screen holds and saves a picture of it under
 * target/screens/. The normal test run leaves it out (see the surefire excludes in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private final Elm327StandIn adapter = new Elm327StandIn();
    private final TranslationServerStandIn translator = new TranslationServerStandIn();
    private final LogServerStandIn logServer = new LogServerStandIn();

    @Before
    public void startStandIns() throws Exception {
        // Speed, PID 0x0D, answers 62, so the Eco screen has a live value to show once connected.
        adapter.setPid(0x0D, 62);
        // Ports 35000, 35002 and 35001 are where the adapter, translation and log clients connect,
        // and stopStandIns stops all three.
        adapter.start(35000);
        translator.start(35002);
        logServer.start(35001);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes the settings before the activity starts; wfip and connection_type "1"
        // select the Wi-Fi route to the local adapter, and logenable sends its log to port 35001.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("wfip", "127.0.0.1")
                .putString("connection_type", "1")
                .putBoolean("logenable", true)
                .commit();
        // the service that the activity binds, as the system would hand it over
        OBDmaxActivity.appContext = app;
        OBDmaxActivity.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Intent bind = new Intent(app, ELMService.class);
        // The same intent is used to build the service and to register its binder, so the
        // activity's bind receives this service.
        ServiceController<ELMService> service = Robolectric.buildService(ELMService.class, bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName(app, ELMService.class), service.get().onBind(bind));
        service.create();
    }

    @After
    public void stopStandIns() {
        adapter.stop();
        translator.stop();
        logServer.stop();
    }

    @Test
    public void launch() throws Exception {
        ActivityController<OBDmaxActivity> controller = Robolectric.buildActivity(OBDmaxActivity.class).setup();
        OBDmaxActivity activity = controller.get();
        AlertDialog start = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        String[] choices = activity.getResources().getStringArray(R.array.start_dialog);
        System.out.println("Start dialog: " + String.join(" / ", choices));
        // The item is both checked and clicked, so the dialog gets item 0 whether it reads the
        // checked position or the clicked one.
        start.getListView().setItemChecked(0, true);
        shadowOf(start).clickOnItem(0);
        // One second of looper idling lets the screen change run and settle before it is printed
        // and drawn.
        idle(1);
        show(activity, choices[0]);
        // the other screens through the drawer
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Each drawer item goes through the activity's own handler, as a tap would, and the screen
        // is shown under the item's title.
        for (int id : new int[] {R.id.nav_eco, R.id.nav_help, R.id.nav_dash, R.id.nav_carinfo}) {
            activity.onNavigationItemSelected(drawer.findItem(id));
            idle(1);
            show(activity, String.valueOf(drawer.findItem(id).getTitle()));
        }
        // connect over Wi-Fi to the adapter stand-in, then look at the Eco screen's live values
        activity.onOptionsItemSelected(OBDmaxActivity.optionsMenu.findItem(R.id.bar_connect_button));
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        chooser.getListView().setItemChecked(1, true);
        shadowOf(chooser).clickOnItem(1);
        activity.onNavigationItemSelected(drawer.findItem(R.id.nav_eco));
        // Eight seconds, 80 rounds of idling and 100 ms sleeps, give the connection and the first
        // polls time to reach the Eco screen.
        idle(8);
        show(activity, "Eco, connected");
        // The log server writes what it receives to its file, and the path is printed for reading
        // after the run.
        System.out.println("Adapter log (log server stand-in): " + logServer.file);
    }

    /**
     * Alternates running the main looper with 100 ms sleeps, so work that other threads finish and
     * post back is delivered; each second is 10 rounds.
     */
    private static void idle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    private static void show(OBDmaxActivity activity, String name) throws Exception {
        // Only the fragment container's text is printed, one indented line per non-empty text.
        View root = activity.findViewById(R.id.frcontainer);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + texts);
        root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480 x 800 before drawing, so every
        // picture has that size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing into the Canvas gives real pixels because the class runs with the NATIVE
        // graphics mode.
        root.draw(new Canvas(picture));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Each run of non-word characters becomes one underscore, so "Eco, connected" gives
        // Eco_connected.png.
        File file = new File(dir, name.replaceAll("\\W+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // Hidden views and everything inside them are skipped, and empty texts add no line, so
        // only what is on screen is printed.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
