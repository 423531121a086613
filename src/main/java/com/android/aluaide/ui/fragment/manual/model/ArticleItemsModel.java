/*
 * Article listing payload: status and msg plus a list of categories, each with ids, a title and
 * its article entries of id, title and type; @Keep keeps the field names.
 */
package com.android.aluaide.ui.fragment.manual.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ArticleItemsModel {
    public List<DataBean> data;
    public String msg;
    public Integer status;

    @Keep
    public static class DataBean {
        public List<ArticleBean> article;
        /**
         * Typed as Object, so whatever value fills it arrives without a fixed shape.
         */
        public Object articleCategoryBean;
        public Integer categoryId;
        public String categoryTitle;
        public Integer id;
        public Integer tableId;

        @Keep
        public static class ArticleBean {
            public Integer id;
            public String title;
            public String type;
        }
    }
}
