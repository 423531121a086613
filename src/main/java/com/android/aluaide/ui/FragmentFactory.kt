/*
 * Maps the integer codes that GeneralActivity receives to new fragment instances.
 */
package com.android.aluaide.ui

import androidx.fragment.app.Fragment
import com.android.aluaide.devutil.apireader.ApiFragment
import com.android.aluaide.editor.ui.fragment.LocalHistoryFragment
import com.android.aluaide.editor.ui.fragment.module.CreateModuleFragment
import com.android.aluaide.settings.SettingsFragment
import com.android.aluaide.ui.base.feature.FeatureFragment
import com.android.aluaide.ui.fragment.about.AboutFragment
import com.android.aluaide.ui.fragment.about.detail.AboutDetailFragment
import com.android.aluaide.ui.fragment.manual.ArticleDetailFragment

class FragmentFactory {
    companion object {
        /**
         * Each call builds a new fragment. Codes 1 through 9 are the only recognised values;
         * anything else returns null, including the -1 that GeneralActivity uses for a missing
         * code, and then no fragment is shown.
         */
        fun create(code: Int): Fragment? {
            return when (code) {
                1 -> SettingsFragment()
                2 -> AboutFragment.newInstance()
                3 -> ReaderFragment.newInstance()
                4 -> FeatureFragment()
                5 -> ArticleDetailFragment()
                6 -> AboutDetailFragment()
                7 -> LocalHistoryFragment()
                8 -> CreateModuleFragment()
                9 -> ApiFragment.newInstance()
                else -> null
            }
        }
    }
}
