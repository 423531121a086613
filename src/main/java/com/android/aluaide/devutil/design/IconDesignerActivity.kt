/*
 * Builds an app icon preview from a rounded card background (solid or diagonal gradient), a text
 * or image glyph, a content size and an optional drop shadow, then exports it. A calling activity
 * gets the result as one bitmap; the toolbar save action writes a timestamped folder of PNGs at
 * five mipmap densities. List clicks go through h to pickers, the icon chooser or text input, and
 * chosen images come back through onActivityResult. The dual picker shares pickMode, pickSlot,
 * pickA, pickB and pickGrad across selectSlot, livePick and commitPick until commitPick applies
 * them. Effect-panel views pass small integer codes into onClickWhat, onCheckWhat and
 * setShadowParam, which end in switchTab or applyShadow.
 */
package com.android.aluaide.devutil.design

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.BaseActivity
import com.android.aluaide.R
import com.android.aluaide.common.util.FileUtil2
import com.android.aluaide.common.util.LoadingUtil
import com.android.aluaide.common.util.ResUtil
import com.android.aluaide.editor.adapter.ItemListAdapter
import com.android.aluaide.editor.storage.ItemFactory
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.core.util.ThreadSupport
import com.android.aluaide.editor.bean.MenuItemBean
import com.android.aluaide.picker.IconPicker
import com.android.aluaide.ui.dialog.IconChooserDialog
import com.android.aluaide.ui.dialog.InputDialog
import com.android.aluaide.ui.view.SeekBar
import com.android.aluaide.ui.view.colorpicker.PickerStyle
import com.android.aluaide.ui.view.colorpicker.builder.ColorPickerBuilder
import com.android.aluaide.ui.view.colorpicker.builder.ColorPickerClickListener
import com.android.aluaide.utils.BitmapUtil
import com.android.aluaide.util.FileChooser
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import java.io.File

class IconDesignerActivity : BaseActivity(), OnItemClickListener {

    /**
     * Views in the dual picker's custom row; buildPickerRow points them at the new row each time
     * the picker opens, and syncSwatches paints them.
     */
    private var swStart: View? = null
    private var swEnd: View? = null
    private var swArrow: View? = null
    private var tabBasic: TextView? = null
    private var tabEffect: TextView? = null
    /**
     * Index of the visible panel (0 basic, 1 effect), so styleTabs can redraw the same tab after a
     * background change.
     */
    private var curTab = 0
    private var panelBasic: View? = null
    private var panelEffect: View? = null
    private var shadowSwitch: Switch? = null
    private var shadowSwatch: View? = null
    /**
     * Shadow settings in pixels, seeded by initExtras and changed by setShadowParam and
     * commitShadow; applyShadow uses them only while shadowOn is true.
     */
    private var shadowDx = 0f
    private var shadowDy = 0f
    private var shadowBlur = 0f
    private var shadowColor = 0
    private var shadowOn = false

    /** 背景/内容是否为渐变 */
    private var bgGrad = false
    private var cgGrad = false
    /**
     * Drawable currently on gradientLayer, kept so syncGradientCorner can match its corners to the
     * card; null while the background is solid.
     */
    private var bgGradient: GradientDrawable? = null

    private lateinit var coordinator: CoordinatorLayout
    /**
     * Card background colour, which is also the start colour of background gradients and the first
     * colour in the pickers; it starts as the theme's primary colour.
     */
    private var themeColor = 0
    private lateinit var listData: ArrayList<MenuItemBean>
    private lateinit var contentText: TextView
    private lateinit var icon: ImageView
    private lateinit var iconLayout: FrameLayout
    private var gradientLayer: View? = null
    /**
     * The content drawable as it was before any gradient bitmap replaced it, so later gradients
     * and solid colours start from it and not from a baked result; onActivityResult resets it to
     * null so a newly chosen image becomes the new original.
     */
    private var iconOrig: android.graphics.drawable.Drawable? = null

