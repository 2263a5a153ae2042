/*
 * A consultant's name, title, short text, avatar image, store id, price and completed count, on
 * top of the BaseModel id, which must be positive for isCorrect.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 咨询顾问
 */
public class Consultant extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private String brief;
    /**
     * An HttpFile, so the image's url is read through getAvatar().getUrl(). Null until set.
     */
    private HttpFile avatar;
    /**
     * A String, separate from the long id.
     */
    private String store_gid;
    /**
     * An int, so any fractional amount cannot be held.
     */
    private int service_price;
    /**
     * Starts at 0 and changes only through its setter.
     */
    private int completed_number;

    public Consultant() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public HttpFile getAvatar() {
        return avatar;
    }

    public void setAvatar(HttpFile avatar) {
        this.avatar = avatar;
    }

    public String getStore_gid() {
        return store_gid;
    }

    public void setStore_gid(String store_gid) {
        this.store_gid = store_gid;
    }

    public int getService_price() {
        return service_price;
    }

    public void setService_price(int service_price) {
        this.service_price = service_price;
    }

    public int getCompleted_number() {
        return completed_number;
    }

    public void setCompleted_number(int completed_number) {
        this.completed_number = completed_number;
    }
}
