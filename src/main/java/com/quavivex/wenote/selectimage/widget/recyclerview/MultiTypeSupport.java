/*
 * Maps a list item to the layout resource ID that displays it.
 */
package com.quavivex.wenote.selectimage.widget.recyclerview;

public interface MultiTypeSupport<T> {

    //根据当前位置得到不同的对象（内容不同），返回不同的布局ID
    int getLayoutId(T item);
}
