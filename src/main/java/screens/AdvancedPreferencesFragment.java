/*
 * Loads the advanced preference screen from XML and makes its accelerometer-calibration entry ask
 * the host to start calibration.
 */
package screens;

import android.os.Bundle;

import androidx.preference.Preference;

import net.dalrezo.android.papijump.R;

public class AdvancedPreferencesFragment extends androidx.preference.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.my_preferences_advanced, rootKey);
        // findPreference returns null when the key is absent from the loaded resource, so the
        // listener is only attached when the entry exists.
        if (findPreference("menu_calibrate_accelerometer") != null) {
            findPreference("menu_calibrate_accelerometer").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ((CalibrationHost) r()).startCalibration();
                    // Returning true marks the click handled.
                    return true;
                }
            });
        }
    }
}
