/*
 * ListView adapter base over an ArrayList. It creates a row through getHolderView when there is no
 * recycled view, and otherwise takes the holder from the recycled view's tag. Then it binds the
 * item with loadData and returns the holder's view.
 */
package cn.net.branetra.adpater;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.net.branetra.holder.BasicHolder;

import java.util.ArrayList;

/**
 * ListView 适配器基类：复用 convertView 里保存的 BasicHolder，没有就用 getHolderView 创建
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BasicAdapter<T> extends BaseAdapter {
    protected ArrayList<T> list;

    public BasicAdapter(ArrayList<T> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is assumed to carry its BasicHolder as its tag.
        BasicHolder holder = convertView == null ? getHolderView(position) : (BasicHolder) convertView.getTag();
        holder.loadData(list.get(position));
        // The returned view is the holder's own view, which is what ListView later hands back as
        // convertView.
        return holder.holderView;
    }

    public abstract BasicHolder getHolderView(int position);
}
