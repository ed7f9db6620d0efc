/*
 * Shows the counties of one city as a list inside CityActivity's fl_county container. The host
 * activity creates it with a position argument that already indexes city_list. Once the activity
 * is created, the fragment reads city_list from it, wraps that city's title and counties for
 * CityCountyAdapter, and fills the lv list.
 */
package cn.net.branetra.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.net.branetra.Bean.CityBean;
import cn.net.branetra.adpater.CityCountyAdapter;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;

public class CityCountyFragment extends Fragment {

    private View view;
    @Bind(R.id.lv)
    ListView lv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept when the fragment's view is recreated, but binding is repeated
        // each time because onDestroyView unbinds it.
        if (view == null) {
            view = initView();
        }
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_city, null);
        ButterKnife.bind(this, view);
        return view;
    }

    private void initData() {
        // The cast requires the host to be CityActivity, whose onCreate fills city_list before any
        // of these fragments is created.
        CityActivity cityActivity= (CityActivity) getActivity();
        //获取城市对象
        ArrayList<CityBean.CityListBean> city_list=cityActivity.city_list;
        //获取传递过来的位置
        int position = getArguments().getInt("position");

        CityBean.CityListBean bean= city_list.get(position);

        ArrayList<Object> childList=new ArrayList<>();
        // The adapter gets two entries: the title, then a CityListBean that carries only the
        // counties.
        childList.add(bean.title);
        CityBean.CityListBean timpBean=new CityBean.CityListBean();
        timpBean.content=bean.content;
        childList.add(timpBean);


        lv.setAdapter(new CityCountyAdapter(childList));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
