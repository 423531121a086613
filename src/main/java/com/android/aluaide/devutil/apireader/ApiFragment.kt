/*
 * Lists every class that ClassNameProvider names and ClassResolver can load, and lets the user
 * narrow the list by menu filter or by search text. onViewCreated starts loadClasses on a
 * background dispatcher, which wraps each loadable class in a ClassInfo. showClasses then switches
 * to the UI thread, builds the ClassAdapter and sets the class count as the toolbar subtitle. Menu
 * items and search text each hand a ClassFilter to the adapter. The lateinit adapter exists only
 * after showClasses runs, and the loaded flag makes filter menu clicks wait for the load.
 */
package com.android.aluaide.devutil.apireader

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityUtil
import com.android.aluaide.common.util.CoroutineUtils
import com.android.aluaide.common.util.LoadingUtil
import app.drawer.DividerDecoration
import com.android.aluaide.core.util.AppUtil
import com.android.aluaide.core.util.UiUtil
import com.android.aluaide.helper.ClassResolver
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.helper.source.ClassNameProvider
import com.android.aluaide.ui.ToolbarFragment
import java.lang.reflect.Modifier
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 类片段
 *
 */
class ApiFragment : ToolbarFragment() {
    /**
     * 是否已经加载完成
     */
    private var loaded = false

    /**
     * 适配器对象
     */
    private lateinit var adapter: ClassAdapter

