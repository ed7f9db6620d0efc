/*
 * Renders a two-level expandable RecyclerView of subject groups. A level 0 row is either a group
 * header with an arrow or, when the group has no children, a single subject row showing its
 * progress; level 1 rows are subjects. Text colours come from the "commoninfo" preferences, read
 * once in the constructor, and the row whose subject key equals the user's stored subject is drawn
 * in Bgcolor_2. A click toggles expansion and, for subject rows, turns the subject key into a flat
 * index over UtilBean.list_Get_baseinfoBean through getBeanPosition, then passes that index to the
 * fragment's clickLeft.
 */
package cn.net.branetra.adpater;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import cn.net.branetra.Bean.Get_baseinfoBean;
import cn.net.branetra.Bean.Level0Item;
import cn.net.branetra.Bean.Level1Item;
import cn.net.branetra.Bean.UtilBean;
import cn.net.branetra.ui.FramentHome;
import cn.net.branetra.util.CommonUtil;
import cn.net.branetra.util.MyApplication;
import cn.net.tiku.shikaobang.chongqing.R;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * @description 可展开的多布局recyclerview
 */
public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * View-type ids, each bound to its row layout in the constructor; items must report one of
     * them as their item type.
     */
    public static final int TYPE_LEVEL_0 = 0;
    public static final int TYPE_LEVEL_1 = 1;

    private static final String TAG = ExpandableItemAdapter.class.getSimpleName();

    private FramentHome framentHome;
    private SharedPreferences sharedPreferences;
    /**
     * Colour ints read from preferences; a missing key leaves 0, which Android treats as fully
     * transparent.
     */
    private int Fontcolor_1=0;
    private int Fontcolor_3=0;
    private int Fontcolor_4=0;
    private int Bgcolor_2=0;
    private int Color_4=0;

    public ExpandableItemAdapter(List<MultiItemEntity> data, FramentHome framentHome) {
        super(data);
        this.addItemType(TYPE_LEVEL_0, R.layout.item_expandable_lv0);
        this.addItemType(TYPE_LEVEL_1, R.layout.item_expandable_lv1);
        this.framentHome = framentHome;
        // The fragment must be attached to an activity when the adapter is built, since
        // getActivity supplies the preferences.
        this.sharedPreferences=framentHome.getActivity().getSharedPreferences("commoninfo", Context.MODE_PRIVATE);
        this.Fontcolor_1=sharedPreferences.getInt("fontcolor_1",0);
        this.Fontcolor_3=sharedPreferences.getInt("fontcolor_3",0);
        this.Fontcolor_4=sharedPreferences.getInt("fontcolor_4",0);
        this.Bgcolor_2=sharedPreferences.getInt("bgcolor_2",0);
        this.Color_4=sharedPreferences.getInt("color_4",0);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        switch (holder.getItemViewType()) {
            case TYPE_LEVEL_0:
                final Level0Item lv0 = (Level0Item) item;
                // A childless group stands for its single subject and shows the first subject's
                // name, so its subjects list must hold at least one entry.
                holder.setText(R.id.title, lv0.haveChild ? lv0.get_baseinfoBean2.group_name : lv0.get_baseinfoBean2.subjects.get(0).n);
                if(lv0.haveChild){
                    holder.getView(R.id.ll_right).setVisibility(View.VISIBLE);
                    holder.getView(R.id.home_leftmenu_jindu).setVisibility(View.GONE);
                    holder.setText(R.id.tv_type,lv0.get_baseinfoBean2.type);
                    // Shows the down arrow when expanded and the right arrow otherwise, taken from
                    // the state at bind time.
                    holder.setImageResource(R.id.iv, lv0.isExpanded() ? R.drawable.arrow_b : R.drawable.arrow_r);
                }else {
                    holder.getView(R.id.ll_right).setVisibility(View.GONE);
                    holder.getView(R.id.home_leftmenu_jindu).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_type,lv0.get_baseinfoBean2.subjects.get(0).type);
                    // An empty progress shows the layout's "0", also on a recycled holder.
                    if(lv0.get_baseinfoBean2.subjects.get(0).progress!=null&&!"".equals(lv0.get_baseinfoBean2.subjects.get(0).progress)){
                        holder.setText(R.id.text1, lv0.get_baseinfoBean2.subjects.get(0).progress);
                    }else {
                        holder.setText(R.id.text1, "0");
                    }
                    // Highlight rule: the row matching the stored subject key gets Bgcolor_2 on
                    // its title, number and percent sign. Every other row is set back to the
                    // normal colours, which a recycled holder needs.
                    if(MyApplication.getuserInfoBean(framentHome.getActivity()).getSubject().equals(lv0.get_baseinfoBean2.subjects.get(0).k)){
                        holder.setTextColor(R.id.title,Bgcolor_2).setTextColor(R.id.text1,Bgcolor_2).setTextColor(R.id.baifenhao1,Bgcolor_2);
                    }else {
                        holder.setTextColor(R.id.title,Fontcolor_3).setTextColor(R.id.text1, CommonUtil.getColor(R.color.ios_dialog_xian)).setTextColor(R.id.baifenhao1,CommonUtil.getColor(R.color.ios_dialog_xian));
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, because
                        // expanding or collapsing earlier groups shifts later rows.
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 0 item pos: " + pos);
                        if (lv0.isExpanded()) {
                            collapse(pos);
                        } else {
                            expand(pos);
                        }
                        // Only a childless group selects a subject; a real group header just
                        // toggles.
                        if(!lv0.haveChild){
                            int position = getBeanPosition(lv0.get_baseinfoBean2.subjects.get(0).k);
                            if(position != -1){
                                framentHome.clickLeft(position);
                            }
                        }
                    }
                });
                break;
            case TYPE_LEVEL_1:
                final Level1Item lv1 = (Level1Item) item;
                holder.setText(R.id.text, lv1.subjectsBean.n).setText(R.id.tv_type,lv1.subjectsBean.type);
                if(lv1.subjectsBean.progress!=null&&!"".equals(lv1.subjectsBean.progress)){
                    holder.setText(R.id.text1, lv1.subjectsBean.progress);
                }else {
                    holder.setText(R.id.text1, "0");
                }
                // Same highlight rule as a childless group, applied to the subject's text view.
                if(MyApplication.getuserInfoBean(framentHome.getActivity()).getSubject().equals(lv1.subjectsBean.k)){
                    holder.setTextColor(R.id.text,Bgcolor_2).setTextColor(R.id.text1,Bgcolor_2).setTextColor(R.id.baifenhao1,Bgcolor_2);
                }else {
                    holder.setTextColor(R.id.text,Fontcolor_3).setTextColor(R.id.text1, CommonUtil.getColor(R.color.ios_dialog_xian)).setTextColor(R.id.baifenhao1,CommonUtil.getColor(R.color.ios_dialog_xian));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 1 item pos: " + pos);
                        if (lv1.isExpanded()) {
                            // The second argument false makes the collapse or expand run without
                            // animation.
                            collapse(pos,false);
                        } else {
                            expand(pos,false);
                        }
                        // Each level 1 row selects its subject; nothing is passed on when the key
                        // is not found.
                        int position = getBeanPosition(lv1.subjectsBean.k);
                        if(position != -1){
                            framentHome.clickLeft(position);
                        }
                    }
                });
                break;
        }
    }
    /**
     * Returns the subject's place among all groups' subjects in order (the index clickLeft takes).
     * Every group is scanned and later matches overwrite earlier ones, so when a key occurs twice
     * the last one wins. Returns -1 when nothing matches.
     */
    public int getBeanPosition(String key){
        // The key must be non-null, since key.equals is called on each subject.
        int result = -1;
        int start = 0;
        List<Get_baseinfoBean> get_baseinfoBeens = UtilBean.list_Get_baseinfoBean;
        for(Get_baseinfoBean get_baseinfoBean:get_baseinfoBeens){
            Get_baseinfoBean.subjects[] subjectses = get_baseinfoBean.getSubjects();
            for(int i=0;i<subjectses.length;i++){
                Get_baseinfoBean.subjects subject = subjectses[i];
                 if(key.equals(subject.getK())){
                     result = start + i;
                 }
            }
            // start counts the subjects in earlier groups: with groups of 3 and 2 subjects, the
            // second group's subject at i = 1 yields 3 + 1 = 4.
            start += subjectses.length;
        }
        return result;
    }

}
