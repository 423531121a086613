/*
 * Base activity for screens that page between views under a titled indicator. onCreate inflates
 * the shared multi-page layout, installs the toolbar as action bar and looks up the pager and
 * indicator, which stay public for subclasses. setupIndicator reads these lateinit views, so
 * subclasses must call it after super.onCreate, once the titles are known.
 */
package com.android.aluaide.devutil.apireader

import android.os.Bundle
import android.view.Menu
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.viewpager2.widget.ViewPager2
import com.android.aluaide.BaseActivity
import com.android.aluaide.R
import com.android.aluaide.core.util.ColorUtil
import com.android.aluaide.core.ui.indicator.IndicatorController
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * 多页面跳转Activity
 *
 */
abstract class BaseMultiPageActivity : BaseActivity() {
    /**
     * 工具菜单
     */
    lateinit var toolbar: Toolbar

    /**
     * 分页视图
     */
    lateinit var viewPager: ViewPager2

    /**
     * 分页指示器
     */
    lateinit var indicator: MagicIndicator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 多页面布局
        setContentView(R.layout.activity_mutilpage_general)

        // 工具菜单
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val progressbar = findViewById<ProgressBar>(R.id.progressbar)
        viewPager = findViewById(R.id.view_pager)
        indicator = findViewById(R.id.indicator)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * 初始化标题指示器
     */
    fun setupIndicator(list: List<String>) {
        // 构建标题指示器控制类
        val controller = IndicatorController(this, viewPager, list.toTypedArray(), 3)

        // The selected title uses the accent color. Unselected titles use the color that
        // ColorUtil.withAlpha derives from it with 0.5f. The indicator background is the accent
        // with alpha 20 out of 255, about 8% opacity.
        val fgColor = ContextCompat.getColor(this, R.color.colorAccent)

        val fgColor2 = ColorUtil.withAlpha(fgColor, 0.5f)

        val bgColor: Int = ColorUtils.setAlphaComponent(fgColor, 20)

        controller.setSelectedColor(fgColor)
        controller.setNormalColor(fgColor2)
        controller.setIndicatorColors(listOf(bgColor))

        // The controller is attached to the indicator first, and then the pager and indicator are
        // bound so each follows the other's page changes.
        controller.attach(indicator)
        IndicatorController.bind(viewPager, indicator)
    }
}
