/*
 * Shows the installed and latest available app versions, a device-derived app ID, and update
 * buttons. onCreateView reads both version strings from OBDmaxActivity, parses them to ints for
 * comparison, and renders each one as HTML with the layout's caption in bold above the value.
 * Tapping the ID copies its text to the clipboard through copyListener.
 */
package app.ecu;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixlaria.OBDmaxActivity;
import com.ixlaria.R;

public class UpdatesFragment extends Fragment {

	public TextView current_version;
	public TextView market_version;

	public Button check_update;

	public String current_version_string;
	public String market_version_string;

	public Button btn_market;

	public int current_version_number;
	public int market_version_number;

	public Context context;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_updates, container, false);
		context = OBDmaxActivity.appContext;
		current_version = view.findViewById(R.id.current_version);
		market_version = view.findViewById(R.id.market_version);
		btn_market = view.findViewById(R.id.btn_market);
		check_update = view.findViewById(R.id.check_update);
		TextView ID = view.findViewById(R.id.ID);

		current_version_string = OBDmaxActivity.version;
		market_version_string = OBDmaxActivity.lastResponse;

		// A version that is not numeric parses as 1, so the comparison still runs; for example,
		// "abc" against a market version of "5" still shows the market button.
		try {
			current_version_number = Integer.parseInt(OBDmaxActivity.version);
		} catch (Exception e) {
			current_version_number = 1;
		}
		try {
			market_version_number = Integer.parseInt(OBDmaxActivity.lastResponse);
		} catch (Exception e) {
			market_version_number = 1;
		}

		// app id
		StringBuilder deviceId = new StringBuilder();
		// The ID is "35" followed by one digit per Build field, each being the field's length mod
		// 10, for twelve digits in all; for example, a 7-character BRAND adds 7.
		deviceId.append("35");
		deviceId.append(Build.BOARD.length() % 10);
		deviceId.append(Build.BRAND.length() % 10);
		deviceId.append(Build.DEVICE.length() % 10);
		deviceId.append(Build.DISPLAY.length() % 10);
		deviceId.append(Build.HOST.length() % 10);
		deviceId.append(Build.ID.length() % 10);
		deviceId.append(Build.MANUFACTURER.length() % 10);
		deviceId.append(Build.MODEL.length() % 10);
		deviceId.append(Build.PRODUCT.length() % 10);
		deviceId.append(Build.TAGS.length() % 10);
		deviceId.append(Build.TYPE.length() % 10);
		deviceId.append(Build.USER.length() % 10);

		ID.setText("App ID: " + deviceId.toString());
		ID.setOnClickListener(copyListener); // copy listener

		// The layout's own label text becomes the bold caption, so the caption comes from
		// resources and the version line comes from OBDmaxActivity.
		String currentVersionHtml = "<b>"+current_version.getText()+"</b><br>"+current_version_string;
		String marketVersionHtml = "<b>"+market_version.getText()+"</b><br>"+market_version_string;

		// A market version of "0" is shown as unknown and reveals the manual check button instead.
		if (market_version_string.equals("0")) {
			marketVersionHtml = "<b>"+market_version.getText()+"</b><br>"+getString(R.string.unknown_version);
			check_update.setVisibility(View.VISIBLE);
		}

		current_version.setText(Html.fromHtml(currentVersionHtml));
		market_version.setText(Html.fromHtml(marketVersionHtml));

		// The market button appears only for a strictly newer, known market version; for example,
		// 12 against 11 shows it, while 11 against 11 does not.
		if ((market_version_number > current_version_number) & !market_version_string.equals("0")) {
			btn_market.setVisibility(View.VISIBLE);
		}

        return view;
    }

	public View.OnClickListener copyListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("label", ((TextView) v).getText());
			clipboard.setPrimaryClip(clip);
			// Relies on context, which is set in onCreateView before this listener is attached.
			Toast.makeText(context, getResources().getString(R.string.app_id_copy), Toast.LENGTH_SHORT).show();
		}
	};
}
