package sdk.internal.core.task;

/**
 * One file to fetch: method, url, and where to save it.
 */
public class DownloadRequest {
    public final String method;
    public final String url;
    public final String savePath;
    public final String fileName;

    public DownloadRequest(String method, String url, String savePath, String fileName) {
        this.method = method;
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
    }
}
