/*
 * Gson target for the stored user, of which only city and subject are read here.
 */
package cn.net.branetra.Bean;

/**
 * 保存的用户信息（接口返回的 user，Gson解析）
 */
public class UserInfoBean {
    /**
     * The defaults keep getCity and getSubject non-null when the key is absent, so HomeActivity2's
     * isEmpty test treats a missing city as no city.
     */
    public String city = "";
    public String subject = "";

    public String getCity() {
        return city;
    }

    public String getSubject() {
        return subject;
    }
}
