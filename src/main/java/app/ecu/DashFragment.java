package app.ecu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixlaria.R;

/**
 * The dashboard indicator screen the drawer opens: the dash layout's Gallery of IndicatorAdapter's
 * icons; IndicatorSelectListener enlarges the selected one, counts it and describes it.
 */
public class DashFragment extends Fragment {

    /**
     * Holds txt_description_dash_ico, which the activity's translate task writes.
     */
    public View rootView;
    public Gallery dashGallery;
    public TextView selectedLabel;
    public Integer[] dashIcons;
    public int iconCount;
    /**
     * The shown description without line breaks; the translate button sends it.
     */
    public String descriptionText;
    public ActivityCommunicator activityCallback;

    public interface ActivityCommunicator {
        void showDashTranslateFab();

        void hideDashTranslateFab();

        void saveFragmentOrientation(String tag, int orientation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityCallback = (ActivityCommunicator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dash, container, false);
        activityCallback.saveFragmentOrientation(getClass().getSimpleName(), getResources().getConfiguration().orientation);
        IndicatorAdapter adapter = new IndicatorAdapter(getContext());
        dashIcons = adapter.icons;
        iconCount = dashIcons.length;
        selectedLabel = rootView.findViewById(R.id.dash_counter);
        dashGallery = rootView.findViewById(R.id.dash_gallery);
        dashGallery.setSpacing(1);
        dashGallery.setAdapter(adapter);
        dashGallery.setOnItemSelectedListener(new IndicatorSelectListener(this,
                rootView.findViewById(R.id.txt_description_dash_ico)));
        activityCallback.showDashTranslateFab();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            activityCallback.hideDashTranslateFab();
        } else {
            activityCallback.showDashTranslateFab();
        }
    }

    /**
     * For a drawable this is its file path ("res/drawable/check_engine_light.png"), which
     * IndicatorSelectListener matches by name.
     */
    public String resourceString(int id) {
        return getString(id);
    }
}
