/*
 * Shows MineDynamicBean items in an EasyRecyclerView list using three layouts chosen by the bean's
 * type: article, comment and follow. getViewType passes the type through as the view type,
 * OnCreateViewHolder builds the matching holder, and each holder's setData receives its bean.
 */
package com.quavivex.wenote.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.quavivex.wenote.R;
import com.quavivex.wenote.bean.MineDynamicBean;

public class MineDynamicAdapter extends RecyclerArrayAdapter<MineDynamicBean> {
    public MineDynamicAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewType(int position) {
        // Types 0, 1 and 2 become view types unchanged; any other type returns -1.
        switch (getItem(position).getType()){
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return -1;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType){
            case 0:
                holder = new DynamicArticleHolder(parent);
                break;
            case 1:
                holder = new DynamicCommentHolder(parent);
                break;
            case 2:
                holder = new DynamicFollowHolder(parent);
                break;
            // The default branch covers -1 and any other unknown view type with the article
            // layout.
            default:
                holder = new DynamicArticleHolder(parent);
        }
        return holder;
    }

    /**
     * The holders are inner classes, so each keeps a reference to the adapter instance.
     */
    public class DynamicArticleHolder extends BaseViewHolder<MineDynamicBean>{
        TextView textView;
        public DynamicArticleHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_dynamic_article);
            // $ looks up the view by id inside this holder's item layout.
            textView = $(R.id.tv_title);
        }

        @Override
        public void setData(MineDynamicBean data) {
            super.setData(data);
            textView.setText(data.getContent());
        }
    }

    public class DynamicCommentHolder extends BaseViewHolder<MineDynamicBean>{
        TextView textView;
        public DynamicCommentHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_dynamic_comment);
            textView = $(R.id.tv_title);
        }

        @Override
        public void setData(MineDynamicBean data) {
            super.setData(data);
            textView.setText(data.getContent());
        }
    }
    public class DynamicFollowHolder extends BaseViewHolder<MineDynamicBean>{
        TextView textView;
        public DynamicFollowHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_dynamic_follow);
            // The follow layout uses tv_name, while the other two holders use tv_title.
            textView = $(R.id.tv_name);
        }

        @Override
        public void setData(MineDynamicBean data) {
            super.setData(data);
        }
    }
}
