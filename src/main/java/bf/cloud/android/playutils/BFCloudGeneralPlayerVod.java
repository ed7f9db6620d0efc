/*
 * Adds to BFCloudGeneralPlayer the VOD stat URLs and the definition calls. Each report sets its
 * flag on mStatInfo before sending, and nothing is sent while mStatInfo or mBFYVideoInfo is null.
 */
package bf.cloud.android.playutils;

import android.content.Context;

import bf.cloud.android.modules.stat.StatReporter;

import java.util.ArrayList;

/**
 * On-demand player, the VOD twin of BFCloudGeneralPlayerLive. It reports each stat kind at most
 * once per StatInfo and adds the definition controls.
 */
public class BFCloudGeneralPlayerVod extends BFCloudGeneralPlayer {

    public BFCloudGeneralPlayerVod(Context context) {
        super(context);
    }

    @Override
    protected void reportPlayExperienceStatInfo() {
        if (mStatInfo != null && mBFYVideoInfo != null && !mStatInfo.reportFlagXfeel) {
            // Flag set before sending, so a report that fails is not tried again.
            mStatInfo.reportFlagXfeel = true;
            prepareBaseStatInfo(mStatInfo);
            try {
                // Reporter exceptions are swallowed so a reporting failure does not reach the
                // player.
                StatReporter.getInstance(mContext).report(mStatInfo.makeVodExpUrl());
            } catch (Exception e) {}
        }
    }

    @Override
    protected void reportPlayProcessStatInfo() {
        if (mStatInfo != null && !mStatInfo.reportFlagProcess && mBFYVideoInfo != null) {
            mStatInfo.reportFlagProcess = true;
            prepareBaseStatInfo(mStatInfo);
            try {
                StatReporter.getInstance(mContext).report(mStatInfo.makeVodProUrl());
            } catch (Exception e) {}
        }
    }

    public String getCurrentDefinition() {
        return mCurrentDefinition;
    }

    public ArrayList<String> getAllDefinitions() {
        // Null until mVideo is set.
        return (mVideo == null) ? null : mVideo.getDefinitions();
    }

    public void setDefinition(String definition) {
        // Only stores the name; this method does not switch the stream itself.
        mCurrentDefinition = definition;
    }

    public void setDefinition(String definition, VideoManager.ExpectedDefinitionMode expectedDefinitionMode) {
        mExpectedDefinitionMode = expectedDefinitionMode;
        // Passed on only when the service exists; otherwise it just stays in
        // mExpectedDefinitionMode.
        if (mVideoService != null)
            mVideoService.setExpectedDefinitionMode(mExpectedDefinitionMode);
        setDefinition(definition);
    }
}
