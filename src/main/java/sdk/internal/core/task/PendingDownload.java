package sdk.internal.core.task;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;

/**
 * A download asked for before the app was validated; ValidateTask starts it once it is.
 */
public class PendingDownload {
    public final String url;
    public final String savePath;
    public final String fileName;
    public final ResponseCallback callback;

    public PendingDownload(String url, String savePath, String fileName, ResponseCallback callback) {
        this.url = url;
        this.savePath = savePath;
        this.fileName = fileName;
        this.callback = callback;
    }
}
