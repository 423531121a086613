/*
 * Single article payload: a status plus one data record of author, category, content, timestamps
 * and title colour, all public fields that @Keep leaves unrenamed.
 */
package com.android.aluaide.ui.fragment.manual.model;

import androidx.annotation.Keep;

@Keep
public class ArticleDataModel {
    public DataBean data;
    public Integer status;

    @Keep
    public static class DataBean {
        public String author;
        public Integer categoryId;
        public String content;
        public String createTime;
        public Integer id;
        public String inputer;
        public String title;
        public String titleColor;
        public String updateTime;
    }
}
