/*
 * Builds one row per name in elm_check_sets and registers checkReceiver for the four check actions
 * while the view exists. The start button calls startCheck, which clears the shown results, picks
 * the Bluetooth or the Wi-Fi adapter from the preferences, and runs ELMService.checkElm on a new
 * thread. The results come back only as broadcasts, which checkReceiver writes into the version
 * text, the set rows and the score.
 */
package com.ixlaria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Checks which ELM327 command sets the adapter answers: ELMService.checkElm sends them and
 * broadcasts the version ("elmver"), each set's progress ("elmcheck"), the score ("elmscore") and
 * a failed Wi-Fi connection ("elmcheckconnection"), which this screen shows.
 */
public class FragmentElmCheck extends Fragment {

    public ActivityCommunicator activityCallback;
    public View rootView;
    public CheckBox strictCheck;
    public TextView versionText;
    public TextView scoreText;
    public String[] setNames;
    public TextView[] setRows;

    public interface ActivityCommunicator {
        void showToast(String text);

        void saveFragmentOrientation(String tag, int orientation);
    }

    /**
     * Each action is tested in its own if, and an intent carries a single action, so at most one
     * branch runs per broadcast.
     */
    public BroadcastReceiver checkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("elmver")) {
                versionText.setText(getString(R.string.elm_check_version) + " " + intent.getStringExtra("version"));
            }
            if (action.equals("elmcheck")) {
                // "elmver" here is the command set, 1 to 11; "elmdata" is "passed/total".
                int set = intent.getIntExtra("elmver", 1);
                setRows[set - 1].setText(setNames[set - 1] + ": " + intent.getStringExtra("elmdata"));
            }
            // The score is shown as total/target, each value read back from a byte.
            if (action.equals("elmscore")) {
                // The service counts in bytes: read unsigned, e.g. 200 commands arrive as -56.
                scoreText.setText(getString(R.string.elm_check_score) + " "
                        + (intent.getByteExtra("total", (byte) 0) & 0xFF) + "/"
                        + (intent.getByteExtra("target", (byte) 0) & 0xFF));
            }
            // Calling equals on the constant also covers an intent that has no "result" extra; the
            // toast adds the current Wi-Fi IP to the message.
            if (action.equals("elmcheckconnection") && "FailWF".equals(intent.getStringExtra("result"))) {
                activityCallback.showToast(getString(R.string.wrong_ip_message) + " " + OBDmaxActivity.getWifiIp());
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ActivityCommunicator, or this cast throws a
        // ClassCastException.
        activityCallback = (ActivityCommunicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elm_check, container, false);
        activityCallback.saveFragmentOrientation(getClass().getSimpleName(), getResources().getConfiguration().orientation);
        strictCheck = rootView.findViewById(R.id.elm_check_strict);
        versionText = rootView.findViewById(R.id.elm_check_version);
        scoreText = rootView.findViewById(R.id.elm_check_score);
        setNames = getResources().getStringArray(R.array.elm_check_sets);
        // The rows are sized from the same array as the names, so setRows[i] always shows
        // setNames[i].
        setRows = new TextView[setNames.length];
        LinearLayout rows = rootView.findViewById(R.id.elm_check_sets);
        for (int i = 0; i < setNames.length; i++) {
            // The rows are built in code, so each new view gets a fresh set.
            setRows[i] = new TextView(getContext());
            setRows[i].setText(setNames[i] + ": -");
            rows.addView(setRows[i]);
        }
        rootView.findViewById(R.id.elm_check_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("elmver");
        filter.addAction("elmcheck");
        filter.addAction("elmscore");
        filter.addAction("elmcheckconnection");
        // The receiver is registered here and unregistered in onDestroyView, so it only writes
        // into the views of the current layout.
        getContext().registerReceiver(checkReceiver, filter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // This must stay paired with the registration in onCreateView; unregistering a receiver
        // that is not registered throws an IllegalArgumentException.
        getContext().unregisterReceiver(checkReceiver);
        super.onDestroyView();
    }

    /**
     * Checks the stored Bluetooth adapter when Bluetooth is the connection type and one was
     * stored, the Wi-Fi adapter at the stored IP otherwise. The check runs on a thread of its own.
     */
    public void startCheck() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The default "-" marks that no Bluetooth adapter has been stored.
        final String storedElm = prefs.getString("StoredELM", "-");
        // The Bluetooth adapter is used only when connection_type is "0" and an adapter is stored;
        // type "0" without a stored adapter, or any other type, falls back to Wi-Fi.
        final boolean bluetooth = prefs.getString("connection_type", "0").equals("0") && !storedElm.equals("-");
        // The checkbox is read here on the UI thread, before the worker starts.
        final boolean strict = strictCheck.isChecked();
        // The last run's results are cleared, so the new run's broadcasts fill an empty screen.
        versionText.setText("");
        scoreText.setText("");
        for (int i = 0; i < setNames.length; i++) {
            setRows[i].setText(setNames[i] + ": -");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first argument is the stored Bluetooth adapter or the Wi-Fi IP, chosen by
                // the flag passed alongside it.
                OBDmaxActivity.elmService.checkElm(bluetooth ? storedElm : OBDmaxActivity.getWifiIp(), bluetooth, strict);
            }
        }).start();
    }
}
