package bf.cloud.android.modules.stat;

import java.net.URLEncoder;

/**
 * One play's statistics. The process report (xplay.php, xliveplay.php) tells how the play got
 * going, the experience report (xplayfeel.php, xliveplayfeel.php) how it went; both go to the stat
 * server as GET parameters. Times are in milliseconds.
 */
public class StatInfo {
    private static final String STAT_SERVER = "http://stat.vendor.example:18003/";

    public String uid = null;       // device id
    public String gcid = null;      // fid of the data source
    public String user = null;      // uid of the data source
    public int dcode = 0;           // decoder: 1 hard, 0 soft, 2 MediaPlayer
    public int pmode = 0;           // stream data mode
    public int errcode = 0;
    public int qfrom = 0;           // where the query was answered
    public long filetm = 0;         // duration of the file

    /**
     * Each flag is sent as 1 or 0, and its time field in milliseconds.
     */
    public boolean stchflg = false; // query answered
    public long stchtm = 0;
    public boolean chttpflg = false; // local http connected
    public long chttptm = 0;
    public boolean fstbufflg = false; // first buffering done
    public long fstbuftm = 0;
    public long fbuftm = 0;

    public long fbufqtm = 0;        // quit during the first buffering
    public long fstplaytm = 0;      // played until the first break
    public long playtm = 0;
    public int breaktms = 0;
    public long breaktm = 0;
    public int pausetms = 0;
    public long pausetm = 0;
    public int sektms = 0;
    public long sekbuftm = 0;

    /**
     * The players set these so that each report kind goes out at most once per play.
     */
    public boolean reportFlagXfeel = false;
    public boolean reportFlagProcess = false;

    public long sysTimeWhenStartClick = 0;
    public long sysTimeWhenStartWatching = 0;
    public long sysTimeWhenQuerySuccess = 0;
    public long sysTimeWhenConnectLocalHttp = 0;
    public long sysTimeWhenStartShowing = 0;
    public long sysTimeWhenBufferingStart = 0;
    public long sysTimeWhenStartPause = 0;
    public long sysTimeWhenStartSeek = 0;

    /**
     * VOD and live send the same parameters and differ only in the script name.
     */
    public String makeVodProUrl() {
        return STAT_SERVER + "xplay.php?" + processParams();
    }

    public String makeVodExpUrl() {
        return STAT_SERVER + "xplayfeel.php?" + experienceParams();
    }

    public String makeLiveProUrl() {
        return STAT_SERVER + "xliveplay.php?" + processParams();
    }

    public String makeLiveExpUrl() {
        return STAT_SERVER + "xliveplayfeel.php?" + experienceParams();
    }

    /**
     * The process report covers how far start-up got: query, local http and first buffering.
     */
    private String processParams() {
        return baseParams() + "&stchflg=" + flag(stchflg) + "&stchtm=" + stchtm + "&chttpflg=" + flag(chttpflg)
                + "&chttptm=" + chttptm + "&fstbufflg=" + flag(fstbufflg) + "&fstbuftm=" + fstbuftm + "&fbuftm=" + fbuftm;
    }

    /**
     * The experience report covers play, breaks, pauses and seeks.
     */
    private String experienceParams() {
        return baseParams() + "&playtm=" + playtm + "&fstplaytm=" + fstplaytm + "&fbufqtm=" + fbufqtm
                + "&breaktms=" + breaktms + "&breaktm=" + breaktm + "&pausetms=" + pausetms + "&pausetm=" + pausetm
                + "&sektms=" + sektms + "&sekbuftm=" + sekbuftm;
    }

    private String baseParams() {
        // Only the three strings are URL-encoded, and null gives an empty value, e.g.
        // uid=&gcid=...
        return "uid=" + encode(uid) + "&gcid=" + encode(gcid) + "&user=" + encode(user) + "&dcode=" + dcode
                + "&pmode=" + pmode + "&qfrom=" + qfrom + "&filetm=" + filetm + "&errcode=" + errcode;
    }

    private static int flag(boolean b) {
        return b ? 1 : 0;
    }

    private static String encode(String s) {
        try {
            // UTF-8 is always supported, so the catch only covers the checked exception. A value
            // never becomes "null".
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
