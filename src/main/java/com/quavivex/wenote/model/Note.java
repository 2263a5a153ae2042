/*
 * Holds one note: book id, order number, page order string, status, progress, title, description,
 * page files, price, preview page count and keywords, plus the author's profile, its notebook and
 * its topics. Fields with a leading underscore carry counts and four boolean flags for followed,
 * liked, purchased and favorited. All accessors store and return values as given, with no checks
 * or derived values; isCorrect accepts the note only when its inherited id is positive.
 */
package com.quavivex.wenote.model;

import com.elranex.library.base.BaseModel;

import java.util.List;

/**
 * 笔记
 *
 */
public class Note extends BaseModel {
    private static final long serialVersionUID = 1L;

    private String book_id;
    /**
     * 笔记顺序编号
     */
    private int order;
    /**
     * 页面顺序编号
     */
    private String page_orders;
    /**
     * 状态
     */
    private int status;
    /**
     * 处理进度
     */
    private int progress;
    /**
     * Creation and update times are plain strings behind accessors that override BaseModel's; no
     * parsing or format check happens here.
     */
    private String created_at;
    private String updated_at;
    private String uid;
    /**
     * 笔记标题
     */
    private String title;
    /**
     * 描述
     */
    private String description;
    /**
     * 页面列表
     */
    private List<HttpFile> pages;
    /**
     * 用户PROFILE
     */
    private Profile _userProfile;
    /**
     * 价格
     */
    private int price;
    /***
     * 笔记本
     */
    private Notebook notebook;
    /**
     * Counters default to 0 and the flags below default to false, since no constructor sets them;
     * a note built with Note(id) reports zero likes and sales until a setter is called.
     */
    private int _like_count;
    private int _sale_count;
    private boolean _followed, _liked, _purchased, _favorited;
    private List<Topic> _topics;

    /**
     * 试读页数
     */
    private int preview_pages;
    /**
     * 关键字
     */
    private String keywords;

    /**
     * Favorite, comment and shared counts also start at 0 and change only through their setters.
     */
    private int _favorite_count;
    private int _comment_count;
    private int _shared_count;

    public Note() {
    }

    /**
     * Chains to the empty constructor, then stores the id; Note(42) passes isCorrect, while
     * Note(0) and Note(-1) do not.
     */
    public Note(long id) {
        this();
        this.id = id;
    }

    @Override
    protected boolean isCorrect() {
        return this.id > 0;
    }

    public String getBook_id() {
        return book_id;
    }

    public void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Page order comes back as a raw string, unparsed and never checked against the pages list or
     * the int order field.
     */
    public String getPage_orders() {
        return page_orders;
    }

    public void setPage_orders(String page_orders) {
        this.page_orders = page_orders;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String getCreated_at() {
        return created_at;
    }

    @Override
    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    @Override
    public String getUpdated_at() {
        return updated_at;
    }

    @Override
    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored list itself, so callers that add or remove pages change this note;
     * setPages keeps the passed list without copying, and get_topics behaves the same way.
     */
    public List<HttpFile> getPages() {
        return pages;
    }

    public void setPages(List<HttpFile> pages) {
        this.pages = pages;
    }

    public Profile get_userProfile() {
        return _userProfile;
    }

    public void set_userProfile(Profile _userProfile) {
        this._userProfile = _userProfile;
    }

    /**
     * Price is an int with no unit or range check, so a negative value is stored as given.
     */
    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Notebook getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
    }

    public int get_like_count() {
        return _like_count;
    }

    public void set_like_count(int _like_count) {
        this._like_count = _like_count;
    }

    public int get_sale_count() {
        return _sale_count;
    }

    public void set_sale_count(int _sale_count) {
        this._sale_count = _sale_count;
    }

    public boolean is_followed() {
        return _followed;
    }

    public void set_followed(boolean _followed) {
        this._followed = _followed;
    }

    public boolean is_liked() {
        return _liked;
    }

    public void set_liked(boolean _liked) {
        this._liked = _liked;
    }

    public boolean is_purchased() {
        return _purchased;
    }

    public void set_purchased(boolean _purchased) {
        this._purchased = _purchased;
    }

    public List<Topic> get_topics() {
        return _topics;
    }

    public void set_topics(List<Topic> _topics) {
        this._topics = _topics;
    }

    /**
     * The preview page count is not compared with the size of pages; 0 or a number above the page
     * count is stored unchanged.
     */
    public int getPreview_pages() {
        return preview_pages;
    }

    public void setPreview_pages(int preview_pages) {
        this.preview_pages = preview_pages;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public boolean is_favorited() {
        return _favorited;
    }

    public void set_favorited(boolean _favorited) {
        this._favorited = _favorited;
    }

    public int get_favorite_count() {
        return _favorite_count;
    }

    public void set_favorite_count(int _favorite_count) {
        this._favorite_count = _favorite_count;
    }

    public int get_comment_count() {
        return _comment_count;
    }

    public void set_comment_count(int _comment_count) {
        this._comment_count = _comment_count;
    }

    /**
     * Each counter is an independent int, so setting the shared count never adjusts likes, sales,
     * favorites or comments.
     */
    public int get_shared_count() {
        return _shared_count;
    }

    public void set_shared_count(int _shared_count) {
        this._shared_count = _shared_count;
    }

}
