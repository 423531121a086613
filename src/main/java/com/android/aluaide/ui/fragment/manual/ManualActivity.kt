/*
 * Shows the manual as swipeable pages, one per category fetched from the server. onCreate hands
 * the shared fragments list to the pager's adapter, shows the progress bar and starts the category
 * request. onResponse parses the JSON reply and, on success, appends one ManualPageFragment per
 * category and builds the tab indicator from the category titles. Failures reported by the request
 * or by the reply's status hide the progress bar, call onLoadFailed and show a toast.
 */
package com.android.aluaide.ui.fragment.manual

import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.android.aluaide.BaseActivity
import com.android.aluaide.R
import com.android.aluaide.common.util.LoadingUtil
import com.android.aluaide.core.ui.indicator.IndicatorController
import com.android.aluaide.core.util.withAlpha
import com.android.aluaide.helper.HttpRequest
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.ui.adapter.FragmentListAdapter
import com.android.aluaide.ui.fragment.manual.model.ArticleItemsModel
import com.android.aluaide.ui.fragment.manual.model.ArticleItemsModel.DataBean
import com.google.gson.Gson
import okhttp3.Response
import net.lucode.hackware.magicindicator.MagicIndicator

class ManualActivity : BaseActivity(), HttpRequest.HttpCallback {

    private lateinit var indicator: MagicIndicator
    private lateinit var viewPager: ViewPager2
    private lateinit var progressBar: ProgressBar
    private var adapter: FragmentListAdapter? = null
    private val fragments = ArrayList<Fragment>()

    /**
     * Each page gets its category before the pager shows it, because ManualPageFragment reads it
     * in onViewCreated to fill its list.
     */
    private fun createPageFragment(categoryData: DataBean): Fragment =
        ManualPageFragment(R.layout.recycler_view).also { it.setCategory(categoryData) }

    private fun loadCategories() {
        val request = HttpRequest(HttpRequest.RequestMethod.NORMAL)
        request.setUrl("https://manual.example/api/categories.php")
        request.setListener(this)
        request.execute()
    }

    private fun showCategories(categories: List<DataBean>) {
        val categoryNames = mutableListOf<String>()
        // Titles and pages are appended in the same order, so tab i names page i, and the adapter
        // is told of each insert as it happens.
        categories.forEach { category ->
            categoryNames.add(category.categoryTitle)
            fragments.add(createPageFragment(category))
            adapter?.notifyItemInserted(categories.indexOf(category))
        }
        setupIndicator(categoryNames)
    }

    private fun setupIndicator(categories: List<String>) {
        IndicatorController(
            this,
            viewPager,
            categories.toTypedArray(),
            3
        ).apply {
                val selectedColor = ContextCompat.getColor(this@ManualActivity,R.color.indicatorTitleColor)
                this.setSelectedColor(selectedColor)   // 选中文字颜色
                this.setNormalColor(selectedColor.withAlpha(0.7f)) // 未选中文字颜色
                // ColorUtils takes alpha on a 0–255 scale, so 25 makes the bar about 10% opaque
                // (25/255 ≈ 0.098) over the title colour.
                this.setIndicatorColors(arrayListOf(ColorUtils.setAlphaComponent(selectedColor, 25))) // 指示器颜色：半透明
                this.attach(indicator)
        }.also { indicatorController -> IndicatorController.bind(viewPager,indicator) }
    }

    override fun onResponse(response: Response, data: String) {
        // The spinner is hidden first so it goes away on every outcome, including a parse failure
        // caught below.
        LoadingUtil.setVisible(progressBar, false)
        try {
            val articles = Gson().fromJson(data, ArticleItemsModel::class.java)
            // Success needs status 0 and at least one category; an empty list counts as a failure.
            if (articles.status ==0 && !articles.data.isNullOrEmpty()) {
                val categories = articles.data ?: return
                showCategories(categories)
            }
            else{
                onLoadFailed()
                // The server's msg is preferred; a null msg falls back to the fixed text.
                articles.msg?.let { ToastUtil.showToast(this, it) } ?: ToastUtil.showToast(this,"load error")
            }
        } catch (err: Exception) {
            // A malformed reply lands here, and only the exception text is shown, without
            // onLoadFailed.
            ToastUtil.showToast(this, err.toString())
        }
    }

    /** Shows in the subtitle that the manual could not be loaded. */
    private fun onLoadFailed() {
        supportActionBar?.setSubtitle(R.string.toast_load_failed)
    }

    override fun onError(error: String) {
        ToastUtil.showToast(this, error)
        onLoadFailed()
        // Unlike onResponse, this path hides the progress bar through runOnUiThread.
        runOnUiThread { LoadingUtil.setVisible(progressBar, false) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mutilpage_general)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.title_manual)
        setSupportActionBar(toolbar)
        progressBar = findViewById<ProgressBar>(R.id.progressbar).apply { LoadingUtil.setVisible(this, true) }
        indicator = findViewById(R.id.indicator)
        viewPager = findViewById(R.id.view_pager)
        viewPager.setUserInputEnabled(true)
        // The adapter must be on the pager before loadCategories, since showCategories notifies it
        // of each page it appends to this same list.
        adapter = FragmentListAdapter(this, fragments).also { viewPager.setAdapter(it) }
        loadCategories()
    }

}
