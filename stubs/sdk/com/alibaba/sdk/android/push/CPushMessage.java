/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry here serves
 * and whose push service can not be reached from here; written from its callers in this app.
 */
package com.alibaba.sdk.android.push;

/**
 * A message that the push channel delivered: its id and its content, as the sender gave them.
 */
public class CPushMessage {
    private final String messageId;
    private final String content;

    public CPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
