/*
 * Adapts the device-data interface onto the older cloud CDN request object. The constructor stores
 * the inherited DNS and configuration fields and builds one ICdn from them; most methods forward
 * to that ICdn, usually passing mDns.getCloudServer() as the host. The two timeline list methods
 * each start a thread that fetches a first page and keeps paging while the server reports more and
 * the callback wants to continue. makeClip turns one CLCallback response into
 * changed-then-complete region callbacks. Album operations and batch event deletion always throw
 * NoSuchMethodException.
 */
package com.v2.cldevicedata.impl;

import com.v2.cldevicedata.CLRegionCallback;
import com.v2.cldevicedata.CLXTimeSection;
import com.v2.cldevicedata.TimelineInterval;
import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.impl.device.Cdn;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IBaseConfig;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CheckNewAlbumResult;
import com.v2.clhttpclient.api.model.ClipStorageResult;
import com.v2.clhttpclient.api.model.ClipSumResult;
import com.v2.clhttpclient.api.model.CloudFileInfo;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.CollectAlbumResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetAlbumListResult;
import com.v2.clhttpclient.api.model.GetAlbumPicListResult;
import com.v2.clhttpclient.api.model.GetClipFileListResult;
import com.v2.clhttpclient.api.model.GetEventSummaryResult;
import com.v2.clhttpclient.api.model.GetFrSummaryResult;
import com.v2.clhttpclient.api.model.GetImageListResult;
import com.v2.clhttpclient.api.model.GetRecentEventListResult;
import com.v2.clhttpclient.api.model.GetSectionSummaryResult;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.TimelineClipResult;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clhttpclient.api.protocol.device.ICdn;
import com.v2.clsdk.common.CLLog;

import java.util.List;

import org.json.JSONObject;

public class OldDeviceData extends BaseRequestWrapper implements IDeviceData, IBaseConfig {
    /**
     * Log tag used by CLLog in getFileList.
     */
    private static final String TAG = "OldDeviceData";
    /**
     * Message carried by every NoSuchMethodException thrown from this class.
     */
    private static final String NO_SUPPORT_CDS = "Old API not support CDS";
    /**
     * Built once in the constructor and shared by every forwarding method and both paging threads.
     */
    private ICdn mCdn ;

    public OldDeviceData(IDns dns, BaseConfiguration config){
        // mDns and mConfig must be assigned before Cdn.createRequest runs, because they are its
        // arguments; reordering would hand it the fields' previous values.
        mDns = dns;
        mConfig = config;
        mCdn = Cdn.createRequest(mDns, mConfig);
    }

