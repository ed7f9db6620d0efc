/*
 * Feeds TreeHelper1 beans parsed by Gson from JSON given out of order, and checks the depth-first
 * order from getSortedNodes, which nodes filterVisibleNode keeps as expansion changes, and the
 * icon each node shows.
 */
package cn.net.belbeRa;

import static org.junit.Assert.assertEquals;

import cn.net.branetra.Bean.TreeListViewBean1;
import cn.net.tiku.shikaobang.chongqing.R;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class TreeHelper1Test {

    /**
     * Ids are single digits, so the joined string reads the order directly.
     */
    private static String ids(List<Node1> nodes) {
        StringBuilder sb = new StringBuilder();
        for (Node1 n : nodes) {
            sb.append(n.getId());
        }
        return sb.toString();
    }

    @Test
    public void sortsDepthFirstAndShowsExpandedChildren() throws Exception {
        // 1 -> (2 -> 4), 3 ; 5 alone. Given out of order.
        List<TreeListViewBean1> data = Arrays.asList(new Gson().fromJson("[{id:4,pId:2,name:'d'},"
                + "{id:1,pId:0,name:'a'},{id:5,pId:0},{id:2,pId:1},{id:3,pId:1}]", TreeListViewBean1[].class));
        // With argument 1, node 1 comes out expanded and node 2 closed, as the visible list shows.
        List<Node1> all = TreeHelper1.getSortedNodes(data, 1);
        // Root 1, its child 2, 2's child 4, then 3, then the second root 5.
        assertEquals("12435", ids(all));
        assertEquals("d", all.get(2).name);

        List<Node1> visible = TreeHelper1.filterVisibleNode(all);
        assertEquals("1235", ids(visible));
        // Icons for expanded node 1, closed node 2 and leaf 3.
        assertEquals(R.drawable.iconfont_jianhao, visible.get(0).getIcon());
        assertEquals(R.drawable.iconfont_jiahao, visible.get(1).getIcon());
        assertEquals(R.drawable.iconfont_yuan, visible.get(2).getIcon());

        all.get(1).setExpand(true);
        assertEquals("12435", ids(TreeHelper1.filterVisibleNode(all)));
        assertEquals(R.drawable.iconfont_jianhao, all.get(1).getIcon());
        // Closing a node closes its subtree, so reopening it shows only its children.
        all.get(0).setExpand(false);
        assertEquals("15", ids(TreeHelper1.filterVisibleNode(all)));
        all.get(0).setExpand(true);
        assertEquals("1235", ids(TreeHelper1.filterVisibleNode(all)));
    }
}
