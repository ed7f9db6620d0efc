/*
 * Holds one row of a tree list: the constructor copies the row's display values into public
 * fields, and keeps id and pId as the node's own key and its parent's key. The parent link and the
 * children list are filled in from outside through setParent and getChildren. Expansion state is
 * per node, and collapsing a node spreads down through its children.
 */
package cn.net.belbeRa;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的节点：包裹一条TreeListViewBean1，记录父子关系、展开状态和图标
 */
public class Node1 {
    public String img;
    public String name;
    public int progress;
    public int progress2;
    public int progress3;
    public int number;
    public int isLastForPid;
    public String option_id;
    public String times;
    public String type;

    private int id;
    private int pId;
    /**
     * Every node starts collapsed, and only setExpand changes this.
     */
    private boolean isExpand = false;
    private int icon;
    private Node1 parent;
    /**
     * getChildren hands out this same list, so callers add children to it directly; isLeaf stays
     * true while it is empty.
     */
    private List<Node1> children = new ArrayList<Node1>();

    public Node1(String img, int id, int pId, String name, int progress, int progress2, int progress3,
                 int number, int isLastForPid, String option_id, String times, String type) {
        this.img = img;
        this.id = id;
        // Only the key is stored here; the parent object itself comes later through setParent.
        this.pId = pId;
        this.name = name;
        this.progress = progress;
        this.progress2 = progress2;
        this.progress3 = progress3;
        this.number = number;
        this.isLastForPid = isLastForPid;
        this.option_id = option_id;
        this.times = times;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public List<Node1> getChildren() {
        return children;
    }

    public void setParent(Node1 parent) {
        this.parent = parent;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /** 根节点：没有父节点 */
    public boolean isRoot() {
        return parent == null;
    }

    /** 父节点是否展开 */
    public boolean isParentExpand() {
        return parent != null && parent.isExpand();
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /** 收起时子节点也一起收起，这样再展开时孙节点不会直接显示出来 */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        // Expanding changes only this node, so its children keep whatever state they had, which is
        // false after any earlier collapse.
        if (!isExpand) {
            for (Node1 child : children) {
                // The recursion reaches every descendant, so collapsing a node that has three
                // levels below it clears all three levels.
                child.setExpand(false);
            }
        }
    }
}
