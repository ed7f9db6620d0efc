/*
 * Backs a list that mixes section titles and names from one Object list. String entries become
 * title rows, and every other entry becomes a name row whose holder gets the adapter's next view
 * and map. The base adapter asks getHolderView for a holder, and getHolderView picks it by
 * getItemViewType.
 */
package cn.net.branetra.adpater;

import android.widget.TextView;

import cn.net.branetra.holder.BasicHolder;
import cn.net.branetra.holder.CityCountyNameHolder;
import cn.net.branetra.holder.CityCountyTitleHolder;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("rawtypes")
public class CityCountyAdapter extends BasicAdapter<Object> {


    /**
     * Static, so every instance shares it, and each constructor sets it back to null.
     */
    public static TextView preView = null;

    private TextView next;

    private HashMap<String, ArrayList<String>> map;

    /**
     * Leaves next and map null, and those nulls are what name holders then receive.
     */
    public CityCountyAdapter(ArrayList<Object> list) {
        super(list);
        preView = null;
    }

    public CityCountyAdapter(ArrayList<Object> list, TextView next, HashMap<String, ArrayList<String>> map) {
        super(list);
        this.next = next;
        this.map = map;
        preView = null;
    }

    @Override
    public BasicHolder getHolderView(int position) {

        BasicHolder holder = null;

        int type = getItemViewType(position);

        switch (type) {
            case ITEM_TITLE:
                holder = new CityCountyTitleHolder();
                break;
            case ITEM_NAME:
                holder = new CityCountyNameHolder(next, map);
                break;
        }

        return holder;
    }

    public final int ITEM_TITLE = 0;
    public final int ITEM_NAME = 1;

    @Override
    public int getItemViewType(int position) {

        // Only the element's runtime class decides the type: a String such as "A" gives
        // ITEM_TITLE, and any other object gives ITEM_NAME.
        return list.get(position) instanceof String ? ITEM_TITLE : ITEM_NAME;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list itself treats no row as selectable or clickable.
        return false;
    }
}
