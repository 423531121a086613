/*
 * Builds the content of a permission dialog: a tab bar over two stacked pages, a multi-line editor
 * with one permission per line and a checklist of all permissions, with mode recording which page
 * is visible. userList is the caller's list, rewritten in place from the editor (collect, flush)
 * or from the checks (readRight) whenever the user leaves a page, presses a dialog button or
 * dismisses the dialog. syncMirror turns userList into short names for the checklist and appends
 * unknown ones to permissions. lock disables bottom-sheet dragging and can register the panel as
 * dismiss listener.
 */
package com.android.aluaide.permpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.theme.ThemeManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class PermPanel implements
		DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener,
		View.OnClickListener,
		View.OnTouchListener
{
	private LinearLayout leftPage;
	private RecyclerView rightList;
	private LinearLayout addedTab, allTab;
	private TextView addedLabel, allLabel;
	private View addedIndicator, allIndicator;
	private EditText editor;
	private PermAdapter permAdapter;
	private Activity activity;
	/**
	 * Short names of the userList entries, rebuilt by syncMirror and used as the checked set; null
	 * until buildRight creates it.
	 */
	private List mirror; // 右页勾选用的展示名镜像
	/**
	 * Only ever cleared and refilled, never replaced, so the caller's reference sees every
	 * write-back.
	 */
	private List userList; // 授权列表（原地修改）
	private List permissions; // 全部权限列表（右页列表数据）
	private int mode; // 0 = 左页文本编辑，1 = 右页勾选列表
	private float density;
	private int accentColor, secondaryColor;
	private int textColor, hintColor, fillColor, strokeColor;
	private View root;

	public PermPanel(Activity activity, List userList, List permissions)
	{
		this.activity = activity;
		this.mode = 0;
		this.userList = userList;
		this.permissions = permissions;
        Resources res = activity.getResources();
        density = res.getDisplayMetrics().density;
        accentColor = ThemeManager.getInstance().getThemeColor(); // 主题色（选中标签）
        // 次要文字色（未选中标签）
        secondaryColor = res.getColor(R.color.textColorSecondary);

        // 深色/浅色模式分别取色
        int mask = res.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (mask == Configuration.UI_MODE_NIGHT_YES) {
            textColor = 0xFFE6E6E6; // 左编辑区文字色（深色）
            hintColor = 0x66FFFFFF; // 左 hint 色（深色）
            fillColor = 0x14FFFFFF; // 输入框轻底（深色）
            strokeColor = 0x33FFFFFF; // 输入框细描边（深色）
        } else {
            textColor = 0xFF333333; // 左编辑区文字色（day）
            hintColor = 0x99000000; // 左 hint 色（day）
            fillColor = 0x0F000000; // 输入框轻底（day）
            strokeColor = 0x22000000; // 输入框细描边（day）
        }

        // buildRoot must come first: it creates rightList, the tab labels and the editor that the
        // next three steps use.
        buildRoot();
        // 默认显示“已添加”文本页
        rightList.setVisibility(View.GONE);
        styleTabs(0);
		fillEditor();
	}

    /** 左页：格式提示 + 可编辑多行 EditText。 */
    private void buildLeft() {
        Activity a = activity;
        LinearLayout ll = new LinearLayout(a);
        ll.setOrientation(LinearLayout.VERTICAL);
        int pad = toPixels(16);
        ll.setPadding(pad, toPixels(10), pad, 0);
        leftPage = ll;

        // Hint：写明格式约定
        TextView hint = new TextView(a);
        hint.setText("一行一个权限，可直接编辑；不带「.」会自动补 android.permission. 前缀");
        hint.setTextSize(12);
        hint.setTextColor(hintColor);
        int pp = toPixels(8);
        hint.setPadding(pp, pp, pp, pp);
        ll.addView(hint, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        // 可编辑多行输入框，自动换行（不横向滚动）
        EditText et = new EditText(a);
        editor = et;
        et.setGravity(Gravity.TOP | Gravity.LEFT);
        et.setInputType(InputType.TYPE_CLASS_TEXT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        et.setTypeface(Typeface.MONOSPACE);
        et.setTextSize(14);
        et.setTextColor(textColor);
        et.setHintTextColor(hintColor); // hint 用更淡的颜色，与正文区分
        et.setHint("android.permission.XXX");
        et.setHorizontallyScrolling(false); // 换行真换行，不横向滚动
        et.setLineSpacing(0f, 1.15f); // 行距稍拉开（+15%）
        GradientDrawable bg = new GradientDrawable(); // 输入框轻底+细描边
        bg.setColor(fillColor);
        bg.setCornerRadius(toPixels(8));
        bg.setStroke(1, strokeColor);
        et.setBackground(bg);
        int ep = toPixels(12);
        et.setPadding(ep, ep, ep, ep);
        et.setOnTouchListener(this); // 手指落即占手势流，触摸不被父级拦
        // weight=1：铺满左页剩余空间
        ll.addView(et, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** 右页（全部权限）：勾选列表。 */
    private void buildRight() {
        Activity a = activity;
        RecyclerView rv = new RecyclerView(a);
        rv.setLayoutManager(new LinearLayoutManager(a));
        // These 8 are raw pixels, not passed through toPixels like the left page's padding.
        int rp = 8;
        rv.setPadding(rp, rp, rp, rp);

        rv.setOnTouchListener(this); // 手指落即占手势流，触摸不被父级拦
        mirror = new ArrayList<String>(); // 先建好镜像列表，syncMirror 会填充它
        PermAdapter adapter = new PermAdapter(permissions);
        adapter.setMaxChoice(-1); // 不限数
        adapter.enterChoiceMode(); // 进入选择模式
        this.permAdapter = adapter;
        // syncMirror returns early while mirror is null, hence the list created above; it may also
        // append names to permissions, the list just handed to the adapter.
        syncMirror();
        rv.setAdapter(adapter);
        rightList = rv;

        // 回显当前已选
        refreshRight();
    }

    /** 总布局：顶部 Tab + 下方叠放的左右两页。 */
    private void buildRoot() {
        Activity a = activity;
        LinearLayout ll = new LinearLayout(a);
        ll.setOrientation(LinearLayout.VERTICAL);
        // 面板固定高度
        int panelH = toPixels(380);
        ll.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, panelH));
        this.root = ll;

        // ① 顶部切换器（水平 Tab：已添加 / 全部权限）
        ll.addView(buildTabs());

        // ② 同一 FrameLayout 叠放左编辑区与右勾选列表，用 setVisibility 切换
        FrameLayout pages = new FrameLayout(a);
        ll.addView(pages, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            0,
            1f)); // weight=1：占余下空间

        // These assign leftPage and rightList, which the addView calls below need.
        buildLeft();
        buildRight();

        pages.addView(leftPage, new FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        pages.addView(rightList, new FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }
	 /** 顶部切换器：两个水平 Tab（“已添加”/“全部权限”），点击切换页面。 */
	 private View buildTabs() {
	 	Activity a = activity;
	 	LinearLayout bar = new LinearLayout(a);
	 	bar.setOrientation(LinearLayout.HORIZONTAL);
	 	int h = toPixels(46);
	 	bar.setLayoutParams(new LinearLayout.LayoutParams(
	 	    LinearLayout.LayoutParams.MATCH_PARENT, h));

	 	// Tab 1："已添加"
	 	LinearLayout a1 = new LinearLayout(a);
	 	a1.setOrientation(LinearLayout.VERTICAL);
	 	// Both tabs send clicks to onClick(View), which tells them apart by identity.
	 	a1.setOnClickListener(this);
	 	addedTab=a1;
	 	TextView la = new TextView(a);
	 	la.setText("已添加");
	 	la.setGravity(Gravity.CENTER);
	 	la.setTextSize(14);
	 	addedLabel=la;
	 	a1.addView(la, new LinearLayout.LayoutParams(
	 	    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	 	View ia = new View(a);
	 	addedIndicator=ia;
	 	a1.addView(ia, new LinearLayout.LayoutParams(
	 	    LinearLayout.LayoutParams.MATCH_PARENT, toPixels(2)));
	 	bar.addView(a1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

	 	// Tab 2："全部权限"
	 	LinearLayout a2 = new LinearLayout(a);
	 	a2.setOrientation(LinearLayout.VERTICAL);
	 	a2.setOnClickListener(this);
	 	allTab=a2;
	 	TextView lb = new TextView(a);
	 	lb.setText("全部权限");
	 	lb.setGravity(Gravity.CENTER);
	 	lb.setTextSize(14);
	 	allLabel=lb;
	 	a2.addView(lb, new LinearLayout.LayoutParams(
	 	    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	 	View ib = new View(a);
	 	allIndicator=ib;
	 	a2.addView(ib, new LinearLayout.LayoutParams(
	 	    LinearLayout.LayoutParams.MATCH_PARENT, toPixels(2)));
	 	bar.addView(a2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

	 	return bar;
	 }

	/**
	 * Each line is trimmed (which also drops a trailing \r), blank lines are skipped and later
	 * duplicates ignored, keeping first order. Example: lines " CAMERA", "", "CAMERA", "INTERNET"
	 * give [CAMERA, INTERNET]. Without an editor the result is empty.
	 */
	private ArrayList collect() {
		ArrayList out = new ArrayList();
		if (editor == null) {
			return out;

		}
		CharSequence cs = editor.getText();
		String[] lines =cs.toString().split("\n"); // 逐行收集
		for (String line : lines) {
			String t = line.trim();
			if (t.length() > 0) {
				// Raw tags starting with < are stored exactly as trimmed; other lines pass through
				// norm.
				if (!t.startsWith("<")) t = norm(t);
				if (!out.contains(t)) out.add(t);
			}
		}
		return out;
	}

    /** dp 转像素 */
    private int toPixels(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel: at density 2.75, 10 dp gives
        // 27.5 + 0.5 = 28 px.
        float d = density;
        return (int)(dp * d + 0.5f);
    }
	/** 把授权列表逐行填入 editor。 */
	private void fillEditor() {
		if (editor == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Entries are joined with newlines and no trailing newline, so collect reads back the same
		// lines.
		for (Object o : userList) {
			String p = (String) o;
			if (!p.startsWith("<") && !shortName(p).contains(".")) {
				p = shortName(p);
			}
			if (first) {
				first = false;
			} else {
				sb.append("\n");
			}
			sb.append(p);
		}
		editor.setText(sb.toString());
	}
	/**
	 * refreshRight afterwards re-syncs the checklist so both pages agree with the rewritten list.
	 */
	private void flush() {
		ArrayList out = collect();
		if (userList == null) {
			return;
		    
		}
		userList.clear(); // 原地修改同一引用
		userList.addAll(out);
		refreshRight();
	}
/** 禁止 BottomSheet 拖动；panel 非空时注册关窗回调。 */
public static void lock(Dialog dialog, PermPanel panel) {
    // The dismiss listener is set even if the window or sheet lookup below fails; in that case
    // dragging simply stays enabled.
    if (panel != null) dialog.setOnDismissListener(panel);
    Window d = dialog.getWindow();
    if (d == null) return;
    View sheet = d.findViewById(R.id.design_bottom_sheet);
    if (sheet==null) return;
    BottomSheetBehavior.from(sheet).setDraggable(false);
}

    /** 不以「<」开头且不含点号的项补 android.permission. 前缀。 */
    private String norm(String key) {
        if (key == null) {
            return key;
        }
        // Example: CAMERA becomes android.permission.CAMERA, while <a.b/> and a.b come back
        // unchanged.
        if (!key.startsWith("<") && !key.contains(".")) {
            return "android.permission." + key;
        }
        return key;
    }

	/**
	 * Rebuilds userList from the adapter's selected items in their order, passing each through
	 * norm and dropping duplicates. If the adapter or its selection is null, userList is left as
	 * it was rather than emptied.
	 */
	private void readRight() {
		if (permAdapter == null) {
			return;
		}
		ArrayList out = new ArrayList();
		List sel = permAdapter.getSelectedItems();
		if (sel == null) {
			return;
		}
		for (Object o : sel) {
			String p = (String) o;
			p=norm(p);
			if (!out.contains(p)) out.add(p);
		}
		if (userList == null) {
			return;
			
		}
		userList.clear();
		userList.addAll(out);
	}
	/** 按当前模式给两个 Tab 着色、切换下划线。 */
	private void styleTabs(int m) {
	 	TextView la = addedLabel, lb = allLabel;
	 	View ia = addedIndicator, ib = allIndicator;
	 	// Any value other than 0 highlights the all-permissions tab.
	 	if (m == 0) {
	 	    la.setTextColor(accentColor); lb.setTextColor(secondaryColor);
	 	    ia.setBackgroundColor(accentColor); ib.setBackgroundColor(Color.TRANSPARENT);
	 	} else {
	 	    la.setTextColor(secondaryColor); lb.setTextColor(accentColor);
	 	    ia.setBackgroundColor(Color.TRANSPARENT); ib.setBackgroundColor(accentColor);
	 	}
	 }

	 /** 切换左右页（同一布局，不重建）。 */
	 private void switchTo(int m) {
	 	// Leaving the left page flushes the editor first, so the checks shown next come from the
	 	// text just edited; returning reads the checks into userList before fillEditor rebuilds
	 	// the text from it.
	 	if (m == mode) return;
	 	if (mode == 0) flush(); // 离开左页：editor 内容写回授权列表
	 	mode=m;
	 	if (m != 0) {
	 	    refreshRight();
	 	    leftPage.setVisibility(View.GONE);
	 	    rightList.setVisibility(View.VISIBLE);
	 	} else {
	 	    readRight(); // 离开右页：勾选写回授权列表
	 	    fillEditor(); // 回到左页：重新填充 editor
	 	    leftPage.setVisibility(View.VISIBLE);
	 	    rightList.setVisibility(View.GONE);
	 	}
	 	styleTabs(m);
	 }

    /** 把授权列表同步成右页用的展示名镜像，并补进全部权限列表。 */
    private void syncMirror() {
        if (mirror == null) {
            return;
        }
        mirror.clear();
        if (userList == null) {
            return;
        }
        // Example: userList [android.permission.CAMERA, CAMERA] yields mirror [CAMERA], and CAMERA
        // is appended to permissions if absent, so every granted entry has a row to check.
        for (Object o : userList) {
            String full = (String) o;
            String key = shortName(full);
            if (!mirror.contains(key)) {
                mirror.add(key);
            }
            // 保证全部权限列表里也有它
            if (permissions != null && !permissions.contains(key)) {
                permissions.add(key);
            }
        }
    }
    /** 刷新右页：按授权列表重置勾选。 */
	private void refreshRight() {
		if (permAdapter == null) {
			return;
		}
		syncMirror(); // userList → mirror
		// The adapter's selected list is cleared directly and refilled through selectItem, so the
		// checks match userList exactly.
		List sel = permAdapter.getSelectedItems();
		if (sel != null) {
			sel.clear();
			if (mirror != null) {
				for (Object o : mirror) {
					permAdapter.selectItem(o); // 按展示名勾选
				}
			}
		}
		permAdapter.notifyDataSetChanged(); // 刷新 UI
	}
	/** 去掉 android.permission. 前缀得到展示名。 */
	public static String shortName(String key) {
	    if (key == null) return key;
	    // 19 is the length of android.permission., so android.permission.CAMERA becomes CAMERA.
	    if (key.startsWith("android.permission.")) return key.substring(19);
	    return key;
	}

	public View getView() {
		return root;
	}

    @Override // 关窗时写回授权列表
    public void onDismiss(DialogInterface d) {
        // Writes back from whichever page is visible, so edits survive closing without switching
        // tabs.
        if (mode==0) flush(); else readRight();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If lock registered this panel, dismissing runs onDismiss, which writes back again from
        // the same state.
        if (mode==0) flush(); else readRight();
        ((Dialog) dialog).dismiss();
    }

    @Override
    public void onClick(View v) {
        // 点击 Tab 切换页面
        if (v == addedTab) switchTo(0);
        else if (v == allTab) switchTo(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // On press or move in the editor or list, the parent chain is told not to intercept, so
        // scrolling stays with the child; returning false lets the view still handle the event.
        if (e.getActionMasked()==MotionEvent.ACTION_DOWN || // 按下
        e.getActionMasked()==MotionEvent.ACTION_MOVE) // 移动
        {
            ViewParent p = v.getParent();
            if (p != null) p.requestDisallowInterceptTouchEvent(true); // 禁止父级拦截触摸事件
        }
        return false;
    }
}
