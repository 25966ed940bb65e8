/*
 * Downloads one DownloadRequest without an access token and reports through the callback on the
 * main thread: onStart first, then the saved path or a failure text, then onFinish.
 */
package sdk.internal.core.task;

import com.jd.smartcloudmobilesdk.net.ResponseCallback;
import com.jd.smartcloudmobilesdk.utils.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;

import sdk.internal.core.net.HttpTransport;

/**
 * Fetches a DownloadRequest into savePath/fileName and answers the saved file's path.
 */
public class RequestTask implements Runnable {
    public final DownloadRequest request;
    public final ResponseCallback callback;

    public RequestTask(DownloadRequest request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpTransport.deliverStart(callback);
        try {
            // A relative url gets the server prefix first.
            HttpURLConnection conn = HttpTransport.open(HttpTransport.resolve(request.url), false);
            int code = conn.getResponseCode();
            // Anything but 200 fails as "HTTP <code>" without touching the file.
            if (code != HttpURLConnection.HTTP_OK) {
                HttpTransport.deliver(callback, false, "HTTP " + code);
                return;
            }
            String path = new File(request.savePath, request.fileName).getPath();
            InputStream in = conn.getInputStream();
            boolean saved = CommonUtil.saveStreamToFile(in, path);
            in.close();
            // The save result decides the outcome: success carries savePath/fileName, failure the
            // text "save failed: " followed by the same path.
            HttpTransport.deliver(callback, saved, saved ? path : "save failed: " + path);
        } catch (Exception e) {
            HttpTransport.deliver(callback, false, e.toString());
        }
    }
}
