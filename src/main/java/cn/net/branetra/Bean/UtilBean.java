/*
 * Global holder for the subject groups, which AsyncGet_user_baseinfo replaces and FramentHome
 * reads.
 */
package cn.net.branetra.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局数据：AsyncGet_user_baseinfo 取得的科目分组
 */
public class UtilBean {
    /**
     * The initializer gives an empty list, so the menu builds with no rows before any load.
     */
    public static List<Get_baseinfoBean> list_Get_baseinfoBean = new ArrayList<>();
}
