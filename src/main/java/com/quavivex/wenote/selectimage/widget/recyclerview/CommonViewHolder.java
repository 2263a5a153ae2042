/*
 * Holds the views of one RecyclerView item, finding each child by ID once and caching it in a
 * SparseArray so later binds skip findViewById. The setters fetch a view through getView, change
 * it and return the holder so calls can be chained; loading an image from a path is left to a
 * HolderImageLoader subclass.
 */
package com.quavivex.wenote.selectimage.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {

    //RecyclerView加速方法：用SparseArray封装View对象
    private SparseArray<View> mView;

    public CommonViewHolder(View itemView) {
        super(itemView);
        mView = new SparseArray<>();
    }

    //获得封装的View对象
    public <T extends View> T getView(int id) {
        View view = mView.get(id);
        //如果是第一次使用，findViewById()运行耗时，存入SparseArray
        if (view == null) {
            // A missing ID yields null, which is stored too, so the next call for that ID searches
            // again.
            view = itemView.findViewById(id);
            mView.put(id, view);
        }
        // Unchecked cast: a mismatched view type fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }

    //保存TextView的属性：text
    public CommonViewHolder setText(int id, CharSequence text){
        TextView tv = getView(id);
        tv.setText(text);
        return this;
    }

    //ImageView的属性：resourceID
    public CommonViewHolder setImageResoucrce(int id, int resoucrceId){
        ImageView iv = getView(id);
        iv.setImageResource(resoucrceId);
        return this;
    }

    //ImagView的属性：path
    public CommonViewHolder setImagePath(int id, HolderImageLoader holderImageLoader){
        ImageView iv = getView(id);
        holderImageLoader.loadImage(iv, holderImageLoader.getPath());
        return this;
    }

    //定义抽象类HolderImageLoader用来加载图片
    abstract static class HolderImageLoader{
        private String path;
        public HolderImageLoader(String path) {
            this.path = path;
        }
        public String getPath() {
            return path;
        }
        public void setPath(String path) {
            this.path = path;
        }

        //逻辑方法，加载图片，参数只放置路径或对象
        abstract void loadImage(ImageView iv, String path);
    }

}
