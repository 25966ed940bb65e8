/*
 * Abstract per-device console that turns the device properties supplied by a subclass into
 * command, stream and TCP sessions obtained from the shared CLSessionRouter. The router and data
 * source are static, so connect, setDataSource and uninit affect every console, and the router
 * must be set (by connect or by constructing any console) before the instance methods use it.
 * Stream sessions get their channel mode from getLiveChannel. It picks a row of channelArray by AP
 * mode, online state and full-relay permission, or uses a per-device priority array stored in the
 * router, and picks a column by channelIndex. retry flips that column so the next attempt uses the
 * fallback mode.
 */
package com.v3.clsdk.console;

import android.text.TextUtils;

import com.arcsoft.fullrelayjni.SDCardInfo;
import com.arcsoft.fullrelayjni.TimelineDef;
import com.v2.clhttpclient.CloudManager;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.GlobalConfig;
import com.v2.clsdk.dns.CLDNS;
import com.v3.clsdk.CLMessageManager;
import com.v3.clsdk.FullRelayProxy;
import com.v3.clsdk.constants.SessionDef;
import com.v3.clsdk.protocol.CLCmdSession;
import com.v3.clsdk.protocol.CLStreamSession;
import com.v3.clsdk.session.CLSessionRouter;
import com.v3.clsdk.session.HolePunchManager;

public abstract class CLXSessionConsole {
    protected static final String TAG = "CLXSessionConsole";
    /**
     * Shared by all instances; reassigned to the router singleton by each constructor and by
     * connect.
     */
    protected static CLSessionRouter mSessionRouter = null;
    /**
     * Static, so setDataSource on one console replaces it for all and uninit sets it to null;
     * sessions receive whatever value it holds when they are requested.
     */
    protected static CLXSessionConsoleDataSource mDataSource = null;
    private CLStreamSession mStreamSession;

    /** 通道策略,从中继到P2P */
    private static final int CHANNEL_MODE_PRIOR_RELAY = 0;
    /** 通道策略,从P2P到中继 */
    private static final int CHANNEL_MODE_PRIOR_P2P = 1;
    /** 通道策略，仅中继连接 */
    private static final int CHANNEL_MODE_ONLY_RELAY = 2;
    /** 通道策略，仅P2P连接 */
    private static final int CHANNEL_MODE_ONLY_P2P = 3;

    /**
     * Rows are indexed by the CHANNEL_MODE_ constants and hold EuChannelMode ordinals; column 0 is
     * the first attempt and column 1 the fallback used after retry. Every row has two entries,
     * which bounds channelIndex.
     */
    private static int[][] channelArray = {
            {SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal(), SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal()},
            {SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal(), SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal()},
            {SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal(), SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal()},
            {SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal(), SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal()}};
    /**
     * Column of channelArray, or of a stored priority array, used for the current attempt; only
     * retry changes it, cycling 0, 1, 0.
     */
    private int channelIndex = 0;

    public CLXSessionConsole() {
        mSessionRouter = CLSessionRouter.getInstance();
    }

    public abstract boolean isSupportWebsocket();

    public abstract boolean isApMode();

    public abstract boolean isThird();

    public abstract boolean isSDCardRelay();

    public abstract boolean isSupportNewP2P();

    public abstract int getCameraModel();

    public abstract String getRelayHost();

    public abstract int getRelayPort();

    public abstract String getRelaySrcId();

    public abstract int getChannelNo();

    public abstract String getShareId();

    public abstract String getIv2();

    public abstract String getKey2();

    public abstract String getKey3();

    public abstract int getSvrStatus();

    public abstract String getDeviceId();

    public abstract long getDeviceAddTime();

    public abstract boolean isSupportLiveCtrl();

    /**
     * Uses the supplied source's account, password, unified id and token, passing an empty product
     * key when it has none; with a null source the credentials come from CloudManager and the
     * product key is empty. Always returns true, whatever the router does.
     */
    public static boolean connect(final CLXSessionConsoleDataSourceGb pDataSource) {
        CLLog.d(TAG, String.format("connect, data source = %s", pDataSource));

        mSessionRouter = CLSessionRouter.getInstance();

        if (pDataSource != null) {
            if (TextUtils.isEmpty(pDataSource.getProductKey())) {
                mSessionRouter.connect(pDataSource.getAccount(), pDataSource.getPassword(),
                        pDataSource.getUnifiledId(), pDataSource.getToken(), "");
            } else {
                mSessionRouter.connect(pDataSource.getAccount(), pDataSource.getPassword(),
                        pDataSource.getUnifiledId(), pDataSource.getToken(), pDataSource.getProductKey());
            }

        } else {
            mSessionRouter.connect(CloudManager.getInstance().getAccount(), CloudManager.getInstance().getPassword(),
                    CloudManager.getInstance().getUnifiedId(), CloudManager.getInstance().getToken(), "");
        }
        return true;
    }

