/*
 * Keeps a pager and a bottom navigation bar in step: item i is page i.
 */
package com.android.aluaide.helper

import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

object NavigationBinder {
    @JvmStatic
    fun bind(pager: ViewPager, navigation: BottomNavigationView, vararg itemIds: Int) {
        navigation.setOnItemSelectedListener { item ->
            val page = itemIds.indexOf(item.itemId)
            if (page >= 0) pager.currentItem = page
            page >= 0
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (position < itemIds.size) navigation.selectedItemId = itemIds[position]
            }
        })
    }
}
