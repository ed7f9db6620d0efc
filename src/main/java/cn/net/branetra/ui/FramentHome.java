/*
 * Home menu fragment. showMenu builds one Level0Item per global subject group and sets a fresh
 * ExpandableItemAdapter. clickLeft turns a flat subject position into a group entry and saves that
 * subject through UpdateUserAsync. When the save reports MSG_SUBJECT_SAVED to the handler, the
 * menu is redrawn.
 */
package cn.net.branetra.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.net.branetra.AsyncUtil.UpdateUserAsync;
import cn.net.branetra.Bean.Get_baseinfoBean;
import cn.net.branetra.Bean.Level0Item;
import cn.net.branetra.Bean.UtilBean;
import cn.net.branetra.adpater.ExpandableItemAdapter;
import cn.net.branetra.util.MyFlg;
import cn.net.tiku.shikaobang.chongqing.R;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：左侧菜单列出用户的科目分组（UtilBean.list_Get_baseinfoBean），点科目即切换为用户的科目
 */
public class FramentHome extends Fragment {
    /** UpdateUserAsync 保存科目后发回的消息 */
    private static final int MSG_SUBJECT_SAVED = 1;

    private ListView lv_home_menu;
    private ExpandableItemAdapter adapter;

    /**
     * Created on the main thread with the fragment, so handleMessage runs there and may touch the
     * adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A failed save sends no message, so the menu is redrawn only after a successful save.
            if (msg.what == MSG_SUBJECT_SAVED && adapter != null) {
                // 重画菜单，当前科目的高亮跟着移动
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        lv_home_menu = (ListView) view.findViewById(R.id.lv_home_menu);
        // This reads the global list at view creation, so the groups must be loaded before the
        // fragment is shown.
        showMenu();
        return view;
    }

    /** 每个科目分组一行，组内多于一个科目时可展开 */
    public void showMenu() {
        List<MultiItemEntity> data = new ArrayList<MultiItemEntity>();
        for (Get_baseinfoBean group : UtilBean.list_Get_baseinfoBean) {
            data.add(new Level0Item(group));
        }
        // The fragment passes itself to the adapter, and a new adapter replaces any earlier one.
        adapter = new ExpandableItemAdapter(data, this);
        lv_home_menu.setAdapter(adapter);
    }

    /**
     * 把所有分组按顺序排下来第 position 个科目设为用户的科目：经接口保存并存入用户信息，然后重画菜单
     */
    public void clickLeft(int position) {
        for (Get_baseinfoBean group : UtilBean.list_Get_baseinfoBean) {
            Get_baseinfoBean.subjects[] subjects = group.getSubjects();
            // Positions count across groups in order. With group sizes 2 and 3 and position 3, the
            // first group is skipped (3 is not below 2), position becomes 1, and subjects[1] of
            // the second group is chosen.
            if (position < subjects.length) {
                // Only clientcode and subject are non-null, so only the subject is changed. There
                // is no dialog, and sendMsg is true so the redraw message comes back.
                new UpdateUserAsync(null, handler, getActivity(), MyFlg.getclientcode(getActivity()),
                        null, null, null, null, null, null, null, null, true, MSG_SUBJECT_SAVED,
                        null, null, null, subjects[position].k, null).execute();
                // A position past the last group matches nothing, and no request is sent.
                return;
            }
            position -= subjects.length;
        }
    }
}
