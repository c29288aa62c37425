/*
 * Hosts the main screen of an OBD diagnostics app. A navigation drawer switches among the DTC,
 * dash, eco, ELM-check, car-info and updates fragments inside one container, and a toolbar item
 * starts or ends a link to the ELM device over Bluetooth or Wi-Fi through a bound ELMService. The
 * service and the fragments call back into this activity through the communicator interfaces.
 * Those callbacks wrap text in small AsyncTasks whose onPostExecute writes into FragmentEco's
 * static views on the main thread. Much state is shared through public static fields such as
 * preferences, fragments, FABs, connection flags and remote config. onCreate sets up analytics,
 * config, receivers, bindings, fragments and the first screen before anything else runs, onStop
 * unbinds the service and onResume binds it again.
 */
package com.ixlaria;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.os.ResultReceiver;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ecu.CarInfoFragment;
import app.ecu.DtcFragment;
import app.ecu.DashFragment;
import app.ecu.SettingsFragment;
import app.ecu.UpdatesFragment;
import app.ecu.DatabaseHelper;
import app.ecu.DeviceSelectListener;
import app.ecu.DialogChoiceListener;
import app.ecu.ServerConnection;

import com.google.android.gms.ads.MobileAdsInitializer;
import com.google.android.gms.analytics.DispatchPeriodTask;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.HitDispatcher;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.QueuedCompletionListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.TaskImpl;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.internal.UserActionsImpl;
import com.google.firebase.appindexing.internal.zza;
import com.google.firebase.appindexing.internal.zzc;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.ActivatedConfigsListener;
import com.google.firebase.remoteconfig.FetchContinuation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.RemoteConfigComponent;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigContainer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements every communicator interface that the fragments and ELMService use, so each of them
 * calls back into this single activity instance; the service's DisplayCallback is attached in
 * elmConnection and cleared in onStop.
 */
