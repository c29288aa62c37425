package app.ecu;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.ixlaria.R;

/**
 * The settings screen. The activity shows it with the platform's fragment manager; xml/preferences
 * holds every key the app reads.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * The activity declares it; the screen calls nothing on its host.
     */
    public interface SettingsHost {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
