/*
 * Builds play URLs for live and playback streams, choosing the format from how the stream session
 * connects. Old P2P sessions format the caller's URL; new P2P sessions and all other sessions
 * format the session handle. Live play with no session yields an empty string. Playback with no
 * session builds the URL from the timeline times, device and channel. The overload taking a
 * CLXPlayerParam checks its relay-retry flag first, and when it is set, forces the handle-based
 * live form whatever the P2P type.
 */
package com.v2.clsdk.player;

import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.model.TimelineSectionInfo;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.protocol.CLStreamSession;

public class PlayerUtils
{
    public static String formatPlayUrl(String url, CLStreamSession streamSession)
    {
        String resultUrl = "";
        if (streamSession == null)
        {
            CLLog.d(TAG, "formatPlayUrl streamSession is null");
            return resultUrl;
        }

        // Old P2P is tested first, so a session reporting both old and new P2P is handled as old.
        if (streamSession.isViaOldP2P())
        {
            // Only this branch uses url; the other two take the session handle.
            resultUrl = SessionDef.formatOldP2PUrl(url);
        } else if (streamSession.isViaNewP2P())
        {
            resultUrl = SessionDef.formatNewP2PUrl(streamSession.getHandle());
        } else
        {
            resultUrl = SessionDef.formatPlayLiveUrl(streamSession.getHandle());
        }
        CLLog.d(TAG, String.format("formatPlayUrl, url:%s.", resultUrl));

        return resultUrl;
    }

    public static String formatPlaybackUrl(String clPlatformUrl, String dev, String ch, CLStreamSession streamSession,
                                           String t1, String t2, CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType)
    {
        String resultUrl;
        if (streamSession == null)
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession is null");
            // TimelineSectionInfo.formatPlayUrl takes its arguments in a different order from this
            // method: t1, then platform URL, channel, device, t2, playback type.
            resultUrl = TimelineSectionInfo.formatPlayUrl(t1, clPlatformUrl, ch, dev, t2, playbackType);
        } else if (streamSession.isViaOldP2P())
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession isViaOldP2P");
            // dev, ch, t1, t2 and playbackType are used only when streamSession is null. Every
            // session-based branch ignores them.
            resultUrl = SessionDef.formatOldP2PUrl(clPlatformUrl);
        } else if (streamSession.isViaNewP2P())
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession isViaNewP2P");
            resultUrl = SessionDef.formatNewP2PUrl(streamSession.getHandle());
        } else
        {
            //采用SD卡转发
            CLLog.e(TAG, "formatPlaybackUrl streamSession is play sdCard");
            resultUrl = SessionDef.formatPlayLiveUrl(streamSession.getHandle());
        }
        CLLog.d(TAG, String.format("formatPlaybackUrl, url:%s.", resultUrl));

        return resultUrl;
    }

    public static String formatPlaybackUrl(String clPlatformUrl, String dev, String ch, CLStreamSession streamSession,
                                           String t1, String t2, CLXPlayerControllerInterface.PLAYBACK_TYPE playbackType, CLXPlayerParam playerParam)
    {
        String resultUrl;
        if (streamSession == null)
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession is null");
            resultUrl = TimelineSectionInfo.formatPlayUrl(t1, clPlatformUrl, ch, dev, t2, playbackType);
        } else if (playerParam.isRetryRelayBck())
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession is play sdCard and clxPlayerParam.isRetryRelayBck is true");
            resultUrl = SessionDef.formatPlayLiveUrl(streamSession.getHandle());
        } else if (streamSession.isViaOldP2P())
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession isViaOldP2P");
            resultUrl = SessionDef.formatOldP2PUrl(clPlatformUrl);
        } else if (streamSession.isViaNewP2P())
        {
            CLLog.e(TAG, "formatPlaybackUrl streamSession isViaNewP2P");
            resultUrl = SessionDef.formatNewP2PUrl(streamSession.getHandle());
        } else
        {
            //采用SD卡转发
            CLLog.e(TAG, "formatPlaybackUrl streamSession is play sdCard");
            resultUrl = SessionDef.formatPlayLiveUrl(streamSession.getHandle());
        }
        CLLog.d(TAG, String.format("formatPlaybackUrl, url:%s.", resultUrl));

        return resultUrl;
    }

    /**
     * This is a compile-time constant, so the methods above can use it even though it is declared
     * after them.
     */
    private static final String TAG = "PlayerUtils";
}
