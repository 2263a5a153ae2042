/*
 * Holds one order's data as a model object: names and text, an order number, a float price, two
 * int status codes and a thumbnail file, each reached through a plain getter and setter, with
 * validity judged by the inherited id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 订单
 */
public class OrderOss extends BaseModel {
    /**
     * Fixed serialization version; if instances are serialized, changing it stops earlier stored
     * forms from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private String subject;
    private String order_no;
    private String comment;
    /**
     * A float, unlike the int price in Product, so the two cannot be mixed without converting.
     */
    private float price;
    private int status;
    private int process_status;
    private HttpFile thumbnail;

    public OrderOss() {
    }

    @Override
    protected boolean isCorrect() {
        // An order counts as correct only with a positive id, so an id of 0 or below fails.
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProcess_status() {
        return process_status;
    }

    public void setProcess_status(int process_status) {
        this.process_status = process_status;
    }

    public HttpFile getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(HttpFile thumbnail) {
        this.thumbnail = thumbnail;
    }
}
