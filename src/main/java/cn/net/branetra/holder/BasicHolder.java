/*
 * The constructor builds the view via createHolderView, before any subclass field initialisers
 * run, and tags it with this holder.
 */
package cn.net.branetra.holder;

import android.view.View;

/**
 * 一个ViewHolder实现,可以到泛型中指定一个实体类数据
 * 有一个初始化View的方法和设置数据方法
 */
public abstract  class BasicHolder<T> {
    public View holderView;
    public BasicHolder() {
        holderView=createHolderView();
        holderView.setTag(this);
    }

    public abstract View createHolderView();

    public abstract void loadData(T t);
}
