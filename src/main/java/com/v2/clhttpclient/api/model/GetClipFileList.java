/*
 * Holds one page of clip files for a user and device, and lets each ClipFileInfo build its own
 * download or thumbnail address. The two public URL methods read the current token from the
 * CloudManager singleton and pass it, with the caller's client ID, to getUrl. getUrl joins
 * downUrl, a fixed path, an action segment and three query parameters. Because the token is
 * fetched on every call, a URL built earlier keeps whatever token was current at that time.
 */
package com.v2.clhttpclient.api.model;

import com.v2.clhttpclient.CloudManager;

import java.util.List;

public class GetClipFileList {
    private boolean has_more;//True means have more clip files, false no.
    private String uid;//user ID.
    /**
     * did and device_id are separate fields with the same stated meaning. toString prints both,
     * and nothing here keeps them in step.
     */
    private String did;//device ID.
    private String device_id;//device ID.
    private int page_size;//page size.
    private long last_clip_time;//Last clip file create time.
    private List<ClipFileInfo> data_list;//Clip file list.

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public int getPage_size() {
        return page_size;
    }

    public void setPage_size(int page_size) {
        this.page_size = page_size;
    }

    public long getLast_clip_time() {
        return last_clip_time;
    }

    public void setLast_clip_time(long last_clip_time) {
        this.last_clip_time = last_clip_time;
    }

    public List<ClipFileInfo> getData_list() {
        return data_list;
    }

    public void setData_list(List<ClipFileInfo> data_list) {
        this.data_list = data_list;
    }

    @Override
    public String toString() {
        return "GetClipFileList{" +
                "has_more=" + has_more +
                ", uid='" + uid + '\'' +
                ", did='" + did + '\'' +
                ", device_id='" + device_id + '\'' +
                ", page_size=" + page_size +
                ", last_clip_time=" + last_clip_time +
                ", data_list=" + (data_list == null ? null : data_list.toString()) +
                '}';
    }

    /**
     * One clip file entry; downUrl and file_id are the only fields the URL builder reads.
     */
    public static class ClipFileInfo {
        private String region;//Region type
        private String file_id;//The clip file ID.
        private String file_name;//The clip file name.
        private String downUrl;//The clip file download prefix.
        private int file_type;// Clip file type.
        private int file_size;// Clip file size.
        private int duration;// Clip file duration.
        private long file_time;// The clip created time.

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getFile_id() {
            return file_id;
        }

        public void setFile_id(String file_id) {
            this.file_id = file_id;
        }

        public String getFile_name() {
            return file_name;
        }

        public void setFile_name(String file_name) {
            this.file_name = file_name;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public int getFile_type() {
            return file_type;
        }

        public void setFile_type(int file_type) {
            this.file_type = file_type;
        }

        public int getFile_size() {
            return file_size;
        }

        public void setFile_size(int file_size) {
            this.file_size = file_size;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public long getFile_time() {
            return file_time;
        }

        public void setFile_time(long file_time) {
            this.file_time = file_time;
        }

        /**
         * get play using url of the clip file
         * @param clientId the current client ID.
         * @return return the play using url.
         */
        public String getPlayingUrl(String clientId) {
            // Needs CloudManager.getInstance() to be usable at call time, and the token it returns
            // goes straight into the query string.
            return getUrl(clientId, CloudManager.getInstance().getToken(), true);
        }

        /**
         * get thumbnail  url of the clip file
         * @param clientId the current client ID.
         * @return return the thumbnail url.
         */
        public String getThumbnailUrl(String clientId) {
            // This differs from getPlayingUrl only in the thumbnail path segment.
            return getUrl(clientId, CloudManager.getInstance().getToken(), false);
        }

        /**
         * Builds the address in a fixed order: downUrl, /core/v1/file/, download or thumbnail,
         * then client_id, token and fileId. Example: downUrl H, clientId c1, token t and file_id
         * f9 with isPlayUrl true give H/core/v1/file/download?client_id=c1&token=t&fileId=f9.
         */
        private String getUrl(String clientId , String token , boolean isPlayUrl) {
            StringBuilder urlBuilder = new StringBuilder();
            // downUrl is used as given, so if it ends with a slash the result has a doubled slash
            // before core.
            urlBuilder.append(downUrl);
            urlBuilder.append("/core/v1/file/");
            if (isPlayUrl) {
                urlBuilder.append("download");
            }else {
                urlBuilder.append("thumbnail");
            }
            urlBuilder.append("?");
            // StringBuilder appends a null argument as the text null, so a missing client ID,
            // token or file_id shows up in the URL as null instead of causing a failure.
            urlBuilder.append("client_id=").append(clientId);
            urlBuilder.append("&");
            urlBuilder.append("token=").append(token);
            urlBuilder.append("&");
            urlBuilder.append("fileId=").append(file_id);
            return urlBuilder.toString();
        }
    }
}
