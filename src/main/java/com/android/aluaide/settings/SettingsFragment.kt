/*
 * The settings screen: the stored settings that the app reads (build, editor, code cache), and the
 * about page (GeneralActivity code 2).
 */
package com.android.aluaide.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.aluaide.R
import com.android.aluaide.ui.GeneralActivity

class SettingsFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        (activity as? GeneralActivity)?.supportActionBar?.setTitle(R.string.title_settings)
        findPreference<Preference>("about")?.setOnPreferenceClickListener {
            GeneralActivity.start(requireContext(), 2)
            true
        }
    }
}
