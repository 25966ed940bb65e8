/*
 * Static helpers shared by the SDK. They cover a stream-save switch and its directory, log and DNS
 * settings forwarded to other components, picture decryption, and masking of sensitive JSON string
 * values before logging. parsePlayInfo reads a device's play-info JSON into a DevicePlayInfo: it
 * fills the common fields, then passes the same text to parseLCPlayInfo or parseDHPlayInfo
 * according to sourceType. Loading the class runs Loader.init first.
 */
package com.open.opensdk;

import android.text.TextUtils;

import com.open.common.crypt.Decrypter;
import com.open.common.log.Logger;
import com.open.common.login.LoginManager;
import com.open.common.mediastream.MediaStreamFactory;
import com.open.opensdk.media.DevicePlayInfo;
import com.open.opensdk.utils.MD5Utils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenSDK_Utils {

    private static final String TAG = "OpenSDK_Utils";

    /**
     * Set by setSaveStreamPath or setSaveStreamFlag. While it is false, getStreamSaveDirectory
     * reports an empty string.
     */
    private static boolean saveStreamFlag = false;
    private static String streamSaveDirectory = "";

    static {
        Loader.init();
    }

    public static boolean getSaveStreamFlag() {
        return saveStreamFlag;
    }

    public static String getStreamSaveDirectory() {
        return saveStreamFlag ? streamSaveDirectory : "";
    }

    public static int decryptPic(byte[] originalData, int originalDataLength, String defaultKey, String userDefineKey, String hardCode,
                                 String hardCodeUnmd5, byte[] resultData, int[] resultDataLength) {
        // A non-empty userDefineKey replaces defaultKey. The chosen key is then MD5-hashed and
        // lowercased; if MD5 is unavailable, the key goes on unhashed.
        if (userDefineKey != null && !userDefineKey.equals("")) {
            defaultKey = userDefineKey;
        }

        try {
            defaultKey = MD5Utils.getMD5(defaultKey).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Decrypter decrypter = new Decrypter();
        // A fresh decrypter in mode 0 is created per call, and its return code is passed back
        // unchanged.
        decrypter.initDecrypter(0);
        int nRet = decrypter.decryptDataWithoutHead(originalData, originalDataLength, defaultKey, hardCode, hardCodeUnmd5, resultData, resultDataLength);
        return nRet;
    }

    public static void setPlaysdkLogLevel(int LogSwitch) {
        Logger.setPlaysdkLogLevel(LogSwitch);
    }

    /**
     * @param logLevel, 日志级别
     * @param tagApp,   调用的APP的名称,打印日志时用于过滤输出
     */
    public static void setMobileLogLevel(int logLevel, String tagApp) {
        // The same level goes to both LoginManager and Logger, while tagApp goes to Logger only.
        LoginManager.getInstance().setLogLevel(logLevel);
        Logger.setLogLevel(logLevel, tagApp);
    }

    public static void setMobileLogFile(String fullLogfile, int lines, int count) {
        Logger.setLogFile(fullLogfile, lines, count);
    }

    public static void setSaveStreamPath(String path) {

        // A non-empty path turns saving on and an empty path turns it off. A null path throws
        // NullPointerException.
        saveStreamFlag = !path.isEmpty();
        streamSaveDirectory = path;
    }

    public static void setSaveStreamFlag(boolean flag) {

        // Only the flag changes here. Turning it on after an empty path was set still makes
        // getStreamSaveDirectory return "".
        saveStreamFlag = flag;
    }

    public static void setCustomDNS(String dns, int type) {
        MediaStreamFactory.setCustomDNS(dns, type);
    }

    // 将文本中各关键字对应的字符串值替换为***
    public static String removeSensitiveOfString(String command, String[] Keyword) {
        // Each keyword is wrapped in double quotes, and every occurrence of it is checked. A value
        // is masked only when the key is followed, after optional spaces, by a colon and a quoted
        // string. Example: {"User":"a","Pwd":"xyz"} with keyword Pwd becomes
        // {"User":"a","Pwd":"***"}. "Pwd":123 is left as it is, and so is a value that merely
        // equals "Pwd". On an exception, the text is returned as changed so far.
        try {
            for (String keyword : Keyword) {
                StringBuilder builder = new StringBuilder();
                builder.append("\"");
                builder.append(keyword);
                builder.append("\"");
                String usernameKey = builder.toString();

                int fromIndex = 0;
                while (true) {
                    int charIndex = command.indexOf(usernameKey, fromIndex);
                    if (charIndex == -1) {
                        break;
                    }

                    // userNameStart moves past each skipped space and past the first colon, so it
                    // marks the next character that counts. isSensitive turns true at that colon
                    // and stays true only if that next character is a quote. A bracket, brace,
                    // comma, digit or any other character there clears it.
                    boolean isSensitive = false;
                    int keyEnd = charIndex + usernameKey.length();
                    int userNameStart = keyEnd;
                    int index = keyEnd;
                    // 判断关键字后是否紧跟 : 和字符串值
                    while (index < command.length()) {
                        if (' ' == command.charAt(index)) {
                            index++;
                            userNameStart++;
                        } else if (':' == command.charAt(index)) {
                            if (index == userNameStart && !isSensitive) {
                                index++;
                                userNameStart++;
                                isSensitive = true;
                            } else {
                                index++;
                            }
                        } else if ('"' == command.charAt(index)) {
                            if (index != userNameStart || !isSensitive) {
                                index++;
                            } else {
                                break;
                            }
                        } else if ('[' == command.charAt(index)
                                || '{' == command.charAt(index)
                                || ']' == command.charAt(index)
                                || '}' == command.charAt(index)
                                || ',' == command.charAt(index)
                                || index == userNameStart
                                || (index == (command.length() - 1) && isSensitive)) {
                            isSensitive = false;
                            break;
                        } else {
                            index++;
                        }
                    }

                    int sensitiveValueStartIndex = 0;
                    int sensitiveValueEndIndex = 0;
                    // The value is located again from the first colon after the key: its start is
                    // the next quote, and its end is the quote after that.
                    int colonIndex = isSensitive ? command.indexOf(":", keyEnd) : -1;
                    if (colonIndex != -1) {
                        fromIndex = colonIndex + 1;
                        int quoteIndex = command.indexOf("\"", fromIndex);
                        if (quoteIndex != -1) {
                            sensitiveValueStartIndex = quoteIndex + 1;
                            int endQuoteIndex = command.indexOf("\"", sensitiveValueStartIndex);
                            if (endQuoteIndex != -1) {
                                sensitiveValueEndIndex = endQuoteIndex;
                                fromIndex = endQuoteIndex + 1;
                            } else {
                                fromIndex = sensitiveValueStartIndex;
                            }
                        }
                    } else {
                        fromIndex = keyEnd;
                    }
                    // Only a non-empty value that ends inside the text is replaced. In the example
                    // above the value starts at index 19, so the search resumes at 19 + 3 + 1 =
                    // 23, just past the closing quote.
                    if (sensitiveValueEndIndex > sensitiveValueStartIndex && sensitiveValueStartIndex > 0
                            && sensitiveValueEndIndex < command.length()) {
                        command = command.substring(0, sensitiveValueStartIndex)
                                + "***"
                                + command.substring(sensitiveValueEndIndex, command.length());
                        fromIndex = sensitiveValueStartIndex + "***".length() + 1;
                    }

                    // The scan stops once the resume point reaches the end of the text.
                    if (fromIndex >= command.length()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }

    public static String getStreamEntryAddress(String json) {
        // Returns the streamEntryAddr string of a JSON object. Invalid JSON or a missing key gives
        // an empty string, and the failure is logged at debug level.
        String address = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            address = jsonObject.getString("streamEntryAddr");
            if (address == null) {
                throw new Exception("address is error\n");
            }
        } catch (Exception exception) {
            Logger.d(TAG, exception.toString());
            address = "";
        }
        return address;
    }

    public static int parsePlayInfo(DevicePlayInfo info, String playInfo) {
        // Returns 0, or -1 only when a JSONException comes from the common fields, all of which
        // are required: deviceId, userToken, ability and sourceType. ability is split on commas,
        // so "a,b" gives [a, b]. The private parsers catch their own JSON errors, so those errors
        // do not change the return value.
        try {
            JSONObject jsonObject = new JSONObject(playInfo);
            info.setDeviceId(jsonObject.getString("deviceId"));
            info.setToken(jsonObject.getString("userToken"));

            String abilitys = jsonObject.getString("ability");
            info.setAbility(abilitys);

            List<String> abilityList = Arrays.asList(abilitys.split(","));
            info.setAbilities(abilityList);
            // A sourceType of "lc" gives type 3 and parseLCPlayInfo; any other value gives type 1
            // and parseDHPlayInfo. Both parsers read the full text again.
            if (jsonObject.getString("sourceType").equals("lc")) {
                info.setSourceType(3);
                parseLCPlayInfo(info, playInfo);
            } else {
                info.setSourceType(1);
                parseDHPlayInfo(info, playInfo);
            }
        } catch (JSONException e) {
            Logger.d(TAG, e.toString());
            return -1;
        }

        return 0;
    }

    private static void parseDHPlayInfo(DevicePlayInfo info, String playInfo) {
        try {
            JSONObject jsonObject = new JSONObject(playInfo);

            // encryptMode is optional and defaults to 0. A present but non-numeric value throws
            // NumberFormatException, which neither this method nor parsePlayInfo catches.
            if (jsonObject.has("encryptMode")) {
                info.setEncryptMode(Integer.parseInt(jsonObject.getString("encryptMode")));
            } else {
                info.setEncryptMode(0);
            }

            info.setAbility(jsonObject.getString("ability"));
            info.setLoginName(jsonObject.getString("devLoginName"));
            info.setLoginPassword(jsonObject.getString("devLoginPassword"));

            // p2pPort must be present, because getString throws when it is missing, but it may be
            // empty; an empty value maps to 0.
            if (!TextUtils.isEmpty(jsonObject.getString("p2pPort"))) {
                info.setP2pPort(Integer.parseInt(jsonObject.getString("p2pPort")));
            } else {
                info.setP2pPort(0);
            }

            // On this path the platform is always -1, while parseLCPlayInfo reads it from
            // platForm.
            info.setPlatForm(-1);
            // The encryption type starts at 1 when ability contains HSEncrypt, and at 0 otherwise.
            // A non-empty streamInfo encrypt value below overrides it.
            if (jsonObject.getString("ability").contains("HSEncrypt")) {
                info.setEncryptType(1);
            } else {
                info.setEncryptType(0);
            }
            info.setHasLongLinkAddress(false);
            // streamInfo is stored as the text returned by getString and is also read as an
            // object. hasLongLinkAddress becomes true only for a non-empty streamEntryAddr inside
            // it.
            if (jsonObject.has("streamInfo")) {
                info.setStreamInfo(jsonObject.getString("streamInfo"));
                JSONObject streamInfoJson = jsonObject.getJSONObject("streamInfo");
                //加密类型，0为不加密，1为HS加密
                if (streamInfoJson.has("encrypt")) {
                    String encrpt = streamInfoJson.getString("encrypt");
                    if (!TextUtils.isEmpty(encrpt)) {
                        info.setEncryptType(Integer.parseInt(encrpt));
                    }
                }
                if (streamInfoJson.has("streamEntryAddr") && !TextUtils.isEmpty(streamInfoJson.getString("streamEntryAddr")))
                    info.setHasLongLinkAddress(true);

            }

        } catch (JSONException e) {
            // A JSON error stops parsing here and keeps the fields set so far; parsePlayInfo still
            // returns 0.
            Logger.d(TAG, e.toString());
        }

    }

    private static void parseLCPlayInfo(DevicePlayInfo info, String playInfo) {
        try {
            JSONObject jsonObject = new JSONObject(playInfo);
            if (jsonObject.has("encryptMode")) {
                info.setEncryptMode(Integer.parseInt(jsonObject.getString("encryptMode")));
            } else {
                info.setEncryptMode(0);
            }

            info.setAbility(jsonObject.getString("ability"));
            info.setLoginName(jsonObject.getString("devLoginName"));
            info.setLoginPassword(jsonObject.getString("devLoginPassword"));

            // platForm is required on this path and must be numeric, or parsing stops or throws.
            int platForm = Integer.parseInt(jsonObject.getString("platForm"));
            info.setPlatForm(platForm);

            if (!TextUtils.isEmpty(jsonObject.getString("p2pPort"))) {
                info.setP2pPort(Integer.parseInt(jsonObject.getString("p2pPort")));
            } else {
                info.setP2pPort(0);
            }

            if (jsonObject.getString("ability").contains("HSEncrypt")) {
                info.setEncryptType(1);
            } else {
                info.setEncryptType(0);
            }
            info.setHasLongLinkAddress(false);
            // streamInfo is handled the same way as in parseDHPlayInfo.
            if (jsonObject.has("streamInfo")) {
                info.setStreamInfo(jsonObject.getString("streamInfo"));
                JSONObject streamInfoJson = jsonObject.getJSONObject("streamInfo");
                if (streamInfoJson.has("encrypt")) {
                    String encrpt = streamInfoJson.getString("encrypt");
                    if (!TextUtils.isEmpty(encrpt)) {
                        info.setEncryptType(Integer.parseInt(encrpt));
                    }
                }
                if (streamInfoJson.has("streamEntryAddr") && !TextUtils.isEmpty(streamInfoJson.getString("streamEntryAddr")))
                    info.setHasLongLinkAddress(true);
            }
        } catch (JSONException e) {
            Logger.e("ParsePlayInfo", e.toString());
        }

    }
}
