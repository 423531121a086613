/*
 * Edits a page's web-view settings and its list of per-host web controls. On view creation it
 * takes the page's ViewConfig from the ProjectPageViewModel scoped to the parent fragment and
 * keeps a reference to its WebViewBean. It also reads control.json from the page directory into a
 * list shown in a multi-choice list. Setting changes mutate that shared bean and are persisted by
 * saving the whole config through the view model. Control changes are written back to control.json
 * as a JSON array. Adding or editing a control goes through WebControlDialog, which works on the
 * same list and reports back through WebControlCallback.
 */
package com.android.aluaide.editor.ui.fragment.viewedit.webco;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.aluaide.R;
import com.android.aluaide.editor.adapter.ItemListAdapter;
import com.android.aluaide.editor.storage.ItemFactory;
import com.android.aluaide.editor.storage.ItemUtils;
import com.android.aluaide.editor.viewmodel.EditorViewModel;
import com.android.aluaide.editor.viewmodel.ProjectPageViewModel;
import com.android.aluaide.core.config.ViewConfig;
import com.android.aluaide.core.config.WebControlBean;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.editor.ui.fragment.pages.BaseKeyFragment;
import com.android.aluaide.project.ProjectInfo;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder;
import com.android.aluaide.ui.dialog.CheckListDialog;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.util.ToastUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebControlFragment extends BaseKeyFragment {

    private File controlFile;
    private RecyclerView controlRecycler;
    private ImageView removeButton;
    private ViewConfig.WebViewBean webViewConfig;

    /**
     * Rebuilt by loadSettingItems. A row's position in this list is also its index into
     * preferenceKeys, so both must keep the same order.
     */
    List<MenuItemBean> settingItems = new ArrayList<>();
    /**
     * uaNames and uaCodes line up entry by entry, but uaNames carries one extra, last entry for
     * the custom user agent. The UA code below depends on that extra entry.
     */
    private String[] uaNames;
    private String[] uaCodes;
    private String[] darkModeNames;
    private String[] openOtherAppNames;
    private ProjectPageViewModel viewModel;

    /**
     * The same list instance backs controlAdapter and is handed to WebControlDialog, so an add or
     * remove through any of them is seen by the others.
     */
    private List<WebControlBean> controls;
    private MultiChoiceAdapter<WebControlBean, GeneralCheckViewHolder> controlAdapter;
    // 按设置项位置对应的开关字段名（WebViewBean中的字段），null表示非开关项
    private String[] preferenceKeys = {
            null, null, "colorMode", null, "pcMode", "javaScriptEnabled"
    };

    /**
     * The position equals the index in controls because the adapter was built on that very list.
     */
    private void onControlClick(BaseQuickAdapter adapter, View view, int position) {
        WebControlBean control = controls.get(position);
        showControlDialog(control);
    }


    private void onAddControl(View v){
        showControlDialog(null);
    }

    /**
     * Does nothing unless the list is in choice mode. Each selected control is removed through
     * the adapter, whose data is the controls list itself, and the file is saved once after the
     * loop. The delete icon is updated in both cases.
     */
    private void onRemoveControls(View v){
        if (controlAdapter.isChoiceMode()){
            List<WebControlBean> controls = controlAdapter.getSelectedItems();
            for (WebControlBean control : controls){
                controlAdapter.remove(control);
            }
            saveControls();
        }
        ItemUtils.updateDeleteIcon(controlAdapter, removeButton);
    }

    /**
     * Any failure to read or parse the file, such as a missing file or bad JSON, gives an empty
     * list. A page with no control.json therefore starts empty, and the file is first written on
     * the first save.
     */
    private void setupControlList(RecyclerView recyclerView) {
        WebControlBean[] array;
        try {
            Gson gson = new Gson();
            String json = FileUtil.read(controlFile);
            array = gson.fromJson(json, WebControlBean[].class);
        } catch (Exception ignored) {
            array = null;
        }
        if (array == null) {
            controls = new ArrayList<>();
        } else {
            controls = DataUtil.toList(array);
        }
        controlAdapter = new MultiChoiceAdapter<WebControlBean, GeneralCheckViewHolder>(R.layout.list_item_text_check, controls) {
            @Override
            protected void convert(GeneralCheckViewHolder helper, WebControlBean control) {
                // Each row shows only the control's host.
                helper.setText(R.id.name, control.getHost());
            }
        };
        controlAdapter.setOnItemClickListener((adapter, view, position) -> onControlClick(adapter, view, position));
        recyclerView.setAdapter(controlAdapter);
    }

    private void setupSettingList(RecyclerView recyclerView) {
        loadSettingItems();
        BaseQuickAdapter<MenuItemBean, MyBaseViewHolder> adapter = new ItemListAdapter(settingItems);
        adapter.setOnItemClickListener(listener);
        recyclerView.setAdapter(adapter);
    }

    public static Fragment newInstance() {
        return new WebControlFragment();
    }

    /**
     * webViewConfig is part of the config object held by the view model, so saving that object
     * also persists edits already made to webViewConfig.
     */
    private void applyConfig() {
        viewModel.saveConfig(viewModel.getConfig().getValue());
    }

    private void saveControls() {
        Gson gson = new Gson();
        // Written as a JSON array, the same shape setupControlList parses with
        // WebControlBean[].class.
        String json = gson.toJson(controls.toArray(), WebControlBean[].class);
        FileUtil.write(controlFile, json);
    }

    /**
     * Sets a boolean field of WebViewBean by name; for example, the key "pcMode" sets its pcMode
     * field. Any exception, such as an unknown name or a non-boolean field, is swallowed, and the
     * config is then not saved.
     */
    private void setWebViewFlag(String key, boolean value) {
        try {
            Field field = ViewConfig.WebViewBean.class.getDeclaredField(key);
            field.setAccessible(true);
            field.setBoolean(webViewConfig, value);
            applyConfig();
            field.setAccessible(false);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null control asks the dialog to create a new entry; otherwise the given control is edited.
     */
    private void showControlDialog(@Nullable WebControlBean control) {
        WebControlDialog dialog = new WebControlDialog(control, new WebControlCallback() {
            @Override
            public void onControlSaved(WebControlBean control, String domain, String elements, String js) {
                updateControl(control, domain, elements, js);
            }

            @Override
            public void onControlsChanged() {
                saveControls();
            }

            @Override
            public void onDataChanged() {
                RecyclerView.Adapter<?> adapter = controlRecycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The dialog gets the live list, so a new control it appends shows up here before
        // onControlsChanged saves it.
        dialog.setControls(controls);
        dialog.show(getChildFragmentManager(), null);
    }

    /**
     * Changes the control in place, saves the whole list, then redraws only that row. If the
     * control is no longer in the list, the index is -1 and no row is redrawn, but the file is
     * still saved.
     */
    private void updateControl(WebControlBean control, String domain, String elements, String js) {
        control.setRemoves(elements);
        control.setScript(js);
        control.setHost(domain);
        saveControls();
        int index = controls.indexOf(control);
        if (index != -1) {
            controlAdapter.notifyItemRangeChanged(index, 1);
        }
    }

    /**
     * A selectedIndex of -1 selects the last item. For the UA list that is the custom entry: with
     * four names, -1 becomes index 3.
     */
    private CheckListDialog createChoiceDialog(int icon, int title, int selectedIndex, String[] items) {
        CheckListDialog dialog = new CheckListDialog(requireActivity());
        dialog.setTitleRes(title);
        dialog.setIconRes(icon);
        dialog.setItems(Arrays.asList(items), selectedIndex == -1 ? items.length - 1 : selectedIndex);
        dialog.create();
        return dialog;
    }

    OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            MenuItemBean item = settingItems.get(position);
            int titleRes = item.getTitleRes();
            CompoundButton switchView = view.findViewById(R.id.list_switch);
            String preferenceKey;
            // A toggle row flips its checked state, writes it to the matching field and updates
            // the switch view. For example, position 2 maps to "colorMode". Rows whose key is null
            // fall through to the title checks below.
            if ((preferenceKey = preferenceKeys[position]) != null) {
                item.setChecked(!item.isChecked());
                setWebViewFlag(preferenceKey, item.isChecked());
                switchView.setChecked(item.isChecked());
                return;
            }
            if (titleRes == R.string.night_mode) {
                // item.getCount() is passed as the icon because loadSettingItems stores a drawable
                // id with setCount for the items it builds.
                CheckListDialog dialog = createChoiceDialog(item.getCount(), item.getTitleRes(), webViewConfig.getDarkMode(), darkModeNames);
                dialog.setOnItemClickListener((ad, vi, pos) -> {
                    // The chosen position is stored as the dark-mode value itself, and
                    // loadSettingItems uses it as an index into darkModeNames.
                    webViewConfig.setDarkMode(pos);
                    item.setHint(darkModeNames[pos]);
                    applyConfig();
                    adapter.notifyItemChanged(position);
                    dialog.dismiss();
                });
                dialog.show();
            } else if (titleRes == R.string.open_other_app) {
                CheckListDialog dialog = createChoiceDialog(item.getCount(), item.getTitleRes(), webViewConfig.getOpenOtherPageWays(), openOtherAppNames);
                dialog.setOnItemClickListener((ad, vi, pos) -> {
                    webViewConfig.setOpenOtherPageWays(pos);
                    item.setHint(openOtherAppNames[pos]);
                    applyConfig();
                    adapter.notifyItemChanged(position);
                    dialog.dismiss();
                });
                dialog.show();
            } else if (titleRes == R.string.web_view_ua) {
                // An index of -1 means the stored user agent matches no built-in code, so the
                // custom entry is preselected and labelled.
                int index = findUserAgentIndex();
                CheckListDialog dialog = createChoiceDialog(item.getCount(), item.getTitleRes(), index, uaNames);
                // 当前为自定义UA
                if (index == -1) {
                    // 取得名字列表的最后一项（自定义）
                    String title = uaNames[uaNames.length - 1];
                    title = DataUtil.formatLabel(title);
                    dialog.getListAdapter().setCustomText(title);
                }
                dialog.show();
                // Picking the last entry opens an input dialog. It is prefilled with the current
                // user agent only when that is already custom; otherwise it starts empty.
                dialog.setOnItemClickListener((ad, vi, pos) -> {
                    dialog.dismiss();
                    if (pos == uaNames.length - 1) {
                        // 自定义UA
                        InputDialog inputDialog = new InputDialog(requireActivity());
                        inputDialog.setInputText(index == -1 ? webViewConfig.getUserAgent() : "");
                        inputDialog.setPositiveButton(R.string.complete, (dlg, input) -> {
                            saveUserAgent(item, adapter, position, dlg, input);
                        });
                        inputDialog.setTitleRes(R.string.custom_ua);
                        inputDialog.show();
                    } else {
                        // For a built-in entry, pos indexes uaCodes directly, since names and
                        // codes line up for every entry but the last.
                        webViewConfig.setUserAgent(uaCodes[pos]);
                        applyConfig();
                        item.setHint(uaNames[pos]);
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }

        // Empty input is rejected with a toast and nothing is stored. After saving, the typed text
        // is looked up again, so text equal to a built-in code shows that code's name. Any other
        // text maps to uaCodes.length, the custom entry at the end of uaNames; with three codes
        // and four names that is uaNames[3].
        private void saveUserAgent(MenuItemBean item, BaseQuickAdapter<?, ?> adapter, int position, Dialog dlg, String input) {
            if (input.isEmpty()) {
                ToastUtil.show(requireActivity(), R.string.content_is_empty);
                return;
            }
            webViewConfig.setUserAgent(input);
            applyConfig();
            int i = findUserAgentIndex();
            // i为-1则表明是自定义的UA代码
            int index = i == -1 ? uaCodes.length : i;
            item.setHint(uaNames[index]);
            adapter.notifyItemChanged(position);
        }
    };

    /**
     * 获取UA代码在UA代码列表中的位置
     *
     * @return 返回目标位置，或为-1，即作为自定义UA
     */
    private int findUserAgentIndex() {
        return DataUtil.indexOf(webViewConfig.getUserAgent(), uaCodes);
    }

    /**
     * Adds the rows in this order: night mode, open other app, color mode, UA, PC mode,
     * JavaScript. This must match preferenceKeys, where only positions 2, 4 and 5 are toggles. The
     * stored dark-mode and open-other-app values are used as array indexes, so they must stay
     * within those arrays.
     */
    private void loadSettingItems() {
        darkModeNames = requireActivity().getResources().getStringArray(R.array.web_view_dark_mode);
        openOtherAppNames = requireActivity().getResources().getStringArray(R.array.web_view_open_other_app);
        uaNames = requireActivity().getResources().getStringArray(R.array.web_view_ua_items);
        uaCodes = requireActivity().getResources().getStringArray(R.array.web_view_ua_code_items);
        settingItems = new ArrayList<>();
        settingItems.add(ItemFactory.createItem(1,
                R.string.night_mode, R.drawable.ic_nights_stay_24, darkModeNames[webViewConfig.getDarkMode()]));

        settingItems.add(ItemFactory.createItem(1,
                R.string.open_other_app, R.drawable.ic_launch_24, openOtherAppNames[webViewConfig.getOpenOtherPageWays()]));

        // 彩色模式
        MenuItemBean item = new MenuItemBean(7);
        item.setTitleRes(R.string.color_mode);
        item.setCount(R.drawable.ic_invert_colors_24);
        item.setTag(requireActivity().getString(R.string.description_color_mode));
        item.setChecked(webViewConfig.isColorMode());
        settingItems.add(item);
        // UA
        item = new MenuItemBean(1);
        item.setTitleRes(R.string.web_view_ua);
        item.setCount(R.drawable.ic_explore_24);
        int i = findUserAgentIndex();
        // 不等于-1表明是内置的UA值
        if (i == -1) {
            // 是自定义值，则显示成“自定义”
            item.setHint(requireActivity().getString(R.string.custom));
        } else {
            item.setHint(uaNames[i]);
        }
        settingItems.add(item);
        // 电脑模式
        item = new MenuItemBean(7);
        item.setTitleRes(R.string.pc_mode);
        item.setCount(R.drawable.ic_computer_24);
        item.setTag(requireActivity().getString(R.string.description_pc_mode));
        item.setChecked(webViewConfig.isPcMode());
        settingItems.add(item);

        // JavaScript
        item = new MenuItemBean(5);
        item.setTitleRes(R.string.title_item_java_script);
        item.setCount(R.drawable.ic_logo_javascript);
        item.setChecked(webViewConfig.isJavaScriptEnabled());
        settingItems.add(item);
    }

    /**
     * While the control list is in choice mode, the key is consumed and the delete icon is
     * updated; otherwise the key is left to others.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (controlAdapter.isChoiceMode()){
            ItemUtils.updateDeleteIcon(controlAdapter, removeButton);
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to the parent fragment, so this fragment edits the same config and page info as
        // the page editor that hosts it.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ProjectPageViewModel.class);
        ViewConfig viewConfig = viewModel.getConfig().getValue();
        webViewConfig = viewConfig.getWebView();
        // Control definitions live in control.json inside the page's directory, separate from the
        // view config.
        controlFile = new File(viewModel.getPageInfo().getValue().getDir().getAbsolutePath() + File.separatorChar + "control.json");
        return inflater.inflate(R.layout.fragment_editor_web, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asked for again with the same owner, so the same view-model instance comes back.
        viewModel = new ViewModelProvider(requireParentFragment()).get(ProjectPageViewModel.class);
        EditorViewModel editorVm = new ViewModelProvider(requireActivity()).get(EditorViewModel.class);
        ProjectInfo projectInfo = editorVm.getProject().getValue();
        controlRecycler = view.findViewById(R.id.web_control_recycler_view);
        controlRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));
        ItemUtils.addDivider(controlRecycler);
        // Controls are loaded first, so controlAdapter exists before any click or key event
        // reaches it.
        setupControlList(controlRecycler);
        view.findViewById(R.id.add_web_control).setOnClickListener(v -> onAddControl(v));
        removeButton = view.findViewById(R.id.remove_web_control);
        removeButton.setOnClickListener(v -> onRemoveControls(v));

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        ItemUtils.addDivider(recyclerView);
        setupSettingList(recyclerView);
    }
}
