/*
 * Gson target for the exam-region data: a news block and a city list, where each entry holds a
 * title and a list of name/key pairs.
 */
package cn.net.branetra.Bean;

import java.util.ArrayList;

/**
 * 报考地区（公共信息 data.city，Gson解析）：资讯行 news 和城市列表 city_list
 */
public class CityBean {
    public NewsBean news;
    public ArrayList<CityListBean> city_list;

    public static class NewsBean {
        public String title;
        public ArrayList<ContentBean> content;

        public static class ContentBean {
            public String title;
            /**
             * News content reuses the city list's name/key pair type, so both lists can be shown
             * by the same kind of row.
             */
            public ArrayList<CityListBean.ContentBean2> content;
        }
    }

    public static class CityListBean {
        public String name;
        public String key;
        public String title;
        public ArrayList<ContentBean2> content;

        /** 区县（或城市）：名称n，键k */
        public static class ContentBean2 {
            public String n;
            public String k;
        }
    }
}
