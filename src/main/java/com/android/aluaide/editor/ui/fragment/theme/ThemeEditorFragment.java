/*
 * Edits one JSON theme file from a themes directory: the four named groups become sections of
 * editable rows, and two top-level booleans become a separate toggle list. onCreate resolves the
 * directory and file and builds the numeric range table. onViewCreated finds the two lists and
 * starts loadInBackground, which runs loadConfig off the main thread and then posts setupAdapters
 * to the main thread. Row edits write straight into the group objects held in itemObjects, which
 * are the same objects inside themeJson. saveTheme writes themeJson back on pause, on destroy and
 * before switching to or creating another theme; switching clears all state through clearState and
 * reloads.
 */
package com.android.aluaide.editor.ui.fragment.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.os.HandlerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.aluaide.R;
import com.android.aluaide.editor.adapter.ColorListAdapter;
import com.android.aluaide.editor.adapter.ItemListAdapter;
import com.android.aluaide.editor.adapter.OnChildClickListener;
import com.android.aluaide.editor.adapter.SectionAdapter;
import com.android.aluaide.editor.adapter.ThemeItemAdapter;
import com.android.aluaide.editor.storage.FileSizeLimit;
import com.android.aluaide.editor.storage.ItemUtils;
import com.android.aluaide.core.util.FileUtil;
import com.android.aluaide.data.DataUtil;
import com.android.aluaide.editor.bean.HeaderItemBean;
import com.android.aluaide.editor.bean.MenuItemBean;
import com.android.aluaide.editor.ui.activity.EditorActivity;
import com.android.aluaide.editor.ui.fragment.BaseEditorFragment;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.android.aluaide.ui.dialog.CheckListDialog;
import com.android.aluaide.ui.dialog.InputDialog;
import com.android.aluaide.ui.dialog.ListDialog;
import com.android.aluaide.ui.dialog.NumberPickerDialog;
import com.android.aluaide.ui.view.colorpicker.builder.ColorPickCallback;
import com.android.aluaide.ui.view.colorpicker.builder.ColorPickerBuilder;
import com.android.aluaide.ui.view.colorpicker.PickerStyle;
import com.android.aluaide.core.util.ColorUtil;
import com.android.aluaide.util.ItemTouchUtil;
import com.android.aluaide.util.KeyListenerUtil;
import com.android.aluaide.util.ToastUtil;
import com.androlua.LuaUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeEditorFragment extends BaseEditorFragment {

  /**
   * Order fixes the group index: groups, itemObjects and the section headers are all indexed by
   * position here, and each key must name an object in the theme JSON or parsing fails.
   */
  private String[] groupKeys = {"colors", "toolbarStyle", "drawerStyle", "indicatorStyle"};
  private String[] itemNames;
  /**
   * Index i here pairs with switchItems.get(i), because loadConfig adds the toggle items in this
   * same order.
   */
  private String[] switchKeys = {"nightMode", "statusBarDark"};
  private File themeFile;
  private String themeFileName;
  private File themesDir;
  /**
   * Holds the group objects taken from themeJson, so a put on one of them changes themeJson itself
   * and is saved with it; sized in onCreate to groupKeys.length.
   */
  private JSONObject[] itemObjects;
  private JSONObject themeJson;
  private List<List<HeaderItemBean>> groups = new ArrayList<>();
  /**
   * Range and format table for integer settings, filled in onCreate and searched by
   * findConfigEntry.
   */
  private List<ConfigEntry> configEntries;
  private ConfigEntry defaultEntry;

  private SectionAdapter groupAdapter;
  private ItemListAdapter switchAdapter;
  private List<MenuItemBean> switchItems = new ArrayList<>();
  /**
   * Static, so the key-to-label map is filled once by initKeyNames and then shared by every
   * instance.
   */
  private static HashMap<String, String> keyNameMap;
  private RecyclerView recyclerView;
  private RecyclerView baseRecyclerView;

  private OnItemClickListener switchClickListener =
      (adapter, view, position) -> {
        onSwitchClick(adapter, view, position);
      };

  private OnChildClickListener childClickListener =
      (adapter, view, childPosition, groupPosition) -> {
        onColorItemClick(adapter, view, childPosition, groupPosition);
      };

  /**
   * Runs on the background thread. Any unreadable file, invalid JSON, missing group object or
   * missing or non-boolean toggle key throws, and the loader then shows the error instead of
   * building adapters.
   */
  private void loadConfig() throws Exception {
    JSONObject json = new JSONObject(FileUtil.read(themeFile));
    themeJson = json;
    // The anonymous parser records each group object into itemObjects before building its rows, so
    // row positions can later be mapped back to JSON keys.
    groups =
        new ThemeConfigParser(json, groupKeys) {
          @Override
          public List<HeaderItemBean> parseGroup(JSONObject group) {
            // groups here is the parser's own list, so its size is the index of this group
            itemObjects[groups.size()] = group;
            return super.parseGroup(group);
          }
        }.parse();
    MenuItemBean nightThemeItem = new MenuItemBean(7);
    nightThemeItem.setTitleRes(R.string.dark_theme);
    nightThemeItem.setTag(requireActivity().getString(R.string.description_theme_dark_theme));
    nightThemeItem.setCount(R.drawable.ic_nights_stay_24);
    nightThemeItem.setChecked(json.getBoolean(switchKeys[0]));
    // Must be added in switchKeys order, because onSwitchClick uses one position for both the list
    // and the key array.
    switchItems.add(nightThemeItem);

    MenuItemBean statusBarThemeItem = new MenuItemBean(5);
    statusBarThemeItem.setTitleRes(R.string.item_dark_night_statusbar);
    statusBarThemeItem.setCount(R.drawable.ic_short_text_24);
    statusBarThemeItem.setChecked(json.getBoolean(switchKeys[1]));
    switchItems.add(statusBarThemeItem);
  }

  /**
   * A null name means Default_Light.json. Unless a named file already exists, the bundled default
   * asset is copied to the new path, so each new theme starts as a copy of the default, and the editor then
   * reloads from it. themeFile is replaced before the copy, so on IOException it already points at
   * the new path and only a failure toast is shown.
   */
  private void createThemeFile(String filename) {
    if (filename != null && new File(themesDir, filename).exists()) {
      ToastUtil.show(requireActivity(), R.string.message_create_failed);
      return;
    }
    try {
      setThemeFile(
          new File(
              themesDir.getAbsolutePath()
                  + File.separatorChar
                  + (filename == null ? "Default_Light.json" : filename)));
      LuaUtil.assetsToSD(
          requireActivity(),
          "project" + File.separatorChar + "Default_Light.json",
          themeFile.toString());
      this.resetAndReload();
      ToastUtil.show(requireActivity(), R.string.message_create_success);
    } catch (IOException e) {
      e.printStackTrace();
      ToastUtil.show(requireActivity(), R.string.message_create_failed);
    }
  }

  /**
   * Called on the main thread once loadConfig has filled groups and switchItems; it binds the
   * toggle list first, then the sectioned list.
   */
  private void setupAdapters() {
    setupConfigAdapter();
    groupAdapter =
        new SectionAdapter(groups) {
          @Override
          public HashMap<String, String> getNameMap() {
            return keyNameMap;
          }

          @Override
          public ConfigEntry findFormat(String key) {
            return ThemeEditorFragment.this.findConfigEntry(key);
          }
        };
    // Header texts come from the resource array read in onViewCreated.
    groupAdapter.setHeaders(itemNames);
    recyclerView.setAdapter(groupAdapter);
    groupAdapter.setChildClickListener(childClickListener);
  }

  /** 确保文件存在 */
  private void ensureThemeFile() {
    themesDir.listFiles(ItemUtils.fileNameFilter());
    // 该主题文件在任何位置都不存在
    if (!themeFile.exists()) {
      // 查找launch主题文件
      File launchThemeFile = new File(themesDir.getAbsolutePath() + File.separatorChar + themeFileName);
      // 找到了则切换主题文件
      if (launchThemeFile.exists()) {
        // Falls back to the launch theme file and reloads; returning here keeps a default file
        // from also being created.
        switchToFile(launchThemeFile);
        return;
      }
      // 创建默认主题文件
      createThemeFile(null);
    }
  }

  /**
   * Builds a fresh array from the item subtitles in their current list order, so additions, edits
   * and drag reordering in the dialog all land in JSON. The array replaces the old one under name,
   * and the row's inline colour list is refreshed from it.
   */
  private void saveColorList(
          List<HeaderItemBean> list, JSONObject group, String name, ColorListAdapter adapter, DialogInterface dp, int w) {
    JSONArray array = new JSONArray();
    for (HeaderItemBean item : list) {
      array.put(item.getSubtitle());
    }
    try {
      group.put(name, array);
      adapter.setColors(array);
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showText(requireActivity(), String.valueOf(e));
    }
  }

  /**
   * position selects both the JSON key and the menu item. The stored boolean is flipped in
   * themeJson, mirrored into the item and only that row is redrawn; for example, nightMode true
   * becomes false and the row shows unchecked.
   */
  private void onSwitchClick(BaseQuickAdapter adapter, View v, int position) {
    String key = switchKeys[position];
    MenuItemBean item = switchItems.get(position);
    try {
      boolean b = themeJson.getBoolean(key);
      themeJson.put(key, !b);
      item.setChecked(!b);
      switchAdapter.notifyItemRangeChanged(position, 1);
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showText(requireActivity(), e.toString());
    }
  }

  /**
   * Dispatches on the type typeOf assigned at parse time: 3 is a colour string, 4 a colour array,
   * 1 a boolean and 2 an integer.
   */
  private void onColorItemClick(ThemeItemAdapter adapter, View v, int position, int groupPosition) {
    HeaderItemBean item = groups.get(groupPosition).get(position);
    int type = item.getItemType();
    try {
      JSONObject group = itemObjects[groupPosition];
      String subtitle = item.getSubtitle();
      // Maps the row position to a JSON key by position in names(), which relies on names()
      // listing keys in the same order as the keys() iteration used to build the rows.
      String name = group.names().getString(position);
      name = DataUtil.resolveKey(name, item.getTitle());
      if (type == 3) {
        ImageView value = v.findViewById(R.id.value);
        final String fName = name;
        // The callback captures final copies of the name and swatch view because it runs later,
        // when the picker is confirmed.
        showColorPicker(
            subtitle,
            (dialog, selectedColor, allColors) -> {
              onColorPicked(group, fName, item, value, dialog, selectedColor, allColors);
            });
      } else if (type == 4) {
        RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
        // The row's nested list adapter is passed on so saveColorList can refresh the inline
        // swatches after saving.
        ColorListAdapter adapter1 = (ColorListAdapter) recyclerView.getAdapter();
        showColorListDialog(group, name, adapter1);
      } else if (type == 1) {
        CompoundButton sw = v.findViewById(R.id.list_switch);
        // The subtitle, the switch widget and the JSON value are flipped together so all three
        // stay in step; subtitle "true" becomes a false switch and a false JSON value.
        boolean b = Boolean.parseBoolean(subtitle);
        sw.setChecked(!b);
        item.setSubtitle(String.valueOf(!b));
        group.put(name, !b);
      } else if (type == 2) {
        TextView valueText = v.findViewById(R.id.value);
        showNumberPicker(group, item, name, valueText);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      ToastUtil.showText(requireActivity(), e.toString());
    }
  }

  /** 获取颜色选择结果 */
  private void onColorPicked(
      JSONObject group,
      String fName,
      HeaderItemBean item,
      ImageView value,
      ColorPickerBuilder dialog,
      int selectedColor,
      Integer[] allColors) {
    // The result may be typed text from the edit field rather than the wheel colour, as decided by
    // getPickedColor. A failed put is only logged, while the item and swatch are still updated.
    String picked = getPickedColor(dialog, selectedColor);
    try {
      group.put(fName, picked);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    item.setSubtitle(picked);
    value.setImageDrawable(new ColorDrawable(Color.parseColor(picked)));
  }

  /**
   * Saves the current theme first so its edits are not lost when the editor moves to the new file,
   * then appends the theme extension to the entered name.
   */
  private void createThemeNamed(Dialog dialog, String name) {
    saveTheme();
    name += FileSizeLimit.EXTENSION;
    this.createThemeFile(name);
  }

  private void onThemeSelected(CheckListDialog dialog, String[] themes, BaseQuickAdapter a, View v, int position) {
    saveTheme();
    dialog.dismiss();
    // themes is the same array given to the dialog, so the clicked position names the chosen file.
    switchTheme(themes[position]);
  }

  /**
   * Loading runs on a new thread; the handler bound to the main looper is set before start, so
   * both success and error work reach the main thread. Adapters are only built after loadConfig
   * returns without throwing.
   */
  private void loadInBackground() {
    Thread thread =
        new Thread() {
          Handler handler;

          public Thread setHandler(Handler handler) {
            this.handler = handler;
            return this;
          }

          @Override
          public void run() {
            try {
              loadConfig();
              handler.post(ThemeEditorFragment.this::setupAdapters);
              super.run();
            } catch (Exception e) {
              e.printStackTrace();
              handler.post(() -> showError(e));
            }
          }

          private void showError(Exception e) {
            ToastUtil.showText(requireActivity(), e.toString());
          }
        }.setHandler(HandlerCompat.createAsync(Looper.getMainLooper()));
    thread.start();
  }

  /**
   * Builds a colour row: the title keeps the text as given while the subtitle is upper-cased, so
   * "#ff0000" shows as "#FF0000" and that upper-case form is what saveColorList writes.
   */
  private HeaderItemBean createColorItem(String color) {
    HeaderItemBean item = new HeaderItemBean(3);
    item.setSubtitle(color.toUpperCase());
    item.setTitle(color);
    return item;
  }

  /**
   * The arguments are read back in onCreate: param1 is the themes directory path and param2 the
   * theme file name, including its extension.
   */
  public static ThemeEditorFragment newInstance(String param1, String param2) {
    ThemeEditorFragment fragment = new ThemeEditorFragment();
    Bundle args = new Bundle();
    args.putString("param_dir", param1);
    args.putString("param_name", param2);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * value acts as the number picker's minimum, and the single key becomes a one-element keys
   * array.
   */
  private ConfigEntry createConfigEntry(String key, int titleRes, int max, int value, String f) {
    ConfigEntry entry = new ConfigEntry();
    entry.titleRes = titleRes;
    entry.max = max;
    entry.value = value;
    entry.format = f;
    entry.keys = new String[] {key};
    return entry;
  }

  /**
   * State is dropped first so loadConfig fills empty lists instead of adding to the previous ones.
   */
  private void resetAndReload() {
    clearState();
    loadInBackground();
  }

  private void saveTheme() {
    // themeJson is null before a load finishes and after clearState, so nothing is written during
    // those windows.
    if (themeJson == null) return;
    String json = themeJson.toString();
    FileUtil.write(themeFile, json);
  }

  /**
   * Besides storing the file, shows its name without the extension as the action bar subtitle; the
   * hosting activity must be an EditorActivity with an action bar, or requireNonNull throws.
   */
  private void setThemeFile(File file) {
    this.themeFile = file;
    Objects.requireNonNull(((EditorActivity) requireActivity()).getSupportActionBar())
        .setSubtitle(themeFile.getName().replace(FileSizeLimit.EXTENSION, ""));
  }

  /**
   * colorStr must be a string Color.parseColor accepts, or it throws IllegalArgumentException. The
   * dialog is created before its buttons are fetched, because they only exist after creation. The
   * neutral button gets its own listener so it only toggles the hex edit field, which starts
   * hidden and pre-filled with colorStr.
   */
  private ColorPickerBuilder showColorPicker(String colorStr, ColorPickCallback callback) {
    ColorPickerBuilder dialog = ColorPickerBuilder.with(requireActivity());
    dialog.setTitle(R.string.choose_color);
    dialog.initialColor(Color.parseColor(colorStr));
    dialog.wheelType(PickerStyle.ColorPalette.FLOWER);
    dialog.showColorEdit(true);
    dialog.setColorEditTextColor(ContextCompat.getColor(requireActivity(), R.color.textColorSecondary));
    dialog.setPositiveButton(android.R.string.ok, callback);
    dialog.setNeutralButton(R.string.custom, null);
    dialog.setNegativeButton(android.R.string.cancel, null);
    AlertDialog colorPickerDialog = dialog.build();
    colorPickerDialog.create();
    Button customButton = colorPickerDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
    customButton.setOnClickListener(
        (v) -> {
          EditText editText = dialog.getColorEdit();
          editText.setVisibility(editText.isShown() ? View.GONE : View.VISIBLE);
        });
    dialog.getColorEdit().setText(colorStr);
    dialog.getColorEdit().setVisibility(View.GONE);
    colorPickerDialog.show();
    return dialog;
  }

  private void showNewThemeDialog() {
    InputDialog dialog = new InputDialog(requireActivity());
    dialog.setTitleRes(R.string.create_new_theme);
    dialog.setHint(requireActivity().getString(R.string.hint_input_theme_name));
    dialog.setConfirmButton(R.string.create, (d, s) -> createThemeNamed(d, s));
    // The key listener limits which characters the new theme name may contain.
    dialog.getEditText().setKeyListener(KeyListenerUtil.nameKeyListener());
    dialog.show();
  }

  /**
   * Lists theme files for removal. The positive button's listener is attached after show, so a
   * click runs the code below and only dismisses when files are actually deleted.
   */
  private void showRemoveThemeDialog() {
    String[] themes = themesDir.list(ItemUtils.fileNameFilter());
    CheckListDialog dp =
        new CheckListDialog(requireActivity()) {
          @Override
          public void bindItem(GeneralCheckViewHolder holder, String data) {
            super.bindItem(holder, data.replace(FileSizeLimit.EXTENSION, ""));
          }
        };
    dp.setTitleRes(R.string.theme_remove);
    dp.setChoiceMode(-1);
    dp.setItems(DataUtil.toList(themes));
    dp.setPositiveButton(R.string.remove, null);
    dp.show();
    dp.getPositiveButton()
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                List<String> checkedItem = dp.getListAdapter().getCheckedItems();
                // Compares with the launch file name from the arguments, not the open file. If it
                // is checked, it is unchecked, a warning is shown and nothing is deleted in that
                // click.
                if (checkedItem.indexOf(themeFileName) != -1) {
                  dp.getListAdapter().getCheckedItems().remove(themeFileName);
                  dp.getAdapter()
                      .notifyItemRangeChanged(
                          dp.getListAdapter().getData().indexOf(themeFileName), 1);
                  ToastUtil.show(
                      requireActivity(), R.string.message_warn_launch_theme_delete);
                } else {
                  for (int i = 0; i < checkedItem.size(); i++) {
                    String s = checkedItem.get(i);
                    File delFile =
                        new File(
                            themesDir.getAbsolutePath() + File.separatorChar + s);
                    delFile.delete();
                  }
                  ToastUtil.show(requireActivity(), R.string.delete_success);
                  dp.dismiss();
                  // The open theme may have been among the deleted files; ensureThemeFile then
                  // switches to the launch theme or creates the default.
                  ensureThemeFile();
                }
              }
            });
  }

  private void showSwitchThemeDialog() {
    String[] themes = themesDir.list(ItemUtils.fileNameFilter());
    CheckListDialog dp =
        new CheckListDialog(requireActivity()) {
          @Override
          public void bindItem(GeneralCheckViewHolder h, String d) {
            super.bindItem(h, d.replace(FileSizeLimit.EXTENSION, ""));
          }
        };
    dp.setTitleRes(R.string.theme_edit_switch);
    dp.setChoiceMode(1);
    // 传递带扩展名的主题文件名
    dp.setSingleChoiceItems(DataUtil.toList(themes), getThemeFile().getName());
    dp.setOnItemClickListener((a, v, p) -> onThemeSelected(dp, themes, a, v, p));
    dp.show();
  }

  private void switchToFile(File file) {
    setThemeFile(file);
    resetAndReload();
  }

  /**
   * theme is a file name with its extension, as listed from themesDir.
   */
  private void switchTheme(String theme) {
    File file = new File(themesDir.getAbsolutePath() + File.separatorChar + theme);
    switchToFile(file);
  }

  /**
   * Edits a separate list of items built from the JSON array; picks and additions change only that
   * list. The JSON is rewritten only when the complete button calls saveColorList.
   */
  private void showColorListDialog(
      JSONObject group, String name, ColorListAdapter adapter) throws JSONException {
    List<HeaderItemBean> items = new ArrayList<>();
    JSONArray colors = group.getJSONArray(name);
    for (int i = 0; i < colors.length(); i++) {
      items.add(createColorItem(colors.getString(i)));
    }
    ListDialog dp = new ListDialog(requireActivity());
    dp.setTitleRes(R.string.title_color_set);
    ThemeItemAdapter colorListAdapter = new ThemeItemAdapter(items);
    dp.setAdapter(colorListAdapter);
    colorListAdapter.setOnItemClickListener(
        new OnItemClickListener() {
          @Override
          public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
            ImageView value = view.findViewById(R.id.value);
            // Tapping a colour opens the picker at that colour; on confirm the swatch and that
            // item's subtitle are updated.
            showColorPicker(
                items.get(position).getSubtitle(),
                new ColorPickCallback() {
                  @Override
                  public void onColorSelected(ColorPickerBuilder dialog, int selectedColor, Integer[] allColors) {
                    // 选择颜色执行修改
                    String picked = getPickedColor(dialog, selectedColor);
                    value.setImageDrawable(
                        new ColorDrawable(Color.parseColor(picked)));
                    items.get(position).setSubtitle(picked);
                  }
                });
          }
        });
    dp.setNeutralButton(
        R.string.add,
        null);
    dp.getNeutralButton()
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                showColorPicker(
                    ColorUtil.toColorString(-1),
                    new ColorPickCallback() {
                      @Override
                      public void onColorSelected(
                          ColorPickerBuilder dialog, int selectedColor, Integer[] allColors) {
                        // 选择颜色执行修改
                        String picked = getPickedColor(dialog, selectedColor);
                        HeaderItemBean item =
                            createColorItem(picked);
                        // New colours are appended at the end and the whole list is refreshed.
                        items.add(item);
                        colorListAdapter.notifyDataSetChanged();
                      }
                    });
              }
            });
    // Saves the dialog's list, in its current order, back under the same key.
    dp.setPositiveButton(
        R.string.complete,
        (dialog, which) -> saveColorList(items, group, name, adapter, dialog, which));
    dp.show();
    OnItemDragListener itemClickCallback =
        new OnItemDragListener() {
          @Override
          public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
            list = colorListAdapter.getData();
          }

          public OnItemDragListener setList(List<HeaderItemBean> list) {
            this.list = list;
            return this;
          }

          public List<HeaderItemBean> list;

          @Override
          public void onItemDragMoving(
              RecyclerView.ViewHolder viewHolder,
              int dragSize,
              RecyclerView.ViewHolder targetViewHolder,
              int targetPosition) {}

          @Override
          public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int status) {}
        }.setList(items);
    RecyclerView recyclerView = dp.getRecyclerView();
    OnItemSwipeListener itemDragCallback =
        new OnItemSwipeListener() {
          @Override
          public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {}

          @Override
          public void onItemSwipeMoving(
              Canvas c,
              RecyclerView.ViewHolder viewHolder,
              float deltaX,
              float deltaY,
              boolean actionState) {}

          @Override
          public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int status) {}

          @Override
          public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
            list = colorListAdapter.getData();
          }

          public OnItemSwipeListener setList(List<HeaderItemBean> list) {
            this.list = list;
            return this;
          }

          public List<HeaderItemBean> list;
        }.setList(items);
    // Both anonymous callbacks, each holding the items list, are attached to the dialog's list
    // view here.
    ItemTouchUtil.attach(recyclerView, itemClickCallback, itemDragCallback);
  }

  /**
   * The range comes from findConfigEntry: "width" gives 25 to 100, an unlisted key falls back to
   * 10 to 25. The current subtitle must parse as an int. On confirm the JSON, the item and the row
   * text all take the new value.
   */
  private void showNumberPicker(
      JSONObject group, HeaderItemBean item, String name, TextView valueText) {
    NumberPickerDialog dp = new NumberPickerDialog(requireActivity());
    dp.setPickButton(
        android.R.string.ok,
        (d, newValue) -> {
          try {
            group.put(name, newValue);
            item.setSubtitle(String.valueOf(newValue));
            valueText.setText(String.valueOf(newValue));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        });
    ConfigEntry formatInfo = findConfigEntry(name);
    dp.setMinValue(formatInfo.value);
    dp.setMaxValue(formatInfo.max);
    dp.setLabelRes(formatInfo.titleRes);
    dp.setValue(Integer.parseInt(item.getSubtitle()));
    dp.show();
  }

  /**
   * New list objects replace the old ones so a reload starts empty; otherwise loadConfig would
   * append a second pair of toggle items.
   */
  private void clearState() {
    if (switchAdapter != null) switchAdapter.getData().clear();
    if (switchAdapter != null) groupAdapter.getData().clear();
    this.groupAdapter = null;
    this.switchAdapter = null;
    this.themeJson = null;
    groups = new ArrayList<>();
    this.switchItems = new ArrayList<>();
    System.gc();
  }

  /**
   * Pairs the two resource arrays by index; the names array must be at least as long as the keys
   * array.
   */
  private void initKeyNames() {
    if (keyNameMap == null) {
      this.keyNameMap = new HashMap<>();
      // 这里正常也不会空引用
      String[] names =
          requireActivity().getResources().getStringArray(R.array.project_theme_keys);
      String[] values =
          requireActivity().getResources().getStringArray(R.array.project_theme_names);
      for (int i = 0; i < names.length; i++) {
        String name = names[i];
        keyNameMap.put(name, values[i]);
      }
    }
  }

  private void setupConfigAdapter() {
    switchAdapter = new ItemListAdapter(switchItems);
    baseRecyclerView.setAdapter(switchAdapter);
    switchAdapter.setOnItemClickListener(switchClickListener);
  }

  public File getThemeFile() {
    return this.themeFile;
  }

  /**
   * Defaults to the wheel colour as a string. If the hex field is visible and holds text
   * ColorUtil.isColor accepts, that text wins, so a visible field containing "#123456" returns
   * "#123456" whatever the wheel shows.
   */
  public String getPickedColor(ColorPickerBuilder dialog, int selectedColor) {
    String newColor = ColorUtil.toColorString(selectedColor);
    EditText editText = dialog.getColorEdit();
    if (editText.isShown()) {
      String text = editText.getText().toString();
      if (ColorUtil.isColor(text)) {
        newColor = editText.getText().toString();
      }
    }
    return newColor;
  }

  /**
   * Returns the first entry whose keys contain name, so list order decides if keys ever overlap;
   * otherwise the default entry.
   */
  public ConfigEntry findConfigEntry(String name) {
    for (ConfigEntry info : configEntries) {
      if (DataUtil.contains(name, info.keys)) {
        return info;
      }
    }
    return defaultEntry;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // themesDir and themeFile are only set when param_dir names an existing directory.
    if (getArguments() != null) {
      String path = getArguments().getString("param_dir");
      String fileName = getArguments().getString("param_name");
      if (path != null) {
        File dir = new File(path);
        if (dir.isDirectory()) {
          this.themesDir = dir;
          this.themeFileName = fileName;
          setThemeFile(new File(path + File.separatorChar + fileName));
        }
      }
    }
    ((EditorActivity) requireActivity()).setProgressVisible(false);
    itemObjects = new JSONObject[groupKeys.length];
    configEntries = new ArrayList<>();
    configEntries.add(
        createConfigEntry("width", R.string.number_of_screen_width, 100, 25, "%d%%"));
    configEntries.add(
        createConfigEntry(
            "avatarCornerSize", R.string.number_percentage_of_avatar_size, 50, 0, "%d%%"));
    configEntries.add(createConfigEntry("avatarSize", R.string.number_text, 80, 48, "%ddp"));
    // One entry covers two keys, so its keys array is replaced after creation.
    ConfigEntry formatInfo = createConfigEntry(null, R.string.number_text, 16, 8, "%dsp");
    formatInfo.keys = new String[]{"headerSecondaryTextSize", "toolbarSubtitleSize"};
    configEntries.add(formatInfo);
    defaultEntry = createConfigEntry(null, R.string.number_text, 25, 10, "%dsp");
    initKeyNames();
  }

  @Override
  @SuppressLint("ResourceType")
  public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
    inflater.inflate(R.menu.theme_editor_menu, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_theme_editor, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Writes edits when the fragment is destroyed, in addition to the save in onPause.
    saveTheme();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_run:
        ((EditorActivity) requireActivity()).openProjectDir();
        break;
      case R.id.action_theme_switch:
        showSwitchThemeDialog();
        break;
      case R.id.action_remove:
        showRemoveThemeDialog();
        break;
      case R.id.action_new:
        showNewThemeDialog();
        break;
    }
    // Handled items still fall through to the superclass result.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Persists edits whenever the fragment leaves the foreground.
    saveTheme();
  }

  @Override
  public boolean onKeyEvent(int v, KeyEvent event) {
    // Never consumes key events.
    return false;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Without the file nothing is loaded and the lists stay unbound.
    if (!themeFile.exists()) {
      ToastUtil.show(requireActivity(), R.string.not_found_file);
      return;
    }
    itemNames =
        requireActivity().getResources().getStringArray(R.array.theme_config_item_names);
    recyclerView = requireView().findViewById(R.id.recycler_view);
    baseRecyclerView = requireView().findViewById(R.id.base_recycler_view);
    // Layout managers are set before loading starts, because setupAdapters only attaches adapters.
    recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    baseRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    loadInBackground();
  }

  @Override
  public ViewPager getViewPager() {
    return null;
  }

  // 该类只用于处理JSONObject
  public static class ThemeConfigParser {
    JSONObject root;
    List<List<HeaderItemBean>> groups = new ArrayList<>();
    String[] keys;

    public ThemeConfigParser(JSONObject root, String[] keys) {
      this.root = root;
      this.keys = keys;
    }

    public List<List<HeaderItemBean>> parse() {
      try {
        for (String key : keys) {
          List<HeaderItemBean> list = parseGroup(root.getJSONObject(key));
          groups.add(list);
        }
        return groups;
      } catch (JSONException e) {
        // Rethrown unchecked, so a missing group escapes parse and is caught by the loader's catch
        // of Exception.
        throw rethrow(e);
      }
    }

    /**
     * Rows follow the object's key iteration order; each row keeps the key as title and the
     * value's string form as subtitle.
     */
    public List<HeaderItemBean> parseGroup(JSONObject object) {
      try {
        Iterator<String> keys = object.keys();
        List<HeaderItemBean> list = new ArrayList<>();
        while (keys.hasNext()) {
          String key = keys.next();
          HeaderItemBean item = createItem(key, object.get(key));
          list.add(item);
        }
        return list;
      } catch (JSONException e) {
        throw rethrow(e);
      }
    }

    public HeaderItemBean createItem(String key, Object value) {
      String subtitle = String.valueOf(value);
      int type = typeOf(value);
      HeaderItemBean item = new HeaderItemBean(type);
      item.setTitle(key);
      item.setSubtitle(subtitle);
      return item;
    }

    /**
     * true gives 1, 12 gives 2 and a JSON array gives 4; any other value, including a string, a
     * Long or a Double, gives 3.
     */
    public int typeOf(Object val) {
      int type = 3;
      if (val instanceof Boolean) {
        type = 1;
      } else if (val instanceof Integer) {
        type = 2;
      } else if (val instanceof JSONArray) {
        type = 4;
      }
      return type;
    }

    /** Throws a checked exception unchanged without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
    }
  }
}
