/*
 * Public-field holder for a result code and a list of contributor entries; @Keep stops shrinking
 * from renaming or removing these fields.
 */
package com.android.aluaide.ui.fragment.about;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ContributeDataModel {
    public Integer code;
    public List<DataBean> data;

    @Keep
    public static class DataBean {
        public String avatar_url;
        public String name;
        public String summary;
        public String url;
    }
}
