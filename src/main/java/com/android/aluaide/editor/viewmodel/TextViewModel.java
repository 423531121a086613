/*
 * Holds one observable string, with no initial value, so it reads null until something sets it.
 */
package com.android.aluaide.editor.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class TextViewModel extends ViewModel {
    MutableLiveData<String> text=new MutableLiveData<>();

    public MutableLiveData<String> getText() {
        return text;
    }

}
