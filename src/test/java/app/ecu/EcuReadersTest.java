package app.ecu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixlaria.ELMService;
import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;
import com.ixlaria.customEcu;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.Elm327StandIn;

/** The engine readers as ELMService starts them for a profile, against the ELM327 stand-in on 127.0.0.1:35000. */
@RunWith(RobolectricTestRunner.class)
public class EcuReadersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Elm327StandIn car = new Elm327StandIn();
    private final List<Map<String, String>> shown = Collections.synchronizedList(new ArrayList<>());
    private ELMService service;

    @Before
    public void setUp() throws Exception {
        OBDmaxActivity.appContext = app;
        OBDmaxActivity.prefs = PreferenceManager.getDefaultSharedPreferences(app);
        OBDmaxActivity.tracker = c.d.b.b.b.b_2.a(app).a("UA-00000000-0");
        OBDmaxActivity.remoteConfig = new c.d.c.d0.q(app).a("firebase");
        customEcu.serviceBound = false;
        customEcu.service = null;
        car.start(35000);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (service != null) {
            // the reader ends before the next test binds its own service to the shared static field
            customEcu ecu = service.ecu;
            service.disconnect();
            if (ecu != null) {
                ecu.join(5000);
            }
        }
        car.stop();
    }

    /** Connects over Wi-Fi with the named init profile; the screen's side records each value set it is shown. */
    @SuppressWarnings("unchecked")
    private void connect(String profile) throws InterruptedException {
        List<String> names = Arrays.asList(app.getResources().getStringArray(R.array.profilename));
        OBDmaxActivity.prefs.edit().putString("wfip", "127.0.0.1")
                .putString("init_profile", app.getResources().getStringArray(R.array.profiledata)[names.indexOf(profile)]).apply();
        ServiceController<ELMService> controller = Robolectric.buildService(ELMService.class);
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ELMService.class), service.binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        controller.create();
        service.callback = (ELMService.DisplayCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ELMService.DisplayCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("showSensorValues")) {
                        shown.add(new HashMap<>((Map<String, String>) args[0]));
                    }
                    return method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == float.class ? (Object) 0f : null;
                });
        service.connectWifi();
        next(1);
    }

    /** The next n value sets shown. */
    private List<Map<String, String>> next(int n) throws InterruptedException {
        int from = shown.size();
        for (long end = System.currentTimeMillis() + 20000; shown.size() < from + n; Thread.sleep(20)) {
            assertTrue("timed out waiting for values", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new ArrayList<>(shown.subList(from, from + n));
    }

    /** A bus init error in place of the 2101 data leaves the last values shown. */
    private void busInitErrorKeepsTheValues(String profile, String error) throws InterruptedException {
        int[] data = new int[32];
        data[8] = 0x7C; // coolant, byte 11: 124 - 40
        car.set2101(data);
        connect(profile);
        assertEquals("84", next(1).get(0).get("toh"));
        car.setError("2101", error);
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
        data[22] = 127; // byte 25: 127 * 0.781259
        car.set2101(data);
        connect("\u0412\u0410\u0417 Bosch M7.9.7 E4/E3");
        assertEquals("99.22", next(1).get(0).get("parametradaptaciihh"));
    }

    @Test
    public void accelerationSkipsAMissingSpeedAndIsInMetresPerSecondSquared() throws Exception {
        connect("EOBD / OBD-II (generic)");
        // the eco screen's sensor slots: acceleration and rpm; the car stops answering the speed
        app.sendBroadcast(new Intent("changemultisensor").putExtra("newsensors", new int[]{0x8C, 0x0C}));
        car.removePid(0x0D);
        assertTrue(next(3).stream().anyMatch(v -> "800".equals(v.get("rpm"))));
        car.setPid(0x0D, 0);
        next(2);
        // 0 to 100 km/h (27.8 m/s) between two polls
        car.setPid(0x0D, 100);
        assertTrue(next(3).stream().anyMatch(v -> Double.parseDouble(v.getOrDefault("acceleration", "0")) > 10));
    }
}