    @Override
    public void getTimelineSectionList(final int channelId, final String deviceId, final String account,
                                       final CLXTimeSection timeSection, final long lastTime, final int pageSize,
                                       final String sortType, final String tags, final CLRegionCallback<GetTimelineDataListResult> callback) {
        // With no callback there is nowhere to deliver pages, so no thread is started and no
        // request is sent.
        if(callback == null)
            return;
        // Each call starts its own thread, so every callback from this method runs on that
        // background thread rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTimelineDataListResult result;
                // Forward sections are open-ended: -1 is sent as the end time instead of the
                // section's end. account, sortType and tags are not forwarded; the request always
                // gets an empty string and null in their place.
                if(timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                    // 需要向后获取不确定时间段的数据
                    result = mCdn.getTimelineSectionListV1(mDns.getCloudServer(), channelId, deviceId,
                            timeSection.getStartTime(), -1, lastTime,
                            pageSize, "", null);
                }else{
                    result = mCdn.getTimelineSectionListV1(mDns.getCloudServer(), channelId, deviceId,
                            timeSection.getStartTime(), timeSection.getEndTime(), lastTime,
                            pageSize, "", null);
                }
                // A failed first page reports -1 and skips onDataComplete, so the callback sees
                // exactly one of error or completion.
                if(result == null) {
                    callback.onDataError(-1);
                }else {
                    callback.onDataChanged(result);
                    // The loop ends when the server reports no more pages or the callback returns
                    // false from isContinue; both paths fall through to onDataComplete. Example
                    // for a bounded section 0..1000: if the first page's start time is 700, the
                    // next request covers 0..700.
                    while (result.isHasMore() && callback.isContinue()) {
                        // Forward paging restarts from the previous page's start time with the end
                        // still open, while bounded paging keeps the original start and moves the
                        // end to the previous page's start time.
                        if(timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                            // 需要向后获取不确定时间段的数据
                            result = mCdn.getTimelineSectionListV1(mDns.getCloudServer(), channelId, deviceId,
                                    result.getStartTime(), -1, lastTime,
                                    pageSize, "", null);
                        }else{
                            result = mCdn.getTimelineSectionListV1(mDns.getCloudServer(), channelId, deviceId,
                                    timeSection.getStartTime(), result.getStartTime(), lastTime,
                                    pageSize, "", null);
                        }
                        // A failure in the middle of paging returns straight away. Pages already
                        // delivered stay delivered, and onDataComplete is not called.
                        if(result == null){
                            callback.onDataError(-1);
                            return ;
                        }else{
                            callback.onDataChanged(result);
                        }
                    }

                    // Completion reports the original section bounds, not the range the fetched
                    // pages actually covered.
                    callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
                }
            }
        }).start();
    }

    /**
     * Derives a window end from a start time and interval, using 86400000 ms per day. Forward is
     * treated like 24H. Example: start 0 with 48H gives 172800000. Any interval not listed leaves
     * the end at 0. The result is clamped to the current time so the window never reaches into the
     * future.
     */
    private long getEndTime(long startTime, TimelineInterval timelineInterval){
        long time = 0;
        switch (timelineInterval){
            case Timeline_Interval_Foward:
            case Timeline_Interval_24H:
                time = startTime + 86400000L;
                break;
            case Timeline_Interval_48H:
                time = startTime + 86400000L * 2;
                break;
            case Timeline_Interval_7D:
                time = startTime + 86400000L * 7;
                break;
            case Timeline_Interval_12H:
                time = startTime + (86400000L / 2);
                break;
            case Timeline_Interval_6H:
                time = startTime + (86400000L / 4);
                break;
            case Timeline_Interval_1H:
                time = startTime + 3600000L;
                break;
        }
        // The clamp means a recent start can give a window shorter than the interval, or one that
        // ends before it starts if the start time is in the future.
        long now = System.currentTimeMillis();
        if(time > now)
            time = now;
        return time;
    }

    @Override
    public void getTimelineEventList(int channelId, boolean filterResult, String deviceId,
                                     final String account, final CLXTimeSection timeSection,
                                     final int pageSize, final long lastTime,
                                     final boolean reverse, final String sortType,
                                     final String timelineTags,
                                     final String timelineExtra,
                                     final String deviceTags,
                                     final String deviceExtra,
                                     final CLRegionCallback<GetTimelineDataListResult> callback) {
        // Same early return as the section list: a null callback means no thread and no request.
        if(callback == null)
            return ;

        new Thread(new Runnable() {
            @Override
            public void run() {
                GetTimelineDataListResult result;
                // Forward sections again send -1 as the end. Unlike the section list, pageSize
                // comes before lastTime in this call. account, reverse, sortType and the tag and
                // extra arguments are not forwarded.
                if(timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                    // 需要向后获取不确定时间段的数据
                    result = mCdn.getTimelineEventListV1(mDns.getCloudServer(), "", channelId, filterResult, deviceId,
                            timeSection.getStartTime(), -1, pageSize, lastTime, null);
                }else{
                    result = mCdn.getTimelineEventListV1(mDns.getCloudServer(), "", channelId, filterResult, deviceId,
                            timeSection.getStartTime(), timeSection.getEndTime(), pageSize, lastTime, null);
                }
                if(result == null){
                    if(callback != null) {
                        callback.onDataError(-1);
                    }
                }else{
                    if(callback != null)
                        callback.onDataChanged(result);
                    // Paging follows the section list's rule. Forward pages restart from the
                    // previous page's start with an open end; bounded pages keep the section start
                    // and move the end down to the previous page's start.
                    while (result.isHasMore() && callback.isContinue()){
                        if(timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward){
                            // 需要向后获取不确定时间段的数据
                            result = mCdn.getTimelineEventListV1(mDns.getCloudServer(), "", channelId, filterResult, deviceId,
                                    result.getStartTime(), -1, pageSize, lastTime, null);
                        }else{
                            result = mCdn.getTimelineEventListV1(mDns.getCloudServer(), "", channelId, filterResult, deviceId,
                                    timeSection.getStartTime(), result.getStartTime(), pageSize, lastTime, null);
                        }
                        // A mid-paging failure reports -1 and stops without onDataComplete.
                        if(result == null){
                            if(callback != null)
                                callback.onDataError(-1);
                            return ;
                        }else{
                            if(callback != null)
                                callback.onDataChanged(result);
                        }
                    }
                    // Completion carries the requested section bounds.
                    if(callback != null)
                        callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
                }
            }
        }).start();
    }

    @Override
    public void deleteTimelineEvent(final String userId, final String deviceId, final String channelId, final String account,
                                    final long startTime, final CLCallback<CloudRequestResult> callback) {

    }

    @Override
    public void deleteTimelineSection(final String userId, final String deviceId, final boolean bEvent, final long startTime,
                                      final long endTime, final CLCallback<CloudRequestResult> callback) {

    }

    /**
     * Always throws the checked NoSuchMethodException, so callers must catch it. The declared
     * NoSuchMethodError is never thrown here.
     */
    @Override
    public void deleteTimelineEvents(String userId, List<EventInfo> eventInfoList,
                                     CLRegionCallback<CloudRequestResult> callback) throws NoSuchMethodError, NoSuchMethodException {
        // 旧接口没有该命令
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void getEventSummary(String userId, final int channelId, final CLRegionCallback<GetEventSummaryResult> callback) {

    }

    @Override
    public void getFrSummary(String userId, final int channelId, final CLRegionCallback<GetFrSummaryResult> callback) {

    }

    @Override
    public void getSectionSummary(String userId, final String devId, final CLRegionCallback<GetSectionSummaryResult> callback) {

    }

    @Override
    public void getRecentEvents(String userId, String deviceId, int duration, String tag, CLRegionCallback<GetRecentEventListResult> callback) {

    }

    @Override
    public void getImageList(final String deviceId,
                             final int tableIndex, final long startTime,
                             final long endTime, final CLRegionCallback<GetImageListResult> callback) {

    }

    /**
     * No thread is created here; delivery happens on whatever thread the ICdn callback uses.
     */
    @Override
    public void makeClip(final int channelId, final String deviceId,
                         final long startTime, final long endTime, boolean withAudio, final String clipName, final boolean needTranscode,
                         final CLRegionCallback<TimelineClipResult> callback) {
        // The cloud server is looked up at call time, so a DNS change between calls affects later
        // requests.
        mCdn.makeClip(channelId, deviceId, startTime, endTime, withAudio, clipName, needTranscode
                , mDns.getCloudServer(), new CLCallback<TimelineClipResult>() {
                    @Override
                    public void onResponse(TimelineClipResult result) {
                        // A single response becomes onDataChanged followed by onDataComplete with
                        // the requested start and end. Whatever result arrives is passed on
                        // unchanged, and onDataError is never called from this path. With a null
                        // callback the clip request is still sent and the response is dropped.
                        if(callback != null) {
                            callback.onDataChanged(result);
                            callback.onDataComplete(startTime, endTime);
                        }
                    }
                });
    }

    @Override
    public void getFileInfo(String userId, String deviceId, String fileName,
                            long account, boolean flag, String extra, CLCallback<CloudFileInfo> callback) {
        // userId and extra are not sent; only the device, file name, account value and flag reach
        // the CDN.
        mCdn.getFileInfo(deviceId, fileName, account, flag, mDns.getCloudServer(), callback);
    }

    @Override
    public void renameFile(String userId, String deviceId, String oldFileName,
                           String newFileName, CLCallback<CloudRequestResult> callback) {
        // Only the new file name is sent; userId and oldFileName are not forwarded.
        mCdn.renameFile(deviceId, newFileName, mDns.getCloudServer(), callback);
    }

    @Override
    public void deleteFile(String userId, String deviceId, long startTime,
                           String extra, CLCallback<CloudRequestResult> callback) {
        // The file is identified by device and start time alone; userId and extra are not
        // forwarded.
        mCdn.deleteFile(deviceId, startTime, mDns.getCloudServer(), callback);
    }

    @Override
    public void getClipStorage(String deviceId, CLCallback<ClipStorageResult> callback) {
        // Unlike the timeline and file calls, no cloud server is passed here; the ICdn call
        // receives only the device and callback.
        mCdn.getClipStorage(deviceId, callback);
    }

    @Override
    public void getClipSum(String deviceId, CLCallback<ClipSumResult> callback) {
        // Also called without a cloud server argument.
        mCdn.getClipSum(deviceId, callback);
    }

    @Override
    public void getFileList(String deviceId, long startTime, int count,
                            CLRegionCallback<GetClipFileListResult> callback) {
        // Logs an error and returns without ever invoking the callback, so a caller waiting on it
        // gets no response.
        CLLog.e(TAG, "error: OldDeviceData not support getFileList");
    }

    @Override
    public String getImageUrl(String deviceId, String picName, String extra) {
        // Builds the URL synchronously from the ICdn; no request is issued here and no callback is
        // involved.
        return mCdn.getPhotoUrl(deviceId, picName, extra);
    }

    @Override
    public String getThumbnailUrl(String deviceId, String picName,
                                  String extra) {
        // Synchronous, like getImageUrl, using the thumbnail form of the address.
        return mCdn.getThumbnailUrl(deviceId, picName, extra);
    }

    @Override
    public String getRawUrl(String deviceId, String channelId, String account,
                            String extra) {
        // Delegates to the ICdn's V2 play-URL builder; channelId and account are passed through as
        // strings.
        return mCdn.getPlayUrlV2(deviceId, channelId, account, extra);
    }

    @Override
    public void getAlbumList(String deviceId, long startTime, long endTime,
                             CLRegionCallback<GetAlbumListResult> callback)
            throws NoSuchMethodException{
        // Album operations always throw with NO_SUPPORT_CDS, and the callback is never invoked.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void getAlbumPicList(String userId, String deviceId,
                                long startTime, long endTime,
                                CLCallback<GetAlbumPicListResult> callback)
            throws NoSuchMethodException{
        // Always throws; the callback is not used.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void checkNewAlbum(CLCallback<CheckNewAlbumResult> callback)
            throws NoSuchMethodException{
        // Always throws before any request is made.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void deleteAlbumPicList(String userId, String deviceId, List<String> deletePicList,
                                   String extra, String deviceTag, CLCallback<CloudRequestResult> callback)
            throws NoSuchMethodException{
        // Always throws; deletePicList, extra and deviceTag are not read.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void deleteAlbum(String userId, String deviceId, long startTime,
                            long endTime, CLCallback<CloudRequestResult> callback)
            throws NoSuchMethodException{
        // Always throws, whatever the time range.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void renameAlbumPic(String userId, String deviceId,
                               String extra, String newFileName,
                               CLCallback<CloudRequestResult> callback)
            throws NoSuchMethodException{
        // Always throws; nothing is renamed.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void collectAlbum(String userId, String deviceId,
                             long startTime, long endTime,
                             CLCallback<CollectAlbumResult> callback)
            throws NoSuchMethodException{
        // Always throws; the callback is never invoked.
        throw new NoSuchMethodException(NO_SUPPORT_CDS);
    }

    @Override
    public void getEventThumnailUrl(String userId, String deviceId, long timestpe,
                                    CLCallback<String> callback) {

    }

    @Override
    public JSONObject getCommonParams(BaseConfiguration baseConfiguration) {
        // Returns null, so callers must handle a missing parameter object.
        return null;
    }

    @Override
    public TimelineRegionResult getRegionList(String extra, String deviceId, CLCallback<TimelineRegionResult> callback) {
        // Passes the callback on and also returns whatever the ICdn returns directly.
        return mCdn.getRegionList(extra, deviceId, callback);
    }

    @Override
    public boolean setDeviceDataParams(String extra, String deviceId){
        // Forwards the device-data parameters to the shared ICdn and returns its success flag.
        return mCdn.setDeviceDataParams(extra, deviceId);
    }
    @Override
    public boolean setConfig(String tag, String config) {
        // Forwards the tagged configuration to the shared ICdn and returns its result.
        return mCdn.setConfig(tag, config);
    }
}