    /**
     * 列表视图
     */
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置支持选项菜单
        setHasOptionsMenu(true)
    }

    /**
     * Starts with the "all" item checked, since no filter is applied yet. The search view builds a
     * new filter on every text change, while submitting only collapses the search box.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.api_reader_menu, menu)
        // 获取选项菜单中的全部菜单项
        val item = menu.findItem(R.id.item_all)
        item.isChecked = true
        // 获取搜索放大镜菜单项
        val searchItem = menu.findItem(R.id.action_search)
        val actionView = searchItem.actionView
        val searchView = actionView as SearchView

        // 设置内容文本项只能输入数字、字符
        val editText = searchView.findViewById<TextView>(R.id.search_src_text)
        // Dots and '$' are accepted as well as letters and digits, so package paths and nested
        // binary names such as Outer$Inner can be typed.
        editText.keyListener = ApiSearchKeyListener()

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // 搜索框折叠
                searchItem.collapseActionView()
                // Returning false leaves the default submit handling to SearchView.
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                // The filter is built from the whole current text, so deleting characters widens
                // the match again; an empty query matches every class because contains("") is
                // true.
                val filter = QueryFilter(newText)
                if (::adapter.isInitialized) {
                    adapter.setFilter(filter)
                }
                return false
            }
        })
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_api, container, false)
    }

    /**
     * While loading, the click is consumed by returning true, so no filter reaches an adapter that
     * does not exist yet. After a filter item is applied, the subtitle is recomputed from
     * adapter.getListData().
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // 执行中的忽略掉
        if (!loaded) {
            return true
        }
        if (item.groupId == R.id.filter_group) {
            item.isChecked = true
            if (item.itemId == R.id.item_filter_by_androidx_widget) {
                applyFilter(AndroidxViewFilter())
            } else if (item.itemId == R.id.item_filter_google_widget) {
                applyFilter(GoogleViewFilter())
            } else if (item.itemId == R.id.item_all) {
                // The "all" item passes no filter instead of a ClassFilter instance.
                applyFilter(null as ClassFilter?)
            } else if (item.itemId == R.id.item_filter_r) {
                applyFilter(ExcludeRFilter())
            } else if (item.itemId == R.id.item_filter_utils) {
                applyFilter(HelperClassFilter())
            } else if (item.itemId == R.id.item_interface) {
                applyFilter(InterfaceFilter())
            } else if (item.itemId == R.id.item_abstract) {
                applyFilter(AbstractFilter())
            }
            updateSubtitle()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 应用过滤
     */
    private fun applyFilter(filter: ClassFilter?) {
        adapter.setFilter(filter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置标题
        setToolbarTitleRes(R.string.title_api_reader)

        // 显示进度条
        LoadingUtil.setVisible(progressBar, true)

        recyclerView = view.findViewById(R.id.recycler_view)
        //设置分割线
        val divider = DividerDecoration(
            requireActivity(),
            1,
            ColorDrawable(0xFFBDBDBD.toInt()),
            UiUtil.dp2px(requireActivity(), 8f)
        )
        recyclerView.addItemDecoration(divider)

        // 采用线性布局，设置为垂直滚动列表
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())

        // Loading runs off the main thread; showClasses sets loaded once the adapter exists, so
        // menu filters are accepted from then on.
        CoroutineUtils.runInViewScope(recyclerView, Dispatchers.Default) {
            launch {
                val info = loadClasses()
                showClasses(info)
            }
        }
    }

    /**
     * Each name is resolved on its own, and runCatching turns any load failure into null, which is
     * skipped. The result keeps the provider's order and holds only loadable classes. For example,
     * with names ["a.B", "x.Missing"], if x.Missing throws, the list holds one ClassInfo, for a.B.
     */
    private suspend fun loadClasses() = withContext(Dispatchers.Default) {
        val list = ArrayList<ClassInfo>() 
        val allClasses =
            ClassNameProvider.getInstance().getClassNames()
        // 遍历字符串
        for (className in allClasses) {
            val info = ClassInfo()
            val resolver = ClassResolver.getInstance()
            // 加载失败的类直接跳过
            val loadedClass = runCatching { resolver.loadClass(className) }.getOrNull()
            if (loadedClass != null) {
                info.targetClass = loadedClass 
                info.name = className 
                info.simpleName = loadedClass.getSimpleName() 
                info.details = ClassInfoUtil.getDetails(loadedClass) 
                list.add(info)
            }
        }
        list
    }

    /**
     * 更新View
     *
     */
    private fun showClasses(data: List<ClassInfo>) {
        // Posted with runOnUiThread because the caller runs on Dispatchers.Default and views may
        // only be touched on the main thread.
        ActivityUtil.getActivity(this).runOnUiThread {
            adapter = object : ClassAdapter(requireActivity(), data) {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassViewHolder {
                    val holder = super.onCreateViewHolder(parent, viewType)
                    // The position is read when the click happens, not when the row is bound, so
                    // the row opens the class at that index of the current, possibly filtered,
                    // list.
                    holder.itemView.setOnClickListener {
                        this@ApiFragment.startActivity(
                            ClassDetailsActivity.newIntent(
                                requireContext(),
                                getListData()[holder.adapterPosition].name
                            )
                        )
                    }
                    // Copies the binary name from Class.name, with '$' for nested classes;
                    // returning true marks the long press as handled.
                    holder.itemView.setOnLongClickListener {
                        val info = getListData()[holder.adapterPosition]
                        AppUtil.copyText(requireActivity(), info.targetClass.name)
                        ToastUtil.show(requireActivity(), R.string.prompt_copy_classname_success)
                        true
                    }
                    return holder
                }
            }
            adapter.setData(data)
            loaded = true
            // 隐藏进度条
            LoadingUtil.setVisible(progressBar, false)
            // 设置适配器
            recyclerView.adapter = adapter

            // 刷新副标题
            updateSubtitle()
        }
    }

    /**
     * 更新副标题
     */
    private fun updateSubtitle() {
        // Needs the adapter to be set; the count is the size of adapter.getListData().
        toolbar.subtitle = getString(R.string.title_class_number, adapter.getListData().size)
    }

    /**
     * 查询过滤实现
     *
     */
    class QueryFilter(private val query: String) : ClassFilter {
        /**
         * Case-insensitive substring match on the fully qualified name. Locale.ROOT keeps locale
         * case rules, such as the Turkish dotless i, from changing results. For example, the query
         * "view" matches "android.view.View".
         */
        override fun matches(clazz: Class<*>): Boolean {
            return clazz.name.lowercase(Locale.ROOT)
                .contains(query.lowercase(Locale.ROOT))
        }
    }

    /**
     * API只只能输入数字、字符
     *
     */
    class ApiSearchKeyListener : DigitsKeyListener() {
        override fun getAcceptedChars(): CharArray {
            return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.$"
                .toCharArray()
        }

        /**
         * Reports plain text input instead of the numeric type DigitsKeyListener would otherwise
         * give, so the soft keyboard offers letters.
         */
        override fun getInputType(): Int {
            return InputType.TYPE_CLASS_TEXT
        }
    }

    /**
     * AndroidX 组件
     *
     */
    class AndroidxViewFilter : ClassFilter {
        /**
         * Keeps View subclasses, and View itself, whose name contains "androidx." anywhere.
         */
        override fun matches(clazz: Class<*>): Boolean {
            return View::class.java.isAssignableFrom(clazz) &&
                    clazz.name.contains("androidx.")
        }
    }

    /**
     * Google 官方组件
     */
    class GoogleViewFilter : ClassFilter {
        /**
         * Keeps View subclasses whose name contains "google.", e.g.
         * com.google.android.material.button.MaterialButton.
         */
        override fun matches(clazz: Class<*>): Boolean {
            return View::class.java.isAssignableFrom(clazz) &&
                    clazz.name.contains("google.")
        }
    }

    /**
     * 只保留R文件
     */
    class ExcludeRFilter : ClassFilter {
        /**
         * Keeps R classes and their nested classes: "com.example.R" ends with ".R", and
         * "com.example.R$string" contains "R$".
         */
        override fun matches(clazz: Class<*>): Boolean {
            return clazz.name.endsWith(".R") || clazz.name.contains("R$")
        }
    }

    /**
     * 辅助类过滤
     *
     */
    class HelperClassFilter : ClassFilter {
        /**
         * Matches simple names ending in Util, Utils, Helper or Compat, for example "ViewCompat".
         * Interfaces and View subclasses are excluded, and anonymous classes, whose simple name is
         * empty, never match.
         */
        override fun matches(clazz: Class<*>): Boolean {
            val regex = Regex("Utils?$|Helper$|Compat$")
            return regex.containsMatchIn(clazz.simpleName) &&
                    !clazz.isInterface &&
                    !View::class.java.isAssignableFrom(clazz)
        }
    }

    /**
     * 只过滤接口
     */
    class InterfaceFilter : ClassFilter {
        override fun matches(clazz: Class<*>): Boolean {
            return clazz.isInterface
        }
    }

    /**
     * 只过滤抽象类
     */
    class AbstractFilter : ClassFilter {
        /**
         * Interfaces also carry the abstract modifier, so they pass this filter along with
         * abstract classes.
         */
        override fun matches(clazz: Class<*>): Boolean {
            return Modifier.isAbstract(clazz.modifiers)
        }
    }

    companion object {
        fun newInstance(): ApiFragment {
            return ApiFragment()
        }
    }
}
