package com.elranex.library.base;

import java.io.Serializable;

/**
 * The base of the models the server sends: an id and the created and updated dates.
 */
public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    private String created_at;
    private String updated_at;

    public BaseModel() {
    }

    /**
     * Whether data is there and complete enough to be shown.
     */
    public static boolean isCorrect(BaseModel data) {
        return data != null && data.isCorrect();
    }

    protected abstract boolean isCorrect();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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
}
