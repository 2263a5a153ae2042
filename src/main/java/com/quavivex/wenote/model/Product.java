/*
 * Holds a product's listing data: titles, an int price and discount, int count and sale figures, a
 * float rating, an int type and a thumbnail, exposed through getters and setters and judged
 * correct by its id.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

/**
 * 商品
 */
public class Product extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    /**
     * Price and discount are plain ints and no method here combines them, so a discounted price
     * has to be computed by the caller.
     */
    private int price;
    private int discount;
    private int count;
    private int sale;
    /**
     * The only float field, so it can hold values such as 4.5.
     */
    private float star;
    private int type;
    private HttpFile thumbnail;

    public Product() {
    }

    @Override
    protected boolean isCorrect() {
        // Correct only with a positive id.
        return id > 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public HttpFile getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(HttpFile thumbnail) {
        this.thumbnail = thumbnail;
    }
}
