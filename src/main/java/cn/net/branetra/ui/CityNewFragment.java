/*
 * Fragment showing the region list for the news row. In onActivityCreated it casts the host to
 * CityActivity and hands the activity's newChildList, next and map to a CityCountyAdapter on the
 * layout's ListView.
 */
package cn.net.branetra.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.net.branetra.adpater.CityCountyAdapter;
import cn.net.tiku.shikaobang.chongqing.R;

/**
 * 城市列表第 0 行（资讯）：显示宿主 CityActivity 的 newChildList，点选后保存城市/区县并点亮 next
 */
public class CityNewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_city, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // onActivityCreated runs after onCreateView, so getView below is the inflated layout.
        super.onActivityCreated(savedInstanceState);
        // The fragment works only in a CityActivity; any other host fails this cast.
        CityActivity cityActivity = (CityActivity) getActivity();
        ListView lv = (ListView) getView().findViewById(R.id.lv);
        // The adapter receives the activity's own newChildList, next and map objects, not values
        // read from them.
        lv.setAdapter(new CityCountyAdapter(cityActivity.newChildList, cityActivity.next, cityActivity.map));
    }
}
