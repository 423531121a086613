/*
 * A ListDialog whose list rows can be checked: several (choice mode -1) or one (choice mode 1).
 * bindItem fills a row; subclasses change the text shown.
 */
package com.android.aluaide.ui.dialog;

import android.content.Context;

import com.android.aluaide.R;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CheckListDialog extends ListDialog {
    /**
     * Created when the field is initialised, before the constructor body runs, so setAdapter below
     * attaches an adapter that already exists.
     */
    private final CheckAdapter adapter = new CheckAdapter();

    public CheckListDialog(Context context) {
        super(context);
        setAdapter(adapter);
    }

    public class CheckAdapter extends MultiChoiceAdapter<String, GeneralCheckViewHolder> {
        private String customText;

        CheckAdapter() {
            super(R.layout.list_item_text_check, new ArrayList<>());
        }

        @Override
        protected void convert(GeneralCheckViewHolder holder, String item) {
            // Only the last row can show the custom text, and only while customText is non-null.
            // For example, with items [a, b, c] and custom text "other", row 2 shows "other", but
            // getData still holds "c".
            boolean custom = customText != null && holder.getBindingAdapterPosition() == getData().size() - 1;
            bindItem(holder, custom ? customText : item);
        }

        public List<String> getCheckedItems() {
            return getSelectedItems();
        }

        /** Shows this text instead of the last item's own. */
        public void setCustomText(String text) {
            customText = text;
            // Rebinds every row so the last row picks up the new text at once.
            notifyDataSetChanged();
        }
    }

    public void bindItem(GeneralCheckViewHolder holder, String item) {
        holder.setText(R.id.name, item);
    }

    public CheckAdapter getListAdapter() {
        return adapter;
    }

    public void setItems(List<String> items) {
        adapter.setList(items);
    }

    /** Shows the items with one checked, choosing one at a time. */
    public void setItems(List<String> items, int selected) {
        setSingleChoiceItems(items, selected);
    }

    public void setSingleChoiceItems(List<String> items, int selected) {
        setItems(items);
        // Single choice is set before the checked item, so at most one row ends up checked.
        setChoiceMode(1);
        List<String> checked = new ArrayList<>();
        // An out-of-range index leaves nothing checked. Examples are -1 from indexOf on a missing
        // value, or 5 for a two-item list.
        if (selected >= 0 && selected < items.size()) checked.add(items.get(selected));
        adapter.setSelectedItems(checked);
    }

    public void setSingleChoiceItems(List<String> items, String selected) {
        // indexOf compares with equals, so among duplicates the first match is checked, and a
        // value not in the list gives -1.
        setSingleChoiceItems(items, items.indexOf(selected));
    }

    /** -1 checks several rows, 1 checks one. */
    public void setChoiceMode(int mode) {
        // The limit is set before choice mode is entered. The mode number is passed through
        // unchanged as the adapter's maximum choice.
        adapter.setMaxChoice(mode);
        adapter.enterChoiceMode();
    }

    public void hideCheckBoxes() {
        adapter.exitChoiceMode();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
