/*
 * Supplies a list adapter over city name strings, building each row with a new CityHolder for
 * every requested position.
 */
package cn.net.branetra.adpater;

import cn.net.branetra.holder.BasicHolder;
import cn.net.branetra.holder.CityHolder;

import java.util.ArrayList;

public class CityAdapter extends BasicAdapter<String> {



	public CityAdapter(ArrayList<String> list) {
		super(list);
	}

	@Override
	public BasicHolder getHolderView(int position) {
		return new CityHolder();
	}

}
