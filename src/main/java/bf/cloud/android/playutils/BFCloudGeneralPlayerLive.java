/*
 * Reports StatInfo to StatReporter as live experience and process URLs, and exposes the latency
 * and definition settings. Each report is sent at most once per StatInfo through its flag, and is
 * skipped until mBFYVideoInfo exists. The base class reads the stored flags and definition when it
 * next sets up a stream.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.stat.StatReporter;

import java.util.ArrayList;

public class BFCloudGeneralPlayerLive extends BFCloudGeneralPlayer {

    public BFCloudGeneralPlayerLive(Context context) {
        super(context);
    }

    @Override
    protected void reportPlayExperienceStatInfo() {
        // The flag is set before sending, so later calls do nothing even if the report throws.
        if (mStatInfo != null && mBFYVideoInfo!=null && !mStatInfo.reportFlagXfeel) {
            mStatInfo.reportFlagXfeel = true;
            prepareBaseStatInfo(mStatInfo);
            try {
                StatReporter.getInstance(mContext).report(mStatInfo.makeLiveExpUrl());
            } catch (Exception e) {}
        }
    }

    @Override
    protected void reportPlayProcessStatInfo() {
        if (mStatInfo!=null && !mStatInfo.reportFlagProcess && mBFYVideoInfo!=null) {
            mStatInfo.reportFlagProcess = true;
            prepareBaseStatInfo(mStatInfo);
            try {
                StatReporter.getInstance(mContext).report(mStatInfo.makeLiveProUrl());
            } catch (Exception e) {
            }
        }
    }

    public void setLowLatency(boolean lowLatencyFlag) {
        mLowLatencyFlag = lowLatencyFlag;
    }

    public void setIsChangingDefinition(boolean isChanging) {
        mIsChangingDefinition = isChanging;
    }


    public boolean getLowLatency() {
        return mLowLatencyFlag;
    }



    public String getCurrentDefinition() {
        return mCurrentDefinition;
    }




    public ArrayList<String> getAllDefinitions() {
        return (mVideo == null) ? null : mVideo.getDefinitions();
    }

    /**
     * Read when the next stream is requested, then overwritten with the definition that stream
     * actually uses.
     */
    public void setDefinition(String definition) {
        mCurrentDefinition = definition;
    }

    protected  void setDefinition(String definition, VideoManager.ExpectedDefinitionMode expectedDefinitionMode) {
        mExpectedDefinitionMode = expectedDefinitionMode;
        // Without a connected service, the mode is applied later in onServiceConnected.
        if (mVideoService != null)
            mVideoService.setExpectedDefinitionMode(mExpectedDefinitionMode);
        setDefinition(definition);
    }
}
