/*
 * Copies the player plugin .ini files from the app assets into the app's files directory and
 * returns their absolute paths. While copying, the first "LibDir" on each line becomes the app's
 * native library directory, and every line is written with a CRLF ending. The target directory is
 * cached in a static field on the first copy that opens its asset. getArcPluginIniFilePath relies
 * on an earlier getPlayerPluginIniFilePath call having set that field.
 */
package com.v2.clsdk.player.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.v2.clsdk.common.CLLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PlayerFileUtils
{
    private static final String TAG = "PlayerUtils";

    public final static String MV3PLUGIN_INI = "MV3Plugin.ini";

    public final static String ARCPLUGIN_INI = "ArcPlugin.ini";

    /**
     * This stays null until copyFileFromAssetWithReplace opens an asset with a non-null context.
     */
    private static String AppFilesDir = null;

    public static String getPlayerPluginIniFilePath(Context context)
    {
        // The asset names are lowercase and the output names are mixed case. A failed copy is only
        // logged, so a path is returned either way.
        copyFileFromAssetWithReplace(context, "mv3plugin.ini", MV3PLUGIN_INI);
        copyFileFromAssetWithReplace(context, "arcplugin.ini", ARCPLUGIN_INI);
        File file = new File(AppFilesDir, MV3PLUGIN_INI);
        return file.getAbsolutePath();
    }

    public static String getArcPluginIniFilePath()
    {
        // If AppFilesDir is still null, the File is built from the bare name and resolves against
        // the process working directory.
        File file = new File(AppFilesDir, ARCPLUGIN_INI);

        return file.getAbsolutePath();
    }

    private static void copyFileFromAssetWithReplace(Context context, String assetFile, String destFile)
    {
        AssetManager assetManager = null;

        if (context != null)
        {
            assetManager = context.getAssets();
        }
        else
        {
            CLLog.d(TAG, String.format("Copy asset file failed, context=[%s]", context));
            // The null check runs before AppFilesDir is set, so a null context leaves the cached
            // directory unset.
            return;
        }

        try
        {
            InputStream inputAsset = assetManager.open(assetFile);

            // Only the first context that gets this far sets the directory. Later calls reuse it
            // even with a different context.
            if (TextUtils.isEmpty(AppFilesDir))
            {
                AppFilesDir = context.getFilesDir().getAbsolutePath() + File.separator;
            }

            File filesDir = new File(AppFilesDir);
            if (!filesDir.exists())
            {
                filesDir.mkdirs();
            }
            File file = new File(filesDir, destFile);
            //大文件只搞定一次
            if (!file.exists())
            {
                String nativeLibDir = context.getApplicationInfo().nativeLibraryDir;

                StringBuilder sb = new StringBuilder();
                FileOutputStream fOut = null;
                boolean copied = false;
                try
                {
                    // Input is decoded as GB2312, but getBytes below encodes with the platform
                    // default charset.
                    BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputAsset, "gb2312"));
                    fOut = new FileOutputStream(file);
                    String line = "";
                    byte[] bytes;
                    while ((line = inputReader.readLine()) != null)
                    {
                        sb.delete(0, sb.length());
                        // Only the first match per line is replaced. For example, "LibDir/a.so"
                        // becomes "<nativeLibraryDir>/a.so", while a second "LibDir" on the same
                        // line stays as written.
                        sb.append(line.replaceFirst("LibDir", nativeLibDir));
                        sb.trimToSize();
                        sb.append("\r\n");
                        bytes = sb.toString().getBytes();
                        fOut.write(bytes, 0, bytes.length);
                    }

                    fOut.flush();
                    fOut.close();
                    // This flag is set only after every line has been written and the stream
                    // closed. Any failure before it makes the finally block delete the partial
                    // file, so the next call copies again.
                    copied = true;
                }
                finally
                {
                    try
                    {
                        if (fOut != null)
                        {
                            // The stream may already be closed on the success path; closing a
                            // FileOutputStream again has no effect.
                            fOut.close();
                        }
                    }
                    finally
                    {
                        if (!copied)
                        {
                            file.delete();
                        }
                        inputAsset.close();
                    }
                }
            }
            else
            {
                // The asset stream is opened before the existence check, so it must be closed on
                // this path too.
                inputAsset.close();
            }
        } catch (IOException e)
        {
            CLLog.d(TAG, String.format("Copy asset file failed, file=[%s], message=[%s]", assetFile, e.getMessage()));
        }
    }
}
