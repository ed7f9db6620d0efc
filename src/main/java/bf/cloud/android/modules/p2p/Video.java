package bf.cloud.android.modules.p2p;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A cloud video: one data source with its definitions, from lowest to highest. Each definition
 * has the media URL the query server gave and/or the file it was downloaded to.
 */
public class Video {

    public interface VideoListener {
        /**
         * qfrom is 0 when the query server answered, and 1 when only downloaded files made the
         * video.
         */
        void onVideoPrepared(Video video, int qfrom);

        void onQueryError(Video video, int errcode);
    }

    private final String mDataSource;
    private final String mName;
    private long mDuration = 0;
    /**
     * Insertion order is the definition order: the server's list order for URLs, and size order
     * for files.
     */
    private final LinkedHashMap<String, String> mUrls = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> mFiles = new LinkedHashMap<String, File>();

    public Video(String dataSource, String name) {
        mDataSource = dataSource;
        mName = name;
    }

    public String getDataSource() {
        return mDataSource;
    }

    public String getVideoName() {
        return mName;
    }

    /**
     * The definitions the cloud has, or the downloaded ones when the cloud was not asked.
     */
    public ArrayList<String> getDefinitions() {
        // Returns a new list each call. URLs win as soon as the query put one, even if files
        // exist.
        return new ArrayList<String>(mUrls.isEmpty() ? mFiles.keySet() : mUrls.keySet());
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public String getUrl(String definition) {
        return mUrls.get(definition);
    }

    public void putUrl(String definition, String url) {
        // A repeated definition keeps its first place but takes the new URL.
        mUrls.put(definition, url);
    }

    public File getFile(String definition) {
        return mFiles.get(definition);
    }

    public void putFile(String definition, File file) {
        mFiles.put(definition, file);
    }
}
