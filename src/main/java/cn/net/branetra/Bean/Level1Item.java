/*
 * Second-level menu row that wraps one subject of a group, created by Level0Item for groups with
 * more than one subject.
 */
package cn.net.branetra.Bean;

import cn.net.branetra.adpater.ExpandableItemAdapter;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 首页菜单的二级条目：分组里的一个科目
 */
public class Level1Item extends AbstractExpandableItem<MultiItemEntity> implements MultiItemEntity {
    public Get_baseinfoBean.subjects subjectsBean;

    public Level1Item(Get_baseinfoBean.subjects subjectsBean) {
        this.subjectsBean = subjectsBean;
    }

    @Override
    public int getItemType() {
        // This selects the adapter's subject-row layout.
        return ExpandableItemAdapter.TYPE_LEVEL_1;
    }
}
