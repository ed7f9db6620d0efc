/*
 * Gson target for one tree-list row. Its private fields are filled by reflection and exposed
 * through read-only getters, and they match the values that Node1's constructor takes.
 */
package cn.net.branetra.Bean;

/**
 * 树形列表的一条数据（Gson解析）：id和pId给出父子关系
 */
public class TreeListViewBean1 {
    /**
     * id is this row's key; pId holds the key of its parent row.
     */
    private int id;
    private int pId;
    private String name;
    private String img;
    private int progress;
    private int progress2;
    private int progress3;
    private int number;
    private int isLastForPid;
    private String option_id;
    private String times;
    private String type;

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public int getProgress() {
        return progress;
    }

    public int getProgress2() {
        return progress2;
    }

    public int getProgress3() {
        return progress3;
    }

    public int getNumber() {
        return number;
    }

    public int getIsLastForPid() {
        return isLastForPid;
    }

    public String getOption_id() {
        return option_id;
    }

    public String getTimes() {
        return times;
    }

    public String getType() {
        return type;
    }
}
