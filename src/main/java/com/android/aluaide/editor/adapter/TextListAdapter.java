package com.android.aluaide.editor.adapter;

import com.android.aluaide.R;
import com.android.aluaide.ui.adapter.viewholder.MyBaseViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * Binds each string in the list to the R.id.text view of the row layout passed to the constructor.
 */
public class TextListAdapter extends BaseQuickAdapter<String, MyBaseViewHolder> {

    public TextListAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(MyBaseViewHolder holder, String item) {
        holder.setText(R.id.text, item);
    }
}
