/*
 * Binds the permission checklist rows: each row shows its permission string, and every bind logs
 * under the PERMDBG tag whether that string is among the selected items and how many are selected.
 */
package com.android.aluaide.permpanel;

import android.util.Log;

import com.android.aluaide.R;
import com.android.aluaide.ui.adapter.MultiChoiceAdapter;
import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PermAdapter extends MultiChoiceAdapter {

    public PermAdapter(List permissions) {
        super(R.layout.list_item_text_check, permissions);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // Rows are cast to GeneralCheckViewHolder and String, so the item list must hold only
        // strings.
        bindItem((GeneralCheckViewHolder) holder, (String) item);
    }

    protected void bindItem(GeneralCheckViewHolder holder, String item) {
        holder.setText(R.id.name, item);
        holder.setAppearance(12);
        // 调试日志：当前项是否在已选列表中
        StringBuilder __s = new StringBuilder();
        __s.append("PERMDBG ").append(item).append(" has=");
        java.util.List __sel = getSelectedItems();
        if (__sel != null) __s.append(__sel.contains(item)).append(" size=").append(__sel.size()); else __s.append("NULLLIST");
        Log.d("PERMDBG", __s.toString());
    }
}
