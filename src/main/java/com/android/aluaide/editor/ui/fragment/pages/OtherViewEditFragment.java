/*
 * Edits the floating action button section of a project page's ViewConfig and replaces a fixed set
 * of named icons (menu, more_vert, search, delete, arrow_left) with custom images. A two-row list
 * toggles the FAB and opens an icon chooser for its image. A second list shows each fixed icon,
 * from the project's private_app image folder when a replacement exists and from bundled resources
 * otherwise. Results return through onActivityResult: codes 1 and 2 set the FAB image, and 3 and 4
 * replace the fixed icon tapped last. The config is saved through the parent fragment's
 * ProjectPageViewModel.
 */
package com.android.aluaide.editor.ui.fragment.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.loader.ResourceIconLoader;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.helper.CacheHelper;
import com.android.aluaide.util.ToastUtil;
import com.android.aluaide.picker.IconPicker;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder;
import com.android.aluaide.ui.dialog.IconChooserDialog;
import com.android.aluaide.editor.adapter.ItemListAdapter;
import com.android.aluaide.editor.storage.FileSizeLimit;
import com.android.aluaide.editor.storage.ItemUtils;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 其它 View 编辑碎片 */
public class OtherViewEditFragment extends BaseKeyFragment {
    /**
     * Shared with the parent fragment's view model; edits mutate this object and are saved through
     * viewModel.saveConfig.
     */
    private ViewConfig viewConfig;
    private ProjectInfo project;
    private ProjectPageViewModel viewModel;
    private ArrayList<MenuItemBean> items;
    /**
     * Internal name of the fixed icon tapped last; onActivityResult uses it as the target name
     * when copying the replacement.
     */
    private String selectedIconName = "";
    /**
     * Kept as a field so onActivityResult can rebind the icon list after a replacement.
     */
    private IconPickerAdapter iconAdapter;

    // 构建 Item
    private void buildFabItems() {
        // 已构建则返回
        if (items != null) {
            // Built once per instance from the config read in onCreate, which must not be null
            // here.
            return;
        }
        items = new ArrayList<>();
        // Row 0 is a type 7 switch with its description in the tag; row 1, of type 3, opens the
        // FAB icon chooser. itemClickListener depends on this order.
        MenuItemBean fab = new MenuItemBean(7);
        fab.setChecked(viewConfig.getFab().isEnabled());
        fab.setCount(R.drawable.ic_tune_24);
        fab.setTitleRes(R.string.project_item_enable_fab);
        fab.setTag(requireActivity().getString(R.string.project_item_enable_fab_description));
        items.add(fab);
        MenuItemBean changeResItem = new MenuItemBean(3);
        changeResItem.setChecked(viewConfig.getFab().isEnabled());
        changeResItem.setCount(R.drawable.ic_baseline_add_circle_24);
        changeResItem.setTitleRes(R.string.project_item_set_fab_icon);
        items.add(changeResItem);
    }

    // 点击了图标名
    private void onIconNameClick(String[] allName,
                                 BaseQuickAdapter adapter, View view,
                                 int position) {
        // Stores the internal name, not the shown label, because it becomes the replacement's file
        // name; codes 3 and 4 mark the result as a fixed-icon replacement.
        selectedIconName = allName[position];
        IconChooserDialog dialog = new IconChooserDialog(this);
        dialog.setIconRequestCode(3);
        dialog.setImageRequestCode(4);
        dialog.setTitleText(R.string.select_icon);
        dialog.show();
    }

    // RecyclerView Item 点击监听器
    OnItemClickListener itemClickListener = (adapter, view, pos) -> {
            // The new state comes from the config rather than the row, and is then written to the
            // switch view, the row bean and the config before saving.
            if (pos == 0) {
                boolean nextState = !viewConfig.getFab().isEnabled();
                Checkable checkable = view.findViewById(R.id.list_switch);
                checkable.setChecked(nextState);
                items.get(0).setChecked(nextState);
                viewConfig.getFab().setEnabled(nextState);
                viewModel.saveConfig(viewConfig);
            } else if (pos == 1) {
                IconChooserDialog dialog = new IconChooserDialog(this);
                // Codes 1 and 2, as opposed to the 3 and 4 used by the fixed-icon list, tell
                // onActivityResult to set the FAB image.
                dialog.setIconRequestCode(1);
                dialog.setImageRequestCode(2);
                dialog.setTitleText(R.string.select_icon);
                dialog.show();
            }
    };

    // 初始化所有 Item
    private void setupItemList() {
        RecyclerView recyclerView = requireView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        BaseQuickAdapter adapter = new ItemListAdapter(items);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        ItemUtils.addDivider(recyclerView);
    }

