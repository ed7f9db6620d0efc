/*
 * Gson target for two interface names listed under data.API_functions of the common info.
 */
package cn.net.branetra.Bean;

/**
 * 公共信息 data.API_functions 中的接口名
 */
public class API_functionsBean {
    public String send_mobile_verificationcode;
    public String forget_password_verificationcode;

    public String getSend_mobile_verificationcode() {
        return send_mobile_verificationcode;
    }

    public String getForget_password_verificationcode() {
        return forget_password_verificationcode;
    }
}