    public static boolean disconnect() {
        if (null != mSessionRouter) {
            mSessionRouter.disconnect();
        }
        return true;
    }

    public void setDataSource(CLXSessionConsoleDataSource dataSource) {
        CLLog.d(TAG, "setDataSource");
        if (null != dataSource)
            CLLog.d("CLSessionRouter", "setDataSource DataSource value not null , UnifiledId: " + dataSource.getUnifiledId() + ",Account: " + dataSource.getAccount());
        // Writes the static field, so the console used to call this does not own the value.
        this.mDataSource = dataSource;
    }

    public static void uninit() {
        mDataSource = null;
    }

    public CLCmdSession getCmdSession() {
        return mSessionRouter.getCommandSession(isSupportWebsocket());
    }

    public CLStreamSession getStreamSession(boolean multiStream, boolean isLive, boolean playRecord) {
        // The multiStream flag is what getLiveChannel receives as its isLive argument, so a
        // multi-stream request on an online camera picks the relay-first row when no stored
        // priority applies.
        final int channelMode = getLiveChannel(multiStream);
        // Sharing is signalled by a non-empty share id; the other device parameters are read from
        // the subclass on each call.
        mStreamSession = mSessionRouter.getStreamSession(multiStream, channelMode, isLive, playRecord,
                isSupportNewP2P(), getDeviceId(), getCameraModel(), CLDNS.getLookupServer(),
                getRelayHost(), getRelayPort(), !TextUtils.isEmpty(getShareId()), getShareId(),
                getRelaySrcId(), getChannelNo(), isSDCardRelay(), getIv2(), getKey2(), getKey3(), mDataSource);
        return mStreamSession;
    }

    /**
     * Takes a caller-chosen channel mode instead of asking getLiveChannel.
     */
    public CLStreamSession getStreamSession(boolean multiStream, boolean isLive, boolean playRecord, int channelMode) {
        mStreamSession = mSessionRouter.getStreamSession(multiStream, channelMode, isLive, playRecord,
                isSupportNewP2P(), getDeviceId(), getCameraModel(), CLDNS.getLookupServer(),
                getRelayHost(), getRelayPort(), !TextUtils.isEmpty(getShareId()), getShareId(),
                getRelaySrcId(), getChannelNo(), isSDCardRelay(), getIv2(), getKey2(), getKey3(), mDataSource);
        return mStreamSession;
    }

    public void addFullRelayCallback(FullRelayProxy.FullRelayProxyCallback callback) {
        FullRelayProxy.getInstance().addFullRelayCallback(callback);
    }

    public void removeFullRelayCallback(FullRelayProxy.FullRelayProxyCallback callback) {
        FullRelayProxy.getInstance().removeFullRelayCallback(callback);

    }

