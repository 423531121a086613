/*
 * Edits the drawer section of a project page's ViewConfig through two lists. One is a settings
 * list whose five rows map by index onto DrawerBean fields; the other previews the drawer's
 * grouped entries, drawn with the project's own theme. Both share the ViewConfig taken from the
 * parent fragment's ProjectPageViewModel, and every change mutates that object and then saves it
 * through the same view model. Picks return as activity results keyed by request code: 3 and 4
 * fill the entry dialog's icon, 5 and 6 start a crop, and 69 finishes that crop. initViewModels
 * must run in onCreate before onViewCreated builds the adapters.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.config.ThemeConfig;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.loader.StorageLoader;
import com.android.aluaide.core.ui.ViewShader;
import app.drawer.DividerDecoration;
import com.android.aluaide.core.ui.adapter.DrawerListAdapter;
import com.android.aluaide.core.util.UiUtil;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.helper.CacheHelper;
import com.android.aluaide.util.FileChooser;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.picker.IconPicker;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.project.ProjectPageInfo;
import com.android.aluaide.ui.dialog.IconChooserDialog;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.editor.adapter.ItemListAdapter;
import com.android.aluaide.editor.storage.FileSizeLimit;
import com.android.aluaide.editor.storage.ItemFactory;
import com.android.aluaide.editor.storage.ItemUtils;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProjectDrawerFragment extends BaseKeyFragment {
    /**
     * Settings list built from items; the drawer preview list is only a local inside
     * setupDrawerList.
     */
    private RecyclerView recyclerView;

    private ViewConfig viewConfig;
    /**
     * Rows of the settings list; row i edits the DrawerBean field named fieldNames[i], so both
     * must keep the same order.
     */
    private List<MenuItemBean> items;
    private ProjectPageViewModel viewModel;

    private ItemListAdapter itemAdapter;
    private DrawerListAdapter drawerAdapter;

    private ImageView iconView;
    private TextView nameView;

    /**
     * Row whose image pick is in progress (1 for wallpaper, 2 for header image); read when the
     * crop result with code 69 arrives, to tick that row.
     */
    private int selectedIndex;

    /**
     * Icon for the entry dialog that is open: taken from the stored entry in edit mode or from
     * request codes 3 and 4, and required by saveItem.
     */
    private File iconFile;
    private ProjectInfo project;

    // 添加/设置组项目。
    private void saveItem(ViewConfig.DrawerBean.ListBean listBean,
                          EditText editText,
                          RadioGroup radioGroup,
                          int itemIndex,
                          int groupIndex,
                          ListDialog dialog,
                          View ignored) {
        // Checks the dialog, fills the bean and, for a new entry, places it: itemIndex -1 appends
        // a new one-entry group, otherwise the bean is inserted at itemIndex in group groupIndex.
        // An edited bean is already in the list and is changed in place.
        ViewConfig.DrawerBean.ListBean bean = listBean;
        if (listBean == null) {
            bean = new ViewConfig.DrawerBean.ListBean();
        }
        String title = editText.getText().toString();
        if (title.isEmpty()) {
            editText.setError(requireActivity().getString(R.string.content_is_empty));
            // Returning without dismiss leaves the dialog open so the title can be corrected.
            return;
        }
        if (iconFile == null) {
            ToastUtil.show(requireActivity(), R.string.not_select_icon);
            return;
        }
        // Only the file name is stored below, so the icon is first copied into the project; edit
        // mode and clear-all later find it by that name through project.getImageFile.
        ItemUtils.copyIfAbsent(requireActivity(), iconFile, project);
        // The type is the index of the checked radio child: 0 for the normal button and 1 for any
        // other. showItemDialog checks the child at this same index when editing.
        bean.setType(radioGroup.getCheckedRadioButtonId() == R.id.normal_radio ? 0 : 1);
        bean.setIcon(iconFile.getName());
        bean.setTitle(title);
        if (listBean == null) {
            if (itemIndex == -1) {
                List<ViewConfig.DrawerBean.ListBean> arrayList = new ArrayList<>();
                arrayList.add(bean);
                // Example: with groups [[a],[b,c]], adding a group gives [[a],[b,c],[new]], while
                // groupIndex 1 with itemIndex 1 gives [[a],[b,new,c]].
                viewConfig.getDrawer().getList().add(arrayList);
            } else {
                viewConfig.getDrawer().getList().get(groupIndex).add(itemIndex, bean);
            }
        }
        saveConfig();
        drawerAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }

    // 对话框中图标点击事件
    private void showIconPicker(View ignored) {
        // Request codes 3 and 4 send the chosen built-in icon or gallery image back to
        // onActivityResult, which sets iconFile and previews it in the open dialog.
        IconChooserDialog dialog = new IconChooserDialog(this);
        dialog.setIconRequestCode(3);
        dialog.setImageRequestCode(4);
        dialog.setTitleText(R.string.select_icon);
        dialog.show();
    }

    // 抽屉列表添加组点击事件
    private void onAddClick(View ignored) {
        // itemIndex -1 with no bean makes saveItem append a new group; groupIndex is not used in
        // that case.
        showItemDialog(-1, null, -1);
    }

    // 移除抽屉列表所有项目
    private void onClearClick(View ignored) {
        showClearWarning();
    }

    // 点击了选项之后
    private void onOptionSelected(int groupIndex, List groupList, int itemIndex, List itemsList,
                                  ListDialog dialog, BaseQuickAdapter adapter1, View view, int position) {
        // Positions follow R.array.drawer_options: 0 edits this entry, 1 deletes it, and 2 and 3
        // open a new-entry dialog that inserts at this entry's index or just after it.
        if (position == 0) {
            showItemDialog(groupIndex, (ViewConfig.DrawerBean.ListBean) groupList.get(itemIndex), -1);
        } else if (position == 1) {
            // Deleting the only entry of a group removes the whole group from the outer list. From
            // [[a],[b,c]], deleting a gives [[b,c]] and deleting b gives [[a],[c]].
            if (groupList.size() == 1) {
                itemsList.remove(groupList);
            } else {
                groupList.remove(itemIndex);
            }
            drawerAdapter.notifyDataSetChanged();
            saveConfig();
            dialog.dismiss();
        } else if (position == 2) {
            showItemDialog(groupIndex, null, itemIndex);
        } else if (position == 3) {
            // For the last entry, itemIndex + 1 equals the group size, which List.add accepts as
            // an append.
            showItemDialog(groupIndex, null, itemIndex + 1);
        }
        dialog.dismiss();
    }

    // 显示设置组对话框。
    private void showItemDialog(int groupIndex, ViewConfig.DrawerBean.ListBean bean, int itemIndex) {
        // The arguments choose one of three modes: itemIndex -1 with no bean is a new group,
        // itemIndex -1 with a bean edits that bean, and any other itemIndex is a new entry
        // inserted there.
        ListDialog dialog = new ListDialog(requireActivity());
        dialog.setTitleText(itemIndex == -1 ? (bean == null ? R.string.new_group : R.string.edit) : R.string.new_item);
        dialog.setContentLayout(R.layout.dialog_new_drawer_item);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        Objects.requireNonNull(radioGroup);
        EditText editText = dialog.findViewById(R.id.input_edit_text);
        Objects.requireNonNull(editText);
        // The handler is set directly on the button; saveItem dismisses the dialog itself, and
        // only after its checks pass.
        dialog.setPositiveButton(R.string.complete, null);
        dialog.getPositiveButton().setOnClickListener(v -> saveItem(bean, editText, radioGroup, itemIndex, groupIndex, dialog, v));
        dialog.show();
        // 设置图标点击事件
        View iconParent = dialog.findViewById(R.id.icon_parent);
        // The views are looked up after show(). The iconView and nameView fields now point into
        // this dialog, which is where showIconPreview draws picker results.
        iconParent.setOnClickListener(this::showIconPicker);
        // 加载图标
        iconView = iconParent.findViewById(R.id.icon);
        nameView = iconParent.findViewById(R.id.name);
        // 如果项目配置非空，进行 edit 预览
        if (bean != null) {
            // Edit mode starts from the entry's stored icon, so saving without a new pick keeps
            // it.
            iconFile = project.getImageFile(bean.getIcon());
            showIconPreview(iconFile);
            editText.setText(bean.getTitle());
            ((Checkable) radioGroup.getChildAt(bean.getType())).setChecked(true);
        } else {
            iconFile = null;
            ((Checkable) radioGroup.getChildAt(0)).setChecked(true);
        }
    }

    public static ProjectDrawerFragment newInstance() {
        return new ProjectDrawerFragment();
    }

    // 构建选项列表
    private void showOptionsMenu(List<List<ViewConfig.DrawerBean.ListBean>> groupList, int itemIndex,
                                 int groupIndex) {
        // The second argument picks the group from the outer list and the third is passed on as
        // the entry's position in it. Inside onOptionSelected, groupIndex is therefore the group,
        // groupList its entries, and itemsList the outer list.
        List<ViewConfig.DrawerBean.ListBean> list = groupList.get(itemIndex);
        String[] stringArray = requireActivity().getResources().getStringArray(R.array.drawer_options);
        List<String> asList = DataUtil.asList(stringArray);
        ListDialog dialog = new ListDialog(requireActivity());
        dialog.setTitle(R.string.options);
        dialog.setListItems(asList, (adapter, view, position) ->
                onOptionSelected(itemIndex, list, groupIndex, groupList, dialog, adapter, view, position));
        ((LinearLayout.LayoutParams) dialog.getListView().getLayoutParams()).bottomMargin =
                requireActivity().getResources().getDimensionPixelOffset(R.dimen.small_padding);
        dialog.show();
    }

    // 处理/加载多媒体资源
    private void handlePickedMedia(int requestCode, Intent data) {
        // Codes 5 and 6 save nothing yet: the first picked image is cropped into the project's
        // private file, and the config changes only when the crop returns with code 69.
        if (requestCode == 5 || requestCode == 6) {
            List<String> pathList = Matisse.obtainPathResult(data);
            // The aspect passed to the crop is 10:6 for the wallpaper (code 5) and 1:1 for the
            // header image (code 6).
            File sourceFile = new File(pathList.get(0));
            // 5是背景图片
            int widthFactor = requestCode == 5 ? 10 : 1;
            // 6是导航栏头部图片
            int heightFactor = requestCode == 5 ? 6 : 1;
            // Crop image.
            FileChooser.cropImage(this, sourceFile,
                    project.getPrivateFile(requestCode == 5 ? "drawer_wallpaper" : "drawer_avatar"),
                    widthFactor, heightFactor);
        } else if (requestCode == 69) {
            // 裁剪完成
            items.get(selectedIndex).setChecked(true);
            // fieldNames[1] or fieldNames[2] gives wallpaperEnabled or avatarEnabled, so a
            // finished crop switches that image on.
            setDrawerField(fieldNames[selectedIndex], true);
            saveConfig();
            itemAdapter.notifyItemRangeChanged(selectedIndex, 1);
            CacheHelper.clear(requireContext());
            ToastUtil.show(requireActivity(), R.string.toast_set_successfully);
        }
    }

    // Drawer 字段名，与 items 的顺序对应
    private String[] fieldNames = new String[]{"enabled", "wallpaperEnabled",
            "avatarEnabled", "headerMainText" , "headerSecondaryText"};

    // 保存配置
    private void saveConfig() {
        // Saves the config the view model currently holds; viewConfig was read from it in
        // initViewModels and is edited in place.
        viewModel.saveConfig(viewModel.getConfig().getValue());
    }

    // 拾取多媒体文件，启动意图
    private void pickMedia(int requestCode) {
        // Asks for one image; the result comes back to onActivityResult with the same request code
        // and goes on to handlePickedMedia.
        FileChooser.pickImage(this, requestCode, 1);
    }

    // 通过反射把 Drawer 的目标字段设置为输入值
    private void setDrawerField(String fieldName, Object value) {
        try {
            // The field is looked up by name on DrawerBean. A renamed field, or a value of the
            // wrong type (Boolean for the enabled flags, String for the header texts), ends in the
            // catch block with only a toast, and the field keeps its old value.
            Field field = ViewConfig.DrawerBean.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(viewConfig.getDrawer(), value);
            field.setAccessible(false);
        } catch (Exception e) {
            ToastUtil.showText(requireActivity(), e.toString());
            e.printStackTrace();
        }
    }

    // 显示图标预览
    private void showIconPreview(File file) {
        // Draws into the views of the entry dialog opened most recently.
        ItemUtils.loadPreview(iconView, nameView, file);
    }

    // 显示清除警告对话框
    private void showClearWarning() {
        ListDialog dialog = new ListDialog(requireActivity());
        dialog.setTitleText(R.string.warning);
        dialog.setIconRes(R.drawable.ic_baseline_warning_24);
        dialog.setMessageText(R.string.message_whether_to_clear_items);
        dialog.setCheckBoxText(R.string.include_reference_resources);
        dialog.setPositiveButton(R.string.clear_all, (di, which)->{
            // With the box checked, every entry's icon file is deleted from the project first; in
            // both cases the drawer ends with an empty list.
            boolean reference = dialog.isCheckBoxChecked();
            List<List<ViewConfig.DrawerBean.ListBean>> list = viewConfig.getDrawer().getList();
            if (reference) {
                for (int i = 0; i < list.size(); i++) {
                    for (ViewConfig.DrawerBean.ListBean listBean : list.get(i)) {
                        File file = project.getImageFile(listBean.getIcon());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            } else {
                // Without the box, the drawer gets a fresh list and the old one is still cleared
                // below; with the box, the drawer's own list is cleared in place.
                viewConfig.getDrawer().setList(new ArrayList<>());
            }
            list.clear();
            saveConfig();
            // The adapter is given the drawer's current list because, in the unchecked case, the
            // drawer no longer holds the list the adapter was built with.
            drawerAdapter.setGroups(viewConfig.getDrawer().getList());
            drawerAdapter.notifyDataSetChanged();
        });
        dialog.show();
    }

    // 创建存储加载器
    private StorageLoader createStorageLoader() {
        // Points the loader at the page's root directory with "main"; setupDrawerList reads the
        // theme through it.
        ProjectPageInfo pageInfo = viewModel.getPageInfo().getValue();
        return new StorageLoader(requireActivity(), pageInfo.getRootDir().getAbsolutePath(), "main");
    }

    private ViewConfig.DrawerBean getDrawer() {
        return viewConfig.getDrawer();
    }

    // 初始化 ViewModel
    private void initViewModels() {
        // The view model is scoped to the parent fragment, so pages under the same parent share
        // this config; requireParentFragment throws if this fragment is not nested.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ProjectPageViewModel.class);
        // The project comes from the activity-scoped editor view model and resolves the icon and
        // private image files.
        project = new ViewModelProvider(requireActivity()).get(EditorViewModel.class).getProject().getValue();
        // Read once; all edits here mutate this object, and buildItems copies its values into the
        // rows.
        viewConfig = viewModel.getConfig().getValue();
        buildItems();
    }

    // 设置抽屉列表
    private void setupDrawerList() {
        StorageLoader loader = createStorageLoader();
        // The preview follows the project's theme JSON, but item text color and icon tint are
        // replaced with the editor's own colors, written as "#" plus the hex ARGB value; for
        // example, opaque 0xFF212121 becomes "#ff212121".
        ThemeConfig theme = new Gson().fromJson(loader.getThemeString(), ThemeConfig.class);
        TypedArray typedArray = requireActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        theme.getDrawerStyle().setItemTextColor("#" + Integer.toHexString(typedArray.getColor(0, -9079435)));
        theme.getDrawerStyle().setItemIconTint("#" + Integer.toHexString(ContextCompat.getColor(requireActivity(), R.color.iconColor)));
        typedArray.recycle();
        List<List<ViewConfig.DrawerBean.ListBean>> list = viewConfig.getDrawer().getList();
        drawerAdapter = new DrawerListAdapter(requireActivity(), list, loader,
                theme.getDrawerStyle(), new ViewShader(Color.parseColor(theme.getColors().getColorPrimary()), Color.parseColor(theme.getColors().getColorAccent())));
        RecyclerView recyclerView = requireView().findViewById(R.id.drawer_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.setAdapter(drawerAdapter);
        int alphaHex = Color.parseColor(theme.getColors().getTextColorSecondary());
        // The divider uses the secondary text color's RGB at alpha 77 of 255, about 30 percent
        // opacity.
        int alpha = Color.argb(77, Color.red(alphaHex), Color.green(alphaHex), Color.blue(alphaHex));
        recyclerView.addItemDecoration(new DividerDecoration(requireActivity(),
                1, new ColorDrawable(alpha), UiUtil.dp2px(requireActivity(), 8)));
        // Tapping a preview entry opens the options menu for that entry.
        drawerAdapter.setOnDrawerItemClickListener(this::showOptionsMenu);
    }

    private void buildItems() {
        // Runs at most once per instance; with no config there is nothing to read, and items stays
        // null.
        if (items != null || viewConfig == null) {
            return;
        }
        items = new ArrayList<>();
        // Row order must match fieldNames: three type 5 rows for the enabled flags, then two type
        // 1 rows for the header texts, which showEditDialog opens.
        items.add(ItemFactory.createSwitchItem(5, R.string.drawer_enable,
                R.drawable.ic_tune_24, viewConfig.getDrawer().isEnabled()));
        MenuItemBean wallpaperItem = new MenuItemBean(5);
        wallpaperItem.setTitleRes(R.string.drawer_wallpaper_enable);
        // setCount holds the row's icon drawable here; showEditDialog reads it back as the dialog
        // icon.
        wallpaperItem.setCount(R.drawable.ic_wallpaper_24);
        wallpaperItem.setChecked(viewConfig.getDrawer().isWallpaperEnabled());
        items.add(wallpaperItem);
        MenuItemBean avatarItem = new MenuItemBean(5);
        avatarItem.setTitleRes(R.string.project_item_enable_avatar);
        avatarItem.setCount(R.drawable.ic_account_circle_black_24);
        avatarItem.setChecked(viewConfig.getDrawer().isAvatarEnabled());
        items.add(avatarItem);
        items.add(ItemFactory.createItem(1, R.string.project_item_header_main_text,
                R.drawable.ic_title_24, getDrawer().getHeaderMainText()));
        items.add(ItemFactory.createItem(1, R.string.project_item_header_secondary_text,
                R.drawable.ic_short_text_24, getDrawer().getHeaderSecondaryText()));
    }

    private void setupRecycler() {
        recyclerView = requireView().findViewById(R.id.recycler_view);
        ItemUtils.addDivider(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        itemAdapter = new ItemListAdapter(items);
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.setOnItemClickListener((adapter, view, position) -> {
            final String fieldName = fieldNames[position];
            MenuItemBean item = items.get(position);
            // The wallpaper (1) and header image (2) rows toggle only when already on; when off, a
            // tap starts an image pick and the flag is set after the crop. Other rows toggle if
            // they are switches and otherwise open a text dialog.
            if ((position != 1 && position != 2) || item.isChecked()) {
                if (ItemFactory.isSwitchItem(item)) {
                    // The bean and the row's switch view are flipped directly, without rebinding
                    // the row, and the new value is written into the config and saved.
                    boolean checked = item.isChecked();
                    item.setChecked(!checked);
                    ((CompoundButton) view.findViewById(R.id.list_switch)).setChecked(!checked);
                    setDrawerField(fieldName, !checked);
                    viewModel.saveConfig(viewConfig);
                    return;
                }
                // Show text dialog
                showEditDialog(item, fieldName, new Runnable() {
                    @Override
                    public void run() {
                        itemAdapter.notifyItemRangeChanged(position, 1);
                    }
                });
                return;
            }
            // selectedIndex is set right after the pick starts; the result arrives later through
            // onActivityResult, where handlePickedMedia reads it.
            int requestCode = (position == 1) ? 5 : 6;
            pickMedia(requestCode);
            selectedIndex = position;
        });
    }

    private void showEditDialog(MenuItemBean item, String fieldName, Runnable notifier) {
        // The input starts from the row's hint. On OK, the text goes into the DrawerBean field and
        // the hint, the config is saved, and notifier redraws the row.
        InputDialog dialog = new InputDialog(requireActivity());
        dialog.setTitleText(item.getTitleRes());
        dialog.setIconRes(item.getCount());
        dialog.setInputText(item.getHint());
        dialog.setPositiveButton(android.R.string.ok, (d, text) -> {
            setDrawerField(fieldName, text);
            item.setHint(text);
            saveConfig();
            notifier.run();
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled or empty results are ignored, and super is called only for accepted ones.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 3) {
                // 内置图标
                iconFile = IconPicker.getFileFromIntent(data);
                showIconPreview(iconFile);
            } else if (requestCode == 4) {
                // 相册图片
                List<String> pathList = Matisse.obtainPathResult(data);
                File sourceFile = new File(pathList.get(0));
                // Gallery images over FileSizeLimit.maxSize() are rejected and iconFile keeps its
                // previous value; built-in icons from code 3 skip this check.
                if (sourceFile.length() > FileSizeLimit.maxSize()) {
                    ToastUtil.show(requireActivity(), R.string.file_is_too_large);
                    return;
                }
                iconFile = sourceFile;
                showIconPreview(iconFile);
            } else {
                // Remaining codes (5 and 6 from the image picks, 69 from the crop) go to
                // handlePickedMedia.
                handlePickedMedia(requestCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done here so that items and viewConfig exist before onViewCreated builds the adapters.
        initViewModels();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup ignored, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_drawer, ignored, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupRecycler needs items from onCreate, and setupDrawerList needs the inflated
        // drawer_recycler view.
        setupRecycler();
        setupDrawerList();
        requireView().findViewById(R.id.add).setOnClickListener(this::onAddClick);
        requireView().findViewById(R.id.clear).setOnClickListener(this::onClearClick);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns false for every key, so no key is consumed here.
        return false;
    }
}
