package bf.cloud.android.utils;

/**
 * 数据源 (vk) 的解析: vk 是 "servicetype=…&uid=…&fid=…" 形式的 key=value 串.
 */
public class BFYSysUtils {

    public static String getFidFromVk(String vk) {
        return getValueFromVk(vk, "fid");
    }

    public static String getUidFromVk(String vk) {
        return getValueFromVk(vk, "uid");
    }

    /**
     * Returns the value of key in vk, or null when vk has no such key.
     */
    public static String getValueFromVk(String vk, String key) {
        if (vk == null) {
            return null;
        }
        for (String pair : vk.split("&")) {
            int i = pair.indexOf('=');
            // i > 0 skips pairs without '=' or with an empty key; keys are trimmed, and the first
            // matching pair wins.
            if (i > 0 && pair.substring(0, i).trim().equals(key)) {
                // Everything after the first '=' is the value, so it may itself contain '='.
                return pair.substring(i + 1).trim();
            }
        }
        return null;
    }
}
