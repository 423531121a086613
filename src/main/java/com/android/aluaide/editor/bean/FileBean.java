/*
 * Plain holder of a name and a file string; @Keep stops shrinkers from renaming the public fields.
 */
package com.android.aluaide.editor.bean;

import androidx.annotation.Keep;

@Keep
public class FileBean {
    public String name, file;
}
