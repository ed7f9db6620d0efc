package bf.cloud.android.playutils;

/**
 * The data source (vk) a cloud player was started with.
 */
public class BFYVideoInfo {
    private String mUrl = null;

    public BFYVideoInfo(String url) {
        // The url is the data source string as given.
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