    /**
     * End colours of the last background and content gradients; 0 means none is stored, and
     * openDualPicker then uses the start colour for the end slot.
     */
    private var bgEnd = 0
    private var cgEnd = 0
    private lateinit var adapter: ItemListAdapter
    private lateinit var iconGroup: CardView
    private lateinit var shadowDirections: List<String>

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        setContentView(R.layout.activity_icon_designer)
        val fab = findViewById<FloatingActionButton>(R.id.floating_action_button)
        // The export button appears only when the activity was started for a result
        // (callingActivity is non-null).
        if (callingActivity != null) {
            LoadingUtil.setVisible(fab, true)
            fab.setOnClickListener(
                object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View) {
                        // Rendering and writing the PNG run on a new thread; setResult and finish
                        // are posted back to the UI thread, and the file Uri is the result data.
                        Thread {
                            var icon = StorageDirs.uniqueCacheFile(self)
                            BitmapUtil.save(
                                LoadingUtil.toBitmap(iconLayout),
                                icon
                            )
                            self.runOnUiThread {
                                val intent1 = Intent()
                                intent1.data = Uri.fromFile(icon)
                                // -1 is Activity.RESULT_OK.
                                setResult(-1, intent1)
                                self.finish()
                            }
                        }.start()
                    }
                })
        }
        coordinator = findViewById<CoordinatorLayout>(R.id.coordinator)
        themeColor = ResUtil.primaryColor(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        contentText = findViewById<TextView>(R.id.text)
        icon = findViewById<ImageView>(R.id.icon)
        iconLayout = findViewById<FrameLayout>(R.id.icon_layout)
        setSupportActionBar(toolbar)
        shadowDirections = resources.getStringArray(R.array.shadow_direction).toList()
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // Row order matters: h sends positions 2 and 3 straight to openDualPicker, so the
        // background-colour row opens the dual picker and the title checks in h only decide rows 0
        // and 1.
        listData =
            arrayListOf(
                ItemFactory.createItem(1, R.string.label_set_icon, R.drawable.ic_add_24dp, ""),
                ItemFactory.createItem(
                    1, R.string.label_set_content_text, R.drawable.ic_short_text_24,
                    ""
                ),
                ItemFactory.createItem(
                    1, R.string.label_set_background_color,
                    R.drawable.ic_color_lens_24dp, ""
                ),
                ItemFactory.createItem(
                    1, resId("label_content_gradient", "string"),
                    R.drawable.ic_invert_colors_24, ""
                )
            )
        adapter = ItemListAdapter(listData)
        iconGroup = findViewById<CardView>(R.id.icon_group)
        var content = findViewById<View>(R.id.content_view)
        var cornerRadius = findViewById<SeekBar>(R.id.corner_radius)
        // Radius is in dp from 0 to 72, default 8; each change sets the card radius in pixels and
        // copies it onto any background gradient so both keep the same corners.
        cornerRadius.setMaxValue(72)
        cornerRadius.setValue(8)
        cornerRadius.setOnSeekBarChangeListener(
            object : android.widget.SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: android.widget.SeekBar?, p1: Int, p2: Boolean) {
                    iconGroup.radius = ResUtil.dp2px(cornerRadius.getValue()).toFloat()
                    syncGradientCorner()
                }

                override fun onStartTrackingTouch(p0: android.widget.SeekBar?) {}

                override fun onStopTrackingTouch(p0: android.widget.SeekBar?) {}
            })
        // Content side runs from 64 to 128 dp, default 96; ContentSizeListener resizes
        // content_view to match.
        var contentSize = findViewById<SeekBar>(R.id.content_size)
        contentSize.setMinValue(64)
        contentSize.setMaxValue(128)
        contentSize.setValue(96)
        contentSize.setOnSeekBarChangeListener(ContentSizeListener(content, contentSize))
        gradientLayer = findViewById<View>(R.id.overlay_color)
        // Optional control: values 0..100 become the alpha of content_view, so 40 gives 0.4.
        val gAlpha = findViewById<SeekBar?>(R.id.gradient_alpha)
        if (gAlpha != null) {
            gAlpha.setMinValue(0)
            gAlpha.setMaxValue(100)
            gAlpha.setValue(100)
            gAlpha.setOnSeekBarChangeListener(
                AlphaSeekListener(
                    findViewById<View>(R.id.content_view)
                )
            )
        }
        recyclerView.setAdapter(adapter)
        adapter.setOnItemClickListener(this)
        // A data Uri in the launching intent is loaded into the icon view as the starting image;
        // the icon is shown in place of the text first, since Glide waits for a laid-out view.
        if (intent.data != null) {
            LoadingUtil.setVisible(contentText, false)
            LoadingUtil.setVisible(icon, true)
            Glide.with(self).load(intent.data).into(icon)
        }
        initExtras()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Adds the save action, always shown in the toolbar, with its icon tinted to the toolbar
        // text colour.
        var item = menu?.add(Menu.NONE, R.id.save, Menu.NONE, R.string.save)
        var icon = ContextCompat.getDrawable(this, R.drawable.ic_save_white_24)
        icon?.setTint(getColor(R.color.toolbarTextColor))
        item?.setIcon(icon)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.save) {
            saveIcon()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes the icon set on ThreadSupport's worker, then uses support2.call to show a Snackbar
     * with the folder path.
     */
    private fun saveIcon() {
        val support = ThreadSupport()
        support.setRunnable(object : ThreadSupport.Task {
            override fun execute(support2: ThreadSupport, os: Array<Any?>?) {
                var dir = buildIconFiles()
                support2.call(Runnable {
                    var s =
                        self.getString(R.string.save_success) + " : " + FileUtil2.pathOf(dir)
                    Snackbar.make(
                        coordinator,
                        s,
                        Snackbar.LENGTH_LONG
                    ).show()
                })
            }
        })
        support.start()
    }

    /** 保存full+5个mipmap */
    private fun buildIconFiles(): File {
        // The full-size snapshot is taken once, and every density is scaled from it; the sizes
        // 192, 144, 96, 72 and 48 px are the 48 dp launcher size at xxxhdpi (×4), xxhdpi (×3),
        // xhdpi (×2), hdpi (×1.5) and mdpi (×1).
        var full0 = LoadingUtil.toBitmap(iconLayout)
        // The folder is named after the current milliseconds, so each save creates a new folder
        // under iconDir.
        var dir0 = FileUtil2.child(iconDir, System.currentTimeMillis().toString())
        dir0.mkdir()
        BitmapUtil.save(
            full0,
            FileUtil2.child(
                dir0, "icon.png"
            )
        )
        var x4 = BitmapUtil.scale(full0, 192, 192)
        var f4 = FileUtil2.child(dir0, String.format("mipmap-%s-v4", "xxxhdpi"))
        FileUtil2.ensureDir(f4)
        BitmapUtil.save(
            x4,
            FileUtil2.child(f4, "icon.png")
        )
        // Each scaled copy is recycled right after it is saved, and full0 is recycled last because
        // every scale reads from it.
        x4.recycle()
        var x3 = BitmapUtil.scale(full0, 144, 144)
        var f3 = FileUtil2.child(dir0, String.format("mipmap-%s-v4", "xxhdpi"))
        FileUtil2.ensureDir(f3)
        BitmapUtil.save(
            x3,
            FileUtil2.child(f3, "icon.png")
        )
        x3.recycle()
        var x2 = BitmapUtil.scale(full0, 96, 96)
        var f2 = FileUtil2.child(dir0, String.format("mipmap-%s-v4", "xhdpi"))
        FileUtil2.ensureDir(f2)
        BitmapUtil.save(
            x2,
            FileUtil2.child(f2, "icon.png")
        )
        x2.recycle()
        var x1 = BitmapUtil.scale(full0, 72, 72)
        var f1 = FileUtil2.child(dir0, String.format("mipmap-%s-v4", "hdpi"))
        FileUtil2.ensureDir(f1)
        BitmapUtil.save(
            x1,
            FileUtil2.child(f1, "icon.png")
        )
        x1.recycle()
        var x0 = BitmapUtil.scale(full0, 48, 48)
        var f0 = FileUtil2.child(dir0, String.format("mipmap-%s-v4", "mdpi"))
        FileUtil2.ensureDir(f0)
        BitmapUtil.save(
            x0,
            FileUtil2.child(f0, "icon.png")
        )
        x0.recycle()
        full0.recycle()
        return dir0
    }

    /**
     * Single-colour picker for the card: OK stores the colour in themeColor, paints the card and
     * removes any gradient layer.
     */
    private fun showBackgroundColorPicker() {
        var pickerBuilder = ColorPickerBuilder.with(this)
        pickerBuilder.setTitle(R.string.choose_color)
        pickerBuilder.initialColor(themeColor)
        pickerBuilder.wheelType(PickerStyle.ColorPalette.FLOWER)
        pickerBuilder.showColorEdit(true)
        pickerBuilder.setColorEditTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorSecondary
            )
        )
        pickerBuilder.setPositiveButton(
            android.R.string.ok,
            object : ColorPickerClickListener {
                override fun onClick(b1: ColorPickerBuilder, i1: Int, integers: Array<Int?>?) {
                    themeColor = i1;
                    iconGroup.setCardBackgroundColor(themeColor)
                    clearBgGradient()
                }
            })
        pickerBuilder.setNeutralButton(
            R.string.custom,
            null
        )
        pickerBuilder.setNegativeButton(
            android.R.string.cancel,
            null
        )
        var dialog = pickerBuilder.build()
        // create() must come before getButton, since AlertDialog buttons exist only after
        // creation; the neutral button is then replaced so it toggles the hex field instead of
        // closing the dialog.
        dialog.create()
        dialog.getButton(
            AlertDialog.BUTTON_NEUTRAL
        ).setOnClickListener(
            DialogButtonListener(
                pickerBuilder
            )
        )
        // The hex field is filled from themeColor and then hidden until the neutral button shows
        // it.
        pickerBuilder.colorEdit
            .setText("#" + Integer.toHexString(themeColor))
        var editText = pickerBuilder.colorEdit
        editText.visibility = android.view.View.GONE
        dialog.show()
    }

    /**
     * Root of saved icon sets; each save adds a timestamped subfolder.
     */
    private val iconDir: File
        get() = StorageDirs.externalFilesDir(this, "myicon")!!

    /**
     * Positions 2 and 3 open the dual picker for background (mode 0) or content (mode 1); other
     * rows match on their title. The icon chooser uses request codes 2 and 3, which
     * onActivityResult tells apart. Entering text shows the text and hides the image, so only one
     * kind of content is visible at a time.
     */
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, i1: Int) {
        when (i1) {
            2 -> openDualPicker(0)
            3 -> openDualPicker(1)
            else -> {
                val a1 = listData.get(i1)
                if (a1.getTitleRes() == R.string.label_set_background_color) {
                    showBackgroundColorPicker()
                } else if (a1.getTitleRes() == R.string.label_set_icon) {
                    var o2 = IconChooserDialog(this)
                    o2.setTitleRes(R.string.select_icon)
                    o2.setImageRequestCode(2)
                    o2.setIconRequestCode(3)
                    o2.show()
                } else if (a1.getTitleRes() == R.string.label_set_content_text) {
                    val p1 =
                        InputDialog(
                            this
                        )
                    p1.setInputText(contentText.text.toString())
                    p1.setPositiveButton(
                        android.R.string.ok,
                        object : InputDialog.InputListener {
                            override fun onInput(dialog: Dialog?, s: String) {
                                contentText.text =
                                    s
                                LoadingUtil.setVisible(contentText, true)
                                LoadingUtil.setVisible(icon, false)
                            }
                        })
                    p1.show()
                }
            }
        }
    }

    /**
     * Request code 3 gives a chooser icon tinted white; any other OK result with data is read as a
     * file path from FileChooser, with the tint cleared so the image keeps its own colours. In
     * both cases the image replaces the text.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            var file: File? = null
            var glide = Glide.with(self)
            if (requestCode == 3) {
                icon.setImageTintList(ResUtil.colorList(0xFFFFFFFF.toInt()))
                file = IconPicker.getFileFromIntent(data)
            } else {
                icon.setImageTintList(null)
                file =
                    FileUtil2.fromPath(
                        FileChooser.getSelectedPaths(
                            data
                        )[0] as String)
            }
            glide.load(file).into(icon)
            LoadingUtil.setVisible(contentText, false)
            LoadingUtil.setVisible(icon, true)
        }
        // This runs even on cancel, so the next gradient or solid colour captures whatever
        // drawable the icon holds then.
        iconOrig = null
    }

    /**
     * Every lookup is nullable, so a layout without the effect panel simply skips those controls.
     * Listeners are attached after setValue, so the start values fire no callbacks.
     */
    private fun initExtras() {
        panelBasic = findViewById<View?>(R.id.panel_basic)
        panelEffect = findViewById<View?>(R.id.panel_effect)
        tabBasic = findViewById<TextView?>(R.id.tab_basic)
        tabBasic?.setOnClickListener(ClickListener(0))
        tabEffect = findViewById<TextView?>(R.id.tab_effect)
        tabEffect?.setOnClickListener(ClickListener(1))
        shadowSwitch = findViewById<Switch?>(R.id.shadow_switch)
        shadowSwitch?.setOnCheckedChangeListener(CheckChangeListener(1))
        shadowSwatch = findViewById<View?>(R.id.shadow_swatch)
        shadowSwatch?.setOnClickListener(ClickListener(4))
        // These defaults match the seek bars below through setShadowParam: dx 16 → (16−12) = 4 dp,
        // dy 12 → 0 dp, blur 3 → 3 dp.
        shadowDx = dp(4f)
        shadowDy = 0f
        shadowBlur = dp(3f)
        shadowColor = 0x66000000
        syncShadowSwatch()
        val sDx = findViewById<SeekBar?>(R.id.shadow_dx)
        if (sDx != null) {
            sDx.setMinValue(0)
            sDx.setMaxValue(24)
            sDx.setValue(16)
            sDx.setOnSeekBarChangeListener(ShadowSeekListener(0))
        }
        val sDy = findViewById<SeekBar?>(R.id.shadow_dy)
        if (sDy != null) {
            sDy.setMinValue(0)
            sDy.setMaxValue(24)
            sDy.setValue(12)
            sDy.setOnSeekBarChangeListener(ShadowSeekListener(1))
        }
        val sBlur = findViewById<SeekBar?>(R.id.shadow_blur)
        if (sBlur != null) {
            sBlur.setMinValue(0)
            sBlur.setMaxValue(24)
            sBlur.setValue(3)
            sBlur.setOnSeekBarChangeListener(ShadowSeekListener(2))
        }
        // Starts on the basic panel and styles the tabs.
        switchTab(0)
    }

    /**
     * A new row is built for each dual-picker dialog: the checkbox sends code 0 to onCheckWhat,
     * and the start and end swatches send click codes 2 and 3 to onClickWhat.
     */
    private fun buildPickerRow(): View {
        var row = LinearLayout(this)
        row.setOrientation(LinearLayout.HORIZONTAL)
        row.setGravity(Gravity.CENTER_VERTICAL)
        var p =
            dp(
                12f
            ).toInt()
        var pv =
            dp(
                4f
            ).toInt()
        row.setPadding(p, pv, p, pv)
        var cb = CheckBox(this)
        cb.setText("渐变")
        cb.isChecked = pickGrad
        cb.setOnCheckedChangeListener(CheckChangeListener(0))
        row.addView(cb)
        val start = mkSwatch(2)
        swStart = start
        row.addView(start)
        val arrow = TextView(this)
        arrow.setText("→")
        swArrow = arrow
        row.addView(arrow)
        val end = mkSwatch(3)
        swEnd = end
        row.addView(end)
        return row
    }

    /**
     * A square swatch of 32 dp with 8 dp margins whose click forwards id through ClickListener.
     */
    private fun mkSwatch(id: Int): View {
        var v = View(this)
        var s =
            dp(
                32f
            ).toInt()
        var lp = LinearLayout.LayoutParams(s, s)
        var m =
            dp(
                8f
            ).toInt()
        lp.setMargins(m, m, m, m)
        v.layoutParams = lp
        v.setOnClickListener(ClickListener(id))
        return v
    }

    /**
     * Fills a swatch with the colour and 8 dp corners; the selected one gets a 2 dp accent stroke.
     * A null view, before any picker row exists, is ignored.
     */
    private fun paintSwatch(v: View?, color: Int, selected: Boolean) {
        if (v == null) return
        var d = GradientDrawable()
        d.setColor(color)
        d.cornerRadius = dp(8f)
        if (selected) d.setStroke(
            dp(2f).toInt(),
            ContextCompat.getColor(this, R.color.colorAccent)
        )
        v.background = d
    }

    /**
     * Converts dp to pixels with the screen density; at density 2.75, dp(4f) is 11f, and callers
     * that need an int truncate with toInt.
     */
    private fun dp(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }


    /**
     * Marks the slot being edited, and hides the end swatch and arrow when gradient is off so only
     * one colour shows.
     */
    private fun syncSwatches() {
        paintSwatch(swStart, pickA, if (pickSlot == 0) true else false)
        paintSwatch(swEnd, pickB, if (pickSlot == 1) true else false)
        var v = if (pickGrad) View.VISIBLE else View.GONE
        if (swEnd != null) swEnd!!.visibility = v
        if (swArrow != null) swArrow!!.visibility = v
    }

    /**
     * Looks up a resource by name at runtime; getIdentifier returns 0 when no resource of that
     * name and type exists.
     */
    fun resId(name: String?, type: String?) =
        resources.getIdentifier(name, type, packageName)

    /** 資源名→id→View */
    private fun resolveId(name: String): Int = resId(name, "id")

    private fun findViewByName(name: String): View? {
        val id = resolveId(name)
        return findViewById<View>(id)
    }

    /**
     * Removes the gradient overlay so the card's solid colour shows; callers update bgGrad and
     * bgEnd themselves.
     */
    fun clearBgGradient() {
        bgGradient = null
        if (gradientLayer != null) gradientLayer!!.background = null
    }

    /** 跟随圆角slider（corner_radius变化时调） */
    fun syncGradientCorner() {
        if (bgGradient != null) bgGradient!!.cornerRadius = iconGroup.radius
    }

    /**
     * Gradient from themeColor to end, top-left to bottom-right, with the card's radius. Unlike
     * applyBgGradient2 it leaves bgGrad and bgEnd unchanged.
     */
    fun applyBgGradient(end: Int) {
        if (gradientLayer == null) return
        var gd = GradientDrawable(
            GradientDrawable.Orientation.TL_BR,
            intArrayOf(themeColor, end)
        )
        gd.cornerRadius = iconGroup.radius
        bgGradient = gd
        gradientLayer!!.background = gd
    }

    /**
     * Single-colour picker whose OK goes to GradientPickListener(part); part 0 starts from
     * themeColor, any other part from opaque white.
     */
    fun openColorPicker(part: Int, titleRes: Int) {
        var pickerBuilder = ColorPickerBuilder.with(this)
        pickerBuilder.setTitle(titleRes)
        pickerBuilder.initialColor(if (part == 0) themeColor else 0xFFFFFFFF.toInt())
        pickerBuilder.wheelType(PickerStyle.ColorPalette.FLOWER)
        pickerBuilder.showColorEdit(true)
        pickerBuilder.setColorEditTextColor(
            ContextCompat.getColor(
                this,
                R.color.textColorSecondary
            )
        )
        pickerBuilder.setPositiveButton(android.R.string.ok, GradientPickListener(part))
        pickerBuilder.setNeutralButton(R.string.custom, null)
        pickerBuilder.setNegativeButton(android.R.string.cancel, null)
        var dialog = pickerBuilder.build()
        dialog.create()
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(DialogButtonListener(pickerBuilder))
        pickerBuilder.colorEdit.visibility = android.view.View.GONE
        dialog.show()
    }

    /** 双色picker(背景start/end | 字start/end)；pickMode=0背景,1字；pickSlot=0start,1end */
    private var pickMode = 0
    private var pickSlot = 0
    /**
     * Start and end colours being edited, plus the open builder, which selectSlot and commitPick
     * read for the wheel's live colour.
     */
    private var pickA = 0
    private var pickB = 0
    private var pickGrad = false
    private var pickBuilder: ColorPickerBuilder? = null

    /**
     * Seeds the slots from the current look: background mode uses themeColor and bgEnd, content
     * mode uses the text colour and cgEnd, and a zero end falls back to the start colour. Editing
     * always begins on the start slot.
     */
    fun openDualPicker(mode: Int) {
        pickMode = mode
        pickSlot = 0
        if (pickMode == 0) {
            pickA = themeColor
            pickB = if (bgEnd != 0) bgEnd else pickA
            pickGrad = bgGrad
        } else {
            var tv: TextView? = contentText
            var curColor = if (tv != null) tv.currentTextColor else -1
            pickA = curColor
            pickB = if (cgEnd != 0) cgEnd else pickA
            pickGrad = cgGrad
        }
        pickBuilder = ColorPickerBuilder.with(this)
        var b = pickBuilder!!
        b.setTitle(resId(if (mode == 0) "title_bg_color" else "title_content_color", "string"))
        b.initialColor(pickA)
        b.wheelType(PickerStyle.ColorPalette.FLOWER)
        b.showColorEdit(true)
        b.setColorEditTextColor(themeColor)
        b.setPositiveButton(
            android.R.string.ok,
            object : ColorPickerClickListener {
                override fun onClick(b1: ColorPickerBuilder, i1: Int, integers: Array<Int?>?) =
                    commitPick(b1, i1)
            })
        b.setNeutralButton(R.string.custom, null)
        b.setNegativeButton(android.R.string.cancel, null)
        var dlg = b.build()
        dlg.create()
        var edit = b.colorEdit
        edit.visibility = android.view.View.GONE
        // The hidden hex field is parsed only once it holds at least 7 characters, such as
        // "#RRGGBB"; parseColor throws on bad input, and that is ignored so half-typed text
        // changes nothing.
        edit.addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable?) {
                var s2 = s.toString()
                if (s2.length >= 7) {
                    var c: Int
                    try {
                        c = Color.parseColor(s2)
                    } catch (e: java.lang.Exception) {
                        return
                    }
                    livePick(c)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        // The custom row is added before showing, and syncSwatches then paints it with pickA and
        // pickB.
        b.addCustomView(buildPickerRow())
        syncSwatches()
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(DialogButtonListener(b))
        dlg.show()
    }

    /** 点start/end切换当前slot */
    fun selectSlot(slot: Int) {
        var b = pickBuilder ?: return
        // The wheel colour is saved into the slot being left before the other slot's colour is
        // loaded. For example, with start red and end blue, if the wheel moved to green and the
        // user taps end, pickA becomes green and the wheel shows blue.
        saveSlot(b.selectedColor)
        pickSlot = slot
        b.setColor(if (pickSlot == 0) pickA else pickB)
        syncSwatches()
    }

    private fun saveSlot(c: Int) {
        if (pickSlot == 0) pickA = c else pickB = c
    }

    /** 内置hex编辑同步到当前slot */
    fun livePick(c: Int) {
        saveSlot(c)
        syncSwatches()
    }

    /**
     * The wheel's live colour, or the callback colour if no builder is held, goes into the active
     * slot. Without gradient, only the start colour pickA is applied, as a solid colour.
     */
    fun commitPick(b: ColorPickerBuilder, c: Int) {
        var sel = pickBuilder?.selectedColor ?: c
        saveSlot(sel)
        if (!pickGrad) {
            var col = pickA
            if (pickMode == 0) applyBgSolid(col) else applyContentSolid(col)
            return
        }
        var ca = pickA
        var cb = pickB
        if (pickMode == 0) applyBgGradient2(ca, cb) else applyContentGradient2(ca, cb)
    }

    /**
     * Shows one panel and hides the other; a missing panel is skipped.
     */
    fun switchTab(idx: Int) {
        curTab = idx
        var basic = panelBasic;
        var effect = panelEffect
        if (idx == 0) {
            if (basic != null) basic.visibility = android.view.View.VISIBLE
            if (effect != null) effect.visibility = android.view.View.GONE
        } else {
            if (basic != null) basic.visibility = android.view.View.GONE
            if (effect != null) effect.visibility = android.view.View.VISIBLE
        }
        styleTabs(idx)
    }

    /**
     * Single dispatch point for click codes: 0 and 1 are tabs, 2 and 3 are the picker swatches, 4
     * is the shadow colour swatch.
     */
    fun onClickWhat(i: Int) {
        when (i) {
            0 -> switchTab(0)
            1 -> switchTab(1)
            2 -> selectSlot(0)
            3 -> selectSlot(1)
            4 -> openShadowColor()
        }
    }

    /**
     * Code 0 is the picker's gradient checkbox; any other code is the shadow switch.
     */
    fun onCheckWhat(i: Int, on: Boolean) {
        if (i == 0) {
            pickGrad = on;
            syncSwatches()
        } else setShadowOn(on)
    }

    /**
     * Redraws the tab container background and the two tab states; applyBgSolid and
     * applyBgGradient2 call it again after colour changes.
     */
    private fun styleTabs(idx: Int) {
        var pill = findViewById<View?>(R.id.tab_container)
        if (pill != null) {
            var pb = GradientDrawable()
            pb.setColor(0x14000000)
            pb.cornerRadius = dp(6f)
            pill.background = pb
        }
        styleTab(tabBasic, idx == 0)
        styleTab(tabEffect, idx != 0)
    }

    /**
     * The active tab gets an accent fill and white text (-1 is 0xFFFFFFFF); the inactive one gets
     * a transparent fill.
     */
    private fun styleTab(tab: TextView?, on: Boolean) {
        if (tab == null) return
        var b = GradientDrawable()
        b.cornerRadius = dp(6f)
        if (on) {
            b.setColor(ContextCompat.getColor(this, R.color.colorAccent))
            tab.background = b
            tab.setTextColor(-1)
        } else {
            b.setColor(0x00000000)
            tab.background = b
            tab.setTextColor(-0x7F7F80)
        }
    }

    /** 点色板弹出阴影颜色picker */
    private fun openShadowColor() {
        // OK passes the chosen colour to commitShadow.
        var b = ColorPickerBuilder.with(this)
        b.setTitle(resId("label_shadow_color", "string"))
        b.initialColor(shadowColor)
        b.wheelType(PickerStyle.ColorPalette.FLOWER)
        b.showColorEdit(true)
        b.setColorEditTextColor(themeColor)
        b.setPositiveButton(
            android.R.string.ok,
            object : ColorPickerClickListener {
                override fun onClick(b1: ColorPickerBuilder, i1: Int, integers: Array<Int?>?) =
                    commitShadow(i1)
            })
        b.setNeutralButton(R.string.custom, null)
        b.setNegativeButton(android.R.string.cancel, null)
        var dlg = b.build()
        dlg.create()
        b.colorEdit.visibility = android.view.View.GONE
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL)
            .setOnClickListener(DialogButtonListener(b))
        dlg.show()
    }

    /**
     * Stores the colour, repaints the swatch and reapplies; the result is visible only while the
     * shadow switch is on.
     */
    fun commitShadow(c: Int) {
        shadowColor = c
        syncShadowSwatch()
        applyShadow()
    }

    fun syncShadowSwatch() =
        paintSwatch(shadowSwatch, shadowColor, false)

    fun setShadowOn(on: Boolean) {
        shadowOn = on
        applyShadow()
    }

    /**
     * Offsets are centred on 12: for dx, v = 16 gives +4 dp, v = 0 gives −12 dp and v = 24 gives
     * +12 dp. Blur uses the raw value, so v = 3 gives 3 dp.
     */
    fun setShadowParam(which: Int, v: Int) {
        if (which == 0) shadowDx = dp(
            (v - 12).toFloat()
        ) else if (which == 1) shadowDy = dp(
            (v - 12).toFloat()
        ) else shadowBlur = dp(v.toFloat())
        applyShadow()
    }

    /**
     * Text gets setShadowLayer directly. The icon is put on a software layer whose Paint carries
     * the same shadow settings. Turning off sets a zero-radius text shadow and returns the icon to
     * LAYER_TYPE_NONE.
     */
    fun applyShadow() {
        var on = shadowOn
        var r = shadowBlur
        var dx = shadowDx
        var dy = shadowDy
        var c = shadowColor
        var tv: TextView? = contentText
        var icv: View? = icon
        if (on) {
            if (tv != null) {
                tv.setShadowLayer(
                    r, dx, dy,
                    c
                );
                tv.invalidate()
            }
            if (icv != null) {
                var p = Paint(); p.setShadowLayer(r, dx, dy, c); icv.setLayerType(
                    View.LAYER_TYPE_SOFTWARE,
                    p
                ); icv.invalidate()
            }
        } else {
            if (tv != null) {
                tv.setShadowLayer(
                    0f,
                    0f,
                    0f, 0
                ); tv.invalidate()
            }
            if (icv != null) {
                icv.setLayerType(View.LAYER_TYPE_NONE, null); icv.invalidate()
            }
        }
    }

    /**
     * Diagonal linear gradient from (0,0) to (w,h); CLAMP repeats the end colours beyond that box.
     */
    private fun grad(w: Int, h: Int, a: Int, b: Int): Shader {
        var a0 = 0f
        return LinearGradient(
            a0, a0,
            w.toFloat(), h.toFloat(),
            a, b, Shader.TileMode.CLAMP
        )
    }

    /** 内容渐变；把cgGrad/cgEnd写入状态 */
    fun applyContentGradient2(ca: Int, cb: Int) {
        cgGrad = true
        cgEnd = cb
        var tv: TextView? = contentText
        if (tv != null) {
            // The shader is sized to the text view's current size, or 100×100 px if it has not
            // been laid out yet.
            var w = if (tv.width > 0) tv.width else 100
            var h = if (tv.height > 0) tv.height else 100
            var s = grad(w, h, ca, cb)
            tv.paint.shader = s
            // ca 作为底色；设置Shader后文字颜色由Shader决定
            tv.setTextColor(ca)
            tv.invalidate()
        }
        var iv: ImageView? = icon
        // The icon is recoloured from iconOrig, not from its current drawable, so repeated
        // gradients do not stack on an earlier baked bitmap.
        ensureIconOrig()
        var d = iconOrig
        if (iv != null && d != null) {
            // Size comes from the view, then the drawable's intrinsic size, then 96 px if both are
            // 0 or less.
            var w = if (iv.width > 0) iv.width else d.intrinsicWidth
            if (w <= 0) w = 96; var h = if (iv.height > 0) iv.height else d.intrinsicHeight
            // The original is drawn first, then a SRC_IN paint fills the gradient only where drawn
            // pixels exist, which keeps the glyph's shape and alpha; the tint is cleared so it
            // does not recolour the bitmap.
            if (h <= 0) h = 96; var b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            var c = Canvas(b); d.setBounds(0, 0, w, h); d.draw(
                c
            ); var s = grad(w, h, ca, cb); var p = Paint().also { p ->
                p.shader = s; p.xfermode = PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN
                )
            }; c.drawPaint(p); iv.imageTintList = null; iv.setImageBitmap(b)
        }
    }

    /** 首次渐变时把原drawable存下 */
    private fun ensureIconOrig() {
        if (iconOrig == null) {
            var iv: ImageView? = icon
            if (iv != null && iv.drawable != null) {
                iconOrig = iv.drawable
            }
        }
    }

    /** 内容渐变：从当前颜色渐变到end */
    fun applyContentGradient(end: Int) {
        var tv: TextView? = contentText
        var iv: ImageView? = icon
        // Starts from the text's current colour, and for the icon from its tint's default colour
        // or white. Unlike applyContentGradient2, it draws the current drawable, which may already
        // be a gradient bitmap, and it leaves cgGrad, cgEnd and iconOrig alone.
        var glyphColor = if (tv != null) tv.currentTextColor else 0xFFFFFFFF.toInt()
        if (tv != null) {
            var w = if (tv.width > 0) tv.width else 100
            var h = if (tv.height > 0) tv.height else 100
            var s = grad(w, h, glyphColor, end)
            tv.paint.shader = s
            tv.invalidate()
        }
        if (iv == null || iv.drawable == null) return
        var d = iv.drawable
        var w = if (iv.width > 0) iv.width else d!!.intrinsicWidth
        if (w <= 0) w = 96; var h = if (iv.height > 0) iv.height else d!!.intrinsicHeight
        if (h <= 0) h = 96; var tl = iv.imageTintList
        var base = if (tl != null) tl.getDefaultColor() else 0xFFFFFFFF.toInt()
        var b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        var c = Canvas(b)
        d.setBounds(0, 0, w, h); d.draw(
            c
        )
        var s = grad(w, h, base, end)
        var p = Paint().also { p ->
            p.shader = s; p.xfermode = PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN
            )
        }
        c.drawPaint(p)
        iv.imageTintList = null
        iv.setImageBitmap(b)
    }

    /** 背景渐变；把bgEnd写入状态 */
    fun applyBgGradient2(ca: Int, cb: Int) {
        // The start colour also becomes themeColor so later pickers start from it. The state is
        // recorded before the null check, so it is kept even without an overlay view; the overlay
        // covers the card's own colour.
        themeColor = ca;
        bgEnd = cb;
        bgGrad = true
        if (gradientLayer == null) return
        var g = GradientDrawable(GradientDrawable.Orientation.TL_BR, intArrayOf(ca, cb))
        g.cornerRadius = iconGroup.radius
        bgGradient = g
        gradientLayer!!.background = g
        styleTabs(curTab)
    }

    /** 背景纯色 */
    fun applyBgSolid(c: Int) {
        themeColor = c;
        bgGrad = false;
        bgEnd = 0
        // Paints the card and removes the overlay, so the solid colour is what shows.
        iconGroup.setCardBackgroundColor(c)
        clearBgGradient();
        styleTabs(curTab)
    }

    /** 内容纯色 */
    fun applyContentSolid(c: Int) {
        cgGrad = false;
        cgEnd = 0
        var tv: TextView? = contentText
        if (tv != null) {
            // The shader is cleared first; otherwise the text would keep drawing with the gradient
            // and setTextColor would have no visible effect.
            tv.paint.shader = null
            tv.setTextColor(c)
            tv.invalidate()
        }
        ensureIconOrig()
        var iv: ImageView? = icon
        // The original drawable replaces any baked gradient bitmap before the tint is applied;
        // iconOrig itself is kept.
        if (iv != null && iconOrig != null) iv.setImageDrawable(iconOrig)
        if (iv != null) iv.imageTintList = ColorStateList.valueOf(c)
    }

    /** 内容阴影：未开启时清除阴影；开启时按固定参数(4dp模糊,3dp下移)重设；文字+图标同调 */
    fun toggleContentShadow() {
        // This branch reads shadowOn and leaves it false. The on branch uses fixed values and the
        // fixed colour, not the seek-bar settings or shadowColor.
        if (!shadowOn) {
            shadowOn = false
            var tv0: TextView? = contentText
            if (tv0 != null) tv0.setShadowLayer(
                0f,
                0f,
                0f, 0
            )
            var iv0: View? = icon
            if (iv0 != null) {
                iv0.setLayerType(View.LAYER_TYPE_NONE, null); iv0.invalidate()
            }
        } else {
            shadowOn = true;
            var r = 4f * resources.displayMetrics.density
            var dy = 3f * resources.displayMetrics.density
            var dx = 0f
            var tv: TextView? = contentText
            if (tv != null) {
                tv.setShadowLayer(
                    r, dx, dy,
                    0x66000000
                ); tv.invalidate()
            }
            var iv: View? = icon
            if (iv != null) {
                var p = Paint(); p.setShadowLayer(r, dx, dy, 0x66000000)
                iv.setLayerType(View.LAYER_TYPE_SOFTWARE, p); iv.invalidate()
            }
        }
    }

    /**
     * p selects the setting (0 dx, 1 dy, 2 blur); every progress change, including programmatic
     * ones, is forwarded.
     */
    private inner class ShadowSeekListener(private val p: Int) :
        android.widget.SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
        override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) =
            setShadowParam(p, progress)

        override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
    }

    /**
     * Carries only a code for onCheckWhat, so one class serves both the gradient checkbox and the
     * shadow switch.
     */
    private inner class CheckChangeListener(private val k: Int) :
        CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) =
            onCheckWhat(k, isChecked)
    }

    /**
     * Carries only a code for onClickWhat.
     */
    private inner class ClickListener(private val w: Int) : View.OnClickListener {
        override fun onClick(v: View) = onClickWhat(w)
    }

    /**
     * Mode 0 applies a background gradient from themeColor; any other mode applies a content
     * gradient from the current colours.
     */
    private inner class GradientPickListener(private val mode: Int) : ColorPickerClickListener {
        override fun onClick(b1: ColorPickerBuilder, i1: Int, integers: Array<Int?>?) {
            if (mode == 0) applyBgGradient(i1) else applyContentGradient(
                i1
            )
        }
    }

    /**
     * Maps progress 0..100 to alpha 0..1; a null target is ignored.
     */
    private inner class AlphaSeekListener(private val target: View?) :
        android.widget.SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: android.widget.SeekBar?) {}
        override fun onProgressChanged(seekBar: android.widget.SeekBar?, progress: Int, fromUser: Boolean) {
            if (target != null) target.alpha = progress / 100f
        }

        override fun onStopTrackingTouch(seekBar: android.widget.SeekBar?) {}
    }

    companion object {
        /**
         * Path of the intent's data Uri, or null when there is no data.
         */
        val Intent.dataPath: String?
            get() = data?.path
    }
}
