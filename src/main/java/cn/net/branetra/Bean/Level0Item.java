/*
 * First-level menu row for one subject group, which becomes expandable only when the group has
 * more than one subject.
 */
package cn.net.branetra.Bean;

import cn.net.branetra.adpater.ExpandableItemAdapter;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 首页菜单的一级条目：一个科目分组；组内多于一个科目时可展开，子条目为Level1Item
 */
public class Level0Item extends AbstractExpandableItem<Level1Item> implements MultiItemEntity {
    public Get_baseinfoBean get_baseinfoBean2;
    public boolean haveChild;

    public Level0Item(Get_baseinfoBean get_baseinfoBean2) {
        this.get_baseinfoBean2 = get_baseinfoBean2;
        // A group with one subject gets haveChild false and no sub-items, so its row cannot
        // expand; a group with three subjects gets three Level1Item children.
        this.haveChild = get_baseinfoBean2.subjects.size() > 1;
        if (haveChild) {
            for (Get_baseinfoBean.subjects subject : get_baseinfoBean2.subjects) {
                addSubItem(new Level1Item(subject));
            }
        }
    }

    @Override
    public int getItemType() {
        // The type constant lets ExpandableItemAdapter choose the group-row layout.
        return ExpandableItemAdapter.TYPE_LEVEL_0;
    }
}
