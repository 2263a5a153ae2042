/*
 * A plain holder for a push message's title, summary, data payload text, message type and record
 * id, with no id check because it does not extend BaseModel.
 */
package com.quavivex.wenote.model;

/**
 * 推送消息
 */
public class PushMessage {
    private String title;
    private String summary;
    private String data;
    private String messageType;
    /**
     * A long that stays 0 until setRecordId is called, so a 0 here cannot be told apart from an
     * unset value.
     */
    private long recordId;

    public PushMessage() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }
}