    // 初始化中间，更换系统图标
    private void setupIconList() {
        // fixedIcon holds the internal names used for files and bundled lookup, and showNames
        // holds the labels from fixed_icon_names; the two are matched by position, so they must
        // line up.
        RecyclerView recyclerView = requireView().findViewById(R.id.fixed_icons_recycler_view);
        // 固定图标名
        final String[] fixedIcon = new String[]{"menu", "more_vert",
                "search", "delete", "arrow_left"};
        final String[] showNames = requireActivity().getResources()
                .getStringArray(R.array.fixed_icon_names);
        iconAdapter = new IconPickerAdapter(requireActivity()) {
            private final File privateDir;

            {
                // Replacements live in the project's private_app image folder, resolved once per
                // adapter.
                privateDir = project.getImageFile("private_app");
            }

            @Override
            public File getIconFile(String fileName) {
                // The folder is created on demand; the returned file may still not exist, which
                // convert treats as no replacement.
                if (!privateDir.isDirectory()) {
                    privateDir.mkdirs();
                }
                return new File(privateDir.getAbsolutePath() + File.separatorChar + fileName);
            }
        };
        iconAdapter.setList(DataUtil.asList(fixedIcon));
        iconAdapter.setIconNames(showNames);
        // Passes fixedIcon, so a tap records the internal name at that position.
        iconAdapter.setOnItemClickListener((adapter, view, position) -> onIconNameClick(fixedIcon, adapter, view, position));
        recyclerView.setAdapter(iconAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    }

    // 更换系统固定图标适配器
    private static class IconPickerAdapter extends BaseQuickAdapter<String, MyBaseViewHolder> {
        /**
         * Glide requests in convert are tied to this activity.
         */
        private Activity hostActivity;
        private String[] iconNames;

        public IconPickerAdapter(Activity hostActivity) {
            super(R.layout.list_item_icon_text_general);
            this.hostActivity = hostActivity;
            hostActivity.getResources().getDimensionPixelOffset(R.dimen.view_general_spacing);
            hostActivity.getResources().getDimensionPixelOffset(R.dimen.normal_size);
        }

        @Override
        protected void convert(MyBaseViewHolder holder, String item) {
            int position = holder.getAdapterPosition();
            ImageView imageView = holder.findView(R.id.icon);
            File file = getIconFile(item);
            // With no replacement file, the bundled icon looked up by the same name is shown.
            if (file == null || !file.exists()) {
                imageView.setImageResource(ResourceIconLoader.getInstance().getIconRes(item));
            } else {
                // Disk and memory caches are skipped, so a replacement saved under the same file
                // name shows on the next bind.
                Glide.with(hostActivity).load(file)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);
            }
            imageView.setColorFilter(-9079435);
            // Labels come from iconNames by adapter position, so it must be set and at least as
            // long as the list.
            holder.setText(R.id.name, iconNames[position]);
        }

        public void setIconNames(String[] name) {
            iconNames = name;
        }

        // 由子类提供实现
        public File getIconFile(String fileName) {
            throw null;
        }
    }

    public static OtherViewEditFragment newInstance() {
        return new OtherViewEditFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Returns early on null data, before super is called.
        if (data == null)
            return;
        // At most one of these is set: codes 1 and 2 give the FAB image, and 3 and 4 give the
        // fixed-icon replacement; the FAB codes count only with RESULT_OK.
        File fabIcon = null;
        File otherFixedIcon = null;
        // 1、2 为 FAB 图标，3、4 为固定图标
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            fabIcon = IconPicker.getFileFromIntent(data);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            List<String> pathList = Matisse.obtainPathResult(data);
            fabIcon = new File(pathList.get(0));
        } else if (requestCode == 4) {
            List<String> pathList = Matisse.obtainPathResult(data);
            otherFixedIcon = new File(pathList.get(0));
        } else if (requestCode == 3) {
            otherFixedIcon = IconPicker.getFileFromIntent(data);
        }
        // A file over FileSizeLimit.maxSize() is neither copied nor saved; otherwise it is copied
        // into the project and only its name is stored as the FAB src.
        if (fabIcon != null) {
            // Check large files.
            if (fabIcon.length() > FileSizeLimit.maxSize()) {
                ToastUtil.show(requireActivity(), R.string.file_is_too_large);
                return;
            }
            ItemUtils.copyIfAbsent(requireActivity(), fabIcon, project);
            viewConfig.getFab().setSrc(fabIcon.getName());
            viewModel.saveConfig(viewConfig);
            ToastUtil.show(requireActivity(), R.string.save_success);
        } else if (otherFixedIcon != null) {
            // Check large files.
            if (otherFixedIcon.length() > FileSizeLimit.maxSize()) {
                ToastUtil.show(requireActivity(), R.string.file_is_too_large);
                return;
            }
            // Copied into private storage under selectedIconName, so the adapter's getIconFile
            // finds it by the internal name.
            ItemUtils.copyToPrivate(requireActivity(), otherFixedIcon, project, selectedIconName);
            // 保存配置并刷新适配器
            viewModel.saveConfig(viewConfig);
            ToastUtil.show(requireActivity(), R.string.save_success);
            // After the copy, the cache is cleared and the whole list is rebound so that convert
            // reloads each icon.
            CacheHelper.clear(requireContext());
            iconAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to the parent fragment so pages under it share one config;
        // buildFabItems runs last because it reads viewConfig.
        viewModel = new ViewModelProvider(requireParentFragment())
                .get(ProjectPageViewModel.class);
        viewConfig = viewModel.getConfig().getValue();
        project = new ViewModelProvider(requireActivity())
                .get(EditorViewModel.class).getProject().getValue();
        buildFabItems();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup ignored, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_project_other_view_edit, ignored, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both lists need the inflated view, plus the rows and project set in onCreate.
        setupItemList();
        setupIconList();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns false for every key, so no key is consumed here.
        return false;
    }
}
