/*
 * Looks up diagnostic trouble codes (DTCs), either typed by the user or read from an OBD adapter
 * through OBDmaxActivity.elmService, and shows their HTML descriptions in a scrolling output area.
 * It can also erase the stored codes. onCreate starts a DtcDescriptionLoader on its own thread,
 * which reports progress through a Handler, and registers a DtcReceiver. onCreateView then wires
 * the buttons, and searchDtc and the receiver both hand their text to showResult. Adapter reads
 * run on background threads and reach the UI only through broadcastDtc and the receiver. Because
 * the instance is retained, dtcLookup and lastResult survive view recreation, and onCreateView
 * shows lastResult again.
 */
package app.ecu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.core.Path;
import com.google.android.material.snackbar.Snackbar;
import com.ixlaria.ELMService;
import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;
import com.ixlaria.customEcu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Random;

public class DtcFragment extends Fragment {
    /**
     * Static, so every instance shares one dialog. It is created and shown in onCreate only while
     * the loader starts, and the Handler there sets its maximum, advances it and dismisses it.
     */
    public static ProgressDialog progressDialog;
    /**
     * Set by extractSummary to the part of a found description after its first colon, with "..."
     * appended, and reset to "-" when a search finds nothing. Being static, it holds the summary
     * of the latest search across instances.
     */
    public static String dtcSummary = "-";
    public TextView searchResult;
    public InterstitialAd interstitialAd;
    public View rootView;
    public Context context;
    public Button marketBtn;
    /**
     * True only after searchDtc finds a description. The read and erase handlers clear it, and
     * onHiddenChanged uses it to decide whether the FABs reappear.
     */
    public boolean dtcFound;
    public ActivityCommunicator communicator;
    /**
     * Created once in onCreate and kept across configuration changes by setRetainInstance.
     * describeCode returns an empty string for an unknown code, and its found flag drives the
     * scroll listener.
     */
    public DtcDescriptionLoader dtcLookup;
    /**
     * The last HTML passed to showResult, extended by storeTranslation. onCreateView replays it
     * when the view is rebuilt, and it stays null until the first result.
     */
    public String lastResult = null;
    /**
     * Holds the text of the last search or adapter read as first built, without any translation
     * that storeTranslation later appends to lastResult.
     */
    public String lastDisplayed = "";
    public String adPercentText;
    public AutoCompleteTextView inputCodeTextView;
    /**
     * Inputs that get the junk answer instead of a lookup. They come from resources, or from the
     * ";"-separated "publicTrash" preference when that is present.
     */
    public String[] trashRequests;
    public String[] protocolTrashRequests;
    public String[] publicTrash = null;
    public SharedPreferences preferences;
    /**
     * Percent chance of an interstitial after a successful search. The default of 10 is replaced
     * in onCreateView by the remote config value "ad_percent".
     */
    public int adPercent = 10;
    public ScrollView scrollDTCDescription;

    public AdListener adListener = new DtcAds();

    /**
     * Runs the manual search: logs the event, normalises the typed code, closes the suggestion
     * list and keyboard, clears earlier result views and scrolls to the top before calling
     * searchDtc.
     */
    public View.OnClickListener searchBtnListener = new View.OnClickListener() {
        public void onClick(View view) {
            Bundle params = new Bundle();
            // communicator is set in onAttach, so this handler depends on the fragment being
            // attached to an activity that implements ActivityCommunicator.
            params.putString("GadgetID", communicator.getGadgetId());
            OBDmaxActivity.firebaseAnalytics.logEvent("search_dtc", params);

            EditText input = rootView.findViewById(R.id.input_code);
            String inputText = input.getText().toString().trim();
            // Trimming and upper-casing make " p0300 " search as "P0300", which is the form the
            // trash lists and the lookup are compared against.
            String currentCode = inputText.toUpperCase();
            inputCodeTextView.dismissDropDown();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // Hides the direct and adapter result layouts so that a stale result is not left
            // beside the new one.
            hideResultViews();
            scrollDTCDescription.smoothScrollTo(0, 0);
            searchDtc(currentCode);
        }
    };

