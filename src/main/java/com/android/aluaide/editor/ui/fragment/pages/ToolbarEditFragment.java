/*
 * Edits a project's toolbar settings and its list of toolbar menu items through two lists.
 * onCreate takes the toolbar from the shared config and turns it into a JSONObject via Gson. Every
 * settings row is keyed by configKeys at the same index, so row position, key and icon line up.
 * Switches, text dialogs and a style picker change toolbarJson, which saveToolbar turns back into
 * the toolbar before saving the config. Menu items are added, edited, reordered and deleted on
 * config.getToolbar().getMenus() directly and saved through the same view model, while
 * selectedIcon carries a picked icon file from onActivityResult into saveMenu.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.editor.adapter.ItemListAdapter;
import com.android.aluaide.editor.storage.FileSizeLimit;
import com.android.aluaide.editor.storage.ItemUtils;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.config.ViewConfig.ToolbarBean;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.picker.IconPicker;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.theme.ThemeManager;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder;
import com.android.aluaide.ui.dialog.IconChooserDialog;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.ui.view.AlertMessageView;
import com.android.aluaide.utils.DialogHelper;
import com.android.aluaide.util.ItemTouchUtil;
import com.android.aluaide.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarEditFragment extends BaseKeyFragment implements OnItemClickListener {

	/**
	 * Obtained from the parent fragment, so the config read and saved here is the one held for
	 * that parent.
	 */
	private ProjectPageViewModel configViewModel;
	private ItemListAdapter itemAdapter;
	private MultiChoiceAdapter<ToolbarBean.MenusBean, GeneralCheckViewHolder> menuAdapter;
	private ProjectInfo project;
	/**
	 * Editable copy of toolbar, keyed by the names in configKeys; it stays null if parsing in
	 * onCreate fails.
	 */
	private JSONObject toolbarJson;

	/**
	 * Display names for toolbar styles, indexed by style number; for example, style 2 shows
	 * styleNames[2].
	 */
	private String[] styleNames;
	
	private ToolbarBean toolbar;

	private ViewConfig config;

	/**
	 * Index i is the toolbarJson key of settings row i, so this order must match the labels in
	 * R.array.toolbar_config_items and the ids from buildIconIds.
	 */
	private final String[] configKeys =
		{"enabled", "style", "autoHide", "homeButtonEnabled", "searchEnabled", "title", "subTitle"};

	/**
	 * Rows of the settings list, filled once by initItems and kept if the view is created again.
	 */
	private List<MenuItemBean> items = new ArrayList<>();
	private ImageView removeButton;

	public static ToolbarEditFragment newInstance() {
		return new ToolbarEditFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable final Intent data) {
		// For request code 2 the file comes from IconPicker.getFileFromIntent; for code 3 only the
		// first path of the returned list is used.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			selectedIcon = IconPicker.getFileFromIntent(data);
			showIcon(selectedIcon);
		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			List<String> list = com.zhihu.matisse.Matisse.obtainPathResult(data);
			File file = new File(list.get(0));
			// Files over FileSizeLimit.maxSize() bytes are rejected with a toast and selectedIcon
			// keeps its old value; this return also skips the super call.
			if (file.length() > FileSizeLimit.maxSize()) {
				ToastUtil.showToast(requireActivity(), R.string.file_is_too_large);
				return;
			} else {
				selectedIcon = file;
				showIcon(file);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The config view model is scoped to the parent fragment and the project to the activity,
		// so both are the instances held by those owners.
		configViewModel = new ViewModelProvider(requireParentFragment()).get(ProjectPageViewModel.class);
		project = new ViewModelProvider(requireActivity()).get(EditorViewModel.class).getProject().getValue();
		toolbar = configViewModel.getConfig().getValue().getToolbar();
		config = configViewModel.getConfig().getValue();

		// Round-tripping through Gson gives a JSONObject whose fields can be read and written by
		// name in initItems, h and the dialogs.
		String json = new Gson().toJson(toolbar, ToolbarBean.class);

		try {
			toolbarJson = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		styleNames = requireActivity().getResources().getStringArray(R.array.toolbar_styles);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_project_toolbar_edit, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

		initItems();
		// Positions are fixed by initItems: row 5 (title) gets a top margin to start a group, and
		// among type-1 rows only row 1 (style) shows a more icon while the text rows show a
		// forward arrow.
		itemAdapter = new ItemListAdapter(items) {
			@Override
			protected void convert(MyBaseViewHolder helper, MenuItemBean item) {
				super.convert(helper, item);

				final int pos = helper.getAdapterPosition();

				if (pos == 5) {
					helper.setItemMarginTop(requireActivity().getResources().getDimensionPixelSize(R.dimen.item_small_spacing));
				}
				if (helper.getItemViewType() == 1) {
					if (pos == 1) {
						helper.setImageResource(R.id.arrow,R.drawable.ic_more_horiz_24);
					} else {
						helper.setImageResource(R.id.arrow,R.drawable.ic_arrow_forward_24);
					}
				}
			}
		};
		ItemUtils.addDivider(recyclerView);
		itemAdapter.setOnItemClickListener(this);
		recyclerView.setAdapter(itemAdapter);

		setupRecycler();
	}

	/**
	 * Preview views inside the menu dialog, reassigned each time showMenuDialog runs, so showIcon
	 * draws into the most recently opened dialog.
	 */
	private ImageView iconView;
	private TextView nameView;
	/**
	 * Icon file picked for the menu being edited; saveMenu copies it into the project and then
	 * clears it.
	 */
	private File selectedIcon;

	private void pickIcon(View view) {
		IconChooserDialog d = new IconChooserDialog(this);
		d.setSpanCount(2);
		d.setRowCount(3);
		d.setTitle(R.string.select_icon);
		d.show();
	}

	/**
	 * Rebuilds the toolbar bean from toolbarJson and replaces the config's toolbar with it before
	 * saving. The menus are edited on the config's toolbar, so the new bean keeps that list.
	 */
	private void saveToolbar() {
		ToolbarBean bean = new Gson().fromJson(toolbarJson.toString(), ToolbarBean.class);
		bean.setMenus(config.getToolbar().getMenus());
		config.setToolbar(bean);
		configViewModel.saveConfig(config);
	}

	private void showIcon(File file) {
		ItemUtils.loadPreview(iconView, nameView, file);
	}

	@Override
	public boolean onKeyEvent(int code, KeyEvent event) {
		// Consumes the key only while the menu list is in choice mode, after updating the delete
		// icon; otherwise the key passes through.
		if (menuAdapter == null) return false;
		if (menuAdapter.isChoiceMode()) {
			ItemUtils.updateDeleteIcon(menuAdapter, removeButton);
			return true;
		}
		return false;
	}

	/**
	 * Drawable ids in configKeys order; each is stored as a row's count and later reused as the
	 * edit dialog's icon, and entries past index 6 stay 0.
	 */
	private int[] buildIconIds(int size) {
        int[] arr = new int[size];
        arr[0] = R.drawable.ic_tune_24;
		arr[2] = R.drawable.ic_visibility_off_24;
		arr[3] = R.drawable.ic_menu_open_24;
		arr[4] = R.drawable.ic_search_24;
		arr[5] = R.drawable.ic_title_24;
		arr[6] = R.drawable.ic_text_fields_24;
		arr[1] = R.drawable.ic_style_24dp;
		return arr;
	}

	/**
	 * The new text becomes both the row hint and the value under key, and then the config is saved
	 * and the row is redrawn.
	 */
	private void applyTextEdit(MenuItemBean item, String key, Dialog dlg, String val) {
		item.setHint(val);
		try {
			toolbarJson.put(key, val);
			saveToolbar();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		itemAdapter.notifyItemChanged(items.indexOf(item));
	}

	/**
	 * Maps a row index to its view type: 0, 2, 3 and 4 give 5; 1 and 5 to 7 give 1; 8 onward gives
	 * 3. For example, i = 1 fails the first test and, being below 8, gets 1.
	 */
	private int viewTypeFor(int i) {
        if (i <= 4 && i != 1) return 5;
        if (i < 8) return 1;
        return 3;
    }

	private void initItems() {
		// The list survives view recreation, so filling it again would duplicate every row.
		if (items.size() != 0) return;

		String[] labels = requireContext().getResources().getStringArray(R.array.toolbar_config_items);
		int[] icons = buildIconIds(labels.length);

		for (int i = 0; i < labels.length; i++) {
			String name = labels[i];
			int type = viewTypeFor(i);
			MenuItemBean bean = new MenuItemBean(type);
			bean.setTitle(name);

			try {
				// A missing key makes get throw; the exception is shown as a toast, and the row is
				// still added with only its title and icon.
				Object obj = toolbarJson.get(configKeys[i]);
				String value = String.valueOf(obj);
				// The JSON type picks the row content: a Boolean sets the check state, a String
				// the hint, an Integer the style name, and anything else an add span icon.
				if (obj instanceof Boolean) {
					bean.setChecked(Boolean.parseBoolean(value));
				} else if (obj instanceof String) {
					bean.setHint(value);
				} else if (obj instanceof Integer) {
					// An Integer is treated as a style index; for example, 1 shows styleNames[1].
					bean.setHint(styleNames[Integer.parseInt(value)]);
				} else {
					bean.setSpan(R.drawable.ic_add_24dp);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(requireActivity(), e.toString());
			}
			if (icons[i] != -1) bean.setCount(icons[i]);
			items.add(bean);
		}
	}

	/**
	 * 荧幕范围上方一级菜单
	 */
	private void setupRecycler() {
		RecyclerView menuRec = requireView().findViewById(R.id.menus_recycler_view);
		menuRec.setLayoutManager(new LinearLayoutManager(requireActivity()));
		ItemUtils.addDivider(menuRec);
		// Add opens the menu dialog with no item, and remove deletes the items selected in choice
		// mode.
		requireView().findViewById(R.id.add).setOnClickListener(this::onAddClick);
		removeButton = requireView().findViewById(R.id.remove);
		removeButton.setOnClickListener(this::onRemoveClick);

		menuAdapter = new MultiChoiceAdapter<ToolbarBean.MenusBean, GeneralCheckViewHolder>(R.layout.list_item_project_menu_item) {
			@Override
			protected void convert(GeneralCheckViewHolder helper, ToolbarBean.MenusBean item) {
				// Rows show the menu title and either the project image file named by the item's
				// icon (type 0) or a fixed more icon.
				helper.setText(R.id.name, item.getTitle());
				final ImageView icon = helper.findView(R.id.icon);
				if (item.getType() == 0) {
					// 自定义
					Glide.with(requireActivity()).load(project.getImageFile(item.getIcon())).into(icon);
				} else {
					icon.setImageResource(R.drawable.ic_more_vert_white_24dp);
				}
			}
		};
		menuAdapter.setList(config.getToolbar().getMenus());

		menuAdapter.setOnItemClickListener(this::onMenuItemClick);
		menuRec.setAdapter(menuAdapter);
		// Callback onItemDragEnd stores the list from menuAdapter.getData() as the toolbar's menus and saves, so
		// reordering is kept; the other two callbacks do nothing.
		ItemTouchUtil.attach(menuRec, new com.chad.library.adapter.base.listener.OnItemDragListener() {
			@Override
			public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int fromPos) {
				config.getToolbar().setMenus(new ArrayList<>(menuAdapter.getData()));
				configViewModel.saveConfig(config);
			}

			@Override
			public void onItemDragMoving(RecyclerView.ViewHolder p1, int p2, RecyclerView.ViewHolder p3, int p4) {
			}

			@Override
			public void onItemDragStart(RecyclerView.ViewHolder p1, int p2) {
			}
		}, null);
	}

	private void onAddClick(View view) {
		showMenuDialog(requireActivity().getString(R.string.menus_add), null);
	}

	private void onRemoveClick(View v) {
		// Acts only in choice mode: each selected item is removed from both the config list and
		// the adapter, and the config is saved once after the loop.
		if (menuAdapter.isChoiceMode()) {
			for (ToolbarBean.MenusBean item : menuAdapter.getSelectedItems()) {
				config.getToolbar().getMenus().remove(item);
				menuAdapter.remove(item);
			}
			configViewModel.saveConfig(config);
			// Reset the data
			menuAdapter.setList(config.getToolbar().getMenus());
		}
		ItemUtils.updateDeleteIcon(menuAdapter, removeButton);
	}

	/**
	 * Opens the edit dialog for the menu item at position in menuAdapter.getData().
	 */
	private void onMenuItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
		showMenuDialog(requireActivity().getString(R.string.editor_edit_menu_item),
		(ToolbarBean.MenusBean) menuAdapter.getData().get(position));
	}

	/**
	 * Removes the item from the adapter and the config, saves, and closes the dialog it was opened
	 * from.
	 */
	private void deleteMenu(ToolbarBean.MenusBean item, ListDialog dlg, View v) {
		menuAdapter.remove(item);
		config.getToolbar().getMenus().remove(item);
		configViewModel.saveConfig(config);
		ToastUtil.showToast(requireActivity(), R.string.delete_success);
		dlg.dismiss();
	}

	/*
	 * Shows the dialog to add a toolbar menu item, or, when an item is given,
	 * to edit its title and icon or delete it.
	 * */
	private void showMenuDialog(String title, ToolbarBean.MenusBean item) {
		// Held in an AtomicBoolean so the remove-icon lambda can set a flag that saveMenu reads
		// later, since lambdas need effectively final locals.
		final AtomicBoolean removeIcon = new AtomicBoolean(false);
		selectedIcon = null;
		ListDialog dlg = new ListDialog(requireActivity());
		dlg.setTitle(title);
		dlg.setIcon(R.drawable.ic_more_24);
		dlg.setView(R.layout.dialog_project_add_menu);
		dlg.show();
		EditText editText = dlg.findViewById(R.id.input_edit_text);
		dlg.setPositiveButton(R.string.complete, null);
		// saveMenu is attached to the button directly, and it calls dlg.dismiss() only after a
		// non-empty title is saved.
		dlg.getPositiveButton().setOnClickListener(v -> saveMenu(editText, item, removeIcon, dlg, v));

		LinearLayout iconParent = dlg.findViewById(R.id.icon_parent);
		View remove = iconParent.findViewById(R.id.remove);
		// These fields are reassigned per dialog so that a later showIcon from onActivityResult
		// previews into this dialog.
		iconView = iconParent.findViewById(R.id.icon);
		nameView = iconParent.findViewById(R.id.name);

		iconParent.setOnClickListener(this::pickIcon);
		AlertMessageView message = dlg.findViewById(R.id.message_view);
		message.setNeverShowAgain("menus_edit_message");

		// Editing adds a delete button, fills in the title and hides the message view; a new item
		// keeps the icon row and the message.
		if (item != null) {
			DialogHelper.addDeleteButton(requireActivity(), dlg).setOnClickListener(v -> deleteMenu(item, dlg, v));
			editText.setText(item.getTitle());
			if (item.getType() == 1) {
				// 没有图标
				((ViewGroup) iconParent.getParent()).removeView(iconParent);
			} else {
				// Type 0 items show their current image; the remove button hides the icon row and
				// sets removeIcon, which saveMenu uses to delete the file.
				ItemUtils.loadPreview(iconView, nameView, project.getImageFile(item.getIcon()));
				remove.setVisibility(View.VISIBLE);
				remove.setOnClickListener(v -> {
					iconParent.setVisibility(View.GONE);
					removeIcon.set(true);
				});
			}
			message.setVisibility(View.GONE);
		}
	}

	/**
	 * An empty title sets an error on the field and returns before dlg.dismiss(), so nothing is
	 * saved.
	 */
	private void saveMenu(EditText editText, ToolbarBean.MenusBean item, AtomicBoolean remove, ListDialog dlg, View v) {
		String s = editText.getText().toString();
		if (s.isEmpty()) {
			editText.setError(requireActivity().getString(R.string.content_is_empty));
			return;
		}
		List<ToolbarBean.MenusBean> list = config.getToolbar().getMenus();
		final ToolbarBean.MenusBean content = item != null ? item : new ToolbarBean.MenusBean();
		// A newly picked icon is copied into the project and makes the item type 0 under the
		// file's name; a new item without an icon becomes type 1, and an edited item keeps its
		// type.
		if (selectedIcon != null) {
			ItemUtils.copyIfAbsent(requireActivity(), selectedIcon, project);
			content.setIcon(selectedIcon.getName());
			content.setType(0);
			selectedIcon = null;
		} else if (item == null) {
			content.setType(1);
		}
		content.setTitle(s);
		// New items are appended to both the config list and the adapter, while edited ones are
		// changed in place and only need a redraw.
		if (item == null) {
			list.add(content);
			menuAdapter.addData(content);
		} else {
			// Removing the icon turns the item into type 1 and deletes its image file from the
			// project.
			if (remove.get()) {
				item.setType(1);
				project.getImageFile(item.getIcon()).delete();
				configViewModel.saveConfig(config);
				menuAdapter.notifyDataSetChanged();
			}
			menuAdapter.notifyItemChanged(list.indexOf(content));
		}
		configViewModel.saveConfig(config);
		dlg.dismiss();
	}

	@Override
	public void onItemClick(@NonNull com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter, @NonNull View v, int pos) {
		// pos indexes both configKeys and items; for example, pos 2 reads autoHide.
		final String key = configKeys[pos];
		final MenuItemBean item = items.get(pos);
		try {
			Object value = toolbarJson.get(key);
			String s = String.valueOf(value);
			// Booleans flip: a stored false becomes true and true becomes false, and the new value
			// is written to toolbarJson, the row bean and its switch before saving.
			if (value instanceof Boolean) {
				if (Boolean.parseBoolean(s) == false)
					s = "true";
				else
					s = "false";
				toolbarJson.put(key, s.equals("true"));
				item.setChecked(s.equals("true"));
				((CompoundButton) v.findViewById(R.id.list_switch)).setChecked(s.equals("true"));
				saveToolbar();
			} else if (value instanceof Integer) {
				// An Integer value, the style, opens the picker, and a String opens a text editor
				// for that key.
				showStylePicker();
			} else if (value instanceof String) {
				showEditDialog(item, s, key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefills the current value; the row's count holds its drawable id from buildIconIds and
	 * serves as the dialog icon.
	 */
	public void showEditDialog(MenuItemBean item, String content, final String key) {
		InputDialog dlg = new InputDialog(requireActivity());
		dlg.setText(content);
		dlg.setPositiveButton(R.string.complete, (v, s) -> applyTextEdit(item, key, v, s));
		dlg.setTitle(item.getTitle());
		dlg.setIcon(item.getCount());
		dlg.show();
	}

	private void showStylePicker() {
		// The current style decides which radio starts checked.
		int style = config.getToolbar().getStyle();
		final AlertDialog dlg = new AlertDialog.Builder(requireActivity(), ThemeManager.getInstance().getDialogTheme()).setView(R.layout.dialog_toolbar_style_pick).create();
		dlg.getWindow().setWindowAnimations(R.style.DialogAnimations);
		dlg.show();

		LinearLayoutCompat root = dlg.findViewById(R.id.root_layout);
		Toolbar toolbar = dlg.findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_toolbar_arrow_back_24);
		toolbar.setNavigationOnClickListener(v -> dlg.dismiss());

		// Views in the dialog layout are given the toolbar icon tint and window background colors
		// before the choices are wired.
		TextView title = dlg.findViewById(R.id.fusion_title);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setTextColor(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint));

		CardView searchBarCard = dlg.findViewById(R.id.search_bar_ly);
		searchBarCard.setCardBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.windowBackground));

		ImageView home = dlg.findViewById(R.id.fusion_home);
		home.setImageResource(R.drawable.ic_menu_24dp);
		home.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint)));

		ImageView search = dlg.findViewById(R.id.search);
		search.setImageResource(R.drawable.ic_search_24);
		search.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(requireActivity(), R.color.toolbarIconTint)));

		// Child 0 of root is skipped, so child i maps to style i - 1; for example, the second
		// child picks style 0, and its first child holds the radio.
		for (int i = 1; i < root.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) root.getChildAt(i);
			View iconParent = child.getChildAt(0);
			CompoundButton radio = iconParent.findViewById(R.id.radio);
			final int index = i - 1;
			radio.setChecked(index == style);
			iconParent.setOnClickListener(v -> applyStyle(dlg, index, v));
		}
	}

	/**
	 * Writes the style to both the bean and toolbarJson, because saveToolbar rebuilds the toolbar
	 * from toolbarJson. It then relabels row 1 with styleNames[style] and redraws only that row.
	 */
	private void applyStyle(AlertDialog dlg, int style, View v) {
		dlg.dismiss();
		config.getToolbar().setStyle(style);
		try {
			toolbarJson.put(configKeys[1], style);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		configViewModel.saveConfig(config);
		items.get(1).setHint(styleNames[style]);
		itemAdapter.notifyItemRangeChanged(1, 1);
	}
}