    /**
     * Stores the array under the device id, suffixed with an underscore and the channel number
     * when that is zero or more: device D on channel 2 gives key D_2, on channel -1 just D.
     * getLiveChannel indexes the array with channelIndex, so it needs at least two entries.
     */
    public void updatePriorityAccess(int[] channelSession) {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceId());
        if (getChannelNo() >= 0) {
            builder.append("_").append(getChannelNo());
        }
        CLSessionRouter.getInstance().getChannelSession().put(builder.toString(), channelSession);
    }

    /**
     * Builds the same key as updatePriorityAccess and returns null when nothing is stored for it.
     */
    public int[] getChannelSession() {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceId());
        if (getChannelNo() >= 0) {
            builder.append("_").append(getChannelNo());
        }
        if (CLSessionRouter.getInstance().getChannelSession().containsKey(builder.toString())) {
            return CLSessionRouter.getInstance().getChannelSession().get(builder.toString());
        }
        return null;
    }

    public void removePriorityAccess() {
        StringBuilder builder = new StringBuilder();
        builder.append(getDeviceId());
        if (getChannelNo() >= 0) {
            builder.append("_").append(getChannelNo());
        }
        CLSessionRouter.getInstance().getChannelSession().remove(builder.toString());
    }

    /**
     * Thumbnails and the SD card queries below go through the TCP session from getBusyStream, not
     * the stream session.
     */
    public byte[] getThumbnail(int width, int height) {
        return getBusyStream().getThumbnail(width, height, null);
    }

    public void releaseThumbnail(byte[] data) {
        getBusyStream().releaseThumbnail(data);
    }

    public int getSDCardInfo(SDCardInfo.SDCardUsage sdCardUasge) {
        // Third devices answer this query over the command session instead.
        if (isThird()) {
            return getCmdSession().getSDCardInfo(getDeviceId(), sdCardUasge);
        }
        return getBusyStream().getSDCardInfo(sdCardUasge, null);
    }

    public int getSDCardTimeLineSectionList(TimelineDef.InTimeLineParam inParam, TimelineDef.OutTimeLineParam outParam) {
        return getBusyStream().getSDCardTimeLineSectionList(inParam, outParam, null);
    }

    public int stopSDCardSectionQuery() {
        return getBusyStream().stopSDCardSectionQuery();
    }

    /**
     * A router value of zero or less falls back to CHANNELMODE_P2P_DYNAMIC. A first attempt
     * (nTryCount 0) on a single stream is forced to relay, and a live multi-stream request is
     * relay whatever the try count; otherwise, for example nTryCount 1 with a router value of 2,
     * the result is 2.
     */
    public int getP2PChannel(boolean multiStream, boolean isLive, boolean playRecord, int nTryCount) {
        int nP2PChannel = mSessionRouter.getP2PChannel();
        if (nP2PChannel <= 0) {
            nP2PChannel = SessionDef.EuChannelMode.CHANNELMODE_P2P_DYNAMIC.ordinal();
        }
        if (nTryCount == 0 && !multiStream) {
            nP2PChannel = SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal();
        }
        if (isLive && multiStream) {
            return SessionDef.EuChannelMode.CHANNELMODE_RELAY.ordinal();
        }
        return nP2PChannel;
    }

    private boolean allowFullRelay() {
        return (getSvrStatus() > 0) || GlobalConfig.ALLOW_FULLRELAY;
    }

    public int getLiveChannel(boolean isLive) {
        boolean allowFullRelay = false;
        if (allowFullRelay()) {
            allowFullRelay = true;
        }
        boolean isCameraOnline = false;
        // A device with the new P2P engine counts as online without asking the message manager.
        if (isSupportNewP2P()) {
            isCameraOnline = true;
        } else if (CLMessageManager.getInstance().isCameraOnline(getDeviceId())) {
            isCameraOnline = true;
        }

        boolean isApMode = isApMode();
        CLLog.d(TAG, "getLiveChannel hasService : " + allowFullRelay
                + " isSupportNewP2P : " + isSupportNewP2P() + " isApMode : " + isApMode());
        if (!isApMode && isCameraOnline) {
            StringBuilder builder = new StringBuilder();
            builder.append(getDeviceId());
            if (getChannelNo() >= 0) {
                builder.append("_").append(getChannelNo());
            }

            int[] channelSession = getChannelSession();
            CLLog.d(TAG, "getLiveChannel channelSession is null ? "
                    + (channelSession == null) + " containHole ? "
                    + HolePunchManager.getInstance().containHoleSession(builder.toString()) + " channelIndex : " + channelIndex);
            if (channelSession != null) {
                // An existing hole-punch session for this key overrides the stored array with the
                // P2P-first row.
                if (HolePunchManager.getInstance().containHoleSession(builder.toString())) {
                    return channelArray[CHANNEL_MODE_PRIOR_P2P][channelIndex];
                }
                return channelSession[channelIndex];
            }
        }
        // Default table: AP mode is P2P only, an offline camera is relay only, and an online
        // camera is relay first when full relay is allowed or isLive is set, else P2P first. For
        // an online camera with neither, row 1 at channelIndex 0 yields the P2P_DYNAMIC ordinal 1,
        // and after retry index 1 yields the RELAY ordinal 0.
        int channelMode = CHANNEL_MODE_PRIOR_RELAY;
        if (isApMode) {
            channelMode = CHANNEL_MODE_ONLY_P2P;
        } else if (isCameraOnline) {
            if (allowFullRelay || isLive) {
                channelMode = CHANNEL_MODE_PRIOR_RELAY;
            } else {
                channelMode = CHANNEL_MODE_PRIOR_P2P;
            }
        } else {
            channelMode = CHANNEL_MODE_ONLY_RELAY;
        }
        return channelArray[channelMode][channelIndex];
    }

    /**
     * TCP session built from the same subclass properties as the stream session, with sharing
     * again signalled by a non-empty share id.
     */
    public CLStreamSession getBusyStream() {
        return mSessionRouter.getTCPSession(getDeviceId(), getCameraModel(), CLDNS
                        .getLookupServer(), getRelayHost(), getRelayPort(),
                !TextUtils.isEmpty(getShareId()), getShareId(), false, getIv2(), getKey2(), getKey3(), mDataSource, getRelaySrcId(), getChannelNo());
    }

    /**
     * Wraps to 0 past the last column, so with two columns the index alternates; the returned
     * value is the index the next getLiveChannel call will use.
     */
    public int retry() {
        channelIndex++;
        if (channelIndex > channelArray[0].length - 1) {
            channelIndex = 0;
        }
        return channelIndex;
    }
}