    /**
     * Reads codes from the adapter. It clears the previous output, market button and found label
     * first, then offers a choice of read types when connected, and otherwise only signals the
     * connection icon.
     */
    public View.OnClickListener readBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            OBDmaxActivity.hideFabs();
            dtcFound = false;
            Bundle params = new Bundle();
            params.putString("GadgetID", communicator.getGadgetId());
            OBDmaxActivity.firebaseAnalytics.logEvent("read_dtc", params);
            LinearLayout output = (LinearLayout) rootView.findViewById(R.id.dtcoutput);
            // Empties the output immediately, so the old result disappears while the background
            // read is still running.
            output.removeAllViewsInLayout();
            marketBtn.setVisibility(View.GONE);
            TextView foundCodesLabel = rootView.findViewById(R.id.tvFindedDTCInECU);
            foundCodesLabel.setVisibility(View.GONE);
            if (OBDmaxActivity.elmConnecting) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final ArrayAdapter<String> selectDialogAdapter = new ArrayAdapter(
                        getActivity(), android.R.layout.select_dialog_item,
                        getResources().getStringArray(R.array.dtc_read_select_dialog)
                );
                // A checked position of -1 means no item is preselected, so the click that fires
                // this listener is the user's choice.
                builder.setSingleChoiceItems(selectDialogAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the thread starts. Its list view still
                        // reports the checked position read on the next line.
                        dialog.dismiss();
                        Thread thread;
                        // Position 0 reads stored codes through readTroubleCodes, position 1
                        // pending codes and position 2 permanent codes. Any other position returns
                        // without starting a thread. Every branch reads off the UI thread and
                        // passes its text to broadcastDtc.
                        switch (((AlertDialog) dialog).getListView().getCheckedItemPosition()) {
                            case 0:
                                thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String result = OBDmaxActivity.elmService.readTroubleCodes();
                                        // The result is broadcast instead of drawn here because
                                        // this runs on a worker thread. DtcReceiver.onReceive runs
                                        // on the main thread and may touch views.
                                        broadcastDtc(result);
                                    }
                                });
                                break;
                            case 1:
                                thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ELMService elmService = OBDmaxActivity.elmService;
                                        customEcu ecu = elmService.ecu;
                                        // Polling is paused so that its traffic does not mix with
                                        // this command on the same streams. ecu can be null, and
                                        // then nothing is paused.
                                        if (ecu != null) {
                                            ecu.pause();
                                        }
                                        // The string "---" means a failed read. DtcReceiver shows
                                        // the adapter failure message for exactly this value, so a
                                        // read that throws is not shown as no errors.
                                        String result = "---";
                                        try {
                                            // Discards any bytes already waiting from the adapter,
                                            // so the reply parsed next belongs to this command.
                                            elmService.inputStream.skip(elmService.inputStream.available());
                                            ELMService.PendingCodesReader command = elmService.new PendingCodesReader();
                                            command.run(elmService.inputStream, elmService.outputStream);
                                            result = command.getFormattedResult();
                                        } catch (Exception e) {
                                        }
                                        // The field is read again instead of reusing the local, so
                                        // the resume goes to whichever ecu is current once the
                                        // command has finished.
                                        ecu = elmService.ecu;
                                        if (ecu != null) {
                                            ecu.resumeThread();
                                        }
                                        broadcastDtc(result);
                                    }
                                });
                                break;
                            case 2:
                                thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ELMService elmService = OBDmaxActivity.elmService;
                                        customEcu ecu = elmService.ecu;
                                        if (ecu != null) {
                                            ecu.pause();
                                        }
                                        // Starts as the failed-read marker, as in the
                                        // pending-codes branch, and is only replaced when the
                                        // permanent-codes command completes.
                                        String result = "---";
                                        try {
                                            elmService.inputStream.skip(elmService.inputStream.available());
                                            ELMService.PermanentCodesReader command = elmService.new PermanentCodesReader();
                                            command.run(elmService.inputStream, elmService.outputStream);
                                            result = command.getFormattedResult();
                                        } catch (Exception e) {
                                        }
                                        ecu = elmService.ecu;
                                        if (ecu != null) {
                                            ecu.resumeThread();
                                        }
                                        broadcastDtc(result);
                                    }
                                });
                                break;
                            default:
                                // Returning here also means thread is definitely assigned whenever
                                // thread.start() is reached.
                                return;
                        }
                        thread.start();
                    }
                });
                builder.setTitle(getResources().getString(R.string.dtc_read_select_dialog_title));
                builder.show();
            } else {
                // When the adapter is not connected, nothing is read. A broadcast with action
                // "animate" and target "connIcon" is sent instead.
                Intent intent = new Intent();
                intent.setAction("animate");
                intent.putExtra("target", "connIcon");
                context.sendBroadcast(intent);
            }
        }
    };

    /**
     * Logs the click and opens the store page through a market: URI, marked browsable, with
     * ACTION_VIEW.
     */
    public View.OnClickListener marketBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            logMarketClick();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse("market://details?id=com.ixlaria"));

            startActivity(intent);
        }
    };

    /**
     * Clears stored codes on the adapter. The FABs and the found label are hidden and dtcFound is
     * cleared first, because any earlier code list is no longer current.
     */
    public View.OnClickListener eraseBtnListener = new View.OnClickListener() {
        public void onClick(View v) {
            OBDmaxActivity.hideFabs();
            dtcFound = false;
            Bundle params = new Bundle();
            params.putString("GadgetID", communicator.getGadgetId());
            OBDmaxActivity.firebaseAnalytics.logEvent("erase_dtc", params);
            TextView foundCodesLabel = rootView.findViewById(R.id.tvFindedDTCInECU);
            foundCodesLabel.setVisibility(View.GONE);
            // The erase runs on the calling (UI) thread, with polling paused around it. IO errors
            // and interruptions are reported as a connection error; the erased message is shown only
            // when the clear command ran without failure, the adapter failure message otherwise.
            if (OBDmaxActivity.elmConnecting) {
                ELMService elmService = OBDmaxActivity.elmService;
                customEcu ecu = elmService.ecu;
                if (ecu != null) {
                    ecu.pause();
                }
                // erased turns true as soon as the clear command's run returns. An exception from
                // the following readTroubleCodes call is still caught, and the erased message
                // still shows.
                boolean erased = false;
                try {
                    new com.github.pires.obd.commands.protocol.ResetTroubleCodesCommand().run(elmService.inputStream, elmService.outputStream);
                    erased = true;
                    elmService.readTroubleCodes().equals("---");
                } catch (com.github.pires.obd.exceptions.NoDataException e) {
                } catch (IOException | InterruptedException e) {
                    // Only IO errors and interruptions go to onConnectionLost. The other exception
                    // types leave the connection state alone.
                    elmService.onConnectionLost();
                } catch (com.github.pires.obd.exceptions.MisunderstoodCommandException | com.github.pires.obd.exceptions.NonNumericResponseException e) {
                    elmService.readTroubleCodes().equals("---");
                } catch (Exception e) {
                }
                // Read again, as in the read branches, so the polling that resumes is whichever
                // ecu is current after the erase.
                ecu = elmService.ecu;
                if (ecu != null) {
                    ecu.resumeThread();
                }
                // showResult replaces the output with one line of text, either the erased message
                // or the adapter failure message.
                showResult(getResources().getString(erased ? R.string.errors_erased : R.string.cant_connect_dialog_message));
            } else {
                Intent intent = new Intent();
                intent.setAction("animate");
                intent.putExtra("target", "connIcon");
                context.sendBroadcast(intent);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the screen and its orientation on each resume, through logScreenView.
        logScreenView();
    }

    /**
     * Puts the pending code back into the input field
     * and shows a hint that it was searched before.
     */
    @Override
    public void onStart() {
        // The view fields used here are set in onCreateView, which runs before onStart in the
        // fragment lifecycle.
        if (!OBDmaxActivity.pendingExtra.equals("")) {
            inputCodeTextView.setText(OBDmaxActivity.pendingExtra);
            // Puts the cursor after the prefilled code, so the user can edit it or search at once.
            inputCodeTextView.setSelection(OBDmaxActivity.pendingExtra.length());
            String dialogText =
                    getString(R.string.you_searched_ago) +
                            " <b>" + OBDmaxActivity.pendingExtra + "</b>.<br>" +
                            getString(R.string.we_added_this_dtc);
            // Html.fromHtml renders the <b> and <br> tags, so the code shows in bold on its own
            // line before the added-hint text.
            searchResult.setText(Html.fromHtml(dialogText));
            searchResult.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    /**
     * Builds a request listing three test devices and loads it into the interstitial. It runs from
     * onCreate and again after each interstitial closes, so that the isLoaded checks in searchDtc
     * can find a ready ad.
     */
    public final void loadAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.settings.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        builder.settings.testDevices.add("EFCB12FCE426A76E0F6FC7506719C0AB");
        builder.settings.testDevices.add("89B973BFD25691DEB84BDFEEA98C0248");
        AdRequest adRequest = builder.build();
        interstitialAd.loadAd(adRequest);
    }

    public final void logScreenView() {
        // The canonical name "app.ecu.DtcFragment" splits on dots into three parts, and index 2 is
        // "DtcFragment". That name is the tag saved with the orientation.
        String currentActivity = DtcFragment.class.getCanonicalName();
        String[] nameArray = currentActivity.split("\\.");
        currentActivity = nameArray[2];
        // This is Configuration.orientation, so it holds ORIENTATION_PORTRAIT or
        // ORIENTATION_LANDSCAPE and not a rotation angle.
        int rotation = getResources().getConfiguration().orientation;
        communicator.saveFragmentOrientation(currentActivity, rotation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 66 with RESULT_OK, reading the invitation id array from the
        // app invite result extra.
        if (requestCode == 66 && resultCode == Activity.RESULT_OK) {
            String[] mSendInvitationIds;
            if (resultCode == Activity.RESULT_OK) {
                mSendInvitationIds =
                        data.getStringArrayExtra(
                                "com.google.android.gms.appinvite.RESULT_INVITATION_IDS");
            } else {
                mSendInvitationIds = null;
            }

            for (String invitiationId : mSendInvitationIds) {
            }
        }
    }

    /**
     * A list dialog shown for junk searches. Each choice sends one analytics event with category
     * "Dialog" and action "Trash", labelled by position: 0 gives "scanner", 1 "just-for-fun", 3
     * "dont-know-what-to-enter", and 2 or any other position "cancel".
     */
    public static class TrashDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.trash_dialog_title)
                    .setItems(R.array.trash_dialog_array, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Tracker trackerRef;
                            EventBuilder builder;
                            String adAction;
                            switch (which) {
                                case 0:
                                    trackerRef = OBDmaxActivity.tracker;
                                    builder = new EventBuilder();
                                    builder.set("&ec", "Dialog");
                                    builder.set("&ea", "Trash");
                                    adAction = "scanner";
                                    break;
                                // just for fun
                                case 1:
                                    trackerRef = OBDmaxActivity.tracker;
                                    builder = new EventBuilder();
                                    builder.set("&ec", "Dialog");
                                    builder.set("&ea", "Trash");
                                    adAction = "just-for-fun";
                                    break;
                                case 3:
                                    trackerRef = OBDmaxActivity.tracker;
                                    builder = new EventBuilder();
                                    builder.set("&ec", "Dialog");
                                    builder.set("&ea", "Trash");
                                    adAction = "dont-know-what-to-enter";
                                    break;
                                default:
                                    trackerRef = OBDmaxActivity.tracker;
                                    builder = new EventBuilder();
                                    builder.set("&ec", "Dialog");
                                    builder.set("&ea", "Trash");
                                    adAction = "cancel";
                            }
                            // The label is set after the switch, so every branch, default
                            // included, sends exactly one event.
                            builder.set("&el", adAction);
                            trackerRef.send(builder.build());
                        }
                    });
            return builder.create();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the screen: the code input with autocomplete, the search, read, erase and market
        // buttons, the scroll listener and the banner ad, and then it shows lastResult again when
        // there is one.
        View view = inflater.inflate(R.layout.dtc_fragment, container, false);

        // The application-wide context from OBDmaxActivity is kept here. showResult and
        // appendTranslation later use it to create their TextViews.
        context = OBDmaxActivity.appContext;
        // The autocomplete resource array supplies the suggestions offered while a code is typed.
        String[] dtcCodes = getResources().getStringArray(R.array.autocomplete);
        ArrayAdapter<String> dtcArrAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_dropdown_item_1line, dtcCodes
        );

        rootView = view;
        // Keeps the soft keyboard hidden when the screen opens, until the user taps the input.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        FirebaseDatabase firebaseApp = FirebaseDatabase.getInstance();
        firebaseApp.connect();
        DatabaseReference firebaseDatabase = new DatabaseReference(firebaseApp.connection, Path.EMPTY);
        ImageButton readIcon = (ImageButton) view.findViewById(R.id.elmbtn);
        ImageButton sckearBtn = view.findViewById(R.id.button_search);
        ImageButton eraseBtn = view.findViewById(R.id.erasedtcbuttonn);
        inputCodeTextView = view.findViewById(R.id.input_code);
        inputCodeTextView.setAdapter(dtcArrAdapter);
        // Choosing a suggestion clicks the search button, so it takes the same path as a typed
        // search, normalising included.
        inputCodeTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sckearBtn.performClick();
            }
        });
        marketBtn = view.findViewById(R.id.btn_market);
        LinearLayout output = view.findViewById(R.id.dtcoutput);
        searchResult = view.findViewById(R.id.searchResult);
        // templayout is the id showResult gives its wrapper layout, so the output is made visible
        // only when it already holds a result.
        if (output.findViewById(R.id.templayout) != null) {
            output.setVisibility(View.VISIBLE);
        }
        // preferences is assigned in onCreate, which runs before onCreateView, so these reads
        // happen on a set instance.
        int lFlag = preferences.getInt("lFlag", 0);
        String fbToken = preferences.getString("fbtoken", "no-token");
        String lLocale = preferences.getString("lLocale", "-");

        sckearBtn.setOnClickListener(searchBtnListener);
        readIcon.setOnClickListener(readBtnListener);
        eraseBtn.setOnClickListener(eraseBtnListener);
        marketBtn.setOnClickListener(marketBtnListener);

        // Only the IME search action is consumed, and it clicks the search button. Other actions
        // return false, so the default handling goes on.
        inputCodeTextView.setOnEditorActionListener(new AutoCompleteTextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean consumed = false;
                ImageButton sckearBtn = rootView.findViewById(R.id.button_search);

                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        try {
                            sckearBtn.performClick();
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        consumed = true;
                }
                return consumed;
            }
        });
        // The result layouts start hidden, and the search handler hides them again before each new
        // search.
        hideResultViews();

        ImageButton searchBtn = view.findViewById(R.id.button_search);
        searchBtn.setMinimumWidth(searchBtn.getHeight());
        EditText dtcEditText = view.findViewById(R.id.input_code);
        View snackView = getActivity().findViewById(R.id.mainlayout);
        // The Snackbar is anchored to the activity's mainlayout view and handed to the watcher. It
        // is not shown here.
        Snackbar snacker = Snackbar.make(snackView, R.string.snack_space, Snackbar.LENGTH_LONG);
        dtcEditText.addTextChangedListener(new SymbolFilterWatcher(this, dtcEditText, snacker));
        scrollDTCDescription = rootView.findViewById(R.id.scrollDTCDescription);
        // Shows or hides the FABs by scroll position while the fragment is visible. diff is the
        // child's bottom minus the viewport bottom: with bottom 1500, height 800 and scrollY 700,
        // diff is 0 and the FABs hide. At scrollY 400, diff is 300 and they show only if dtcLookup
        // found a code.
        scrollDTCDescription.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (scrollDTCDescription != null & !OBDmaxActivity.dtcFragment.isHidden()) {
                    View view = scrollDTCDescription.getChildAt(0);
                    int diff = (view.getBottom() - (scrollDTCDescription.getHeight() + scrollDTCDescription.getScrollY()));
                    // Scrolled to the bottom
                    if (diff <= 0) {
                        OBDmaxActivity.hideFabs();
                    } else {
                        if (dtcLookup.found) {
                            OBDmaxActivity.showFabs();
                        }
                    }
                }
            }
        });

        /*
         *   ADMOB CODE
         */
        RelativeLayout adLayout = view.findViewById(R.id.dtcAdviewLayout);
        // The ad container is given a minimum width of 321 pixels whether or not ads are enabled.
        adLayout.setMinimumWidth(321);
        // With ads disabled, the container is removed from the layout instead of being left empty.
        if (OBDmaxActivity.isAdsEnabled() == true) {
            /**
             * Banner ad.
             */
            AdView adView = new AdView(OBDmaxActivity.appContext);
            // SMART_BANNER lets the banner size itself to the screen width.
            AdSize adSize = AdSize.SMART_BANNER;
            adView.setAdSize(adSize);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            /**
             * Ad request with test devices.
             */
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.settings.testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
            adRequestBuilder.settings.testDevices.add("EFCB12FCE426A76E0F6FC7506719C0AB");
            adRequestBuilder.settings.testDevices.add("89B973BFD25691DEB84BDFEEA98C0248");
            AdRequest adRequest = adRequestBuilder.build();
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            // WRAP_CONTENT with CENTER_IN_PARENT centres the banner inside the container.
            adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.setLayoutParams(adParams);
            adLayout.addView(adView);
            adView.loadAd(adRequest);
            // DtcAds logs a banner_click event when the user opens this banner.
            adView.setAdListener(adListener);
        } else {
            adLayout.setVisibility(View.GONE);
        }
        /*
         *   END ADMOB CODE
         */

        adPercentText = OBDmaxActivity.remoteConfig.getString("ad_percent");
        // The remote value must be a decimal integer. Integer.parseInt throws
        // NumberFormatException on anything else, and view creation then fails.
        adPercent = Integer.parseInt(adPercentText);

        // Because the instance is retained, lastResult outlives the old view, and replaying it
        // restores the last description and any stored translation.
        if (lastResult != null) {
            showResult(lastResult);
        }


        return view;
    }

    /**
     * Logs a banner_click event with banner_name "dtc_smart_banner" each time the banner is
     * opened.
     */
    class DtcAds extends AdListener {

        @Override
        public void onAdOpened() {
            Bundle adParams = new Bundle();
            adParams.putString("banner_name", "dtc_smart_banner");
            OBDmaxActivity.firebaseAnalytics.logEvent("banner_click", adParams);
        }
    }

    /**
     * Loads a fresh interstitial once the shown one closes, because a shown interstitial cannot be
     * shown again.
     */
    public static void onInterstitialClosed(DtcFragment fr) {
        fr.loadAdRequest();
    }

    /**
     * Hides both the direct result layout and the adapter result layout. rootView must already be
     * set by onCreateView.
     */
    public void hideResultViews() {
        LinearLayout directResult = rootView.findViewById(R.id.directdtcoutput);
        LinearLayout elmResult = rootView.findViewById(R.id.elmdtcresults);
        directResult.setVisibility(View.GONE);
        elmResult.setVisibility(View.GONE);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the context is not an Activity, communicator stays null and the listeners that call
        // it cannot work.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                communicator = (ActivityCommunicator) activity;
            } catch (ClassCastException e) {
                // The cast is rethrown with a message naming the activity that lacks
                // ActivityCommunicator.
                throw new ClassCastException(activity.toString()
                        + " must implement ActivityCommunicator");
            }
        }
    }

    /**
     * Calls the fragment makes into its host: animate the FAB after a find, save the screen tag
     * and orientation, and supply the gadget id logged with events.
     */
    public interface ActivityCommunicator {
        void animateTranslateFab();
        void saveFragmentOrientation(String tag, int orientation);
        String getGadgetId();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, the screen is logged, and the FABs return only if the last search
        // found a code. A hidden fragment, or one with no find, always hides them.
        if (!hidden) {
            logScreenView();
            if (dtcFound) {
                OBDmaxActivity.showFabs();
                return;
            }
        }
        OBDmaxActivity.hideFabs();
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This local context shadows the field and is not read later in the method.
        Context context = getActivity().getWindow().getContext();
        // A retained fragment is not recreated on rotation, so onCreate does not run again and the
        // database is not reloaded.
        setRetainInstance(true);
        // Created on the main thread with no Looper argument, so messages from the loader thread
        // are handled on the main thread. arg1 carries a state, and what carries a progress step.
        Handler h = new Handler() {
            public void handleMessage(Message msg) {
                int state = msg.arg1;
                switch (state) {
                    // Total count of records to load
                    case 1:
                        // arg2 holds the total number of records, which becomes the bar's maximum.
                        progressDialog.setMax(msg.arg2);
                        break;
                    // Loading finished
                    case 3:
                        progressDialog.dismiss();
                        String dtcFromPush = OBDmaxActivity.intentDataTag;
                        // A pushed code is searched only when it is non-empty and shorter than 6
                        // characters: "P0300" is searched, "P03000" is not.
                        if (!dtcFromPush.equals("") & dtcFromPush.length() < 6) {
                            searchDtc(dtcFromPush);
                        }
                        break;
                }
                // Checked apart from arg1, so a message with what 1 and arg1 0 only advances the
                // bar by one record.
                if (msg.what == 1) {
                    progressDialog.incrementProgressBy(1);
                }
            }
        };

        // Create broadcast receiver for dtc
        BroadcastReceiver dtcReceiver = new DtcReceiver();
        // Create intent
        IntentFilter dtcFilter = new IntentFilter();
        // Set action
        dtcFilter.addAction(DTC_FILTER);
        // Register dtc receiver
        getContext().registerReceiver(dtcReceiver, dtcFilter);
        // Loading starts whenever this instance has no dtcLookup: on first creation and when the
        // fragment is restored from saved state, since nothing is written in onSaveInstanceState.
        if (dtcLookup == null) {
            // The dialog cannot be cancelled, so it stays until the loader sends state 3.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.database_sync));
            progressDialog.setCancelable(false);
            progressDialog.show();
            // The loader gets the Handler for progress and runs on its own thread, so the main
            // thread is not blocked while records load.
            dtcLookup = new DtcDescriptionLoader(h, this.getContext());
            new Thread(dtcLookup).start();
        }

        if (preferences == null) {
            // Falls back to the default shared preferences only when none have been set yet.
            preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        preferences.edit();

        /*
         *   ADMOB INTERSTITIAL CODE
         */
        interstitialAd = new InterstitialAd(getContext());
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // The close callback reloads the ad through onInterstitialClosed. Opening it logs
        // banner_click as "dtc_full_screen".
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                DtcFragment.onInterstitialClosed(DtcFragment.this);
            }

            @Override
            public void onAdOpened() {
                Bundle adParams = new Bundle();
                adParams.putString("banner_name", "dtc_full_screen");
                OBDmaxActivity.firebaseAnalytics.logEvent("banner_click", adParams);
            }
        });
        loadAdRequest();
        /*
         *   END ADMOB CODE
         */
    }


    /**
     * Looks up one code. Junk and protocol inputs get fixed messages, inputs shorter than 3
     * characters are ignored, and anything else is passed to dtcLookup. The market button, FABs,
     * analytics and the output are then updated from the result.
     */
    public void searchDtc(String currentCode) {
        OBDmaxActivity.hideFabs();
        dtcFound = false;
        Button marketBtn = rootView.findViewById(R.id.btn_market);
        // The resource list is the default. A "publicTrash" preference such as "a;b" splits into
        // ["a","b"] and replaces it whenever the split yields at least one element.
        trashRequests = getResources().getStringArray(R.array.trash_requests_array);
        String publicTrashStr = preferences.getString("publicTrash", null);
        if (publicTrashStr != null) {
            publicTrash = publicTrashStr.split(";");
            if (publicTrash.length > 0) {
                trashRequests = publicTrash;
            }
        }
        // If the resource lookup throws, the exception is swallowed and protocolTrashRequests
        // keeps its earlier value.
        try {
            protocolTrashRequests = getResources().getStringArray(R.array.input_protocols_to_trash);
        } catch (Exception e) {
        }

        // Exact match against the junk list. A loaded interstitial shows, the dialog opens and a
        // fixed label replaces the output. The method returns before any lookup, so dtcFound stays
        // false.
        if (Arrays.asList(trashRequests).contains(currentCode)) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
            DialogFragment df = new TrashDialogFragment();
            df.show(this.getActivity().getSupportFragmentManager(), "trash");
            marketBtn.setVisibility(View.GONE);
            showResult(getString(R.string.label_trash));
            return;
        }
        // Protocol inputs get their own fixed label, an interstitial if one is loaded, and no
        // dialog.
        if (Arrays.asList(protocolTrashRequests).contains(currentCode)) {
            if (this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
            marketBtn.setVisibility(View.GONE);
            showResult(getString(R.string.label_protocol_trash));
            return;
        }
        // Short input such as "P0" returns here, leaving the previous output on screen but with
        // dtcFound already cleared and the FABs hidden.
        if (currentCode.length() < 3) {
            return;
        }
        // describeCode returns an empty string when the code is unknown.
        String result = dtcLookup.describeCode(currentCode);
        if (!"".equals(result)) {
            Random random = new Random();
            // nextInt(99) + 1 gives 1 to 99. With adPercent 10, ten of those 99 values pass, about
            // 10 percent. The ad also needs ads enabled and an interstitial already loaded.
            int rand = random.nextInt(99) + 1;
            if (rand <= adPercent & OBDmaxActivity.isAdsEnabled() && this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            }
            dtcFound = true;
            // Only found descriptions update dtcSummary here. An unknown code resets it to "-" in
            // the else branch.
            extractSummary(result);
        } else {
            dtcSummary = "-";
            result = getString(R.string.label_unfinded);
        }
        // A find shows the market button as a rate button, logs "find", shows the FABs and asks
        // the host to animate the FAB. A miss logs "notfind" and hides the button.
        if (dtcFound) {
            marketBtn.setText(getString(R.string.btn_rate));
            marketBtn.setVisibility(View.VISIBLE);
            Bundle params = new Bundle();
            params.putString("find", currentCode);
            OBDmaxActivity.firebaseAnalytics.logEvent("DTC", params);
            OBDmaxActivity.showFabs();
            communicator.animateTranslateFab();
        } else {
            Bundle params = new Bundle();
            params.putString("notfind", currentCode);
            OBDmaxActivity.firebaseAnalytics.logEvent("DTC", params);
            marketBtn.setVisibility(View.GONE);
        }
        // Recorded before showResult, which then updates lastResult with the same text.
        lastDisplayed = result;
        showResult(result);
    }

    /**
     * Replaces the output with a single wrapper holding one black 18sp TextView of rendered HTML,
     * and scrolls to the top. It also stores the text in lastResult. rootView, context and
     * scrollDTCDescription come from onCreateView, so it must run after that.
     */
    public void showResult(String result) {
        lastResult = result;
        LinearLayout tlayout;
        LinearLayout output = rootView.findViewById(R.id.dtcoutput);
        tlayout = new LinearLayout(context);
        TextView tView = new TextView(context);
        // Clearing first keeps exactly one result wrapper in the output.
        output.removeAllViewsInLayout();
        output.setVisibility(View.VISIBLE);
        tlayout.setId(R.id.templayout);
        tView.setId(R.id.tempdtctext);
        tView.setTextColor(Color.BLACK);
        tView.setTextSize(18);
        tView.setText(Html.fromHtml(result));
        tlayout.addView(tView);
        output.addView(tlayout);
        scrollDTCDescription.smoothScrollTo(0, 0);
    }

    /**
     * Shows a translation of the displayed text under the description.
     */
    public void appendTranslation(String translation) {
        // Adds the translation as a separate TextView below the current result, without clearing.
        // lastResult is unchanged, so storeTranslation must also be called for it to survive a
        // rebuild.
        LinearLayout output = rootView.findViewById(R.id.dtcoutput);
        TextView tView = new TextView(context);
        tView.setTextColor(Color.BLACK);
        tView.setTextSize(18);
        tView.setText(Html.fromHtml("<br>" + translation));
        output.addView(tView);
    }

    /**
     * Keeps the translation with the last result, so a recreated view shows it again.
     */
    public void storeTranslation(String translation) {
        // Uses the same "<br><br>" separation in HTML that appendTranslation renders as a blank
        // line before the translation.
        lastResult = lastResult + "<br><br>" + translation;
    }

    private void logMarketClick() {
        // Defaults to action "Push". When the button text can be read, the action becomes "Button"
        // and the label is that text. If reading it throws, the label becomes "update" and the
        // action stays "Push".
        String action = "Push";
        String description = "";
        try {
            description = marketBtn.getText().toString();
            action = "Button";
        } catch (Exception e) {
            description = "update";
        }
        OBDmaxActivity.tracker.send(new EventBuilder()
                .set("&ec", "Application")
                .set("&ea", action)
                .set("&el", description)
                .build());
    }

    public void broadcastDtc(String dtcString) {
        Intent intent = new Intent();
        intent.setAction(DTC_FILTER);
        // setPackage limits delivery to this app's own package. The code travels in
        // DTC_STRING_EXTRA.
        intent.setPackage(OBDmaxActivity.appContext.getPackageName());
        intent.putExtra(DTC_STRING_EXTRA, dtcString);
        OBDmaxActivity.appContext.sendBroadcast(intent);
    }

    /**
     * Nothing is saved, so a restored instance loads the database again in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Builds dtcSummary from a description. It keeps at most 300 characters, removes <b> and </b>,
     * turns the first <br> into a newline, then takes the text after the first colon up to the
     * next <br> and appends "...".
     */
    public void extractSummary(String dtcDescription) {
        String summary;
        int maxlength = dtcDescription.length();
        int dtcEnds;
        int colonStart;
        try {
            if (maxlength > 300) {
                maxlength = 300;
            }
            summary = dtcDescription.substring(0, maxlength);
            summary = summary.replaceAll("<b>", "");
            summary = summary.replaceAll("<\\/b>", "");
            summary = summary.replaceFirst("<br>", "\n");
        } catch (Exception e) {
            maxlength--;
            summary = dtcDescription.substring(0, maxlength);
            summary = summary.replaceAll("<b>", "");
            summary = summary.replaceAll("<\\/b>", "");
            summary = summary.replaceFirst("<br>", "\n");
        }
        // For "<b>P0300</b>: Misfire<br>Cause<br>More", the text is now "P0300:
        // Misfire\nCause<br>More", so the summary becomes " Misfire\nCause...".
        colonStart = summary.indexOf(":");
        dtcEnds = summary.indexOf("<br>");
        try {
            summary = summary.substring(colonStart + 1, dtcEnds);
            dtcSummary = summary.concat("...");
        } catch (Exception e) {
            // When no <br> is left, indexOf returns -1 and substring throws, so the summary runs
            // from after the colon to the end. With no colon, colonStart is -1 and the summary
            // starts at index 0.
            summary = summary.substring(colonStart + 1, summary.length());
            dtcSummary = summary.concat("...");
        }
    }


    /**
     * Receives DTC strings read from the ECU and shows their descriptions.
     */
    public class DtcReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null)) {
                if (action.equals(DTC_FILTER)) {
                    String dtcs = intent.getStringExtra(DTC_STRING_EXTRA);
                    if (dtcs != null) {
                        // Newlines become spaces, so "P0100\nP0200" splits into two codes on the
                        // space below.
                        if (dtcs.contains("\n")) {
                            dtcs = dtcs.replaceAll("\n", " ");
                        }
                    } else {
                        // A broadcast without the extra is treated like a failed read.
                        dtcs = "---";
                    }
                    TextView labelTV = rootView.findViewById(R.id.tvFindedDTCInECU);
                    // "---" (a failed read) shows the adapter failure message and a blank string
                    // (a clean ECU answers no codes) counts as no codes. Any other text goes down
                    // the lookup path.
                    boolean noDtc = dtcs.equals("---") || dtcs.trim().isEmpty();
                    Button marketBtn = rootView.findViewById(R.id.btn_market);
                    labelTV.setVisibility(View.VISIBLE);
                    if (noDtc) {
                        labelTV.setText(getResources().getString(dtcs.equals("---") ? R.string.cant_connect_dialog_message : R.string.no_errors));
                    } else {
                        labelTV.setText(getResources().getString(R.string.ecuerrors) + "\n" + dtcs);
                        // Each space-separated part gets its own block: a bold, HTML-escaped
                        // heading, then the lookup text or "Not find". An empty part from two
                        // spaces in a row still gets a "Not find" block.
                        String dtcParts[] = dtcs.split(" ");
                        String result = "";
                        for (String dtcPart : dtcParts) {
                            String description = "Not find";
                            if (dtcPart != null && !"".equals(dtcPart)) {
                                String foundDescription;
                                // dtcLookup is created in onCreate, after this receiver is
                                // registered. While it is null every code shows "Not find".
                                if (dtcLookup != null) {
                                    foundDescription = dtcLookup.describeCode(dtcPart);
                                } else {
                                    foundDescription = "";
                                }
                                if (!"".equals(foundDescription)) {
                                    description = foundDescription;
                                }
                            }
                            // escapeHtml shows the code itself literally, while the description is
                            // inserted as HTML so its own tags render.
                            result += "------<b>" +
                                    Html.escapeHtml(dtcPart) +
                                    "</b>------<br>" +
                                    description + "<br>";
                        }
                        showResult(result);
                        lastDisplayed = result;
                        // After an adapter read, the market button becomes a rate button, as it
                        // does after a successful search.
                        marketBtn.setText(getString(R.string.btn_rate));
                        marketBtn.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /*
     * Broadcast extra and action for DTC strings read from the ECU
     */
    public static final String DTC_STRING_EXTRA = "dtcstring";
    /**
     * The same action string is used by broadcastDtc and by the filter registered in onCreate, so
     * changing it affects both sides.
     */
    public static final String DTC_FILTER = "self-dtc";
    /**
     * Looks up a DTC read from the ELM adapter in the given stream
     * and shows its description on the activity.
     */
    public static class ElmLookup {
        /**
         * The last line read from the stream. After a scan with no match it is null, because the
         * loop stops at end of stream.
         */
        public String lastLine;

        /**
         * context must be an OBDmaxActivity, or the cast throws before anything is shown. The
         * result is added to that activity's dtcoutput, and the code is appended to its
         * dtccounter.
         */
        public void displayElmResult(final Context context, InputStream stream, final String dtc, String vin) {
            final OBDmaxActivity activity = (OBDmaxActivity) context;
            TextView taskTV = activity.findViewById(R.id.dtccounter);
            if (taskTV.getVisibility() == View.GONE) {
                taskTV.setVisibility(View.VISIBLE);
            }

            boolean elmrStringFinded = false;
            LinearLayout tlayout;
            LinearLayout output = activity.findViewById(R.id.dtcoutput);
            tlayout = new LinearLayout(context);
            tlayout.setId(R.id.templayout);
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                TextView tView = new TextView(context);
                tView.setTextColor(Color.BLACK);
                tView.setTextSize(18);
                // dtc " --- " (with its spaces) or an empty dtc shows the no-codes text, appends
                // dtc to the counter and returns. The finally block still closes the stream on
                // that early return.
                boolean isDtcCodeFilled = !dtc.equals("");
                if (dtc.equals(" --- ") | !isDtcCodeFilled) {
                    taskTV.setText(taskTV.getText() + " " + dtc);
                    tView.setText(context.getResources().getString(R.string.nodtcinecu));
                    tlayout.addView(tView);
                    output.addView(tlayout);
                    reader.close();
                    return;
                } else {
                    // Scans line by line. Each line is transformed by the call shown, then split
                    // on ";", and a match is a substring test on field 0. Fields 1 and 2 form the
                    // shown description.
                    while (true) {
                        lastLine = reader.readLine();
                        if (lastLine != null) {
                            String separated[] = c.d.b.c.w.v.f(lastLine).split(";");
                            if (separated[0].contains(dtc)) {
                                tView.setText(Html.fromHtml(context.getResources().getString(R.string.elmfounderror) +
                                        " <b>" + separated[0] + "</b>:<br>" + separated[1] + "<br>" + separated[2] + "<br>"));
                                elmrStringFinded = true;
                                tlayout.addView(tView);
                                taskTV.setText(taskTV.getText() + " " + dtc);
                                // Track find in ELM
                                OBDmaxActivity.tracker.send(new EventBuilder()
                                        .set("&ec", "ELM")
                                        .set("&ea", "find")
                                        .set("&el", dtc)
                                        .build());
                                // Firebase equivalent event
                                Bundle elmBundle = new Bundle();
                                elmBundle.putString("find", dtc);
                                OBDmaxActivity.firebaseAnalytics.logEvent("ELM", elmBundle);
                                // Track finded VIN
                                OBDmaxActivity.tracker.send(new EventBuilder()
                                        .set("&ec", "ELM")
                                        .set("&ea", "VIN")
                                        .set("&el", vin)
                                        .build());
                                // Stops at the first matching line, so later lines with the same
                                // code are never read.
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // With no match, the not-found text and a "notfind" analytics event are used. The
                // counter is appended on this path too.
                if (!elmrStringFinded) {
                    tView.setText(Html.fromHtml(
                            context.getResources().getString(R.string.elmfounderror) +
                                    " <b>" + dtc + "</b> " +
                                    context.getResources().getString(R.string.elmnotfounderror)
                    ));
                    tlayout.addView(tView);
                    taskTV.setText(taskTV.getText() + " " + dtc);
                    // Track not find in ELM
                    Bundle elmBundle = new Bundle();
                    elmBundle.putString("notfind", dtc);
                    OBDmaxActivity.firebaseAnalytics.logEvent("ELM", elmBundle);
                }
                // The wrapper is added to the output only once, on either the found or the
                // not-found path.
                output.addView(tlayout);
                reader.close();
            } catch (Exception e) {
            } finally {
                try {
                    // The stream is closed in finally, so the early return and any swallowed
                    // exception still release it. A failure to close is ignored.
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
