/*
 * Routes timeline delete and listing requests for a camera device to the per-region cloud servers
 * that hold the requested time range. Most public operations run on a ThreadManager worker,
 * resolve regions through getSelectRegionList (backed by getRegionListSync, which reads the
 * inherited regionMap cache or fetches from mCdn when nothing is cached), then make blocking mCdn
 * calls per region and report through the caller's callback. The listing methods keep requesting
 * pages while results report more data and the callback's isContinue allows, and end with
 * onDataComplete. Batch event deletion instead groups event ids by download server so that each
 * server gets a single request.
 */
package com.v2.cldevicedata.impl;

import android.text.TextUtils;

import com.v2.cldevicedata.CLRegionCallback;
import com.v2.cldevicedata.CLXTimeSection;
import com.v2.cldevicedata.TimelineInterval;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.interfaces.CLCallback;
import com.v2.clhttpclient.api.interfaces.IDns;
import com.v2.clhttpclient.api.model.CloudRequestResult;
import com.v2.clhttpclient.api.model.EventInfo;
import com.v2.clhttpclient.api.model.GetTimelineDataListResult;
import com.v2.clhttpclient.api.model.GetTimelineEventListV5Result;
import com.v2.clhttpclient.api.model.GetTimelineSectionListV3Result;
import com.v2.clhttpclient.api.model.RegionInfo;
import com.v2.clhttpclient.api.model.SectionInfo;
import com.v2.clhttpclient.api.model.TimelineRegionResult;
import com.v2.clsdk.common.CLLog;
import com.v2.clsdk.common.utils.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on the inherited mCdn client and regionMap cache; the two region helpers are synchronized
 * on this instance, so concurrent workers resolve regions one at a time, including any network
 * fetch.
 */
public class OssDeviceData extends NewDeviceData {

	private static final String TAG = "OssDeviceData";

	public OssDeviceData(IDns idns, BaseConfiguration configuration) {
		super(idns, configuration);
	}

