/*
 * Turns a list of TreeListViewBean1 records into a flat, depth-first list of Node1 tree nodes for
 * a tree list view. getSortedNodes first wraps each record in a Node1 and links parents and
 * children by matching pId to id. It then walks down from each root node and marks nodes as
 * expanded up to a given depth. filterVisibleNode takes such an ordered list and keeps roots and
 * nodes whose parent is expanded, in the same order. It also refreshes the plus, minus or dot icon
 * of each node it keeps.
 */
package cn.net.belbeRa;

import cn.net.branetra.Bean.TreeListViewBean1;
import cn.net.tiku.shikaobang.chongqing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 转换数据，将源数据包裹在我们自己的包装类Node1里
 */
public class TreeHelper1{

    /**
     * 对我们top节点进行排序，获得排序之后的List
     */
    public static <T> List<Node1> getSortedNodes(List<T> datas,
                                                 int defaultExpandLevel) throws IllegalArgumentException,
            IllegalAccessException {
        List<Node1> result = new ArrayList<Node1>();
        List<Node1> nodes = convetData2Node(datas);
        List<Node1> rootNodes = getRootNodes(nodes);
        for (Node1 node : rootNodes) {
            // Roots start at level 1, so a defaultExpandLevel of 1 expands only the roots, and 0
            // or less expands nothing.
            addNode(result, node, defaultExpandLevel, 1);
        }

        return result;
    }

    /**
     * 过滤出所有可见的Nodes
     */
    public static List<Node1> filterVisibleNode(List<Node1> nodes) {
        List<Node1> result = new ArrayList<Node1>();
        for (final Node1 node : nodes) {
            // Each kept node gets its icon reset, so the icon follows any expand state changed
            // since the last call.
            if (node.isRoot() || node.isParentExpand()) {
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 转换数据
     */
    private static <T> List<Node1> convetData2Node(List<T> datas)
            throws IllegalArgumentException, IllegalAccessException {
        // The cast is unchecked, so datas must really hold TreeListViewBean1 elements, or the loop
        // below throws ClassCastException.
        List<TreeListViewBean1> temp_list = (List<TreeListViewBean1>) datas;
        List<Node1> nodes = new ArrayList<Node1>();
        Node1 node = null;
        for (TreeListViewBean1 t : temp_list) {
            int id = t.getId();
            int pId= t.getpId();
            int progress = t.getProgress();
            int progress2 = t.getProgress2();
            int progress3 = t.getProgress3();
            int number = t.getNumber();
            int isLasetItem = t.getIsLastForPid();
            String type = t.getType();
            String Option_id = t.getOption_id();
            String times = t.getTimes();
            String label=t.getName();
            String img = t.getImg();
            node = new Node1(img,id, pId, label,progress,progress2,progress3,number,isLasetItem,Option_id,times,type);
            nodes.add(node);
        }

        // 初始化整个树状关系，父节点和子节点互相引用
        for (int i = 0; i < nodes.size(); i++) {
            Node1 n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                Node1 m = nodes.get(j);
                if (m.getpId() == n.getId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (m.getId() == n.getpId()) {
                    m.getChildren().add(n);
                    n.setParent(m);
                }
            }
        }
        // 设置图标
        for (Node1 n : nodes) {
            setNodeIcon(n);
        }
        return nodes;
    }

    /**
     * 获得根节点他没有parent
     */
    private static List<Node1> getRootNodes(List<Node1> nodes) {
        List<Node1> root = new ArrayList<Node1>();
        for (Node1 node : nodes) {
            if (node.isRoot())
                root.add(node);
        }
        return root;
    }

    /**
     * 对任意一个Node添加其直系孩子，注意这是一个递归操作
     * @param nodes  添加到的目标List
     * @param node  要添加的节点node
     * @param defaultExpandLeval  展开的level，不高于这个level的都要展开
     * @param currentLevel 当前正在遍历的level
     */
    private static void addNode(List<Node1> nodes, Node1 node,
                                int defaultExpandLeval, int currentLevel) {
        nodes.add(node);
        // Example: with defaultExpandLeval 2, roots (level 1) and their children (level 2) are
        // expanded, but grandchildren (level 3) are not.
        if (defaultExpandLeval >= currentLevel) {
            node.setExpand(true);
        }

        if (node.isLeaf())
            return;
        // Each node is added before its subtree, and children follow their children-list order,
        // giving a pre-order sequence.
        for (int i = 0; i < node.getChildren().size(); i++) {
            addNode(nodes, node.getChildren().get(i), defaultExpandLeval,
                    currentLevel + 1);
        }
    }

    /**
     * 设置当前Node节点的图片，1.如果没有孩子 2.如果有孩子且根据isExpand设置图标
     */
    private static void setNodeIcon(Node1 node) {
        if (node.getChildren().size() > 0 && node.isExpand()) {
            node.setIcon(R.drawable.iconfont_jianhao);
        } else if (node.getChildren().size() > 0 && !node.isExpand()) {
            node.setIcon(R.drawable.iconfont_jiahao);
        } else {
            //没有孩子时显示圆点图标
            node.setIcon(R.drawable.iconfont_yuan);
        }
    }

}
