/*
 * Provides an IDeviceData implementation in which every method body is empty. The void operations
 * return without reading their arguments. The value-returning ones give fixed results: null for
 * the URL getters and the region list, and false for the two setters. No callback passed in is
 * ever called, so code waiting on a CLCallback or CLRegionCallback from this object gets no reply.
 * Nothing is stored between calls, so the methods can be called in any order. Because the class
 * implements IDeviceData, its type can be the interface_type given to
 * CLInvocationHandler.createInstance, which builds its proxy from the interfaces that type
 * implements.
 */
package com.v2.cldevicedata;

import com.v2.cldevicedata.protocol.IDeviceData;
import com.v2.clhttpclient.api.interfaces.CLCallback;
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

import java.util.List;

/**
 * Implements IDeviceData directly and has no fields, so each override depends only on its own
 * arguments, and it ignores even those.
 */
public class CLDeviceData implements IDeviceData {


    /**
     * Returns at once; askResult is never invoked, not even to report a failure.
     */
    @Override
    public void checkNewAlbum(CLCallback<CheckNewAlbumResult> askResult) {

    }

    /**
     * Declares NoSuchMethodException although the body throws nothing, so callers must still catch
     * or rethrow it; the same holds for the other overrides with this throws clause.
     */
    @Override
    public void collectAlbum(String userId, String deviceId, long isClip, long picIdList, CLCallback<CollectAlbumResult> checkNewAlbumResultCLCallback) throws NoSuchMethodException {

    }

    @Override
    public void deleteAlbum(String userId, String deviceId, long albumType, long timeList, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) throws NoSuchMethodException {

    }

    @Override
    public void deleteAlbumPicList(String userId, String deviceId, List<String> dataList, String startRef, String recordType, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) throws NoSuchMethodException {

    }

    @Override
    public void deleteFile(String userId, String deviceId, long fileType, String fileName, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) {

    }

    @Override
    public void deleteTimelineEvent(String userId, String deviceId, String eventTime, String eventType, long isClip, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) {

    }

    /**
     * Takes a CLRegionCallback rather than a CLCallback, like the other list and summary queries
     * here; the callback is ignored.
     */
    @Override
    public void deleteTimelineEvents(String userId, List<EventInfo> dataList, CLRegionCallback<CloudRequestResult> cloudRequestResultCLRegionCallback) throws NoSuchMethodException {

    }

    @Override
    public void deleteTimelineSection(String userId, String deviceId, boolean isUseYunProtocol, long startTime, long endTime, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) {

    }

    @Override
    public void getAlbumList(String userId, long albumType, long smartalbumType, CLRegionCallback<GetAlbumListResult> getAlbumListResultCLRegionCallback) throws NoSuchMethodException {

    }

    @Override
    public void getAlbumPicList(String userId, String deviceId, long realtime, long totalNum, CLCallback<GetAlbumPicListResult> getAlbumPicListResultCLCallback) throws NoSuchMethodException {

    }

    @Override
    public void getClipStorage(String userId, CLCallback<ClipStorageResult> clipStorageResultCLCallback) {

    }

    @Override
    public void getClipSum(String userId, CLCallback<ClipSumResult> clipSumResultCLCallback) {

    }

    @Override
    public void getEventSummary(String userId, int listSeq, CLRegionCallback<GetEventSummaryResult> getEventSummaryResultCLRegionCallback) {

    }

    @Override
    public void getEventThumnailUrl(String userId, String deviceId, long eventTime, CLCallback<String> callback) {

    }

    @Override
    public void getFileInfo(String userId, String deviceId, String fileType, long startTime, boolean isImage, String fileName, CLCallback<CloudFileInfo> cloudFileInfoCLCallback) {

    }

    @Override
    public void getFileList(String userId, long fileName, int isNeedSplit, CLRegionCallback<GetClipFileListResult> getClipFileListResultCLRegionCallback) {

    }

    @Override
    public void getFrSummary(String userId, int fileType, CLRegionCallback<GetFrSummaryResult> getFrSummaryResultCLRegionCallback) {

    }

    @Override
    public void getImageList(String userId, int imgNum, long realtime, long startTime, CLRegionCallback<GetImageListResult> getImageListResultCLRegionCallback) {

    }

    /**
     * Gives null, not an empty string, so a caller must check the result before building on it;
     * getRawUrl and getThumbnailUrl below do the same.
     */
    @Override
    public String getImageUrl(String userId, String deviceId, String url) {
        return null;
    }

    @Override
    public String getRawUrl(String userId, String deviceId, String startTime, String url) {
        return null;
    }

    @Override
    public void getRecentEvents(String userId, String delegateUserId, int requestId, String userId2, CLRegionCallback<GetRecentEventListResult> getRecentEventListResultCLRegionCallback) {

    }

    /**
     * Both returns the result type and accepts a callback for it; here the return is null and the
     * callback is dropped, so neither path yields a region list.
     */
    @Override
    public TimelineRegionResult getRegionList(String userId, String delegateUserId, CLCallback<TimelineRegionResult> timelineRegionResultCLCallback) {
        return null;
    }

    @Override
    public void getSectionSummary(String userId, String delegateUserId, CLRegionCallback<GetSectionSummaryResult> getSectionSummaryResultCLRegionCallback) {

    }

    @Override
    public String getThumbnailUrl(String userId, String deviceId, String id) {
        return null;
    }

    /**
     * Accepts fourteen arguments, among them a CLXTimeSection whose endTime may be -1 for a
     * forward interval; none of them is read.
     */
    @Override
    public void getTimelineEventList(int requestId, boolean with1000, String userId, String delegateUserId, CLXTimeSection timeRegion, int pageNum, long eventTime, boolean isReport, String deviceId, String cloudId, String eventType, String subDeviceId, String extra45, CLRegionCallback<GetTimelineDataListResult> getTimelineDataListResultCLRegionCallback) {

    }

    @Override
    public void getTimelineSectionList(int requestId, String userId, String delegateUserId, CLXTimeSection timeRegion, long eventTime, int pageNum, String deviceId, String eventType, CLRegionCallback<GetTimelineDataListResult> getTimelineDataListResultCLRegionCallback) {

    }

    @Override
    public void makeClip(int startTime, String userId, long deviceId, long cloudId, boolean userId2, String requestEventTime, boolean clipType, CLRegionCallback<TimelineClipResult> timelineClipResultCLRegionCallback) {

    }

    @Override
    public void renameAlbumPic(String deviceId, String delegateUserId, String cloudId, String userId, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) throws NoSuchMethodException {

    }

    @Override
    public void renameFile(String userId, String delegateUserId, String fileType, String fileName, CLCallback<CloudRequestResult> cloudRequestResultCLCallback) {

    }

    /**
     * Reports false for every key and value, which a caller cannot tell apart from a rejected
     * setting; setDeviceDataParams below behaves the same way.
     */
    @Override
    public boolean setConfig(String key, String value) {
        return false;
    }

    @Override
    public boolean setDeviceDataParams(String key, String value) {
        return false;
    }
}