	@Override
	public void deleteTimelineEvent(String device, String channelId, String eventId, String fileUrl, long deleteTime, final CLCallback<CloudRequestResult> callback) {
		// Fallback result with code -1, sent when no region covers the time or a region call
		// returns null.
		final CloudRequestResult crr = new CloudRequestResult();
		crr.setCode(-1);

		// Checked before scheduling, so a null callback means no work is queued at all.
		if (callback == null) {
			CLLog.e(TAG, "deleteTimelineEvent, callback is null");
			return;
		}

		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// A one-unit range passes the start < end check in getSelectRegionList and selects
				// the region holding that instant, e.g. deleteTime 1000 gives the range
				// 1000..1001.
				List<RegionInfo> list = getSelectRegionList(device, deleteTime, deleteTime + 1);
				if (list != null && list.size() > 0) {
					for (RegionInfo ri : list) {
						CloudRequestResult result = mCdn.deleteTimelineEventV2(channelId, device, eventId, fileUrl, deleteTime, ri.getCds_url(), null);
						// The callback may fire once per region; the first null result is reported
						// as crr and the remaining regions are skipped.
						if (result != null)
							callback.onResponse(result);
						else {
							callback.onResponse(crr);
							return;
						}
					}
				} else {
					callback.onResponse(crr);
					CLLog.e(TAG, "Selected time not in regions");
				}
			}
		});
	}

	@Override
	public void deleteTimelineEvents(String device, final List<EventInfo> eventInfos, final CLRegionCallback<CloudRequestResult> callback) {
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Unlike the other methods, the callback is checked on the worker thread, after
				// the task has been queued.
				if (callback == null) {
					CLLog.w(TAG, "warning: callback is null, return!");
					return;
				}
				if (eventInfos == null) {
					CLLog.e(TAG, "error: eventInfos is null!");
					// 4097 is the same code deleteTimelineSection reports for bad parameters.
					callback.onDataError(4097);
					callback.onDataComplete(-1, -1);
					return;
				}
				if (eventInfos.size() == 0) {
					CLLog.e(TAG, "error: eventInfos is empty!");
					callback.onDataError(4097);
					callback.onDataComplete(-1, -1);
					return;
				}
				// A single event uses the asynchronous form of the delete, and completion carries
				// that event's own start and end times from inside the response.
				if (eventInfos.size() == 1) {
					List<String> list = new ArrayList<>();
					list.add(eventInfos.get(0).getEventId());
					mCdn.deleteTimelineEventsV2(eventInfos.get(0).getDownloadServer(), device, list, new CLCallback<CloudRequestResult>() {
						@Override
						public void onResponse(CloudRequestResult crr) {
							callback.onDataChanged(crr);
							callback.onDataComplete(eventInfos.get(0).getStartTime(), eventInfos.get(0).getEndTime());
						}
					});

				} else {
					// Groups ids by download server, compared without case: for servers A, B, A,
					// C, pass 0 sends events 0 and 2 to A, pass 1 sends event 1 to B, pass 2 is
					// skipped because A was seen, and pass 3 sends event 3 to C.
					List<String> list = new ArrayList<>();
					String oldDownloadServer = "";
					for (int i = 0; i < eventInfos.size(); i++) {
						// The list is cleared at the start of every pass, so each request carries
						// only the ids of one server.
						list.clear();
						// The oldDownloadServer test catches consecutive repeats cheaply;
						// isServerSeenBefore catches a server that recurs after a different one.
						if (oldDownloadServer.equalsIgnoreCase(eventInfos.get(i).getDownloadServer()) || isServerSeenBefore(eventInfos, i)) {
							continue;
						} else {
							oldDownloadServer = eventInfos.get(i).getDownloadServer();
							list.add(eventInfos.get(i).getEventId());
							for (int j = i + 1; j < eventInfos.size(); j++) {
								if (eventInfos.get(j).getDownloadServer().equalsIgnoreCase(oldDownloadServer)) {
									list.add(eventInfos.get(j).getEventId());
								}
							}
							CloudRequestResult crr = mCdn.deleteTimelineEventsV2(oldDownloadServer, device, list, null);
							// The loop still reports the result through onDataChanged and moves on
							// to the next server after the error.
							if (crr == null) {
								callback.onDataError(-1);
							}
							callback.onDataChanged(crr);
							// The user can stop between servers; the remaining servers then get no
							// request.
							if (!callback.isContinue()) {
								CLLog.w(TAG, "warning: break by user, exit!");
								callback.onDataComplete(-1, -1);
								return;
							}
						}
					}
					// The multi-event path always completes with -1, -1 rather than event times.
					callback.onDataComplete(-1, -1);
				}
			}
		});
	}

	@Override
	public void deleteTimelineSection(final String device, final String channelId, final boolean isCloud, final long start_time, final long end_time, final CLCallback<CloudRequestResult> callback) {
		final CloudRequestResult crr = new CloudRequestResult();
		crr.setCode(-1);

		// Validated synchronously before scheduling; a bad range is answered at once with code
		// 4097 when a callback exists.
		if (callback == null || start_time >= end_time) {
			crr.setCode(4097);
			if (callback != null) {
				callback.onResponse(crr);
			}
			CLLog.e(TAG, "deleteTimelineSection, Params error");
			return;
		}
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<RegionInfo> list = getSelectRegionList(device, start_time, end_time);
				if (list != null && list.size() > 0) {
					for (RegionInfo ri : list) {
						// Every region receives the caller's original start and end, not the
						// clipped bounds in ri; a null result is reported as crr and the loop
						// continues, unlike deleteTimelineEvent.
						CloudRequestResult result = mCdn.deleteTimelineSectionV2(channelId, device, isCloud, start_time, end_time, ri.getCds_url(), null);
						if (result != null)
							callback.onResponse(result);
						else
							callback.onResponse(crr);
					}
				} else {
					callback.onResponse(crr);
					CLLog.e(TAG, "Selected time not in regions");
				}
			}
		});
	}

	@Override
	public void getTimelineEventList(final int offset, final boolean fuzzy, final String device, final String vendor, final CLXTimeSection timeSection, final int type
			, final long timeMark, final boolean needFootage, final String eventId, final String fileUrl, final String tags, final String images, final String mvInfo
			, final CLRegionCallback<GetTimelineDataListResult> callback) {
		// With no callback the request is dropped silently.
		if (callback == null) {
			return;
		}
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<RegionInfo> list = getSelectRegionList(device, timeSection.getStartTime(), timeSection.getEndTime());
				if (list != null && list.size() > 0) {
					for (RegionInfo ri : list) {
						GetTimelineDataListResult gtdlr;
						// Forward listing passes -1 as the end, asking for events from the start
						// with no upper bound; other intervals bound the query by the section's
						// end.
						if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
							GetTimelineEventListV5Result getTimelineEventListV5Result = mCdn.getTimelineEventListV6(ri.getCds_url(), "", offset, fuzzy, device, timeSection.getStartTime(), -1, type, timeMark, null);
							// Each converted page is tagged with the region's server URL.
							gtdlr = convertToGetTimelineDataListResult(getTimelineEventListV5Result, ri.getCds_url());
						} else {
							GetTimelineEventListV5Result getTimelineEventListV5Result = mCdn.getTimelineEventListV6(ri.getCds_url(), "", offset, fuzzy, device, timeSection.getStartTime(), timeSection.getEndTime(), type, timeMark, null);
							gtdlr = convertToGetTimelineDataListResult(getTimelineEventListV5Result, ri.getCds_url());
						}
						// A null page aborts the whole listing, including any later regions.
						if (gtdlr == null) {
							callback.onDataError(-1);
							callback.onDataComplete(-1, -1);
							return;
						}
						callback.onDataChanged(gtdlr);
						// Paging: forward moves the start to the last page's start time, backward
						// keeps the start and lowers the end to it, e.g. a backward section
						// 0..10000 whose page starts at 7000 next asks for 0..7000.
						while (gtdlr.isHasMore()) {
							if (!callback.isContinue()) {
								// A stop by the user completes with the section start and this
								// region's end time.
								callback.onDataComplete(timeSection.getStartTime(), ri.getEnd_time());
								return;
							}
							if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
								GetTimelineEventListV5Result getTimelineEventListV5Result = mCdn.getTimelineEventListV6(ri.getCds_url(), "", offset, fuzzy, device, gtdlr.getStartTime(), -1, type, timeMark, null);
								gtdlr = convertToGetTimelineDataListResult(getTimelineEventListV5Result, ri.getCds_url());
							} else {
								GetTimelineEventListV5Result getTimelineEventListV5Result = mCdn.getTimelineEventListV6(ri.getCds_url(), "", offset, fuzzy, device, timeSection.getStartTime(), gtdlr.getStartTime(), type, timeMark, null);
								gtdlr = convertToGetTimelineDataListResult(getTimelineEventListV5Result, ri.getCds_url());
							}
							if (gtdlr == null) {
								callback.onDataError(-1);
								callback.onDataComplete(-1, -1);
								return;
							}
							callback.onDataChanged(gtdlr);
						}
					}
					// Reached only after every region was paged through without error or stop.
					callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
				} else {
					// No matching region is reported as an error followed by completion with -1,
					// -1.
					callback.onDataError(-1);
					callback.onDataComplete(-1, -1);
					CLLog.e(TAG, "Selected time not in regions");
				}
			}
		});
	}

	@Override
	public void getTimelineSectionList(final int offset, final String device, final String vendor, final CLXTimeSection timeSection, final long timeMark, final int part, final String tags, final String mvInfo, final CLRegionCallback<GetTimelineDataListResult> callback) {
		if (callback == null) {
			return;
		}
		ThreadManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<RegionInfo> list = getSelectRegionList(device, timeSection.getStartTime(), timeSection.getEndTime());
				if (list != null && list.size() > 0) {
					for (RegionInfo ri : list) {
						GetTimelineDataListResult gtdlr;
						if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
							GetTimelineSectionListV3Result getTimelineSectionListV3Result = mCdn.getTimelineSectionListV4(ri.getCds_url(), "", "", offset, device, timeSection.getStartTime(), -1, part, null);
							gtdlr = convertToGetTimelineDataListResult(getTimelineSectionListV3Result, ri.getCds_url());
						} else {
							GetTimelineSectionListV3Result getTimelineSectionListV3Result = mCdn.getTimelineSectionListV4(ri.getCds_url(), "", "", offset, device, timeSection.getStartTime(), timeSection.getEndTime(), part, null);
							gtdlr = convertToGetTimelineDataListResult(getTimelineSectionListV3Result, ri.getCds_url());
						}
						if (gtdlr == null) {
							callback.onDataError(-1);
							return;
						}
						callback.onDataChanged(gtdlr);
						while (gtdlr.isHasMore() && callback.isContinue()) {
							if (timeSection.getInterval() == TimelineInterval.Timeline_Interval_Foward) {
								GetTimelineSectionListV3Result getTimelineSectionListV3Result = mCdn.getTimelineSectionListV4(ri.getCds_url(), "", "", offset, device, gtdlr.getStartTime(), -1, part, null);
								gtdlr = convertToGetTimelineDataListResult(getTimelineSectionListV3Result, ri.getCds_url());
							} else {
								// Backward paging uses the start time of the last section on the
								// previous page as the new end; an empty page ends paging for this
								// region.
								List<SectionInfo> tmpSectionList = gtdlr.getSections();
								if (tmpSectionList != null && tmpSectionList.size() != 0) {
									SectionInfo sectionInfo = tmpSectionList.get(tmpSectionList.size() - 1);
									GetTimelineSectionListV3Result getTimelineSectionListV3Result = mCdn.getTimelineSectionListV4(ri.getCds_url(), "", "", offset, device, timeSection.getStartTime(), sectionInfo.getStartTime(), part, null);
									gtdlr = convertToGetTimelineDataListResult(getTimelineSectionListV3Result, ri.getCds_url());
								} else {
									break;
								}
							}
							if (gtdlr == null) {
								callback.onDataError(-1);
								return;
							}
							callback.onDataChanged(gtdlr);
						}
					}
					callback.onDataComplete(timeSection.getStartTime(), timeSection.getEndTime());
				} else {
					// No onDataComplete follows this error.
					callback.onDataError(-1);
					CLLog.e(TAG, "Selected time not in regions");
				}
			}
		});
	}

	// Regions are ordered newest first; the requested range is clipped to each region it spans.
	private synchronized List<RegionInfo> getSelectRegionList(String device, long start_time, long end_time) {
		// An end of -1 means open-ended and is allowed even when not greater than the start.
		if (start_time >= end_time && end_time != -1) {
			CLLog.e(TAG, String.format("getSelectRegionList, input start end time illegal, start=[%s], end=[%s]", start_time, end_time));
			return null;
		}

		List<RegionInfo> list = getRegionListSync(device);
		if (list == null || list.isEmpty()) {
			CLLog.e(TAG, "getSelectRegionList, region list is null");
			return null;
		}

		List<RegionInfo> selectList = new ArrayList<>();
		// For an open-ended range or a single region, the first (newest) region is returned as
		// fetched, without clipping.
		if (end_time == -1 || list.size() == 1) {
			selectList.add(list.get(0));
			CLLog.d(TAG, String.format("getSelectRegionList, only one region = [%s], end = %s", list.get(0).toString(), end_time));
			return selectList;
		}

		// Clamps the start to the oldest region's start and the end to now.
		if (start_time < list.get(list.size() - 1).getStart_time()) {
			start_time = list.get(list.size() - 1).getStart_time();
		}
		if (end_time > System.currentTimeMillis()) {
			end_time = System.currentTimeMillis();
		}

		// Scans newest first for the region whose (start, end] holds end_time; an end time of 0
		// marks a still-open region and is read as now.
		int endRegionPos = -2;
		for (int i = 0; i < list.size(); ++i) {
			long endTime = list.get(i).getEnd_time();
			if (endTime == 0) {
				endTime = System.currentTimeMillis();
			}
			if (end_time > list.get(i).getStart_time() && end_time <= endTime) {
				endRegionPos = i;
				break;
			}
		}

		// Scans oldest first for the region whose [start, end) holds start_time.
		int startRegionPos = -1;
		for (int i = list.size() - 1; i >= 0; --i) {
			long endTime = list.get(i).getEnd_time();
			if (endTime == 0) {
				endTime = System.currentTimeMillis();
			}
			if (start_time >= list.get(i).getStart_time() && start_time < endTime) {
				startRegionPos = i;
				break;
			}
		}

		// If either bound lies outside every region, null is returned.
		if (startRegionPos < 0 || endRegionPos < 0) {
			return null;
		}

		// Both bounds in one region give a single copy clipped to the requested range.
		if (startRegionPos == endRegionPos) {
			String cds_url = list.get(startRegionPos).getCds_url();
			String region = list.get(startRegionPos).getRegion();
			String traffic_package = list.get(startRegionPos).getTraffic_package();
			RegionInfo ri = new RegionInfo(region, cds_url, traffic_package, start_time, end_time);
			selectList.add(ri);
		} else if (startRegionPos > endRegionPos) {
			for (int i = endRegionPos; i <= startRegionPos; ++i) {
				if (i == startRegionPos) {
					long end = list.get(i).getEnd_time();
					String cds_url = list.get(i).getCds_url();
					String region = list.get(i).getRegion();
					String traffic_package = list.get(i).getTraffic_package();
					RegionInfo ri = new RegionInfo(region, cds_url, traffic_package, start_time, end);
					selectList.add(ri);
				} else if (i == endRegionPos) {
					long start = list.get(i).getStart_time();
					String cds_url = list.get(i).getCds_url();
					String region = list.get(i).getRegion();
					String traffic_package = list.get(i).getTraffic_package();
					RegionInfo ri = new RegionInfo(region, cds_url, traffic_package, start, end_time);
					selectList.add(ri);
				} else {
					long start = list.get(i).getStart_time();
					long end = list.get(i).getEnd_time();
					String cds_url = list.get(i).getCds_url();
					String region = list.get(i).getRegion();
					String traffic_package = list.get(i).getTraffic_package();
					RegionInfo ri = new RegionInfo(region, cds_url, traffic_package, start, end);
					selectList.add(ri);
				}
			}
		}

		return selectList;
	}

	private synchronized List<RegionInfo> getRegionListSync(String device) {
		// An empty or null device id yields null without touching the cache or server.
		if (TextUtils.isEmpty(device)) {
			CLLog.d(TAG, "getRegionListSync device is:" + device);
			return null;
		}

		boolean contains = regionMap != null && regionMap.containsKey(device);
		List<RegionInfo> regionList = null;
		boolean isEmpty = true;

		if (contains) {
			regionList = regionMap.get(device);
			isEmpty = regionList == null || regionList.isEmpty();
		}

		CLLog.d(TAG, String.format("getRegionListSync from cache:%s,contained:%s,isEmpty:%s,regionList:%s"
				, device, contains, isEmpty, isEmpty ? "" : logRegionList(regionList)));

		// Reached when the device is missing or its cached list is empty; only non-empty server
		// lists are cached, so an empty answer is fetched again on the next call.
		if (isEmpty) {
			// not cached yet, fetch from the server
			TimelineRegionResult timelineRegionResult = mCdn.getRegionListV3(device, "", null);
			// isEmpty here only records whether the server returned data, for the log; regionList
			// may still be null or empty.
			isEmpty = true;
			if (timelineRegionResult != null && timelineRegionResult.getData() != null) {
				isEmpty = false;
				regionList = timelineRegionResult.getData().getRegionList();
				if (regionList != null && !regionList.isEmpty()) {
					regionMap.put(device, regionList);
				}
			}

			CLLog.d(TAG, String.format("getRegionListSync from server:%s,isEmpty:%s,regionList:%s"
					, device, isEmpty, isEmpty ? "" : logRegionList(regionList)));
		}

		// May return null or an empty list; getSelectRegionList handles both.
		return regionList;
	}

	/**
	 * True when any earlier event shares this event's download server, ignoring case, meaning its
	 * ids were already gathered in an earlier pass.
	 */
	private boolean isServerSeenBefore(List<EventInfo> eventInfos, int index) {
		String server = eventInfos.get(index).getDownloadServer();
		for (int k = 0; k < index; k++) {
			if (eventInfos.get(k).getDownloadServer().equalsIgnoreCase(server)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the regions' toString output with no separator, for logging only; null input gives
	 * null.
	 */
	private String logRegionList(List<RegionInfo> regionList) {
		if (regionList == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (RegionInfo r : regionList) {
			sb.append(r.toString());
		}

		return sb.toString();
	}
}
