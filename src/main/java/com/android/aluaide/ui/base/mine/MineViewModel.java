/*
 * Builds a list of ListItemBean rows once, at construction, from a title array and an icon array,
 * and publishes it through LiveData that observers read and setItems replaces wholesale.
 */
package com.android.aluaide.ui.base.mine;

import android.app.Application;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.aluaide.R;
import com.android.aluaide.utils.ThemeUtil2.ThemeHelper;
import com.android.aluaide.ui.adapter.bean.ListItemBean;

import java.util.ArrayList;

public class MineViewModel extends AndroidViewModel {

    private final MutableLiveData<ArrayList<ListItemBean>> items;

    public MineViewModel(@NonNull Application application) {
        super(application);

        items = new MutableLiveData<>();
        // Icons are read at the same index as the titles, so both arrays are expected to match in
        // order and length.
        TypedArray icons = getApplication().getResources().obtainTypedArray(R.array.mine_item_icons);
        String[] itemNames = getApplication().getResources().getStringArray(R.array.mine_item_titles);
        ArrayList<ListItemBean> models = new ArrayList<>();
        int position = 0;
        for (String name : itemNames) {
            int viewType = 1;
            // the fifth item is the one with a checked state
            if (position == 4) {
                viewType = 2;
            }
            ListItemBean model = new ListItemBean(viewType);
            model.setIcon(icons.getDrawable(position++));
            model.setTitle(name);
            // Only the type-2 row carries a checked state, and it starts from the current
            // night-mode setting so the toggle reflects the active theme.
            if (viewType == 2) {
                boolean isNight = ThemeHelper.Companion.isNightMode(application);
                model.setChecked(isNight);
            }
            models.add(model);
        }
        icons.recycle();
        items.setValue(models);
    }

    public LiveData<ArrayList<ListItemBean>> getItems() {
        return items;
    }

    /**
     * Replaces the whole list in one go; setValue must be called on the main thread.
     */
    public void setItems(ArrayList<ListItemBean> items) {
        this.items.setValue(items);
    }
}
