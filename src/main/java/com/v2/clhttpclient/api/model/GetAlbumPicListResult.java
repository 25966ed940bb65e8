/*
 * Data holder for a picture-list result: a code, an error, a description and a list of PictureInfo
 * entries, each with a download server, picture id and time. Accessors store and return values
 * unchanged, and the getter returns the same list object that was set.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

public class GetAlbumPicListResult {
	private int code;
	private String error;
	private String description;
	private List<PictureInfo> pic_list;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<PictureInfo> getPic_list() {
		return pic_list;
	}

	public void setPic_list(List<PictureInfo> pic_list) {
		this.pic_list = pic_list;
	}

	@Override
	public String toString() {
		// A null list prints as null; otherwise each PictureInfo adds its own toString text.
		return "GetAlbumPicListResult{" +
				"code=" + code +
				", error='" + error + '\'' +
				", description='" + description + '\'' +
				", pic_list=" + (pic_list == null ? null : pic_list.toString()) +
				'}';
	}

	public static class PictureInfo {
		private String download_server;
		private String pic_id;
		private long pic_time;

		public String getDownload_server() {
			return download_server;
		}

		public void setDownload_server(String download_server) {
			this.download_server = download_server;
		}

		public String getPic_id() {
			return pic_id;
		}

		public void setPic_id(String pic_id) {
			this.pic_id = pic_id;
		}

		public long getPic_time() {
			return pic_time;
		}

		public void setPic_time(long pic_time) {
			this.pic_time = pic_time;
		}

		@Override
		public String toString() {
			return "PictureInfo{" +
					"download_server='" + download_server + '\'' +
					", pic_id='" + pic_id + '\'' +
					", pic_time=" + pic_time +
					'}';
		}
	}
}
