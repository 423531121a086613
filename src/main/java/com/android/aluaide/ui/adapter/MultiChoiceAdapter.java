/*
 * Adds a choice mode to a quick-adapter list. While the mode is on, each row shows a checkbox that
 * is checked when its item is in selectedItems, or is disabled and shown checked. enterChoiceMode
 * and exitChoiceMode flip the mode and redraw every row. Row clicks go through handleItemClick,
 * which sets the checkbox directly and then calls selectItem or deselectItem to change the list
 * and notify the OnChoiceListener. Items are matched with equals, and maxChoice caps the
 * selection, with -1 meaning no cap.
 */
package com.android.aluaide.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.android.aluaide.ui.adapter.viewholder.GeneralCheckViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class MultiChoiceAdapter<T, VH extends GeneralCheckViewHolder> extends BaseQuickAdapter<T, VH> {
    public interface OnChoiceListener {
        void onItemSelected(int index);

        void onItemDeselected(int index);

        void onChoiceModeChanged(boolean choiceMode);
    }


    private boolean choiceMode = false;

    /**
     * The live list returned by getSelectedItems and replaced wholesale by setSelectedItems;
     * exitChoiceMode clears whatever list is held here, including one a caller passed in.
     */
    private List<T> selectedItems = new ArrayList<>();
    private List<T> disabledItems;

    private OnChoiceListener listener;

    /**
     * With a value of 1, clicking the chosen item forwards the click instead of deselecting it,
     * which gives single-pick behaviour.
     */
    private int maxChoice = -1;
    private boolean showDisabledChecked = false;

    public MultiChoiceAdapter(int layoutResId) {
        super(layoutResId);
    }

    public MultiChoiceAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    protected void onBindItem(VH holder, T item) {
    }

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public boolean isChoiceMode() {
        return this.choiceMode;
    }

    public boolean isDisabled(T item) {
        return this.disabledItems != null && this.disabledItems.contains(item);
    }

    @Override
    protected VH createBaseViewHolder(View view) {
        return (VH) new GeneralCheckViewHolder(view);
    }

    @Override
    protected void convert(VH holder, T item) {
        // BaseQuickAdapter binds rows through convert, so every subclass must override this or
        // binding throws.
        throw new AbstractMethodError();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Super runs convert first, and the check state is laid over afterwards. Both branches
        // reset the checkbox, visibility, alpha and enabled state because a recycled holder keeps
        // the values from its last row.
        super.onBindViewHolder(holder, position);
        if (choiceMode) {
            T item = getData().get(position);
            holder.getCheckLayout().setVisibility(View.VISIBLE);
            boolean checked = selectedItems.contains(item)
                    || (isDisabled(item) && showDisabledChecked);
            holder.getCheckBox().setChecked(checked);
            if (isDisabled(item)) {
                holder.getCheckLayout().setAlpha(0.5f);
                holder.getCheckLayout().setEnabled(false);
            } else {
                holder.getCheckLayout().setAlpha(1f);
                holder.getCheckLayout().setEnabled(true);
            }
        } else {
            holder.getCheckBox().setChecked(false);
            holder.getCheckLayout().setVisibility(View.GONE);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH holder = super.onCreateViewHolder(parent, viewType);
        return bindClickListener(holder);
    }

    private VH bindClickListener(VH holder) {
        // Attached once per holder at creation; the position is read at click time, so it stays
        // correct after recycling.
        holder.itemView.setOnClickListener((v) -> {
            handleItemClick(holder, v);
        });
        return holder;
    }

    private void handleItemClick(GeneralCheckViewHolder holder, View view) {
        int pos = holder.getAdapterPosition();
        T item = getData().get(pos);
        if (choiceMode) {
            if (isDisabled(item)) {
                return;
            }
            if (selectedItems.contains(item)) {
                if (maxChoice == 1) {
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(this, view, pos);
                    }
                } else {
                    holder.getCheckBox().setChecked(false);
                    deselectItem(item);
                }
            } else {
                // At the limit: drop the earliest selection to make room
                if (maxChoice != -1 && selectedItems.size() == maxChoice) {
                    // The evicted item is removed directly rather than through deselectItem, so
                    // onItemDeselected is not called for it and only its row is redrawn. Example:
                    // with maxChoice 2 and A and B chosen, clicking C drops A and leaves B and C.
                    T dita = selectedItems.get(0);
                    selectedItems.remove(dita);
                    notifyItemRangeChanged(getData().indexOf(dita), 1);
                }
                holder.getCheckBox().setChecked(true);
                selectItem(item);
                if (maxChoice == 1 && getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(this, view, pos);
                }
            }
        } else {
            if (getOnItemClickListener() != null) {
                getOnItemClickListener().onItemClick(this, view, pos);
            }
        }
    }

    public void setSelectedItems(List<T> items) {
        // A list larger than maxChoice is ignored silently, leaving the old selection in place.
        if (maxChoice != -1 && maxChoice < items.size()) {
            return;
        }
        selectedItems = items;
        notifyDataSetChanged();
    }

    public void setMaxChoice(int choice) {
        this.maxChoice = choice;
    }

    public void enterChoiceMode() {
        if (!isChoiceMode()) {
            this.choiceMode = true;
            notifyDataSetChanged();
            if (listener != null) {
                listener.onChoiceModeChanged(true);
            }
        }
    }

    public void exitChoiceMode() {
        if (isChoiceMode()) {
            this.choiceMode = false;
            selectedItems.clear();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onChoiceModeChanged(false);
            }
        }
    }

    public void selectItem(T item) {
        selectedItems.add(item);
        if (listener != null) {
            // indexOf gives the position of the first equal item, or -1 if the item is not in the
            // data. No row is redrawn here; callers update the checkbox themselves.
            listener.onItemSelected(getData().indexOf(item));
        }
    }

    public void deselectItem(T item) {
        selectedItems.remove(item);
        if (listener != null) {
            listener.onItemDeselected(getData().indexOf(item));
        }
    }
}
