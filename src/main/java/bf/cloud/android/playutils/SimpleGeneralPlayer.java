/*
 * A GeneralPlayer that plays its data source directly: it stores the source, ignores the token,
 * and start() posts event 4007 so a listener such as LivePlayer's plays getLocalPlayUrl(), which
 * returns the stored source. The control, state, upload and error methods do nothing, and
 * getVideoName gives null.
 */
package bf.cloud.android.playutils;

import android.os.Handler;

public class SimpleGeneralPlayer extends GeneralPlayer 
{
    @Override
    public void setDataSource(String dataSource, String token) 
    {
        mDataSource = dataSource;
    }
    
    @Override
    public void setDecodeMode(DecodeMode mode)
    {
        
    }

    @Override
    public void start() 
    {
        // With no listener registered nothing is posted, so the listener must be registered before
        // start().
        if ( null != mPlayEventListener ) {
            //模拟本地执行播放器操作
            Handler handler = new Handler();
            handler.post(
                new Runnable() {

                    @Override
                    public void run() {
                        mPlayEventListener.onEvent(4007);
                    }
                }
            );
        }
    }

    @Override
    public void stop() 
    {
        
    }

    @Override
    public void release() 
    {
        
    }

    @Override
    public void pause() 
    {
        
    }

    @Override
    public void resume() 
    {
        
    }

    @Override
    public void seekTo(int time) 
    {
        
    }

    @Override
    public String getVideoName() 
    {
        return null;
    }
    
    @Override
    public void setForceStartFlag(boolean isForce)
    {
        
    }

    @Override
    protected String getLocalPlayUrl() 
    {
        return mDataSource;
    }

    @Override
    public void onError(DecodeMode mode, int error) 
    {
    }

    @Override
    public void onStatePreparing() 
    {
        
    }

    @Override
    public void onStateBuffering() 
    {
        
    }

    @Override
    public void onStateBufferEnd() 
    {
        
    }

    @Override
    public void onStateReady() 
    {
        
    }

    @Override
    public void onStateEnded() 
    {
        
    }

    @Override
    public void enableUpload(boolean isEnable) 
    {
        
    }
}
