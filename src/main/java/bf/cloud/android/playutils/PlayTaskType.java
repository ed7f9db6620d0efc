package bf.cloud.android.playutils;

public enum PlayTaskType 
{
    VOD(1),
    LIVE(2);
    
    private int mValue;
    
    private PlayTaskType(int value)
    {
        mValue = value;
    }
    
    /**
     * This mapping is off by one from value(): 0 gives VOD and 1 gives LIVE, while VOD.value() is
     * 1 and LIVE.value() is 2; any other number gives null.
     */
    public static PlayTaskType valueOf(int value) 
    {
        switch (value) {
        case 0:
            return VOD;
        case 1:
            return LIVE;
        default:
            return null;
        }
    }
    
    public int value() 
    {
        return mValue;
    }
    
    @Override
    public String toString() 
    {
        String str = "";
        switch (this) {
        case VOD:
            str = "VOD";
            break;
        case LIVE:
            str = "LIVE";
            break;
        default:
            str = "unknown";
            break;
        }
        return str;
    }
}
