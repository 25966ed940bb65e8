/*
 * Stand-in for the record downloader of the LeCheng SDK's native library (not part of the project)
 * behind com.lorreno.opensdk.media.LCOpenSDK_Download: a device that is not rebuilt. It takes the
 * download JSON (printed as "downloader <- <className> <url> -> <file>") and, from a thread of its
 * own, writes the file in four parts (an MP4 file-type box, then filler: nothing is fetched or
 * decoded), reporting each part through onDownloadReceiveData and then the state the download ends
 * with: a device record (RTSPDownload, type 0) code "5", a cloud record (HLSDownload, type 1) code
 * "2". A file that can't be written ends with code "-1". stop ends a download early.
 */
package standin.lorreno;

import com.lorreno.opensdk.listener.LCOpenSDK_DownloadListener;
import com.lorreno.opensdk.media.LCOpenSDK_Download;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(value = LCOpenSDK_Download.class, isInAndroidSdk = false)
public class ShadowLCOpenSDK_Download {
    static volatile LCOpenSDK_DownloadListener listener;
    static final Map<Integer, Thread> downloads = new ConcurrentHashMap<>();
    static final byte[] FTYP = {0, 0, 0, 20, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm'};

    @Implementation
    protected static void setDownloadListener(Object l) {
        listener = (LCOpenSDK_DownloadListener) l;
    }

    @Implementation
    protected static boolean startDownload(int index, String params) {
        final String cls;
        final JSONObject download;
        try {
            JSONObject json = new JSONObject(params);
            cls = json.getString("className");
            download = json.getJSONObject(cls);
        } catch (Exception e) {
            return false;
        }
        final String path = download.optString("filePath");
        final int type = "HLSDownload".equals(cls) ? 1 : 0;
        System.out.println("downloader <- " + cls + " " + download.optString("url") + " -> " + path);
        Thread thread = new Thread(() -> {
            String end = type == 1 ? "2" : "5";
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(FTYP);
                int size = FTYP.length;
                for (int i = 0; i < 4; i++) {
                    Thread.sleep(200);
                    if (downloads.get(index) != Thread.currentThread()) return;
                    out.write(new byte[1024]);
                    size += 1024;
                    LCOpenSDK_DownloadListener l = listener;
                    if (l != null) l.onDownloadReceiveData(index, size);
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                end = "-1";
            }
            LCOpenSDK_DownloadListener l = listener;
            if (l != null && downloads.get(index) == Thread.currentThread()) l.onDownloadState(index, end, type);
        }, "downloader");
        downloads.put(index, thread);
        thread.start();
        return true;
    }

    @Implementation
    protected static boolean stopNativeDownload(int index) {
        return downloads.remove(index) != null;
    }
}
