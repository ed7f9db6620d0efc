/*
 * Numbers the two play task kinds, VOD as 1 and LIVE as 2, with a lookup from number to constant
 * and fixed display names.
 */
package bf.cloud.android.playutils;

public enum PlayTaskType 
{
    VOD(1),
    LIVE(2);
    
    /**
     * A fixed number kept apart from ordinal(), which would give 0 and 1.
     */
    private int mValue;
    
    private PlayTaskType(int value)
    {
        mValue = value;
    }
    
    /**
     * The inverse of value(): 1 gives VOD and 2 gives LIVE; any other number gives null.
     */
    public static PlayTaskType valueOf(int value) 
    {
        switch (value) {
        case 1:
            return VOD;
        case 2:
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
