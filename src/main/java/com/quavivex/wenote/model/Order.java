/*
 * A note order with its number, two int statuses, subject, fee, times and the linked note,
 * notebook and profile. It is not a BaseModel, so it has no long id and no isCorrect check.
 */
package com.quavivex.wenote.model;

/**
 * 笔记订单
 */
public class Order {
    /**
     * The order's only identifier here, held as a String.
     */
    private String order_no;
    private int status;
    /**
     * An int tracked apart from status. Both start at 0 until set.
     */
    private int process_status;
    private String subject;
    /**
     * A float, so amounts with many digits may not be held exactly.
     */
    private float total_fee;
    /**
     * created_at and updated_at are Strings of its own, as Order does not extend BaseModel.
     */
    private String created_at;
    private String updated_at;
    /**
     * A Note, not a Product, despite the field name.
     */
    private Note _productInfo;
    /**
     * Null until set. A Notebook built with the copy constructor carries no notes.
     */
    private Notebook _notebookInfo;
    private Profile _userProfile;

    public Order() {
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public float getTotal_fee() {
        return total_fee;
    }

    public void setTotal_fee(float total_fee) {
        this.total_fee = total_fee;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public Note get_productInfo() {
        return _productInfo;
    }

    public void set_productInfo(Note _productInfo) {
        this._productInfo = _productInfo;
    }

    public Notebook get_notebookInfo() {
        return _notebookInfo;
    }

    public void set_notebookInfo(Notebook _notebookInfo) {
        this._notebookInfo = _notebookInfo;
    }

    public Profile get_userProfile() {
        return _userProfile;
    }

    public void set_userProfile(Profile _userProfile) {
        this._userProfile = _userProfile;
    }
}