public class OBDmaxActivity extends AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        DtcFragment.ActivityCommunicator,
        ELMService.DisplayCallback,
        DashFragment.ActivityCommunicator,
        FragmentEco.ActivityCommunicator,
        CarInfoFragment.ActivityCommunicator,
        FragmentElmCheck.ActivityCommunicator,
        SettingsFragment.SettingsHost,
        FragmentEco.ClearCountersDialog.ClearCountersListener {

    /**
     * Static so that the static hideFabs and showFabs can reach it from other classes; choosing
     * the DTC screen, from the drawer or from Back, puts the invite listener and the mail icon
     * back on it.
     */
    public static FloatingActionButton mainFab;
    public static FloatingActionButton secondFab;
    /**
     * Default shared preferences, assigned in onCreate; the static getters getWifiIp and
     * isWidgetEnabled and the interface method getInitProfile read it, so they need onCreate to
     * have run first.
     */
    public static SharedPreferences prefs;
    /**
     * Cached copy of the Wi-Fi address preference, refreshed on every getWifiIp call.
     */
    public static String wifiIp;
    /**
     * When true, onDestroy switches the Bluetooth adapter off; it is read from the disablebt
     * preference, which defaults to true.
     */
    public static boolean disableBt;
    public static String initProfile;
    /**
     * Assigned only in elmConnection.onServiceConnected. The connect and disconnect branches of
     * onOptionsItemSelected call it straight after bindService, and binding completes
     * asynchronously, so those calls depend on a binding made earlier.
     */
    public static ELMService elmService;
    /**
     * Kept from onCreateOptionsMenu so that receivers and tasks can restyle the connect item;
     * ConnectSuccessTask and DisconnectTask take item 0 as that item, so its position in main_menu
     * matters.
     */
    public static Menu optionsMenu;
    /**
     * Shared with other classes through this static field; onCreate replaces it on a fresh start,
     * while a recreated activity keeps whatever instance is still held here.
     */
    @SuppressLint("StaticFieldLeak")
    public static DtcFragment dtcFragment;
    /**
     * The static update tasks below reach the eco screen only through this field, and they check
     * it for null and check its viewReady flag before they touch any view.
     */
    @SuppressLint("StaticFieldLeak")
    public static FragmentEco ecoFragment;
    public static Locale appLocale;
    /**
     * Analytics singleton fetched in onCreate; tracker is built from it and used by most handlers,
     * so both must be set before any click or broadcast arrives.
     */
    public static GoogleAnalytics googleAnalytics;
    public static Tracker tracker;
    /**
     * Set in onCreate; showFabs, showDashTranslateFab, getInviteUrl and onCreate read flags from
     * it as strings and compare them against true.
     */
    public static FirebaseRemoteConfig remoteConfig;
    public static FirebaseAnalytics firebaseAnalytics;
    /**
     * Application context set in onCreate; closeApp and onDestroy use it for the close broadcast
     * and for the notification service.
     */
    public static Context appContext;
    /**
     * Drawer item that matches the fragment picked in the start dialog.
     */
    public static int selectedNavItemId;
    /**
     * False while the activity is started, set true in onStop.
     */
    public static boolean inBackground;
    /**
     * This activity, kept in a static field so that other classes can reach it.
     */
    public static Context activityContext;
    /**
     * Cleared when the owned-items query lists a sku containing addisabler; isAdsEnabled exposes
     * it.
     */
    public static boolean adsEnabled = true;
    /**
     * Mirrors the ELMService binding: set on connect and cleared on disconnect or unbind; onResume
     * and the connect paths bind again whenever it is false.
     */
    public static boolean serviceBound = false;
    /**
     * True once ConnectSuccessTask has run; while it is true, the connect toolbar item disconnects
     * instead of connecting.
     */
    public static boolean elmConnecting = false;
    /**
     * Blocks a second connect attempt while one is running; the animate broadcast,
     * ConnectSuccessTask, DisconnectTask and the disconnect branch clear it.
     */
    public static boolean connectInProgress = false;
    /**
     * 1 enables the translation FABs and the extended invite, 0 disables them; onCreate sets it
     * from the device locale and stores it under lFlag.
     */
    public static int translateFlag = 1;
    public static String lastResponse = "0";
    /**
     * Trimmed versionName from the package manager, or 1 when it cannot be read.
     */
    public static String version = "00";
    /**
     * Value of a dtc extra from the launching intent, kept as text.
     */
    public static String pendingExtra = "";
    /**
     * Upper-cased last path segment of a VIEW intent's data; when it is not empty, onCreate opens
     * the DTC screen directly and skips the start dialog.
     */
    public static String intentDataTag = "";

    /**
     * Set only when onCreate starts the bundled sound; onDestroy stops it.
     */
    public MediaPlayer player;
    /**
     * Dash screen; its descriptionText is the source for dash translation, and its rootView
     * receives the translated text.
     */
    public DashFragment dashFragment;
    public UpdatesFragment updateFragment;
    public FragmentElmCheck elmCheckFragment;
    public CarInfoFragment infoFragment;
    public String packageName;
    public String dtcTag;
    public String ecoTag;
    public String elmCheckTag;
    public SharedPreferences defaultPrefs;
    /**
     * Editor kept for the lLocale, lFlag and fbtoken writes, each saved with apply.
     */
    public SharedPreferences.Editor prefsEditor;
    public FloatingActionButton dashTranslateFab;
    /**
     * Set when kingdomButire connects and reset to null on disconnect; the purchase menu branches
     * call it inside try blocks that drop any exception.
     */
    public c.a.b.a.a_2 billingService;
    /**
     * Created first in onCreate with the support FragmentManager, because receivers and dialog
     * callbacks send their alerts through it.
     */
    public Dialogs dialogs;
    /**
     * Memo for getGadgetId, filled on the first call.
     */
    public String cachedDeviceId;
    /**
     * Non-cancelable spinner shown while connecting; the 666 broadcast updates its message, and
     * hideConnectionProgressBar dismisses it.
     */
    public ProgressDialog connectDialog;
    /**
     * Spinner for the translation tasks; every showTranslateProgress call replaces the reference,
     * and the tasks dismiss the latest one.
     */
    public ProgressDialog translateDialog;
    /**
     * Set by onPause and onStop and cleared in onResume; the display callbacks skip their UI tasks
     * while it is true.
     */
    public boolean paused = false;
    /**
     * Orientation saved per fragment by saveFragmentOrientation. Each key must be the third dotted
     * segment of the fragment's canonical class name, because that is how showFragment looks it
     * up.
     */
    public ArrayMap<String, Integer> fragmentOrientations = new ArrayMap<>();
    /**
     * Tag of the fragment last put on screen; settings and Back use it to find the fragment to
     * show again, and onSaveInstanceState stores it.
     */
    public String currentFragmentTag = "";
    /**
     * True while SettingsFragment is shown. That fragment lives in the platform FragmentManager
     * under the tag settings, apart from the support fragments, so every path that leaves settings
     * removes it by hand.
     */
    public boolean settingsOpen = false;
    /**
     * When true, Back returns to the DTC screen and restores the invite FAB; closing settings
     * still takes priority over this.
     */
    public boolean fabResetPending = false;
    /**
     * Whether the ad-disabler price is appended to its menu title; onCreate parses it from the
     * remote adprice string.
     */
    public boolean adPriceEnabled = false;
    /**
     * True between onSaveInstanceState and the next onResume or onCreate; MainReceiver ignores
     * broadcasts during that time so that no UI work or dialog starts after the state was saved.
     */
    public boolean savedState = false;
    /**
     * Price of the ad-disabler sku as reported by the details query.
     */
    public String adPrice = "";
    /**
     * Request code whose result onActivityResult treats as the answer to a Bluetooth enable
     * request.
     */
    public int btRequestCode = 558;
    /**
     * Bundle key under which onSaveInstanceState stores currentFragmentTag and onCreate reads it
     * back.
     */
    public String lastFragmentKey = "lastFragmentTag";

    /**
     * Casts the binder to ELMService.LocalBinder, which works only when the service runs in this
     * process. On connect, the activity registers itself as the service callback so that results
     * flow back through the DisplayCallback methods.
     */
    public ServiceConnection elmConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            elmService = ((ELMService.LocalBinder) service).getService();
            serviceBound = true;
            elmService.callback = OBDmaxActivity.this;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only an unexpected loss of the service reaches here; elmService keeps its last
            // reference.
            serviceBound = false;
        }
    };

    /**
     * Binding callback for the purchase service bound in onCreate. On connect it runs two queries
     * in order: first the owned items, which can turn ads off, then the details of two skus, whose
     * prices are appended to drawer titles. Each query treats RESPONSE_CODE 0 as success. An
     * exception is reported or dropped without stopping the activity.
     */
    public ServiceConnection kingdomButire = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = c.a.b.a.a_2.a_3.a(service);
            try {
                Bundle ownedItems = billingService.a(3, packageName, "inapp", (String) null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response == 0) {
                    Log.d("skuChecking", "Response == 0");
                    // The item, data and signature lists are parallel and read with the same index
                    // i, so they need equal lengths; the loop bound comes from the data list.
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        Menu menu = ((NavigationView) findViewById(R.id.nav_view)).getMenu();
                        // The match is by substring, so any owned sku whose id contains addisabler
                        // hides the purchase item and turns ads off for this run.
                        if (sku.contains("addisabler")) {
                            adsEnabled = false;
                            menu.findItem(R.id.nav_addisable).setVisible(false);
                        }
                    }
                } else {
                    // A non-zero response code is only reported as a Debug event that carries the
                    // code in its label; the ads flag stays as it was.
                    tracker.send(
                            new EventBuilder()
                                    .set("&ec", "Debug")
                                    .set("&ea", "Activity - checkownedItems")
                                    .set("&el", "Got response code not zero: " + String.valueOf(response))
                                    .build());
                }
            } catch (Exception e) {
                // Any failure, such as a missing list, is reported to the tracker as an Exception
                // event that carries the localized message.
                tracker.send(new EventBuilder()
                        .set("&ec", "Exception")
                        .set("&ea", "Activity - checkownedItems")
                        .set("&el", e.getLocalizedMessage())
                        .build());
            }
            try {
                // Details are requested for exactly two skus, passed in the ITEM_ID_LIST bundle
                // entry.
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("addisabler");
                skuList.add("donate");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                Bundle skuDetails = billingService.a(3, packageName, "inapp", querySkus);
                if (skuDetails.getInt("RESPONSE_CODE") == 0) {
                    for (String thisResponse : skuDetails.getStringArrayList("DETAILS_LIST")) {
                        // Each DETAILS_LIST entry is a JSON string from which productId and price
                        // are read; a missing key throws JSONException, and the outer catch drops
                        // it, so the remaining entries are not processed.
                        JSONObject object = new JSONObject(thisResponse);
                        String sku = object.getString("productId");
                        String price = object.getString("price");
                        if (sku.equals("addisabler")) {
                            adPrice = price;
                            // When adPriceEnabled is set, the title grows by a dash and the price;
                            // for example, a title Disable ads and a price 1.99 give Disable ads -
                            // 1.99. Without the flag, only adPrice is kept.
                            if (adPriceEnabled) {
                                MenuItem adDisabler = ((NavigationView) findViewById(R.id.nav_view))
                                        .getMenu().findItem(R.id.nav_addisable);
                                adDisabler.setTitle(adDisabler.getTitle() + " - " + adPrice);
                            }
                        }
                        // The donation price is appended to its title with no flag check.
                        if (sku.equals("donate")) {
                            MenuItem donation = ((NavigationView) findViewById(R.id.nav_view))
                                    .getMenu().findItem(R.id.nav_donate);
                            donation.setTitle(donation.getTitle() + " - " + price);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this reset, later purchase calls throw inside their try blocks instead of
            // reaching the old binder.
            billingService = null;
        }
    };

    /**
     * Registered in onCreate for ACTION_FOUND and simpleAlert, unregistered in onStop.
     */
    public final BroadcastReceiver btDiscoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                bluetoothDevice.getName();
                bluetoothDevice.getAddress();
            }
            // A simpleAlert broadcast carries title and message extras, which go straight to
            // Dialogs.showAlert.
            if (action.equals("simpleAlert")) {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                dialogs.showAlert(title, message);
            }
        }
    };

    /**
     * Shares a plain-text message through the system chooser: the current DTC summary, or a fixed
     * app name when the summary is the placeholder -, followed by a translated phrase and the
     * invite URL.
     */
    public View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String currentDtc = DtcFragment.dtcSummary;
            String inviteUrl = getInviteUrl();
            // Example: with dtcSummary equal to -, the text becomes the app name, a newline, the
            // invite_to_be_continued string, a space and the URL from getInviteUrl.
            String shareText = (currentDtc.equals("-") ? "OBDmax Android" : currentDtc) + "\n"
                    + getResources().getString(R.string.invite_to_be_continued) + " " + inviteUrl;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            intent.setType("text/plain");
            // The URL is the event label, so the tracker records which link was shared; Firebase
            // also receives a share event tagged FAB.
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Invites")
                            .set("&ea", "FAB")
                            .set("&el", inviteUrl)
                            .build());
            Bundle params = new Bundle();
            params.putString("item_name", "FAB");
            firebaseAnalytics.logEvent("share", params);
            // The chooser is started for a result with request code 67.
            startActivityForResult(Intent.createChooser(intent,
                    getResources().getString(R.string.invite_title)), 67);
        }
    };

    /**
     * Translates the dash description. After an online check it builds a map from language name to
     * code, then either offers the last used language or shows the full list, and finally runs
     * DashTranslateTask with the text and the chosen code.
     */
    public View.OnClickListener translateDashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isOnline()) {
                Toast.makeText(getApplicationContext(), "Enable internet for translation", Toast.LENGTH_LONG).show();
                return;
            }
            // langname and langcode are matched by position, so both arrays need the same order
            // and langcode needs at least as many entries; a shorter langcode array makes the loop
            // throw.
            final String[] origLang = getResources().getStringArray(R.array.langname);
            final String[] langValues = getResources().getStringArray(R.array.langcode);
            final HashMap<String, String> langs = new HashMap<>(origLang.length);
            int index = 0;
            for (String lang : origLang) {
                langs.put(lang, langValues[index]);
                index++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(OBDmaxActivity.this);
            // A pick from the list is sent only when the description has at least two characters;
            // the chosen name is also saved as lastUsedTranslateLang for the next shortcut.
            builder.setTitle(getResources().getString(R.string.selectlangtitle)).setItems(origLang, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // descriptionText is read when a language is tapped, not when the FAB was
                    // pressed, so the text sent is the one current at the tap.
                    String textToProccess = dashFragment.descriptionText;
                    if (textToProccess != null && textToProccess.length() > 1) {
                        // The spinner is shown before the task starts, so updateTranslateProgress
                        // and the task's onPostExecute find a dialog to update and dismiss.
                        showTranslateProgress();
                        new DashTranslateTask().execute(textToProccess, langs.get(origLang[which]));
                        // execute returns at once, so the language name reaches the spinner
                        // message while the request is already running.
                        updateTranslateProgress(origLang[which]);
                        // apply writes the preference asynchronously; the next click reads it back
                        // as the shortcut language.
                        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                                .putString("lastUsedTranslateLang", origLang[which]).apply();
                    }
                }
            });
            final AlertDialog alert = builder.create();
            // - is the sentinel for no saved language; with it, the click skips the shortcut
            // dialog and opens the full list.
            final String lastlang = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString("lastUsedTranslateLang", "-");
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(OBDmaxActivity.this);
            adBuilder.setMessage(getResources().getString(R.string.lastTranslateMsg) + " " + lastlang)
                    .setPositiveButton(getResources().getString(R.string.lastTranslatePositive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The shortcut path checks the text only for null before it sends it
                            // with the saved language's code.
                            String textToProccess = dashFragment.descriptionText;
                            if (textToProccess != null) {
                                showTranslateProgress();
                                new DashTranslateTask().execute(textToProccess, langs.get(lastlang));
                                updateTranslateProgress(lastlang);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.lastTranslateNegative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the shortcut falls back to the full language list built
                            // above.
                            alert.show();
                        }
                    });
            AlertDialog adDialog = adBuilder.create();
            if (!"-".equals(lastlang)) {
                adDialog.show();
            } else {
                alert.show();
            }
        }
    };

    /**
     * Follows the same flow as the dash listener, but it reads the text of the static DTC fragment
     * and runs DtcTranslateTask, whose result goes to the DTC screen.
     */
    public View.OnClickListener translateDtcClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With translateFlag 0 the DTC translate FAB does nothing.
            if (translateFlag == 0) {
                return;
            }
            if (!isOnline()) {
                Toast.makeText(getApplicationContext(), "Enable internet for translation", Toast.LENGTH_LONG).show();
                return;
            }
            final String[] origLang = getResources().getStringArray(R.array.langname);
            final String[] langValues = getResources().getStringArray(R.array.langcode);
            final HashMap<String, String> langs = new HashMap<>(origLang.length);
            int index = 0;
            for (String lang : origLang) {
                langs.put(lang, langValues[index]);
                index++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(OBDmaxActivity.this);
            builder.setTitle(getResources().getString(R.string.selectlangtitle)).setItems(origLang, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The text is whatever the static DTC fragment last displayed at the moment of
                    // the tap.
                    String textToProccess = dtcFragment.lastDisplayed;
                    if (textToProccess != null && textToProccess.length() > 1) {
                        showTranslateProgress();
                        new DtcTranslateTask().execute(textToProccess, langs.get(origLang[which]));
                        updateTranslateProgress(origLang[which]);
                        PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                                .putString("lastUsedTranslateLang", origLang[which]).apply();
                    }
                }
            });
            final AlertDialog alert = builder.create();
            final String lastlang = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString("lastUsedTranslateLang", "-");
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(OBDmaxActivity.this);
            adBuilder.setMessage(getResources().getString(R.string.lastTranslateMsg) + " " + lastlang)
                    .setPositiveButton(getResources().getString(R.string.lastTranslatePositive), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String textToProccess = dtcFragment.lastDisplayed;
                            if (textToProccess != null) {
                                showTranslateProgress();
                                new DtcTranslateTask().execute(textToProccess, langs.get(lastlang));
                                updateTranslateProgress(lastlang);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.lastTranslateNegative), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alert.show();
                        }
                    });
            AlertDialog adDialog = adBuilder.create();
            if (!"-".equals(lastlang)) {
                adDialog.show();
            } else {
                alert.show();
            }
        }
    };

    /**
     * Returns false so a long press is not consumed; installing it on mainFab replaces any
     * long-click listener that another screen set.
     */
    public View.OnLongClickListener noopLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    /**
     * Broadcasts the elmservice action with the close-app extra so that listeners can shut down,
     * then finishes this activity and every activity below it in the task that has the same
     * affinity.
     */
    public void closeApp() {
        Intent i = new Intent();
        i.setAction("elmservice");
        i.putExtra("action", "close-app");
        appContext.sendBroadcast(i);
        super.finishAffinity();
    }

    /**
     * Builds the indexing Action that onStart and onStop record with different codes, with the
     * same fixed name and URL and an empty extras bundle each time.
     */
    public Action getIndexApiAction() {
        Bundle extras = new Bundle();
        Objects.requireNonNull("OBDmax");
        Objects.requireNonNull("http://diag.example/dtc");
        Objects.requireNonNull("OBDmax", "setObject is required before calling build().");
        Objects.requireNonNull("http://diag.example/dtc", "setObject is required before calling build().");
        return new zza("ViewAction", "OBDmax", "http://diag.example/dtc", null, new zzc(true), null, extras);
    }

    /**
     * Skips a null dialog, so it can be called before any connect attempt and more than once per
     * connection, as onConnectionSuccess and its task do.
     */
    public void hideConnectionProgressBar() {
        Log.d("hidePBar", "hideConnectionProgressBar");
        if (connectDialog != null) {
            connectDialog.dismiss();
        }
    }

    /**
     * Handles a drawer pick. It first removes an open settings screen, then sends a Navigation
     * event for the item and either shows a fragment, starts a purchase, opens the store, shares
     * an invite or closes the app. The drawer is closed afterwards, and returning true marks the
     * item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings sits in the same container but in the platform FragmentManager, so it must be
        // removed here or it would stay over the fragment about to be shown.
        if (settingsOpen) {
            settingsOpen = false;
            Fragment settingsFragment = getFragmentManager().findFragmentByTag("settings");
            getFragmentManager().beginTransaction().detach(settingsFragment).remove(settingsFragment).commit();
        }
        if (id == R.id.nav_check_update) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "update")
                            .build()
            );
            // Created lazily, because a recreated activity starts with null instance fields.
            if (updateFragment == null) {
                updateFragment = new UpdatesFragment();
            }
            showFragment(updateFragment);
        } else if (id == R.id.nav_help) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "help")
                            .build()
            );
            // The help entry leads to the ELM check fragment.
            showFragment(elmCheckFragment);
        } else if (id == R.id.nav_rate) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "rate5Stars")
                            .build()
            );
            // Opens the store page for this package through the market scheme; startActivity
            // throws ActivityNotFoundException when no app handles that scheme.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addCategory(Intent.CATEGORY_BROWSABLE);
            i.setData(Uri.parse("market://details?id=com.ixlaria"));
            startActivity(i);
        } else if (id == R.id.nav_donate) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "buyDonate")
                            .build()
            );
            // Asks for a purchase intent for the donate sku and starts it with request code 1001,
            // which onActivityResult matches; any failure, including a null service or a missing
            // BUY_INTENT, is dropped.
            try {
                Bundle buyIntentBundle = billingService.a(3, packageName, "donate", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.nav_addisable) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "buyAdDisabler")
                            .build()
            );
            // Same purchase flow, for the addisabler sku.
            try {
                Bundle buyIntentBundle = billingService.a(3, packageName, "addisabler", "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            } catch (Exception ignored) {
            }
        } else if (id == R.id.nav_carinfo) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "info")
                            .build()
            );
            if (infoFragment == null) {
                infoFragment = new CarInfoFragment();
            }
            showFragment(infoFragment);
        } else if (id == R.id.nav_exit) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "exit")
                            .build()
            );
            // Exit goes through closeApp, so the close broadcast goes out before the task
            // finishes.
            closeApp();
        } else if (id == R.id.nav_dash) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "dash")
                            .build()
            );
            // dashFragment is shown as it is; onCreate or the restore branch creates it.
            showFragment(dashFragment);
        } else if (id == R.id.nav_dtc) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "dtc")
                            .build()
            );
            // The DTC screen uses mainFab for sharing, so its listeners and icon are reset before
            // the fragment is shown.
            mainFab.setOnClickListener(inviteClickListener);
            mainFab.setOnLongClickListener(noopLongClickListener);
            mainFab.setImageResource(android.R.drawable.ic_dialog_email);
            showFragment(dtcFragment);
        } else if (id == R.id.nav_eco) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "eco")
                            .build()
            );
            if (ecoFragment == null) {
                ecoFragment = new FragmentEco();
            }
            showFragment(ecoFragment);
        } else if (id == R.id.nav_invite) {
            tracker.send(
                    new EventBuilder()
                            .set("&ec", "Navigation")
                            .set("&ea", "menu")
                            .set("&el", "invite")
                            .build()
            );
            // Builds an app invite with the translated title, message and deep link. With
            // translation enabled it sets a call-to-action text; otherwise it sets an email
            // subject and an HTML body whose link uses the library's placeholder.
            String smsTextMsg = getResources().getString(R.string.invite_friends_msg);
            String inviteUrl = getInviteUrl();
            AppInviteInvitation.IntentBuilder inviteBuilder;
            if (translateFlag != 0) {
                inviteBuilder = new AppInviteInvitation.IntentBuilder(getResources().getString(R.string.invite_friends_title));
                inviteBuilder.setMessage(smsTextMsg);
                inviteBuilder.setDeepLink(Uri.parse(inviteUrl));
                inviteBuilder.setCallToActionText(getResources().getString(R.string.invite_friends_cta_text));
            } else {
                inviteBuilder = new AppInviteInvitation.IntentBuilder(getResources().getString(R.string.invite_friends_title));
                inviteBuilder.setMessage(smsTextMsg);
                inviteBuilder.setDeepLink(Uri.parse(inviteUrl));
                inviteBuilder.emailSubject = getResources().getString(R.string.invite_friends_msg);
                String emailHtml = getResources().getString(R.string.invite_friends_email_1) +
                        "<br><a href=\"%%APPINVITE_LINK_PLACEHOLDER%%\">" +
                        getResources().getString(R.string.invite_friends_email_2) +
                        "</a>";
                // The HTML is capped at 512000 bytes, 500 KiB, counted in the platform default
                // charset; a longer body throws IllegalArgumentException before the invite starts.
                if (emailHtml != null && emailHtml.getBytes().length > 512000) {
                    throw new IllegalArgumentException(String.format("Email html content must be %d bytes or less.",
                            Integer.valueOf(512000)));
                }
                inviteBuilder.emailHtmlContent = emailHtml;
            }
            // The invite activity is started with request code 66, and then the tracker and
            // Firebase log the share together with the invite URL.
            startActivityForResult(inviteBuilder.build(), 66);
            tracker.send(
                    new EventBuilder().set("&ec", "Invites")
                            .set("&ea", "Menu")
                            .set("&el", inviteUrl)
                            .build()
            );
            Bundle params = new Bundle();
            params.putString("item_name", "invite_menu");
            firebaseAnalytics.logEvent("share", params);
        }
        // Runs for every item, including the ones that started another activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows one fragment in frcontainer with a single transaction. It adds the fragment if needed,
     * hides every other known fragment, chooses between a back-stack entry and a detach-attach
     * from the saved orientation, shows the fragment and records its tag. Failures inside are
     * swallowed, and a failure before the commit leaves the screen unchanged.
     */
    public void showFragment(androidx.fragment.app.Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Snapshot of the fragments in the manager, used to hide only the ones already present.
        List<androidx.fragment.app.Fragment> all = fm.getFragments();
        int currentOrientation = 0;
        boolean fragmentVisible = false;
        try {
            // isAdded is wrapped so that a failing check counts as not added instead of throwing
            // here.
            fragmentVisible = fragment.isAdded();
        } catch (Exception ignored) {
        }
        if (!fragmentVisible) {
            try {
                // The tag is the class-name part of toString; for example, DashFragment{1a2b3c}
                // becomes DashFragment, which lets the restore logic match by class name.
                ft.add(R.id.frcontainer, fragment, tagOf(fragment.toString()));
            } catch (Exception ignored) {
            }
        }
        // hide every known fragment, the requested one is shown below
        if (dtcFragment != null && all.contains(dtcFragment)) {
            ft.hide(dtcFragment);
        }
        if (dashFragment != null && all.contains(dashFragment)) {
            ft.hide(dashFragment);
        }
        if (updateFragment != null && all.contains(updateFragment)) {
            ft.hide(updateFragment);
        }
        if (ecoFragment != null && all.contains(ecoFragment)) {
            ft.hide(ecoFragment);
        }
        if (elmCheckFragment != null && all.contains(elmCheckFragment)) {
            ft.hide(elmCheckFragment);
        }
        if (infoFragment != null && all.contains(infoFragment)) {
            ft.hide(infoFragment);
        }
        try {
            // The lookup key is the third dotted part of the canonical name: app.ecu.DashFragment
            // gives DashFragment. A missing entry yields null, intValue throws, and the
            // orientation stays 0.
            currentOrientation = fragmentOrientations.get(fragment.getClass().getCanonicalName().split("\\.")[2]).intValue();
        } catch (Exception ignored) {
        }
        // reattach the fragment when it was stored with another orientation
        try {
            // 0 means nothing was saved; it is treated like a saved orientation equal to the
            // current one, and the change goes on the back stack. A different orientation detaches
            // and re-attaches instead, which rebuilds the view for the current layout and adds no
            // back-stack entry.
            if (currentOrientation != 0) {
                if (currentOrientation == getResources().getConfiguration().orientation) {
                    ft.addToBackStack(null);
                } else {
                    ft.detach(fragment);
                    ft.attach(fragment);
                }
            } else {
                ft.addToBackStack(null);
            }
            // show comes after the hides in the same transaction, so the requested fragment ends
            // up visible even if a hide above targeted it.
            ft.show(fragment);
            ft.commit();
            // getTag returns the tag given when the fragment was first added, so fragments added
            // by the start dialog keep tags like FragmentDTC rather than the tagOf form.
            currentFragmentTag = fragment.getTag();
        } catch (Exception ignored) {
        }
    }

    /**
     * Click handler wired from a layout, taking the clicked View. It logs the tap and, when
     * offline, warns with a long snackbar, since duration 0 is Snackbar.LENGTH_LONG. Online or
     * not, it then detaches and re-attaches updateFragment so that its view is rebuilt.
     */
    public void check_new_version(View view) {
        tracker.send(
                new EventBuilder()
                        .set("&ec", "Application")
                        .set("&ea", "Button")
                        .set("&el", "i_turn_on_internet")
                        .build());
        if (!isOnline()) {
            final String no_internet = getString(R.string.no_internet);
            Snackbar.make(findViewById(R.id.mainlayout), no_internet, 0).show();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Detach and attach in one transaction destroy and recreate the fragment's view without
        // removing the fragment.
        ft.detach(updateFragment);
        ft.attach(updateFragment);
        ft.commit();
    }

    /**
     * Handles two results: 1001 from a purchase flow, whose productId is parsed when the purchase
     * succeeded, and btRequestCode from the Bluetooth enable request, which leads to a picker of
     * paired devices or a snackbar.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        ImageButton elmButton = findViewById(R.id.elmbtn);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (requestCode == btRequestCode) {
            if (resultCode == RESULT_OK) {
                // With Bluetooth now on, each bonded device becomes a row made of its name, a
                // newline and its address, and the address goes into listOfMacs at the same index.
                // The picker position therefore also indexes the MAC list; for example, two paired
                // devices give rows 0 and 1 and MACs 0 and 1.
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                ArrayList<String> list = new ArrayList<>();
                ArrayList<String> listOfMacs = new ArrayList<>();
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    for (BluetoothDevice device : pairedDevices) {
                        list.add(device.getName() + "\n" + device.getAddress());
                        listOfMacs.add(device.getAddress());
                    }
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // -1 leaves no row preselected; DeviceSelectListener receives the MAC list,
                    // the adapter and the scanerrors string.
                    dialog.setSingleChoiceItems(
                            new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, list.toArray(new String[list.size()])),
                            -1,
                            new DeviceSelectListener(this, listOfMacs, bluetoothAdapter, "scanerrors")
                    );
                    String dialogTitle = getResources().getString(R.string.choose_bt_device);
                    dialog.setTitle(dialogTitle);
                    dialog.show();
                } else {
                    // Bluetooth is on but nothing is paired, so the user sees a snackbar and no
                    // picker appears.
                    String noPairedBtDevices = getResources().getString(R.string.no_paired_devices);
                    Snackbar.make(findViewById(R.id.mainlayout), noPairedBtDevices, 0).show();
                }
            } else {
                // On refusal a snackbar explains it, and the ELM button is enabled again so that
                // the user can retry.
                String cancelEnableBtDevice = getResources().getString(R.string.cancel_enable_bt_device);
                Snackbar.make(findViewById(R.id.mainlayout), cancelEnableBtDevice, 0).show();
                elmButton.setEnabled(true);
            }
        }
    }

    /**
     * Back is resolved in this priority order: close settings, then a pending FAB reset to the DTC
     * screen, then open the drawer when the back stack is not empty, then close an open drawer,
     * and finally ask whether to exit. super.onBackPressed is not called, so Back neither pops the
     * back stack nor finishes the activity by itself.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        FragmentManager fm = getSupportFragmentManager();
        if (settingsOpen & !drawer.isDrawerOpen(GravityCompat.START)) {
            settingsOpen = false;
            // Settings is removed from the platform manager, and the support fragment under
            // currentFragmentTag is shown again.
            Fragment settingsFragment = getFragmentManager().findFragmentByTag("settings");
            getFragmentManager().beginTransaction().detach(settingsFragment).remove(settingsFragment).commit();
            androidx.fragment.app.Fragment f = fm.findFragmentByTag(currentFragmentTag);
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(f);
            ft.commit();
        } else if (fabResetPending) {
            showFragment(dtcFragment);
            mainFab.setOnClickListener(inviteClickListener);
            mainFab.setOnLongClickListener(noopLongClickListener);
            mainFab.setImageResource(android.R.drawable.ic_dialog_email);
            fabResetPending = false;
        } else if (!drawer.isDrawerOpen(GravityCompat.START) & fm.getBackStackEntryCount() > 0) {
            drawer.openDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Only the positive button closes the app; the negative one just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(R.string.exit_dialog_title)
                    .setPositiveButton(
                            R.string.exit_dialog_positive,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    closeApp();
                                }
                            }
                    )
                    .setNegativeButton(
                            R.string.exit_dialog_negative,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }
                    );
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Reattaches the visible fragment so that nested fragments follow the new orientation.
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Portrait and landscape both trigger the same detach and attach on the first visible
        // fragment; other orientation values and any exception leave the screen as it is.
        super.onConfigurationChanged(newConfig);
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<androidx.fragment.app.Fragment> frags = fragmentManager.getFragments();
            androidx.fragment.app.Fragment fragment = null;
            // Visible means added, not hidden, with a view attached to a window and set to
            // VISIBLE; the first match in manager order wins.
            for (androidx.fragment.app.Fragment frag : frags) {
                if (frag == null) {
                    continue;
                }
                if (frag.isAdded() && !frag.isHidden() && frag.getView() != null &&
                        frag.getView().getWindowToken() != null &&
                        frag.getView().getVisibility() == View.VISIBLE) {
                    fragment = frag;
                    break;
                }
            }
            // The isFinishing check keeps a transaction from being committed while the activity is
            // finishing.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fragment != null & !isFinishing()) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commit();
            }
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (!isFinishing() & fragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.detach(fragment);
                    ft.attach(fragment);
                    ft.commit();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up the activity in a fixed order: analytics, remote-config defaults and fetch, the
     * layout, broadcast receivers, the purchase binding, fragments, preferences and locale flags,
     * the drawer, the FABs, the first screen and finally the ELMService binding. The layout must
     * be inflated before any findViewById, and remoteConfig must exist before adprice is read.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new instance has not saved any state yet, so MainReceiver can act on broadcasts.
        savedState = false;
        dialogs = new Dialogs(this, getSupportFragmentManager());
        packageName = "com.ixlaria";
        activityContext = this;
        inBackground = false;
        // Configures the analytics dispatcher directly: the local dispatch period is 1800 seconds,
        // 30 minutes, and it is logged and scheduled as a DispatchPeriodTask.
        HitDispatcher dispatcher = (googleAnalytics = GoogleAnalytics.getInstance(this)).services.dispatcher();
        dispatcher.checkThread();
        dispatcher.logSetting("setLocalDispatchPeriod (sec)", Integer.valueOf(1800));
        dispatcher.scheduler().schedule(new DispatchPeriodTask(dispatcher, 1800));
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        (tracker = googleAnalytics.newTracker("UA-00000000-0")).enableExceptionReporting(true);
        // The tracker reports uncaught exceptions, collects the advertising id and tracks
        // activities automatically; the activity tracker is then registered with its analytics
        // instance.
        tracker.advertisingIdCollection = true;
        Tracker.ActivityTracker activityTracker = tracker.activityTracker;
        activityTracker.autoActivityTracking = true;
        GoogleAnalytics analytics = activityTracker.analytics();
        analytics.activityTrackers.add(activityTracker);
        Context analyticsContext = analytics.services.context;
        // Lifecycle callbacks are registered only when the analytics context is the Application,
        // and only once per analytics instance, which the callbacksRegistered flag enforces.
        if (analyticsContext instanceof Application) {
            Application application = (Application) analyticsContext;
            if (!analytics.callbacksRegistered) {
                application.registerActivityLifecycleCallbacks(analytics.new ActivityCallbacks());
                analytics.callbacksRegistered = true;
            }
        }
        // remote config with defaults from xml
        FirebaseDatabase.getInstance();
        // Gets the remote-config instance for the firebase namespace from the app's component
        // registry; checkNotDeleted throws if the default app was deleted.
        FirebaseApp firebaseApp = FirebaseApp.getInstance();
        firebaseApp.checkNotDeleted();
        FirebaseRemoteConfig config = firebaseApp.components.get(RemoteConfigComponent.class).get("firebase");
        remoteConfig = config;
        Context configContext = config.context;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                // Parses mfirebaseremotedefault as entry elements, each holding a key and a value.
                // Text is assigned by the name of the enclosing tag, and that name is cleared on
                // every end tag, so whitespace between tags is ignored. Example: an entry with key
                // adprice and value true adds adprice mapped to true; an entry missing either part
                // logs a warning and is skipped.
                XmlResourceParser xml = resources.getXml(R.xml.mfirebaseremotedefault);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                for (; eventType != XmlResourceParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlResourceParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlResourceParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        tagName = null;
                    } else if (eventType == XmlResourceParser.TEXT && tagName != null) {
                        switch (tagName) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                }
                xml.close();
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse error keeps the defaults collected so far, and they are still stored below.
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        }
        try {
            // The defaults map becomes JSON inside a ConfigContainer, which is written to the
            // defaults cache in memory first and then to disk.
            ConfigContainer.Builder containerBuilder = ConfigContainer.newBuilder();
            containerBuilder.configs = new JSONObject(defaults);
            ConfigContainer defaultsContainer = containerBuilder.build();
            ConfigCacheClient defaultsStore = config.defaultConfigsCache;
            defaultsStore.putWithoutWaitingForDiskWrite(defaultsContainer);
            defaultsStore.put(defaultsContainer, false);
        } catch (JSONException e) {
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", e);
        }
        // Starts a fetch that reuses cached values younger than 3600 seconds, one hour, and maps
        // its result to Void.
        Task fetchTask = remoteConfig.fetchHandler.fetch(3600).onSuccessTask(FetchContinuation.TO_VOID);
        OnCompleteListener fetchListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // After a successful fetch, the values are activated only if the fetched container
                // is fresher than the active one; the write goes to memory and then to disk, and
                // ActivatedConfigsListener runs afterwards on the config's executor.
                if (task.isSuccessful()) {
                    FirebaseRemoteConfig currentConfig = remoteConfig;
                    ConfigContainer fetched = currentConfig.fetchedConfigsCache.getBlocking();
                    if (fetched != null && FirebaseRemoteConfig.isFetchedFresh(fetched, currentConfig.activatedConfigsCache.getBlocking())) {
                        ConfigCacheClient activeStore = currentConfig.activatedConfigsCache;
                        activeStore.putWithoutWaitingForDiskWrite(fetched);
                        activeStore.put(fetched, false).addOnSuccessListener(currentConfig.executor, new ActivatedConfigsListener(currentConfig));
                    }
                }
            }
        };
        // The completion listener runs on the main thread and is registered with both the task and
        // this activity.
        TaskImpl fetchTaskImpl = (TaskImpl) fetchTask;
        QueuedCompletionListener listenerWrapper = new QueuedCompletionListener<>(TaskExecutors.MAIN_THREAD, fetchListener);
        fetchTaskImpl.listeners.add(listenerWrapper);
        TaskImpl.ActivityListeners.forActivity(this).add(listenerWrapper);
        fetchTaskImpl.tellListeners();
        // The layout must be in place before any findViewById below.
        setContentView(R.layout.activity_main);
        // Keeps the screen on for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // MainReceiver acts on the animate, 666 and simpleAlert actions from this filter.
        MainReceiver mainReceiver = new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("menuAdSkuRoll");
        filter.addAction("100");
        filter.addAction("fromEcuThreadSensors");
        filter.addAction("openProgressBar");
        filter.addAction("666");
        filter.addAction("animate");
        filter.addAction("connectionSuccess");
        filter.addAction("simpleAlert");
        this.registerReceiver(mainReceiver, filter);

        // The billing intent names its package explicitly because bindService rejects implicit
        // service intents from Android 5.0 on; the result arrives in kingdomButire.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, kingdomButire, Context.BIND_AUTO_CREATE);
        // On first creation only
        if (savedInstanceState == null) {
            // Fresh fragment instances replace any static ones left over from an earlier activity.
            dtcFragment = new DtcFragment();
            dashFragment = new DashFragment();
            updateFragment = new UpdatesFragment();
            ecoFragment = new FragmentEco();
            elmCheckFragment = new FragmentElmCheck();
            infoFragment = new CarInfoFragment();
            // Start-dialog tags; on recreation they stay null until the restore branch derives
            // them with tagOf.
            dtcTag = "FragmentDTC";
            ecoTag = "FragmentEco";
            elmCheckTag = "FragmentElmCheck";
        }
        appContext = getApplicationContext();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = defaultPrefs.edit();
        // prefs and defaultPrefs refer to the same default preferences; prefs is the static one,
        // for the static getters.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults: Bluetooth is turned off on exit, and the Wi-Fi address and init profile fall
        // back to fixed values.
        disableBt = prefs.getBoolean("disablebt", true);
        wifiIp = prefs.getString("wfip", "192.168.0.10");
        String customInit = prefs.getString("custom_init_string_value", "");
        initProfile = prefs.getString("init_profile", "0100");
        boolean customInitEnabled = prefs.getBoolean("custom_init_string", false);

        // Boolean.valueOf is true only for the text true in any case, so a missing or different
        // value yields false.
        adPriceEnabled = Boolean.valueOf(remoteConfig.getString("adprice"));

        Intent intent = getIntent();
        // The data of a VIEW intent supplies the DTC tag from its last path segment: data ending
        // in /p0420 yields P0420, and data without a slash is used whole.
        if (intent != null) {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                try {
                    intentDataTag = data.substring(data.lastIndexOf("/") + 1).toUpperCase();
                } catch (Exception ignored) {
                    intentDataTag = "";
                }
            }
        }
        // Each extra is handled by its key: dtc is kept in pendingExtra, update logs an event and
        // opens the store page, rate does nothing, and other keys are ignored.
        if (intent.getExtras() != null) {
            Set<String> keys = intent.getExtras().keySet();
            for (String key : keys) {
                Object value = intent.getExtras().get(key);
                switch (key) {
                    case "dtc":
                        pendingExtra = value.toString();
                        break;
                    case "update":
                        String label = "update";
                        String action = "Push";
                        // The label defaults to update with the action Push; when btn_market
                        // exists in the layout, its text becomes the label and the action becomes
                        // Button, and a failed lookup keeps the defaults.
                        try {
                            Button marketButton = findViewById(R.id.btn_market);
                            label = marketButton.getText().toString();
                            action = "Button";
                        } catch (Exception ex) {
                        }
                        // The stored fbtoken, or no-token, is appended to the label; the token is
                        // written later in onCreate, so this reads the value saved by an earlier
                        // run.
                        tracker.send(
                                new EventBuilder()
                                        .set("&ec", "Application")
                                        .set("&ea", action)
                                        .set("&el", label + " - " + PreferenceManager.getDefaultSharedPreferences(this)
                                                .getString("fbtoken", "no-token"))
                                        .build()
                        );
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        // If no app handles the market scheme, the same store page is opened as a
                        // web URL.
                        try {
                            i.setData(Uri.parse("market://details?id=" + packageName));
                            startActivity(i);
                        } catch (Exception anfe) {
                            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixlaria"));
                            startActivity(i);
                        }
                        break;
                    case "rate":
                        break;
                }
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer toggle links the toolbar's menu button to the drawer; its overrides only
        // forward to the superclass.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        ) {
            public boolean titleScrolling = false;

            {
                // scrolling title runner for the ad disabler item; the thread is created but not started
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the current title of the ad-disabler item and pads it with three
                        // spaces, so the rotated text has a gap between repeats.
                        String oneLineTitle = ((NavigationView) findViewById(R.id.nav_view)).getMenu()
                                .findItem(R.id.nav_addisable).getTitle().toString().trim() + "   ";
                        while (true) {
                            if (titleScrolling) {
                                // Each step moves the first character to the end and broadcasts
                                // the result as menuAdSkuRoll, every 200 ms; for example, Ads plus
                                // its padding becomes ds, three spaces and A.
                                String firstLetter = oneLineTitle.substring(0, 1);
                                oneLineTitle = oneLineTitle.substring(1, oneLineTitle.length()) + firstLetter;
                                Intent intent = new Intent();
                                intent.setAction("menuAdSkuRoll");
                                intent.putExtra("title", oneLineTitle);
                                sendBroadcast(intent);
                                try {
                                    Thread.sleep(200L);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        // syncState after adding the listener makes the toggle icon match the drawer's current
        // state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Context context = getApplicationContext();
        // Initializes the ads SDK with the application context.
        MobileAdsInitializer.getInstance().initialize(context, "ca-app-pub-0000000000000000~0000000000", null);

        // check locales for translate function
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 and later expose a locale list; its first entry is the primary locale.
            appLocale = getResources().getConfiguration().getLocales().get(0);
        } else {
            appLocale = getResources().getConfiguration().locale;
        }
        // The locale string, such as en_US, is stored under lLocale. translateFlag becomes 0 if
        // ru_locales_array contains that string and 1 otherwise, and it is stored under lFlag and
        // logged.
        String localeName = appLocale.toString();
        prefsEditor.putString("lLocale", localeName).apply();
        translateFlag = Arrays.asList(getResources().getStringArray(R.array.ru_locales_array)).contains(localeName) ? 0 : 1;
        prefsEditor.putInt("lFlag", translateFlag).apply();
        tracker.send(
                new EventBuilder()
                        .set("&ec", "Application")
                        .set("&ea", "Locale")
                        .set("&el", localeName + " - " + translateFlag)
                        .build()
        );
        {
            // Logs an internet event with the status online or offline, as seen at startup.
            Bundle internetBundle = new Bundle();
            if (isOnline()) {
                internetBundle.putString("status", "online");
            } else {
                internetBundle.putString("status", "offline");
            }
            firebaseAnalytics.logEvent("internet", internetBundle);
        }

        // A second receiver for Bluetooth discovery results and simpleAlert; onStop unregisters
        // it.
        IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        discoveryFilter.addAction("simpleAlert");
        registerReceiver(btDiscoveryReceiver, discoveryFilter);

        try {
            // versionName is trimmed and stripped of newlines; any failure, including a null name,
            // sets the version to 1.
            version = getPackageManager().getPackageInfo(packageName, 0).versionName.trim().replaceAll("\n", "");
        } catch (Exception e) {
            version = "1";
        }

        // The instance-id token is stored under fbtoken, and no-token is stored when no token is
        // available yet.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token == null) {
            token = "no-token";
        }
        prefsEditor.putString("fbtoken", token).apply();

        // Wires the three FABs: mainFab shares an invite, dashTranslateFab translates the dash
        // text and secondFab translates the DTC text.
        mainFab = findViewById(R.id.fab);
        mainFab.setOnClickListener(inviteClickListener);
        secondFab = findViewById(R.id.fab2);
        dashTranslateFab = findViewById(R.id.fabDashTranslate);
        dashTranslateFab.setOnClickListener(translateDashClickListener);
        secondFab.setOnClickListener(translateDtcClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The start dialog lists the start_dialog entries and cannot be cancelled, so the user
        // must pick a first screen: position 0 opens DTC, 1 opens eco and 2 opens the ELM check.
        builder.setSingleChoiceItems(
                new ArrayAdapter(this, android.R.layout.select_dialog_item,
                        getResources().getStringArray(R.array.start_dialog)),
                -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row is read from the list's checked position, which the
                        // single-choice list sets before it calls this listener.
                        dialog.dismiss();
                        int checkedItemPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                        FragmentManager fm = getSupportFragmentManager();
                        boolean fragmentPopupVisible = false;
                        switch (checkedItemPosition) {
                            case 0:
                                // Each case creates its fragment if needed, adds it under its
                                // start tag unless it is already added, records a screen view and
                                // remembers the matching drawer item.
                                if (dtcFragment == null) {
                                    dtcFragment = new DtcFragment();
                                }
                                try {
                                    fragmentPopupVisible = dtcFragment.isAdded();
                                } catch (Exception ignored) {
                                }
                                if (!fragmentPopupVisible) {
                                    FragmentTransaction ft = fm.beginTransaction();
                                    // The tag FragmentDTC differs from the tagOf form DtcFragment,
                                    // which is why the restore switch accepts both.
                                    ft.add(R.id.frcontainer, dtcFragment, dtcTag);
                                    ft.commit();
                                    currentFragmentTag = dtcTag;
                                }
                                // &cd sets the screen name on the tracker, and the screen view
                                // that follows and later hits carry it.
                                tracker.set("&cd", "FragmentDTC");
                                tracker.send(new ScreenViewBuilder().build());
                                selectedNavItemId = R.id.nav_dtc;
                                break;
                            case 1:
                                if (ecoFragment == null) {
                                    ecoFragment = new FragmentEco();
                                }
                                try {
                                    fragmentPopupVisible = ecoFragment.isAdded();
                                } catch (Exception ignored) {
                                }
                                if (!fragmentPopupVisible) {
                                    FragmentTransaction ondemandTransaction = fm.beginTransaction();
                                    ondemandTransaction.add(R.id.frcontainer, ecoFragment, ecoTag);
                                    ondemandTransaction.commit();
                                    currentFragmentTag = ecoTag;
                                }
                                tracker.set("&cd", "FragmentEco");
                                tracker.send(new ScreenViewBuilder().build());
                                selectedNavItemId = R.id.nav_eco;
                                break;
                            case 2:
                                if (elmCheckFragment == null) {
                                    elmCheckFragment = new FragmentElmCheck();
                                }
                                try {
                                    fragmentPopupVisible = elmCheckFragment.isAdded();
                                } catch (Exception ignored) {
                                }
                                if (!fragmentPopupVisible) {
                                    FragmentTransaction ondemandTransaction = fm.beginTransaction();
                                    ondemandTransaction.add(R.id.frcontainer, elmCheckFragment, elmCheckTag);
                                    ondemandTransaction.commit();
                                    currentFragmentTag = elmCheckTag;
                                }
                                tracker.set("&cd", "FragmentElmCheck");
                                tracker.send(new ScreenViewBuilder().build());
                                // The ELM check screen matches the help drawer item, which
                                // onNavigationItemSelected also routes to elmCheckFragment.
                                selectedNavItemId = R.id.nav_help;
                                break;
                        }
                    }
                }
        );
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.activity_start_dialog_title));

        // Three start paths: without a deep link, a fresh start shows the start dialog and a
        // recreation re-adds the saved fragment; with a deep link, the activity goes straight to
        // the DTC screen.
        if (intentDataTag.equals("")) {
            if (savedInstanceState == null) {
                builder.show();
            } else {
                // Restore value of members from saved state
                appContext = getApplicationContext();
                // A missing saved tag falls back to the DTC screen.
                String restoredTag = savedInstanceState.getString(lastFragmentKey);
                if (restoredTag == null) {
                    restoredTag = "FragmentDTC";
                }
                String restoredFragmentTag = restoredTag;
                FragmentManager fm = getSupportFragmentManager();
                // A recreated activity has null instance fields, while the static dtcFragment and
                // ecoFragment may still hold older instances. Only the missing fragments are
                // created, and their tags come from tagOf, for example DtcFragment.
                if (dtcFragment == null) {
                    dtcFragment = new DtcFragment();
                    dtcTag = tagOf(dtcFragment.toString());
                }
                if (dashFragment == null) {
                    dashFragment = new DashFragment();
                }
                if (updateFragment == null) {
                    updateFragment = new UpdatesFragment();
                }
                if (ecoFragment == null) {
                    ecoFragment = new FragmentEco();
                    ecoTag = tagOf(ecoFragment.toString());
                }
                if (elmCheckFragment == null) {
                    elmCheckFragment = new FragmentElmCheck();
                    elmCheckTag = tagOf(elmCheckFragment.toString());
                }

                androidx.fragment.app.Fragment fragment;
                // Both the start-dialog tags and the class-name tags from tagOf are accepted; any
                // other tag, such as CarInfoFragment, falls back to the DTC fragment with the tag
                // FragmentDTC.
                switch (restoredTag) {
                    case "FragmentDTC":
                    case "DtcFragment":
                        fragment = dtcFragment;
                        break;
                    case "FragmentDash":
                    case "DashFragment":
                        fragment = dashFragment;
                        break;
                    case "FragmentUpdate":
                    case "UpdatesFragment":
                        fragment = updateFragment;
                        break;
                    case "FragmentEco":
                        fragment = ecoFragment;
                        break;
                    case "FragmentElmCheck":
                        fragment = elmCheckFragment;
                        break;
                    default:
                        restoredFragmentTag = "FragmentDTC";
                        fragment = dtcFragment;
                }

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // The chosen fragment is added under the resolved tag, and that tag becomes
                // currentFragmentTag.
                fragmentTransaction.add(R.id.frcontainer, fragment, restoredFragmentTag);
                fragmentTransaction.commit();
                currentFragmentTag = restoredFragmentTag;
            }
        } else {
            // started from a dtc link
            boolean fragmentPopupVisible = false;
            // isAdded is wrapped so that a failing check counts as not added.
            try {
                fragmentPopupVisible = dtcFragment.isAdded();
            } catch (Exception ignored) {
            }
            if (!fragmentPopupVisible) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Uses the class-name tag, DtcFragment, which the restore switch also accepts.
                ft.add(R.id.frcontainer, dtcFragment, tagOf(dtcFragment.toString()));
                ft.commit();
                currentFragmentTag = tagOf(dtcFragment.toString());
            }
        }

        // Plays a bundled sound when the day and month, in the device's default time zone, match
        // one fixed day of the year; any media failure is ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM");
        Date currentDate = new Date();
        String currentDayOfMonth = sdf.format(currentDate);
        if (currentDayOfMonth.equals("09.05")) {
            try {
                player = MediaPlayer.create(this, R.raw.ninemay);
                player.start();
            } catch (Exception ignored) {
            }
        }

        // The service is bound last, once everything else is set up; the binding completes
        // asynchronously in elmConnection, and the receiver extra is null.
        Intent intentElmService = new Intent(this, ELMService.class);
        intentElmService.putExtra("receiver", (Parcelable) null);
        bindService(intentElmService, elmConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Tear-down order: cancel the notification with the fixed id, stop the player if there is one,
     * switch Bluetooth off when disableBt is set, then kill the process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(578333);
        try {
            // player is null unless the sound was started, so the stop call is wrapped.
            player.stop();
        } catch (Exception ignored) {
        }

        if (disableBt) {
            try {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.isEnabled()) {
                    mBluetoothAdapter.disable();
                }
            } catch (Exception ignored) {
            }
        }
        // Ends this app's process, so everything running in it, including the in-process
        // ELMService, stops here.
        android.os.Process.killProcess(android.os.Process.myPid());
        if (kingdomButire != null) {
            unbindService(kingdomButire);
        }
        if (elmConnection != null) {
            unbindService(elmConnection);
        }
    }

    /**
     * Handles two toolbar items: settings toggles the settings screen, and the connect item starts
     * or ends a link depending on elmConnecting. Other items go to the superclass, and handled
     * items return true.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id != R.id.bar_connect_button) {
            if (id != R.id.settings) {
                return super.onOptionsItemSelected(item);
            }
            FragmentManager fm = getSupportFragmentManager();
            // Closing: the platform settings fragment is removed, and the support fragment saved
            // in currentFragmentTag is shown if it exists.
            if (settingsOpen) {
                settingsOpen = false;
                Fragment settingsFragment = getFragmentManager().findFragmentByTag("settings");
                getFragmentManager().beginTransaction().detach(settingsFragment).remove(settingsFragment).commit();
                androidx.fragment.app.Fragment f = fm.findFragmentByTag(currentFragmentTag);
                if (f != null) {
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.show(f);
                    ft.commit();
                }
                return true;
            }
            // Opening: the current fragment is hidden in a back-stack transaction, then a new
            // SettingsFragment tagged settings replaces the platform fragments in the container,
            // while the hidden support fragment stays added.
            androidx.fragment.app.Fragment f = fm.findFragmentByTag(currentFragmentTag);
            settingsOpen = true;
            if (f != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.hide(f);
                ft.addToBackStack(null);
                ft.commit();
            }
            getFragmentManager().beginTransaction().replace(R.id.frcontainer, new SettingsFragment(), "settings").commit();
            return true;
        }

        // Connecting runs only when no link exists and no attempt is under way. It shows a
        // non-cancelable spinner, makes sure the service is bound, and then either connects at
        // once with the saved connection type or asks the user to choose.
        if (!elmConnecting) {
            if (!connectInProgress) {
                connectInProgress = true;
                // showselectdialog defaults to true, so the choice dialog appears unless the user
                // turned it off.
                boolean showSelectDialog = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("showselectdialog", true);
                connectDialog = new ProgressDialog(this);
                connectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                connectDialog.setCancelable(false);
                connectDialog.show();
                if (!serviceBound) {
                    Intent serviceIntent = new Intent(this, ELMService.class);
                    serviceIntent.putExtra("receiver", (Parcelable) null);
                    bindService(serviceIntent, elmConnection, Context.BIND_AUTO_CREATE);
                }
                if (!showSelectDialog) {
                    // Connection type 0 uses the stored device address, or a Bluetooth device
                    // dialog while StoredELM is still the - sentinel; type 1 connects over Wi-Fi.
                    String typeOfConnection = PreferenceManager.getDefaultSharedPreferences(this).getString("connection_type", "0");
                    if (typeOfConnection.equals("0")) { // bt type
                        String storedElm = PreferenceManager.getDefaultSharedPreferences(this).getString("StoredELM", "-");
                        if (!storedElm.equals("-")) {
                            // Connects straight to the saved address without asking the user.
                            elmService.connectBluetooth(storedElm);
                        } else {
                            // No device is saved yet, so a non-cancelable Bluetooth device dialog
                            // is shown through the Dialogs fragment manager.
                            DialogFragment selectDialog = new Dialogs.BtDevicesDialog();
                            selectDialog.setCancelable(false);
                            selectDialog.show(dialogs.fragmentManager, "select dialog");
                        }
                    }
                    if (typeOfConnection.equals("1")) { // wifi type
                        elmService.connectWifi();
                    }
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    // The second entry of wifi_bt_dialog gets an arrow and the current Wi-Fi
                    // address appended, so the array needs at least two entries.
                    String[] rawValues = getResources().getStringArray(R.array.wifi_bt_dialog);
                    rawValues[1] = rawValues[1] + " -> " + getWifiIp();
                    ArrayAdapter<String> itemsToChoose = new ArrayAdapter<>(
                            this,
                            android.R.layout.select_dialog_item,
                            rawValues);
                    String storedElm = PreferenceManager.getDefaultSharedPreferences(this).getString("StoredELM", "-");
                    // DialogChoiceListener receives the stored device address, or -, to act on the
                    // user's choice.
                    dialog.setSingleChoiceItems(
                            itemsToChoose,
                            -1,
                            new DialogChoiceListener(
                                    this,
                                    storedElm
                            )
                    );
                    dialog.setCancelable(false)
                            .setTitle(getResources().getString(R.string.wifi_bt_dialog_title))
                            .show();
                }
            }
        } else {
            // Disconnecting: bind again if needed, ask the service to disconnect, reset the
            // connect icon to white, clear both connection flags and notify the eco fragment.
            if (!serviceBound) {
                Intent serviceIntent = new Intent(this, ELMService.class);
                serviceIntent.putExtra("receiver", (Parcelable) null);
                bindService(serviceIntent, elmConnection, Context.BIND_AUTO_CREATE);
            }
            // disconnect from device
            elmService.disconnect();
            // The icon reset skips a menu that has not been created yet.
            if (optionsMenu != null) {
                MenuItem connectItem = optionsMenu.findItem(R.id.bar_connect_button);
                if (connectItem != null) {
                    connectItem.setIcon(R.drawable.ic_directions_car_white_24dp);
                }
            }
            elmConnecting = false;
            connectInProgress = false;
            ecoFragment.onDisconnected();
        }
        return true;
    }

    /**
     * Marks the activity as foreground and records the indexing action with code 1; onStop records
     * the same action with code 2.
     */
    @Override
    public void onStart() {
        super.onStart();
        inBackground = false;
        FirebaseUserActions userActions = FirebaseUserActions.getInstance();
        Action action = getIndexApiAction();
        ((UserActionsImpl) userActions).record(1, action);
    }

    /**
     * Marks the activity as paused and in the background, drops the discovery receiver, and
     * unbinds the service after clearing its callback.
     */
    @Override
    public void onStop() {
        paused = true;
        inBackground = true;
        // unregisterReceiver throws when the receiver is not registered, as on a second stop,
        // because only onCreate registers it; the call is wrapped for that reason.
        try {
            unregisterReceiver(btDiscoveryReceiver);
        } catch (Exception ignored) {
        }
        if (serviceBound) {
            // The callback is cleared before unbinding so that no later service result reaches a
            // stopped activity.
            elmService.callback = null;
            unbindService(elmConnection);
            serviceBound = false;
        }
        super.onStop();
        FirebaseUserActions userActions = FirebaseUserActions.getInstance();
        Action action = getIndexApiAction();
        ((UserActionsImpl) userActions).record(2, action);
    }

    /**
     * Clears the selected counters: 0 - fuel, 1 - speed, 2 - distance, 3 - all.
     */
    @Override
    public void onClearCounters(final int action) {
        // Each counter is reset by dropping its table, showing - on the eco screen and recreating
        // the table with the same schema; action 3 does all three. The fuel and speed tables hold
        // REAL averages, and the distance table holds an INTEGER sum.
        SQLiteDatabase db;
        DatabaseHelper dbh = new DatabaseHelper(appContext);
        switch (action) {
            case 0:
                dbh.dropTable("avgfuel");
                // showAllTimeAvgFuel also stores - as allTimeAvgFuel, so the cleared value
                // survives a restart; showAllTimeAvgSpeed does the same for speed, and
                // showTotalDistance stores nothing.
                showAllTimeAvgFuel("-");
                db = dbh.getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS avgfuel (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
                db.close();
                break;
            case 1:
                dbh.dropTable("avgspeed");
                showAllTimeAvgSpeed("-");
                db = dbh.getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS avgspeed (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
                db.close();
                break;
            case 2:
                dbh.dropTable("traveleddist");
                showTotalDistance("-");
                db = dbh.getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS traveleddist (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, sumvalue INTEGER);");
                db.close();
                break;
            case 3:
                dbh.dropTable("avgfuel");
                dbh.dropTable("avgspeed");
                dbh.dropTable("traveleddist");
                showAllTimeAvgFuel("-");
                showAllTimeAvgSpeed("-");
                showTotalDistance("-");
                db = dbh.getWritableDatabase();
                db.execSQL("CREATE TABLE IF NOT EXISTS avgspeed (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
                db.execSQL("CREATE TABLE IF NOT EXISTS avgfuel (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, avgvalue REAL);");
                db.execSQL("CREATE TABLE IF NOT EXISTS traveleddist (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, sumvalue INTEGER);");
                db.close();
                break;
        }
        // The suffixes are cleared after the show calls, but those calls only start AsyncTasks
        // whose onPostExecute runs later on the main thread. When this method runs on the main
        // thread, the labels therefore already use the cleared suffix.
        if (ecoFragment != null) {
            switch (action) {
                case 0:
                    ecoFragment.avgFuelSuffix = "";
                    break;
                case 1:
                    ecoFragment.avgSpeedSuffix = "";
                    break;
                case 2:
                    ecoFragment.totalDistanceSuffix = "";
                    break;
                case 3:
                    ecoFragment.avgFuelSuffix = "";
                    ecoFragment.avgSpeedSuffix = "";
                    ecoFragment.totalDistanceSuffix = "";
                    break;
            }
        }
    }

    /**
     * Reads the wfip preference on every call, with a fixed fallback, and refreshes the static
     * cache.
     */
    public static String getWifiIp() {
        return wifiIp = prefs.getString("wfip", "192.168.0.10");
    }

    public static boolean isWidgetEnabled() {
        return prefs.getBoolean("widgetenable", false);
    }

    /**
     * The null checks cover calls made before onCreate has found the FABs.
     */
    public static void hideFabs() {
        if (mainFab != null) {
            mainFab.hide();
        }
        if (secondFab != null) {
            secondFab.hide();
        }
    }

    public static boolean isAdsEnabled() {
        Log.d("skuChecking", "checking ads " + String.valueOf(adsEnabled));
        return adsEnabled;
    }

    /**
     * mainFab always reappears; secondFab appears only when the remote translateEnabled string is
     * exactly true and translateFlag is not 0.
     */
    public static void showFabs() {
        if (mainFab != null) {
            mainFab.show();
        }
        if (remoteConfig.getString("translateEnabled").equals("true") && translateFlag != 0) {
            if (secondFab != null) {
                secondFab.show();
            }
        }
    }

    public static void setDisplaySpeed(boolean displaySpeed) {
    }

    public static void setTripCounter(String tripCounter) {
    }

    /**
     * Returns the remote invite_url only when it contains a fixed short-link host; any other
     * value, an unset key or a read failure gives the built-in URL.
     */
    public final String getInviteUrl() {
        String defaultUrl = "https://invite.example/app";
        String baseUrl = "https://invite.example/app";
        try {
            baseUrl = remoteConfig.getString("invite_url");
        } catch (Exception ignored) {
        }
        return baseUrl.contains("goo.gl") ? baseUrl : defaultUrl;
    }

    /**
     * Reports offline when there is no active network, when the active network is not connected,
     * or when the lookup throws.
     */
    public boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ignored) {
        }
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Each call creates a new non-cancelable spinner with the bare Processing label;
     * updateTranslateProgress then adds the language name.
     */
    public void showTranslateProgress() {
        translateDialog = new ProgressDialog(this);
        translateDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        translateDialog.setMessage("Processing: ");
        translateDialog.setCancelable(false);
        translateDialog.show();
    }

    /**
     * Pseudo device id built from the lengths of build properties.
     */
    @Override
    public String getGadgetId() {
        // Returns the cached id after the first call. The id is 35 followed by twelve digits, each
        // being the length of one Build field modulo 10, which gives 14 characters; for example, a
        // BOARD value 12 characters long contributes 2.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }
        StringBuilder sb = new StringBuilder("35");
        sb.append(Build.BOARD.length() % 10);
        sb.append(Build.BRAND.length() % 10);
        sb.append(Build.DEVICE.length() % 10);
        sb.append(Build.DISPLAY.length() % 10);
        sb.append(Build.HOST.length() % 10);
        sb.append(Build.ID.length() % 10);
        sb.append(Build.MANUFACTURER.length() % 10);
        sb.append(Build.MODEL.length() % 10);
        sb.append(Build.PRODUCT.length() % 10);
        sb.append(Build.TAGS.length() % 10);
        sb.append(Build.TYPE.length() % 10);
        sb.append(Build.USER.length() % 10);
        cachedDeviceId = sb.toString();
        return cachedDeviceId;
    }

    @Override
    public void showSensorValues(ArrayMap<String, String> sensorValues) {
        // Sensor maps from the service go to SensorValuesTask, whose onPostExecute writes the eco
        // screen on the main thread; nothing happens while paused or when no eco fragment exists.
        if (!paused && ecoFragment != null) {
            new SensorValuesTask().execute(sensorValues);
        }
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveFragmentOrientation(final String tag, final int orientation) {
        // The tag must match the key that showFragment derives, the third dotted segment of the
        // fragment's canonical class name.
        fragmentOrientations.put(tag, orientation);
    }

    @Override
    public void setTripDistanceRecording(final boolean recording) {
        // Stored under trip_distance_recording; isTripDistanceRecording reads it back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("trip_distance_recording", recording).apply();
    }

    @Override
    public void showAllTimeAvgSpeed(final String speedValue) {
        // The label is avg_speed_label_text, a space and the value, and AvgSpeedTask appends
        // avgSpeedSuffix; the value is stored as allTimeAvgSpeed even while paused.
        if (!paused && ecoFragment != null) {
            new AvgSpeedTask().execute(getResources().getString(R.string.avg_speed_label_text) + " " + speedValue);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("allTimeAvgSpeed", speedValue).apply();
    }

    @Override
    public void setAvgFuelCalculation(final boolean enabled) {
        // Stored under average_fuel_calculation; isAvgFuelCalculationEnabled and
        // ConnectSuccessTask read it back.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("average_fuel_calculation", enabled).apply();
    }

    @Override
    public boolean isAvgSpeedCalculationEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("average_speed_calculation", false);
    }

    @Override
    public void showCurrentAvgSpeed(final String speedValue) {
        // Shows the running average as the label, a space and the value, without any suffix.
        if (!paused && ecoFragment != null) {
            new AvgSpeedLabelTask().execute(getResources().getString(R.string.avg_speed_label_text) + " " + speedValue);
        }
    }

    @Override
    public void setAvgSpeedCalculation(final boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("average_speed_calculation", enabled).apply();
    }

    @Override
    public boolean isAvgFuelCalculationEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("average_fuel_calculation", false);
    }

    @Override
    public void showTripDistance(final String tripDistance) {
        // The trip distance goes through TripDistanceTask without a suffix, while the total in
        // showTotalDistance uses TripDistanceKmTask, which adds totalDistanceSuffix.
        Log.d("travelDist", "Current tripDistanceCounter in Activity = " + tripDistance);
        if (!paused && ecoFragment != null) {
            new TripDistanceTask().execute(getResources().getString(R.string.trip_distance_text) + " " + tripDistance);
        }
    }

    @Override
    public boolean isTripDistanceRecording() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("trip_distance_recording", false);
    }

    @Override
    public void showCurrentAvgFuel(final String avgVal) {
        if (!paused && ecoFragment != null) {
            new AvgLabelTask().execute(getResources().getString(R.string.avg_label_text) + " " + avgVal);
        }
    }

    @Override
    public void showAllTimeAvgFuel(final String fuelValue) {
        if (!paused && ecoFragment != null) {
            // Shows the fuel label and value, with avgFuelSuffix added by AvgFuelTask; the value
            // is stored as allTimeAvgFuel whether or not the activity is paused.
            new AvgFuelTask().execute(getResources().getString(R.string.avg_label_text) + " " + fuelValue);
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("allTimeAvgFuel", fuelValue).apply();
    }

    @Override
    public boolean isFuelInLitres() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("car_fuel_in_litres_cb", false);
    }

    @Override
    public void showTotalDistance(final String totalDistance) {
        // The total distance label gets a space, the km string and totalDistanceSuffix added by
        // TripDistanceKmTask.
        if (!paused && ecoFragment != null) {
            new TripDistanceKmTask().execute(getResources().getString(R.string.trip_distance_text) + " " + totalDistance);
        }
    }

    /**
     * Returns the text before the first {, so FragmentEco{4f2a} gives FragmentEco; a string
     * without { makes substring throw StringIndexOutOfBoundsException.
     */
    public String tagOf(final String full) {
        return full.substring(0, full.indexOf("{"));
    }

    @Override
    public void showTripDialog() {
        // Error dialog code 1 serves the trip dialog; codes 2, 3 and 4 serve the disconnected,
        // info and help dialogs below.
        dialogs.showErrorDialog(1);
    }

    public void showLongToast(final String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void hideDashTranslateFab() {
        if (dashTranslateFab != null) {
            dashTranslateFab.hide();
        }
    }

    public void updateTranslateProgress(String inputLang) {
        // Replaces the spinner text with Processing followed by the language name, when a spinner
        // exists.
        if (translateDialog != null) {
            translateDialog.setMessage("Processing: " + inputLang);
        }
    }

    @Override
    public void onMafUnsupported() {
        // While paused, both the switch reset and the toast are skipped.
        if (!paused) {
            if (ecoFragment != null) {
                new ResetSwitchTask().execute();
            }
            showLongToast(getResources().getString(R.string.maf_unsupported_msg));
        }
    }

    @Override
    public int getScreenWidthDp() {
        // Width in dp is the pixel width divided by density, truncated: 1080 pixels at density 3.0
        // give 360.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        return (int) (metrics.widthPixels / metrics.density);
    }

    @Override
    public void onConnectionSuccess() {
        // Hides the spinner at once; ConnectSuccessTask then sets the connection flags and, on the
        // main thread, hides the spinner again and updates the icon and the eco screen.
        Log.d("hidePBar", "connectionSuccess");
        hideConnectionProgressBar();
        new ConnectSuccessTask().execute();
        ((ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0)).post(new Runnable() {
            @Override
            public void run() {
                Log.d("hidePBar", "POST!");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept statically for later icon changes; returning the superclass result lets
        // the menu be shown.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        if (menu != null) {
            optionsMenu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only paused is set here; inBackground changes in onStop.
        paused = true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // restore connection to service if it lost
        if (!serviceBound) {
            Intent serviceIntent = new Intent(this, ELMService.class);
            serviceIntent.putExtra("receiver", (Parcelable) null);
            bindService(serviceIntent, elmConnection, Context.BIND_AUTO_CREATE);
        }
        // serviceBound becomes true again only when onServiceConnected runs; clearing the flags
        // below re-enables UI updates and MainReceiver's broadcast handling.
        inBackground = false;
        paused = false;
        savedState = false;
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        // The tag is stored before super so that it goes into the saved Bundle; from here on,
        // savedState blocks MainReceiver's UI work.
        state.putString(lastFragmentKey, currentFragmentTag);
        savedState = true;
        super.onSaveInstanceState(state);
    }

    @Override
    public void showDisconnectedDialog() {
        dialogs.showErrorDialog(2);
    }

    @Override
    public void showInfoDialog() {
        dialogs.showErrorDialog(3);
    }

    @Override
    public float getFuelInLitresValue() {
        // The tank value is stored as text with the default 50; a non-numeric value makes
        // parseFloat throw NumberFormatException.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(this).getString("car_fuel_in_litres_val", "50"));
    }

    @Override
    public void showHelpDialog() {
        dialogs.showErrorDialog(4);
    }

    @Override
    public String getInitProfile() {
        return prefs.getString("init_profile", "eobd");
    }

    @Override
    public void showDashTranslateFab() {
        // The dash FAB appears only when the remote translateEnabledDash string is exactly true
        // and translateFlag is 1.
        if (remoteConfig != null && remoteConfig.getString("translateEnabledDash").equals("true")) {
            if (dashTranslateFab != null && translateFlag == 1) {
                dashTranslateFab.show();
            }
        }
    }

    @Override
    public void disconnectFromElmRemote() {
        Log.d("Catalyst2", "disconnectFromElmRemote");
        // Runs DisconnectTask, which clears the flags off the main thread and updates the UI on
        // it.
        new DisconnectTask().execute();
    }

    @Override
    public void animateTranslateFab() {
        // With translation on, the FAB turns 360 degrees six times at 400 ms each, alternating
        // direction because of REVERSE with 5 repeats, so it ends back at 0 after 2400 ms; with
        // translation off, the FAB is removed from the layout.
        if (translateFlag != 0) {
            secondFab.setVisibility(View.VISIBLE);
            secondFab.setRotation(0);
            final ObjectAnimator animator =
                    ObjectAnimator.ofFloat(secondFab, "rotation", secondFab.getRotation() + 360f);
            animator.setRepeatCount(5);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(400);
            animator.start();
        } else {
            secondFab.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the app broadcasts registered in onCreate; each broadcast is ignored once the
     * activity has saved its state.
     */
    public class MainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (savedState) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("animate") && intent.getStringExtra("target").equals("connIcon")
                    && optionsMenu != null) {
                Toolbar toolbar = findViewById(R.id.toolbar);
                View targetView = toolbar.findViewById(R.id.bar_connect_button);
                targetView.setRotation(0);
                ObjectAnimator animator =
                        ObjectAnimator.ofFloat(targetView, "rotation", targetView.getRotation() + 360f);
                // Repeat count 3 with RESTART gives four full turns of 400 ms, 1600 ms in all;
                // connectInProgress is cleared as the animation starts.
                animator.setRepeatCount(3);
                animator.setRepeatMode(ValueAnimator.RESTART);
                animator.setDuration(400);
                animator.start();
                connectInProgress = false;
            }
            // The 666 broadcast carries a status text that replaces the connect spinner's message.
            if (action.equals("666") && connectDialog != null) {
                String alertText = intent.getStringExtra("status");
                connectDialog.setMessage(alertText);
            }
            if (action.equals("100")) {
                intent.getStringExtra("connection").equals("Fail");
            }
            action.equals("connectionSuccess");
            if (action.equals("simpleAlert")) {
                String title = intent.getStringExtra("title");
                String message = intent.getStringExtra("message");
                dialogs.showAlert(title, message);
            }
        }
    }

    public class ServiceReceiver extends ResultReceiver {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        }

        /**
         * A null Handler makes results arrive on whichever thread calls send.
         */
        protected ServiceReceiver() {
            super((Handler) null);
        }
    }

    /**
     * Runs after onConnectionSuccess. The background step sets elmConnecting and clears
     * connectInProgress; the main-thread step hides the spinner, paints the connect icon green and
     * prepares the eco screen.
     */
    public class ConnectSuccessTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... params) {
            Log.d("hidePBar", "doInBackground");
            elmConnecting = true;
            connectInProgress = false;
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("hidePBar", "onPostExecute");
            hideConnectionProgressBar();
            // Item 0 of the options menu is taken as the connect item, so optionsMenu must have
            // been created by this point.
            MenuItem connectItem = optionsMenu.getItem(0);
            connectItem.setIcon(R.drawable.ic_directions_car_green_24dp);
            // The eco screen is updated only once its view is ready: the sensor button is enabled,
            // and sensor 13, which SensorValuesTask maps to the speed value, becomes the selected
            // sensor.
            if (ecoFragment != null && ecoFragment.viewReady) {
                Button button = ecoFragment.rootView.findViewById(R.id.selectOneSensor);
                if (button != null) {
                    button.setEnabled(true);
                }
                String[] rawPids = ecoFragment.getResources().getStringArray(R.array.pids_20_gauge_enabled);
                FragmentEco.selectedSensorId = 13;
                FragmentEco.selectedSensorName.setText(FragmentEco.sensorNames[13]);
                FragmentEco.sensorSelected = true;
                ecoFragment.refreshSelectedSensor();
                // The gauge is shown only when pids_20_gauge_enabled holds true at index 13.
                if (rawPids[FragmentEco.selectedSensorId].equals("true")) {
                    FragmentEco.gaugeLayout.setVisibility(View.VISIBLE);
                }
                // With average fuel calculation enabled, the current-average label shows the
                // calculating text until the first value arrives.
                if (FragmentEco.activityCallback.isAvgFuelCalculationEnabled()) {
                    if (FragmentEco.currentAvgFuelLabel != null) {
                        FragmentEco.currentAvgFuelLabel.setText(ecoFragment.getResources().getString(R.string.avg_label_calc_text));
                    }
                }
            }
        }
    }

    public static class ResetSwitchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(final String result) {
            // Unchecks the eco screen's average fuel switch on the main thread, once its view is
            // ready.
            if (ecoFragment != null && ecoFragment.viewReady) {
                Switch avgFuelSwitch = FragmentEco.avgFuelSwitch;
                if (avgFuelSwitch != null) {
                    avgFuelSwitch.setChecked(false);
                }
            }
        }

        @Override
        protected String doInBackground(final String... params) {
            return "";
        }
    }

    /**
     * doInBackground passes the text through unchanged, so the task only serves to run
     * onPostExecute on the main thread; the other label tasks below follow the same pattern.
     */
    public static class TripDistanceKmTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... tripDistance) {
            return tripDistance[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                // Example: the label, a space and 12.5 from showTotalDistance, followed by a
                // space, the km string and totalDistanceSuffix.
                String textToShow = result + " " + ecoFragment.getResources().getString(R.string.trip_distance_values_km) + ecoFragment.totalDistanceSuffix;
                if (FragmentEco.totalDistanceLabel != null) {
                    FragmentEco.totalDistanceLabel.setText(textToShow);
                }
            }
        }
    }

    public static class TripDistanceTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... tripDistance) {
            // Passes the text through; onPostExecute adds a space and the km string but no suffix.
            return tripDistance[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                String textToShow = result + " " + ecoFragment.getResources().getString(R.string.trip_distance_values_km);
                if (FragmentEco.tripDistanceLabel != null) {
                    FragmentEco.tripDistanceLabel.setText(textToShow);
                }
            }
        }
    }

    public static class AvgFuelTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... average) {
            // Passes the label through unchanged.
            return average[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                // The suffix is appended directly, without a space; onClearCounters empties it.
                String textToShow = result + ecoFragment.avgFuelSuffix;
                if (FragmentEco.avgFuelLabel != null) {
                    FragmentEco.avgFuelLabel.setText(textToShow);
                }
            }
        }
    }

    public static class AvgSpeedTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... average) {
            return average[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                // Same pattern as the fuel task, using avgSpeedSuffix.
                String textToShow = result + ecoFragment.avgSpeedSuffix;
                if (FragmentEco.avgSpeedLabel != null) {
                    FragmentEco.avgSpeedLabel.setText(textToShow);
                }
            }
        }
    }

    public static class AvgSpeedLabelTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... average) {
            return average[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                if (FragmentEco.currentAvgSpeedLabel != null) {
                    FragmentEco.currentAvgSpeedLabel.setText(result);
                }
            }
        }
    }

    public static class AvgLabelTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(final String... average) {
            return average[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                if (FragmentEco.currentAvgFuelLabel != null) {
                    FragmentEco.currentAvgFuelLabel.setText(result);
                }
            }
        }
    }

    /**
     * Sends strings[0] to the translation server with strings[1] as the target language, always
     * from en; if no connection is made, the result is the serverdown text.
     */
    public class DashTranslateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            ServerConnection con = new ServerConnection();
            // connect sets con.connected on success, and translate is called only in that case.
            con.connect();
            String result;
            if (con.connected) {
                result = con.translate("en", strings[1], strings[0]);
            } else {
                result = getResources().getString(R.string.serverdown);
            }
            // The socket, reader and writer are closed in that order; the first failure skips the
            // rest, and connected is cleared afterwards.
            try {
                con.socket.close();
                con.reader.close();
                con.writer.close();
            } catch (Exception ignored) {
            }
            con.connected = false;
            Log.d("transText", "Result from async: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is dismissed whatever the result. The text replaces the dash description
            // only if it is longer than five characters, so a short reply such as OK leaves the
            // description unchanged.
            if (translateDialog != null) {
                translateDialog.dismiss();
            }
            if (result != null && result.length() > 1) {
                if (result.length() > 5) {
                    ((TextView) dashFragment.rootView.findViewById(R.id.txt_description_dash_ico)).setText(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Same server exchange as DashTranslateTask, using the DTC text and the target code.
     */
    public class DtcTranslateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            ServerConnection con = new ServerConnection();
            con.connect();
            String result;
            if (con.connected) {
                result = con.translate("en", strings[1], strings[0]);
            } else {
                result = getResources().getString(R.string.serverdown);
            }
            try {
                con.socket.close();
                con.reader.close();
                con.writer.close();
            } catch (Exception ignored) {
            }
            con.connected = false;
            Log.d("transText", "Result from async: " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (translateDialog != null) {
                translateDialog.dismiss();
            }
            // Any result of two or more characters is passed to the DTC fragment's
            // appendTranslation and storeTranslation.
            if (result != null && result.length() > 1) {
                dtcFragment.appendTranslation(result);
                dtcFragment.storeTranslation(result);
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DisconnectTask extends AsyncTask<String, Void, String> {
        /**
         * Clears both connection flags off the main thread; onPostExecute then repaints connect
         * item 0 white, hides the spinner and notifies the eco fragment if its view is ready.
         */
        @Override
        protected String doInBackground(final String... params) {
            elmConnecting = false;
            connectInProgress = false;
            return "";
        }

        @Override
        protected void onPostExecute(final String result) {
            // optionsMenu must exist, and its item 0 is the connect item.
            MenuItem connectItem = optionsMenu.getItem(0);
            connectItem.setIcon(R.drawable.ic_directions_car_white_24dp);
            hideConnectionProgressBar();
            if (ecoFragment != null && ecoFragment.viewReady) {
                ecoFragment.onDisconnected();
            }
        }
    }

    /**
     * Writes one sensor map onto the eco screen: every configured slot first, then the selected
     * sensor and its gauge. Sensor ids map to fixed keys of the map; a missing key sets null,
     * which a TextView shows as empty text, and an unknown id shows -.
     */
    public static class SensorValuesTask extends AsyncTask<ArrayMap<String, String>, Void, ArrayMap<String, String>> {
        @Override
        protected ArrayMap<String, String> doInBackground(final ArrayMap<String, String>... sensorValues) {
            return sensorValues[0];
        }

        @Override
        protected void onPostExecute(final ArrayMap<String, String> result) {
            if (ecoFragment != null && ecoFragment.viewReady && result != null) {
                // A placeholder view gives currentTextView a value before the first slot is
                // picked.
                TextView currentTextView = new TextView(ecoFragment.getContext());
                // Slot 0 is skipped and slots holding -1 are empty; indexes 1 to 4 select
                // slotValue1 to slotValue4.
                for (int j = 1; j < FragmentEco.slotSensorIds.length; j++) {
                    if (FragmentEco.slotSensorIds[j] != -1) {
                        switch (j) {
                            case 1:
                                currentTextView = FragmentEco.slotValue1;
                                break;
                            case 2:
                                currentTextView = FragmentEco.slotValue2;
                                break;
                            case 3:
                                currentTextView = FragmentEco.slotValue3;
                                break;
                            case 4:
                                currentTextView = FragmentEco.slotValue4;
                                break;
                        }
                        // A slot whose view is null is skipped.
                        if (currentTextView != null) {
                            switch (FragmentEco.slotSensorIds[j]) {
                                case 4:
                                    currentTextView.setText(result.getOrDefault("calcenload", null));
                                    break;
                                case 5:
                                    currentTextView.setText(result.getOrDefault("toh", null));
                                    break;
                                case 10:
                                    currentTextView.setText(result.getOrDefault("fuelpress", null));
                                    break;
                                case 11:
                                    currentTextView.setText(result.getOrDefault("intakeairpress", null));
                                    break;
                                case 12:
                                    currentTextView.setText(result.getOrDefault("rpm", null));
                                    break;
                                // Speed can arrive as several values joined by semicolons; the
                                // slots show only the first part.
                                case 13: {
                                    String speed = result.getOrDefault("speed", null);
                                    if (speed != null) {
                                        if (speed.contains(";")) {
                                            speed = speed.split(";")[0];
                                        }
                                        currentTextView.setText(speed);
                                    }
                                    break;
                                }
                                case 15:
                                    currentTextView.setText(result.getOrDefault("intakeairtemp", null));
                                    break;
                                case 16:
                                    currentTextView.setText(result.getOrDefault("maf", null));
                                    break;
                                case 17:
                                    currentTextView.setText(result.getOrDefault("throttlepos", null));
                                    break;
                                case 35:
                                    currentTextView.setText(result.getOrDefault("fuelrailpress", null));
                                    break;
                                case 47:
                                    currentTextView.setText(result.getOrDefault("fuellevel", null));
                                    break;
                                case 51:
                                    currentTextView.setText(result.getOrDefault("baropressure", null));
                                    break;
                                case 67:
                                    currentTextView.setText(result.getOrDefault("absoluteload", null));
                                    break;
                                case 68:
                                    currentTextView.setText(result.getOrDefault("afr", null));
                                    break;
                                case 70:
                                    currentTextView.setText(result.getOrDefault("ambientairtemp", null));
                                    break;
                                case 92:
                                    currentTextView.setText(result.getOrDefault("tempoil", null));
                                    break;
                                case 137:
                                    currentTextView.setText(result.getOrDefault("hourfuelcomp", null));
                                    break;
                                case 138:
                                    currentTextView.setText(result.getOrDefault("voltage", null));
                                    break;
                                case 139:
                                    currentTextView.setText(result.getOrDefault("maffuelpetrol", null));
                                    break;
                                case 140:
                                    currentTextView.setText(result.getOrDefault("acceleration", null));
                                    break;
                                case 141:
                                    currentTextView.setText(result.getOrDefault("coCoeffCorrection", null));
                                    break;
                                case 142:
                                    currentTextView.setText(result.getOrDefault("idlerpm", null));
                                    break;
                                case 143:
                                    currentTextView.setText(result.getOrDefault("zhelaemoePolRegulatorHH", null));
                                    break;
                                case 144:
                                    currentTextView.setText(result.getOrDefault("tekusheePolRegulatorHH", null));
                                    break;
                                case 145:
                                    currentTextView.setText(result.getOrDefault("koeffCorrVremVpriska", null));
                                    break;
                                case 146:
                                    currentTextView.setText(result.getOrDefault("ugolOperezZazgiganya", null));
                                    break;
                                case 147:
                                    currentTextView.setText(result.getOrDefault("zhelaemyeidlerpm", null));
                                    break;
                                case 148:
                                    currentTextView.setText(result.getOrDefault("dlitelnostvpryska", null));
                                    break;
                                case 149:
                                    currentTextView.setText(result.getOrDefault("mafrussiancars", null));
                                    break;
                                case 150:
                                    currentTextView.setText(result.getOrDefault("cyclerashodvozduha", null));
                                    break;
                                case 151:
                                    currentTextView.setText(result.getOrDefault("chasovoyrashodtopliva", null));
                                    break;
                                case 152:
                                    currentTextView.setText(result.getOrDefault("putevoyrashodtopliva", null));
                                    break;
                                case 153:
                                    currentTextView.setText(result.getOrDefault("dmrvvoltage", null));
                                    break;
                                case 154:
                                    currentTextView.setText(result.getOrDefault("parametrnagruzki", null));
                                    break;
                                case 155:
                                    currentTextView.setText(result.getOrDefault("velichinaotskokauoz", null));
                                    break;
                                case 156:
                                    currentTextView.setText(result.getOrDefault("rpm10rate", null));
                                    break;
                                case 157:
                                    currentTextView.setText(result.getOrDefault("integralsostreghh", null));
                                    break;
                                case 158:
                                    currentTextView.setText(result.getOrDefault("peremadapt4regulhh", null));
                                    break;
                                case 159:
                                    currentTextView.setText(result.getOrDefault("zhelaemyirashodvozdidle", null));
                                    break;
                                case 160:
                                    currentTextView.setText(result.getOrDefault("lambdavoltagebeforerus", null));
                                    break;
                                case 161:
                                    currentTextView.setText(result.getOrDefault("additsostfaktoradaptsmes", null));
                                    break;
                                case 162:
                                    currentTextView.setText(result.getOrDefault("multisosdfaktoradaptsmes", null));
                                    break;
                                case 163:
                                    currentTextView.setText(result.getOrDefault("stepenproduvkiadsorbera", null));
                                    break;
                                case 164:
                                    currentTextView.setText(result.getOrDefault("lambdavoltageafterrus", null));
                                    break;
                                case 165:
                                    currentTextView.setText(result.getOrDefault("faktorstarenyaneitraliz", null));
                                    break;
                                case 166:
                                    currentTextView.setText(result.getOrDefault("startenginttemp", null));
                                    break;
                                case 167:
                                    currentTextView.setText(result.getOrDefault("factorvisotnoicorrekcii", null));
                                    break;
                                case 168:
                                    currentTextView.setText(result.getOrDefault("parametradaptaciihh", null));
                                    break;
                                case 169:
                                    currentTextView.setText(result.getOrDefault("zadannoeznachenitlambda", null));
                                    break;
                                case 170:
                                    currentTextView.setText(result.getOrDefault("normalizurovensignaladatchikadeton", null));
                                    break;
                                case 173:
                                    currentTextView.setText(result.getOrDefault("propuskivospl1c", null));
                                    break;
                                case 174:
                                    currentTextView.setText(result.getOrDefault("propuskivospl3c", null));
                                    break;
                                case 175:
                                    currentTextView.setText(result.getOrDefault("propuskivospl4c", null));
                                    break;
                                case 176:
                                    currentTextView.setText(result.getOrDefault("propuskivospl2c", null));
                                    break;
                                case 177:
                                    currentTextView.setText(result.getOrDefault("summarniyschetchikpropuskov", null));
                                    break;
                                case 178:
                                    currentTextView.setText(result.getOrDefault("lastecuclearrus", null));
                                    break;
                                case 179:
                                    currentTextView.setText(result.getOrDefault("obd2voltage", null));
                                    break;
                                default:
                                    currentTextView.setText("-");
                            }
                        }
                    }
                }
                // Only rpm (12) and speed (13) feed the gauge; for every other sensor, gaugeValue
                // stays 0.
                int gaugeValue = 0;
                switch (FragmentEco.selectedSensorId) {
                    case 4:
                        // The selected sensor uses the same id-to-key mapping as the slots and
                        // writes into selectedSensorValue.
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("calcenload", null));
                        break;
                    case 5:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("toh", null));
                        break;
                    case 10:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("fuelpress", null));
                        break;
                    case 11:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("intakeairpress", null));
                        break;
                    case 12:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("rpm", null));
                        // The rpm text is also parsed into gaugeValue for the needle.
                        gaugeValue = ecoFragment.parseGaugeValue(result.getOrDefault("rpm", null));
                        break;
                    // A speed text with semicolons carries the current speed followed by three
                    // acceleration times: 52;3.1;5.0;9.8 shows 52 and lists 3.1, 5.0 and 9.8 for
                    // 0-40, 0-60 and 0-100, so such a text needs at least four parts.
                    case 13: {
                        String speed = result.getOrDefault("speed", null);
                        if (speed != null) {
                            if (speed.contains(";")) {
                                String[] allResults = speed.split(";");
                                FragmentEco.accelerationTimes.setText(ecoFragment.getResources().getString(R.string.time_to_acelerate)
                                        + "\n0-40: " + allResults[1] + "\n0-60: " + allResults[2] + "\n0-100: " + allResults[3]);
                                FragmentEco.selectedSensorValue.setText(allResults[0]);
                                gaugeValue = ecoFragment.parseGaugeValue(allResults[0]);
                            } else {
                                FragmentEco.selectedSensorValue.setText(speed);
                                gaugeValue = ecoFragment.parseGaugeValue(speed);
                            }
                        }
                        break;
                    }
                    case 15:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("intakeairtemp", null));
                        break;
                    case 16:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("maf", null));
                        break;
                    case 17:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("throttlepos", null));
                        break;
                    case 35:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("fuelrailpress", null));
                        break;
                    case 47:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("fuellevel", null));
                        break;
                    case 51:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("baropressure", null));
                        break;
                    case 67:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("absoluteload", null));
                        break;
                    case 68:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("afr", null));
                        break;
                    case 70:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("ambientairtemp", null));
                        break;
                    case 92:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("tempoil", null));
                        break;
                    case 137:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("hourfuelcomp", null));
                        break;
                    case 138:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("voltage", null));
                        break;
                    case 139:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("maffuelpetrol", null));
                        break;
                    case 140:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("acceleration", null));
                        break;
                    case 141:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("coCoeffCorrection", null));
                        break;
                    case 142:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("idlerpm", null));
                        break;
                    case 143:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("zhelaemoePolRegulatorHH", null));
                        break;
                    case 144:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("tekusheePolRegulatorHH", null));
                        break;
                    case 145:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("koeffCorrVremVpriska", null));
                        break;
                    case 146:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("ugolOperezZazgiganya", null));
                        break;
                    case 147:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("zhelaemyeidlerpm", null));
                        break;
                    case 148:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("dlitelnostvpryska", null));
                        break;
                    case 149:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("mafrussiancars", null));
                        break;
                    case 150:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("cyclerashodvozduha", null));
                        break;
                    case 151:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("chasovoyrashodtopliva", null));
                        break;
                    case 152:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("putevoyrashodtopliva", null));
                        break;
                    case 153:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("dmrvvoltage", null));
                        break;
                    case 154:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("parametrnagruzki", null));
                        break;
                    case 155:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("velichinaotskokauoz", null));
                        break;
                    case 156:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("rpm10rate", null));
                        break;
                    case 157:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("integralsostreghh", null));
                        break;
                    case 158:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("peremadapt4regulhh", null));
                        break;
                    case 159:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("zhelaemyirashodvozdidle", null));
                        break;
                    case 160:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("lambdavoltagebeforerus", null));
                        break;
                    case 161:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("additsostfaktoradaptsmes", null));
                        break;
                    case 162:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("multisosdfaktoradaptsmes", null));
                        break;
                    case 163:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("stepenproduvkiadsorbera", null));
                        break;
                    case 164:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("lambdavoltageafterrus", null));
                        break;
                    case 165:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("faktorstarenyaneitraliz", null));
                        break;
                    case 166:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("startenginttemp", null));
                        break;
                    case 167:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("factorvisotnoicorrekcii", null));
                        break;
                    case 168:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("parametradaptaciihh", null));
                        break;
                    case 169:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("zadannoeznachenitlambda", null));
                        break;
                    case 170:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("normalizurovensignaladatchikadeton", null));
                        break;
                    case 173:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("propuskivospl1c", null));
                        break;
                    case 174:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("propuskivospl3c", null));
                        break;
                    case 175:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("propuskivospl4c", null));
                        break;
                    case 176:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("propuskivospl2c", null));
                        break;
                    case 177:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("summarniyschetchikpropuskov", null));
                        break;
                    case 178:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("lastecuclearrus", null));
                        break;
                    case 179:
                        FragmentEco.selectedSensorValue.setText(result.getOrDefault("obd2voltage", null));
                        break;
                    default:
                        FragmentEco.selectedSensorValue.setText("-");
                }

                // rotate the gauge needle to the new value
                Gauge gauge = FragmentEco.oneSensorGauge;
                // A lastRotation of -1 means the needle was never drawn and is taken as 0. The
                // target angle is degreesPerUnit times the value, truncated; for example, 0.03
                // degrees per unit at 3000 rpm gives 90. The needle animates for 12 ms only when
                // the angle changed.
                String gaugeLog;
                if (gauge != null) {
                    if (gauge.needle != null) {
                        if (gauge.lastRotation == -1) {
                            gauge.lastRotation = 0;
                        }
                        System.currentTimeMillis();
                        int rotation = (int) (gauge.degreesPerUnit * gaugeValue);
                        if (rotation != gauge.lastRotation) {
                            gauge.needle.clearAnimation();
                            ObjectAnimator animator = ObjectAnimator.ofFloat(gauge.needle, "rotation", rotation);
                            animator.setDuration(12L);
                            animator.start();
                            gauge.lastRotation = rotation;
                        }
                    }
                    // The log line reports the raw gauge value, not the angle.
                    gaugeLog = "oneSensorGauge - not null, rotation = " + gaugeValue;
                } else {
                    gaugeLog = "oneSensorGauge - null";
                }
                Log.d("GAUGE", gaugeLog);
            }
        }
    }
}
