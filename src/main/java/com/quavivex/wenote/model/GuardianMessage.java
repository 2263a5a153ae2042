/*
 * A message with sender, type, title, text, time and images. Its _data holds attached products.
 * Only a positive BaseModel id makes it valid for isCorrect.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * 管家消息
 */
public class GuardianMessage extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String from;
    /**
     * A String, so the type 3 named on DataBean has to be compared as text, not as a number.
     */
    private String type;
    private String title;
    private String content;
    /**
     * Kept as the string received; nothing here parses it.
     */
    private String timestamp;
    private List<HttpFile> images;
    /**
     * Null until set. Messages without attached data leave it unset.
     */
    private DataBean _data;

    public GuardianMessage() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<HttpFile> getImages() {
        return images;
    }

    public void setImages(List<HttpFile> images) {
        this.images = images;
    }

    public DataBean get_data() {
        return _data;
    }

    public void set_data(DataBean _data) {
        this._data = _data;
    }

    /**
     * 消息附带的数据（type 3 时为推荐的商品）
     */
    public static class DataBean {
        /**
         * Null until set. Callers must check it before iterating.
         */
        private List<Product> products;

        public DataBean() {
        }

        public List<Product> getProducts() {
            return products;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }
    }
}
