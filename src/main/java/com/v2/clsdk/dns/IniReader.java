/*
 * Loads key=value lines from a file path or an Android raw resource into one Properties object,
 * then answers lookups and updates keys that are already present. Every read path catches and logs
 * its errors, so a bad file or line leaves the object partly or wholly empty instead of throwing.
 * The Properties instance is created by the first non-empty line, so it stays null for a missing
 * or empty source, and getValue and update treat that state separately.
 */
package com.v2.clsdk.dns;

import android.content.Context;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class IniReader {
    private static final String TAG = "IniReader";
    private Properties properties;

    public IniReader(String filename) {
        this.read(filename, false);
    }

    /**
     * Without reRead the new lines merge into the existing properties, and later values replace
     * earlier ones for the same key; with reRead the old entries are cleared first. A missing file
     * adds nothing and logs nothing, though with reRead the old entries are already gone.
     */
    public void read(String filename, boolean reRead) {
        if (TextUtils.isEmpty(filename)) {
            CLLog.e(TAG, "file name is empty");
        } else {
            try {
                if (reRead && this.properties != null) {
                    this.properties.clear();
                }

                File file = new File(filename);
                if (file.exists()) {
                    FileReader fileReader = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);

                    try {
                        this.read(bufferedReader);
                    } catch (Exception e) {
                        CLLog.e(TAG, "Construct IniReader occur unexpected error: " + e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Closes the reader even when parsing throws.
                        bufferedReader.close();
                    }
                }
            } catch (FileNotFoundException e) {
                CLLog.e(TAG, "File not Found!!!");
                e.printStackTrace();
            } catch (Exception e) {
                CLLog.e(TAG, "Construct IniReader occur unexpected error: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * The resource text is decoded as GB2312; any failure is logged and keeps whatever was parsed
     * so far.
     */
    public IniReader(Context context, int resId) {
        try {
            InputStream is = context.getResources().openRawResource(resId);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "gb2312"));
            this.read(bufferedReader);
            bufferedReader.close();
        } catch (Exception e) {
            CLLog.e(TAG, "Construct IniReader occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Feeds each line to parseLine; a read failure mid-file stops the loop but keeps the lines
     * already parsed.
     */
    private void read(BufferedReader bufferedReader) throws IOException {
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                this.parseLine(line);
            }

        } catch (Exception e) {
            CLLog.e(TAG, "Read buffer occur unexpected error: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void parseLine(String line) {
        if (!TextUtils.isEmpty(line)) {
            try {
                line = line.trim();

                // Created on the first non-empty line, even a comment, so a file of only comments
                // still gives an empty but non-null Properties.
                if (this.properties == null) {
                    this.properties = new Properties();
                }

                if (!line.startsWith("#")) {
                    // The key is the text before the first '=' and the value is
                    // everything after, so a value may contain '='. A line without '=' makes
                    // substring(0, -1) throw; it is logged and skipped. A repeated key keeps its
                    // last value.
                    int loc = line.indexOf('=');
                    String key = line.substring(0, loc).trim();
                    String value = line.substring(loc + 1).trim();
                    this.properties.setProperty(key, value);
                }
            } catch (Exception e) {
                CLLog.e(TAG, "parseLine occur unexpected error: " + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns "" when nothing has been loaded but null for a key missing from loaded properties,
     * so callers must handle both.
     */
    public String getValue(String key) {
        try {
            if (this.properties == null) {
                return "";
            } else {
                return this.properties.getProperty(key);
            }
        } catch (Exception e) {
            CLLog.e(TAG, "getValue occur unexpected error: " + e.getMessage());
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns false when nothing is loaded or an entry fails, such as one with a null value, which
     * Properties rejects; entries handled before the failure stay applied. Otherwise returns true,
     * even if no key matched.
     */
    public boolean update(Map<String, String> keyValMap) {
        try {
            if (this.properties == null) {
                CLLog.d(TAG, "properties is null");
                return false;
            } else {

                Iterator<Map.Entry<String, String>> iterator = keyValMap.entrySet().iterator();

                // only keys that already hold a value are overwritten
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    if (entry != null) {
                        String key = entry.getKey();
                        String oldValue = this.properties.getProperty(key);
                        // A key whose stored value is empty is treated as absent and left alone.
                        if (!TextUtils.isEmpty(oldValue)) {
                            String newVal = entry.getValue();
                            this.properties.setProperty(key, newVal);
                        }
                    }
                }

                return true;
            }
        } catch (Exception e) {
            CLLog.e(TAG, "getValue occur unexpected error: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
