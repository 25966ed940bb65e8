/*
 * Holds the account and Wi-Fi details put into a QR code and turns them into newline-separated
 * text. toString picks one of three layouts from thirdParty and security. It scrambles the
 * password fields with strEncrytp, or MD5-hashes the user password in the third-party layout, and
 * scrambles the whole text again when encryptAll is set. toStringArray splits text of 76
 * characters or more into two parts built by toStringPart1 and toStringPart2, each led by a digit.
 * strEncrytp draws a random key on every call, so repeated calls on one object give different text
 * of the same length.
 */
package com.v3.smartlinkopt.model;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class QRCodeInfoBase implements Cloneable {
    /**
     * MIN_CHAR and MAX_CHAR bound the 94 printable ASCII characters that byteEncrytp rotates;
     * QRCODE_MAX_LENGTH is the text length at which toStringArray splits.
     */
    private static final int MAX_CHAR = '~';
    private static final int MIN_CHAR = '!';
    private static final int QRCODE_MAX_LENGTH = 76;
    private String qrcodekey;
    private String username;
    private String userpassword;
    private String locale;
    private boolean encryptAll = false;
    private boolean thirdParty = false;

    private String wifissid;
    private String wifipassword;
    /**
     * -1 selects the six-line layout with no security line; a value of zero or more is written as
     * its own line.
     */
    private int security = -1;
    private String appId;

    public QRCodeInfoBase() {
    }

    public QRCodeInfoBase(String userName, String userPassword, String wifiSSID, String wifiPassword, String qrcodeKey, int security, String locale) {
        this.username = userName;
        this.userpassword = userPassword;
        this.wifissid = wifiSSID;
        this.wifipassword = wifiPassword;
        this.qrcodekey = qrcodeKey;
        this.security = security;
        this.locale = locale;
    }

    public QRCodeInfoBase(String userName, String userPassword, String wifiSSID, String wifiPassword, String qrcodeKey, int security, String locale, String appId) {
        this.username = userName;
        this.userpassword = userPassword;
        this.wifissid = wifiSSID;
        this.wifipassword = wifiPassword;
        this.qrcodekey = qrcodeKey;
        this.security = security;
        this.locale = locale;
        this.appId = appId;
    }

    public String getUserName() {
        return this.username;
    }

    public void setUserName(String userName) {
        this.username = userName;
    }

    public String getUserPassword() {
        return this.userpassword;
    }

    public void setUserPassword(String userPassword) {
        this.userpassword = userPassword;
    }

    public String getWifiSSID() {
        return this.wifissid;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifissid = wifiSSID;
    }

    public String getWifiPassword() {
        return this.wifipassword;
    }

    public void setWifiPassword(String wifiPassword) {
        this.wifipassword = wifiPassword;
    }

    public int getSecurity() {
        return this.security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public String getQrcodeKey() {
        return this.qrcodekey;
    }

    public void setQrcodeKey(String qrcodeKey) {
        this.qrcodekey = qrcodeKey;
    }

    public String getLocale() {
        return this.locale;
    }

    public void setLocale(String local) {
        this.locale = local;
    }

    public boolean isEncryptAll() {
        return this.encryptAll;
    }

    public void setEncryptAll(boolean encryptAll) {
        this.encryptAll = encryptAll;
    }

    public boolean isThirdParty() {
        return this.thirdParty;
    }

    public void setThirdParty(boolean thirdParty) {
        this.thirdParty = thirdParty;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        String result;
        if (thirdParty) {
            // Third-party layout has four lines: the user password is replaced by its MD5 hex and
            // the Wi-Fi password is left plain; qrcodekey, locale, security and appId are left
            // out.
            result = this.username + "\n" + getHexString(this.userpassword) + "\n" + this.wifissid + "\n" + this.wifipassword;
        } else if (this.security >= 0) {
            // Seven lines, key first and security last, with both passwords scrambled; appId, when
            // not empty, becomes an eighth line.
            result = this.qrcodekey + "\n" + this.username + "\n" + strEncrytp(this.userpassword) + "\n" + this.wifissid + "\n" + strEncrytp(this.wifipassword) + "\n" + this.locale + "\n" + String.valueOf(this.security);
            if (!TextUtils.isEmpty(this.appId)) {
                result += "\n" + this.appId;
            }
        } else {
            result = this.qrcodekey + "\n" + this.username + "\n" + strEncrytp(this.userpassword) + "\n" + this.wifissid + "\n" + strEncrytp(this.wifipassword) + "\n" + this.locale;
            if (!TextUtils.isEmpty(this.appId)) {
                // The doubled newline leaves an empty line where security would sit, so appId is
                // still the eighth line, as in the layout above.
                result += "\n\n" + this.appId;
            }
        }
        if (this.encryptAll) {
            // This second pass scrambles the already scrambled fields together with the rest of
            // the text and adds one more key character at the end.
            result = strEncrytp(result);
        }
        return result;
    }

    public String[] toStringArray() {
        // Each toString call draws a fresh key, but the length does not depend on it, so this
        // check and the text returned below agree in length.
        if (toString().length() >= QRCODE_MAX_LENGTH) {
            String part1 = toStringPart1();
            String part2 = toStringPart2();
            return new String[]{part1, part2};
        }
        return new String[]{toString()};
    }

    public String toStringPart1() {
        // Part 1 carries the key, the user name and the scrambled user password, closed by a
        // newline; the leading "1" is scrambled too when encryptAll is set.
        String part = "1" + this.qrcodekey + "\n" + this.username + "\n" + strEncrytp(this.userpassword) + "\n";
        if (thirdParty) {
            part = "1" + this.username + "\n" + getHexString(this.userpassword) + "\n";
        }
        if (this.encryptAll) {
            part = strEncrytp(part);
        }
        return part;
    }

    public String toStringPart2() {
        String part;
        if (thirdParty) {
            part = "2" + this.wifissid + "\n" + this.wifipassword;
        } else if (this.security >= 0) {
            // Part 2 repeats qrcodekey, then the Wi-Fi fields, locale and security; the trailing
            // newline puts appId, if any, on the next line.
            part = "2" + this.qrcodekey + "\n" + this.wifissid + "\n" + strEncrytp(this.wifipassword) + "\n" + this.locale + "\n" + String.valueOf(this.security) + "\n";
            if (!TextUtils.isEmpty(this.appId)) {
                part += this.appId;
            }
        } else {
            part = "2" + this.qrcodekey + "\n" + this.wifissid + "\n" + strEncrytp(this.wifipassword) + "\n" + this.locale + "\n";
            if (!TextUtils.isEmpty(this.appId)) {
                // The extra newline leaves an empty line in place of security, matching the layout
                // toString uses.
                part += "\n" + this.appId;
            }
        }
        if (this.encryptAll) {
            part = strEncrytp(part);
        }
        return part;
    }

    @Override
    public boolean equals(Object obj) {
        // isInstance fails on null and accepts this runtime class or a subclass; strings go
        // through isSameString, so null and empty count as equal, and the booleans are compared
        // through their text form.
        if (!getClass().isInstance(obj)) {
            return false;
        }
        QRCodeInfoBase other = (QRCodeInfoBase) obj;
        return isSameString(this.username, other.username)
                && isSameString(this.userpassword, other.userpassword)
                && isSameString(this.wifissid, other.wifissid)
                && isSameString(this.wifipassword, other.wifipassword)
                && isSameString(this.qrcodekey, other.qrcodekey)
                && isSameString(this.locale, other.locale)
                && isSameString(String.valueOf(this.encryptAll), String.valueOf(other.encryptAll))
                && isSameString(String.valueOf(this.thirdParty), String.valueOf(other.thirdParty))
                && this.security == other.security;
    }

    /**
     * Returns the MD5 digest of the default-charset bytes as 32 lowercase hex digits, each byte
     * padded to two, e.g. 0x0a gives "0a"; null input returns null, and a missing MD5 provider
     * yields an empty string.
     */
    private String getHexString(String inputStr) {
        if (null == inputStr)
            return null;
        StringBuffer buf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(inputStr.getBytes());
            byte[] digest = md.digest();
            for (int i = 0; i < digest.length; ++i) {
                int v = digest[i] & 0xff;
                String hexStr = Integer.toHexString(v);
                while (hexStr.length() < 2) {
                    hexStr = "0" + hexStr;
                }
                buf.append(hexStr);
            }
        } catch (NoSuchAlgorithmException e) {
            System.out.print("NoSuchAlgorithmException " + e.toString());
        }

        return buf.toString();
    }

    /**
     * A null and an empty string match each other; otherwise both must be non-empty and equal.
     */
    private boolean isSameString(String str1, String str2) {
        return (TextUtils.isEmpty(str1) && TextUtils.isEmpty(str2))
                || (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2) && 0 == str1.compareTo(str2));
    }

    @Override
    public QRCodeInfoBase clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Builds a new base-class instance and copies all ten fields, so a subclass clones as
        // QRCodeInfoBase; the strings are shared, being immutable.
        QRCodeInfoBase infoBase = new QRCodeInfoBase();
        infoBase.username = this.username;
        infoBase.userpassword = this.userpassword;
        infoBase.wifissid = this.wifissid;
        infoBase.wifipassword = this.wifipassword;
        infoBase.qrcodekey = this.qrcodekey;
        infoBase.locale = this.locale;
        infoBase.encryptAll = this.encryptAll;
        infoBase.thirdParty = this.thirdParty;
        infoBase.security = this.security;
        infoBase.appId = this.appId;
        return infoBase;
    }

    public static String strEncrytp(String srcStr) {
        try {
            // Key is 0 to 79, stored as the character MIN_CHAR plus key, '!' through 'p'.
            int keyByte = (int) (Math.random() * 80.0D);
            byte[] byteArr = srcStr.getBytes("UTF-8");

            // Each byte's shift depends on its position and the total length, so one character
            // scrambles differently at different positions.
            for (int i = 0; i < byteArr.length; i++) {
                byteArr[i] = byteEncrytp(byteArr[i], keyByte, i, byteArr.length, true);
            }

            StringBuilder builder = new StringBuilder();
            builder.append(new String(byteArr, "UTF-8"));
            builder.append((char) (keyByte + MIN_CHAR));
            // The key is appended as a printable character after the scrambled bytes
            return new String(byteArr, "UTF-8") + (char) (keyByte + MIN_CHAR);
        } catch (Exception e) {
        }
        // Any exception, including a null source string, makes the method return an empty string.
        return "";
    }

    // Shifts printable ASCII bytes ('!'..'~') cyclically within that range; other bytes pass unchanged
    private static byte byteEncrytp(byte xByte, int key, int index, int length, boolean encrytp) {
        // Shift is length squared plus index times key; e.g. length 3, index 1, key 10 gives 9 +
        // 10 = 19.
        int keyByte = length * length + index * key;
        // Space, control bytes and every byte of a multi-byte UTF-8 character (negative as a Java
        // byte) pass through, so the output stays valid UTF-8 with the same length.
        if (xByte < MIN_CHAR || xByte > MAX_CHAR) {
            return xByte;
        }

        if (encrytp) {
            if (xByte + keyByte > MAX_CHAR) {
                // Wraps past '~' back into the range: with shift 19, '}' (125) gives (19 - 1) % 94
                // + 33 = 51, which is '3'.
                return (byte) ((keyByte - (MAX_CHAR - xByte)) % (MAX_CHAR - MIN_CHAR + 1) + MIN_CHAR);
            }
            // Without wrap, 'A' (65) plus shift 19 gives 84, 'T'.
            return (byte) (xByte + keyByte);
        }
        if (xByte - MIN_CHAR < keyByte) {
            // Wraps below '!' to undo the shift: with shift 19, '3' (51) gives 126 - (19 - 18) %
            // 94 = 125, back to '}'.
            return (byte) (MAX_CHAR - (keyByte - (xByte - MIN_CHAR)) % (MAX_CHAR - MIN_CHAR + 1));
        }
        return (byte) (xByte - keyByte);
    }
}
