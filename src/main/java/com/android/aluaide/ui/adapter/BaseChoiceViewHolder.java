/*
 * Abstract row holder that is also its own click listener, leaving onClick for each subclass to
 * implement.
 */
package com.android.aluaide.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public abstract class BaseChoiceViewHolder extends BaseViewHolder implements View.OnClickListener {
    public BaseChoiceViewHolder(View view) {
        super(view);
    }
    
    

}
