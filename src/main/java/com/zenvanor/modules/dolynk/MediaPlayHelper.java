package com.zenvanor.modules.dolynk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the camera's local recordings are written.
 */
public class MediaPlayHelper {

    public enum DHFilesType {
        DHVideo
    }

    /**
     * A new file path in dir: name, or the current time to the millisecond when name is empty,
     * with the type's extension; dir is created when missing.
     */
    public static String getCaptureAndVideoPath(String dir, DHFilesType type, String name) {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String base = name == null || name.isEmpty()
                ? new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) : name;
        File file = new File(folder, base + ".mp4");
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, base + "_" + i + ".mp4");
        }
        return file.getAbsolutePath();
    }
}
