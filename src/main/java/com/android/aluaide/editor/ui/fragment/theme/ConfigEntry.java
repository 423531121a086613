/*
 * Holds keys, label resource, range and format for numeric settings.
 */
package com.android.aluaide.editor.ui.fragment.theme;

public class ConfigEntry {
  String [] keys;
  int titleRes;
  int max;
  int value;
  String format;

  public String getFormat() {
    return format;
  }
}
