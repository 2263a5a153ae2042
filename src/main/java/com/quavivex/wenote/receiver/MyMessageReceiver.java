/*
 * Stores each incoming push message as a row in the push table through the content resolver, then
 * tells the message tab to update.
 */
package com.quavivex.wenote.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.push.CPushMessage;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.MessageTabFragment;
import com.quavivex.wenote.store.MetaData;

/**
 * 推送消息接收：消息（PushMessage 的 JSON）存入当前用户的推送表，消息页从中列出
 */
public class MyMessageReceiver extends MessageReceiver {

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        ContentValues values = new ContentValues();
        // The user id is read when the message arrives, so the row is filed under whoever is
        // current at that moment.
        values.put(MetaData.PushCache.COL_USER_ID, WenoteApplication.getInstance().getCurrentUserId());
        values.put(MetaData.PushCache.COL_PUSH_ID, message.getMessageId());
        values.put(MetaData.PushCache.COL_CONTENT, message.getContent());
        context.getContentResolver().insert(Uri.parse("content://" + MetaData.AUTHORITY + "/" + MetaData.PushCache.TABLE_NAME), values);
        // Called after the insert, so any refresh it starts can see the new row.
        MessageTabFragment.needUpdate();
    }
}
