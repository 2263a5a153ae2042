/*
 * Holds a store's record: a gid string, name, address, location text and a logo file, each with a
 * plain getter and setter, correct only when the inherited id is positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 门店
 */
public class Store extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String gid;
    private String name;
    private String address;
    /**
     * Location is a single string; nothing here splits or parses it, so its format is whatever the
     * source supplies.
     */
    private String location;
    private HttpFile logo;

    public Store() {
    }

    @Override
    protected boolean isCorrect() {
        return id > 0;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public HttpFile getLogo() {
        return logo;
    }

    public void setLogo(HttpFile logo) {
        this.logo = logo;
    }
}
