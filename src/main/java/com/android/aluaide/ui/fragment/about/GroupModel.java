/*
 * Extends BaseModel with a data object holding a list of groups, each a title and a uri; @Keep
 * preserves the public field names.
 */
package com.android.aluaide.ui.fragment.about;

import androidx.annotation.Keep;

import com.android.aluaide.data.BaseModel;

import java.util.List;

@Keep
public class GroupModel extends BaseModel {
    public DataBean data;

    @Keep
    public static class DataBean {
        public List<GroupsBean> groups;

        @Keep
        public static class GroupsBean {
            public String title;
            public String uri;
        }
    }
}
