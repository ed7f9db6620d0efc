package cn.net.branetra.Bean;

/**
 * 输入框提示文字（公共信息 data.placeholder_text，Gson解析）；注册页只解析，不读取成员
 */
public class Placeholder_textBean {
}
