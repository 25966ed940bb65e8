/*
 * Plain data holders for timeline queries: InTimeLineParam carries the query parameters, and
 * OutTimeLineParam carries results as arrays of EventInfo, each with its own ThumbnailInfo array,
 * plus SectionInfo time spans. The classes have only public fields and no methods, so callers fill
 * and read them directly.
 */
package com.arcsoft.fullrelayjni;

public class TimelineDef {

	// 去云端查询的查询参数
	public static class InTimeLineParam {
		public String szDeviveID;
		public long ulChannelID;
		public long ulLastID;
		public long llPageSize = 0L;
		public int nSynchronized = 0;
		public boolean https = false;
		/**
		 * Times default to -1, and page size and the synchronized flag to 0, until the caller sets
		 * them.
		 */
		public long llStartTime = -1L;
		public long llEndTime = -1L;
		public long llLastTime = -1L;
		public String pszTitle;
	}

	// Thumbnail struct
	public static class ThumbnailInfo{
		public String szFileId;
		public String szThumbnailID;
		public String szSize;
	}

	// 时间轴事件
	public static class EventInfo {
		public String szEventId;        // ID
		public String szType;           // 事件类型
		public long llStartTime;
		public long llEndTime;
		public String szName;          // 名称
		public String szTag;
		public String szPersonId;       // 人员id
		public String szCKey;           //cKey
		public String szDownloadServer;          // 下载服务器地址
		public ThumbnailInfo[] thumbnailInfo;
		public int lStatus;
	}

	public static class OutTimeLineParam {
		public EventInfo[] eventInfo;      // 该设备该通道回放事件;

		public String szDeviveID;
		public long llPageSize;

		public long llStartTime;
		public long llEndTime;
		public String szDownloadServer;          // 下载服务器地址
		public boolean bHasMore;// 是否还有下一页
		/**
		 * Both arrays start as null, since no initializer is given.
		 */
		public SectionInfo[] sectionInfo;
	}

	public static class SectionInfo{
		public String szSectionId;
		public long llStartTime;
		public long llEndTime;
	}
}
