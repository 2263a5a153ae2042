/*
 * Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push), which no registry here serves
 * and whose push service can not be reached from here; written from its callers in this app.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the messages that the push channel delivers to this app. The channel sends each one as
 * a broadcast with the action {@link #ACTION_MESSAGE}, the message's id in {@link #EXTRA_MESSAGE_ID}
 * and its content in {@link #EXTRA_CONTENT}; the app's subclass, registered for that action in its
 * manifest, gets it through {@link #onMessage}.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    public static final String EXTRA_MESSAGE_ID = "message_id";
    public static final String EXTRA_CONTENT = "content";

    @Override
    public void onReceive(Context context, Intent intent) {
        onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getStringExtra(EXTRA_CONTENT)));
    }

    protected abstract void onMessage(Context context, CPushMessage message);
}
