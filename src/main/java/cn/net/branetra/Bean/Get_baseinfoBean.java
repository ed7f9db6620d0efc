/*
 * Gson target for one subject group, whose subjects are read by Level0Item to build the menu rows
 * and by FramentHome as an array to count positions.
 */
package cn.net.branetra.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户基本信息中的一个科目分组（Gson解析）：分组名、类型和组内科目
 */
public class Get_baseinfoBean {
    public String group_name;
    public String type;
    /**
     * The initializer gives an empty list when the reply has no subjects key, so size() and
     * getSubjects work.
     */
    public List<subjects> subjects = new ArrayList<>();

    /**
     * Returns a new array each call, built in list order.
     */
    public subjects[] getSubjects() {
        return subjects.toArray(new subjects[0]);
    }

    /** 一个科目：名称n、键k、类型、进度 */
    public static class subjects {
        public String n;
        public String k;
        public String type;
        public String progress;

        public String getK() {
            return k;
        }
    }
}
