/*
 * Static helpers shared by the SDK: null checks, string slicing and repetition, random and
 * time-based identifiers, whole-file text read and write, MD5 and SHA-256 digests as hex or
 * Base64, and reflection-based conversion between JSON and beans with public fields. toBeanByJSON
 * and toJSONByBean each call themselves for nested bean fields and list elements, so both
 * directions handle object trees. The only shared state is the lazily created Random behind
 * randomString; every other method works only on its arguments. Failures are mostly printed and
 * turned into null, false or an empty string rather than thrown.
 */
package com.open.opensdk.api.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {

    /**
     * Alphabet for randomString: 62 characters (lower case, upper case, then digits), each picked
     * with equal chance.
     */
    static final String VEC = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
    /**
     * Created on the first randomString call, seeded with the clock, then reused by every later
     * call.
     */
    private static Random rand;

    /**
     * Returns true when the argument is null; the overloads below return true when any one of
     * their two, three or four arguments is null.
     */
    public static boolean checkNUll(Object o1) {
        if (o1 == null) {
            return true;
        }
        return false;
    }

    public static boolean checkNUll(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return true;
        }
        return false;
    }

    public static boolean checkNUll(Object o1, Object o2, Object o3) {
        if (o1 == null || o2 == null || o3 == null) {
            return true;
        }
        return false;
    }

    public static boolean checkNUll(Object o1, Object o2, Object o3, Object o4) {
        if (o1 == null || o2 == null || o3 == null || o4 == null) {
            return true;
        }
        return false;
    }

    /**
     * Throws StringIndexOutOfBoundsException on an empty word, since substring(0, 1) needs one
     * character; case mapping follows the default locale.
     */
    public static String firstLetterLowerCase(String word) {
        return word.substring(0, 1).toLowerCase(Locale.getDefault()) + word.substring(1);
    }

    /**
     * Same rule as firstLetterLowerCase: the word must hold at least one character.
     */
    public static String firstLetterUpperCase(String word) {
        return word.substring(0, 1).toUpperCase(Locale.getDefault()) + word.substring(1);
    }

    /**
     * Returns the current time in milliseconds, so calls made within the same millisecond return
     * equal values.
     */
    public static long generateUUID() {
        return System.currentTimeMillis();
    }

    /**
     * 返回str中起始，末尾标志 之间的字符串
     */
    public static String getSubString(String str, String strStart, String strEnd) {
        /* 找出起始标志在 该字符串里面的 位置 */
        int strStartIndex = str.indexOf(strStart);
        /* index 为负数 即表示该字符串中没有该字符 */
        if (strStartIndex < 0) {
            return null;
        }
        // The result starts just after the start marker, and the end marker is searched only from
        // there: for "k=(v)" with "(" and ")", the start index 2 gives subStart 3, the end index
        // is 4, and the result is "v".
        int subStart = strStartIndex + strStart.length();
        /* 从起始标志之后查找末尾标志 */
        int strEndIndex = str.indexOf(strEnd, subStart);
        if (strEndIndex < 0) {
            return null;
        }
        /* 开始截取 */
        return str.substring(subStart, strEndIndex);
    }

    /**
     * Works from the right: it takes the last end marker, then the last start marker that ends at
     * or before it, and returns null when either is missing. For "a[b]c[d]e" with "[" and "]", the
     * end index is 7, the start search begins at 6 and finds 5, giving "d".
     */
    public static String getSubStringFromLast(String str, String strStart, String strEnd) {
        int strEndIndex = str.lastIndexOf(strEnd);
        if (strEndIndex < 0) {
            return null;
        }
        int strStartIndex = str.lastIndexOf(strStart, strEndIndex - strStart.length());
        if (strStartIndex < 0) {
            return null;
        }
        return str.substring(strStartIndex + strStart.length(), strEndIndex);
    }

    /**
     * Lower-case hex MD5 of the text encoded with the platform default charset, always 32
     * characters; it returns null only when MD5 is unavailable.
     */
    public static String md5hex(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(str.getBytes());
            StringBuilder hexString = new StringBuilder(bs.length*2);
            for (byte b : bs) {
                //将每个数据做位与运算
                int data = b & 0xff;
                //如果 自然数小于16的话 转换为16进制时，只会有一位，这在大部分系统中是不合理 所以 拼"0"，
                if (data<16){
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(data));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a string of length characters drawn from VEC; a zero or negative length gives an
     * empty string.
     */
    public static String randomString(int length) {
        if (rand == null) {
            rand = new Random(System.currentTimeMillis());
        }
        String rt = "";
        for (int i = 0; i < length; i++) {
            rt += VEC.charAt(rand.nextInt(VEC.length()));
        }
        return rt;
    }

    /**
     * Reads the whole file in 1 KB chunks and decodes it with the platform default charset;
     * returns null when the file is missing or a read fails, and closes the stream in every case.
     */
    public static String readTxtfile(File f) {
        FileInputStream is = null;
        try {
            is = new FileInputStream(f);
            ByteArrayOutputStream sb = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = is.read(buffer)) != -1) {
                sb.write(buffer, 0, count);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static String readTxtfile(String path) {
        return readTxtfile(new File(path));
    }

    /**
     * Concatenates unit repeat times, so ("ab", 3) gives "ababab"; a zero or negative repeat gives
     * an empty string.
     */
    public static String repeatString(String unit, int repeat) {
        String rt = "";
        for (int i = 0; i < repeat; i++) {
            rt += unit;
        }
        return rt;
    }

    /**
     * Writes text with the platform default charset, replacing any existing content; returns false
     * when the file cannot be opened or written, and the stream is closed either way.
     */
    public static boolean saveTxtfile(String path, String text) {
        File f = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(text.getBytes());
            fos.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * josn对象转成实体
     */
    public static <T> T toBeanByJSON(JSONObject json, Class<T> cls) {
        // Needs a public no-argument constructor and fills only public fields, matching each by
        // the ending of its type name. Primitive int, long, double and boolean fields and String
        // fields take the opt value, so a missing key yields 0, NaN, false or an empty string. Any
        // exception is printed, and the method returns the bean as filled so far, or null if it
        // could not be created.
        T tmp = null;
        try {
            tmp = cls.newInstance();
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                String type = field.getType().getName();
                if (type.endsWith("int")) {
                    field.set(tmp, json.optInt(field.getName()));
                } else if (type.endsWith("long")) {
                    field.set(tmp, json.optLong(field.getName()));
                } else if (type.endsWith("double")) {
                    field.set(tmp, json.optDouble(field.getName()));
                } else if (type.endsWith("boolean")) {
                    field.set(tmp, json.optBoolean(field.getName()));
                } else if (type.endsWith("String")) {
                    field.set(tmp, json.optString(field.getName()));
                } else if (type.endsWith("List")) {
                    // A List field must already hold a list created by the bean itself, since
                    // elements are added to the existing value; a missing array leaves that list
                    // unchanged. The element class comes from the field's declared generic
                    // argument.
                    JSONArray arr = json.optJSONArray(field.getName());
                    if (arr != null) {
                        Class subClass = (Class) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                        String genericType = subClass.getName();
                        List list = (List) field.get(tmp);
                        if (genericType.endsWith("Integer")) {
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(arr.optInt(i));
                            }
                        } else if (genericType.endsWith("Long")) {
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(arr.optLong(i));
                            }
                        } else if (genericType.endsWith("Double")) {
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(arr.optDouble(i));
                            }
                        } else if (genericType.endsWith("Boolean")) {
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(arr.optBoolean(i));
                            }
                        } else if (genericType.endsWith("String")) {
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(arr.optString(i));
                            }
                        } else {
                            // Any other element type is treated as a nested bean and converted
                            // recursively, one call per array entry.
                            for (int i = 0; i < arr.length(); i++) {
                                list.add(Utils.toBeanByJSON(arr.optJSONObject(i), subClass));
                            }
                        }
                    }
                } else {
                    // Fields of any other type count as nested beans: a missing or non-object
                    // value sets null, and otherwise the object is converted recursively.
                    if (json.optJSONObject(field.getName()) == null) {
                        field.set(tmp, null);
                    } else {
                        field.set(tmp, Utils.toBeanByJSON(json.optJSONObject(field.getName()), field.getType()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * 实体类转成json对象
     */
    public static String toJSONByBean(Object obj) {
        // Builds the JSON text by hand from public fields, in the order getFields returns them,
        // which Java does not define. A bean with public int a = 1 and String s = "x" gives
        // {"a":1,"s":"x"}, and each entry is followed by a comma, including the last one.
        StringBuilder json = new StringBuilder("{");
        try {
            Field[] fs = obj.getClass().getFields();
            for (Field f1 : fs) {
                String type = f1.getType().getName();
                if (type.endsWith("int") || type.endsWith("long") || type.endsWith("double") || type.endsWith("boolean")) {
                    json.append("\"").append(f1.getName()).append("\":").append(f1.get(obj)).append(",");
                } else if (type.endsWith("String")) {
                    json.append("\"").append(f1.getName()).append("\":").append(JSONObject.quote((String) f1.get(obj))).append(",");
                } else if (type.endsWith("List")) {
                    json.append("\"").append(f1.getName()).append("\":[");
                    List list = (List) f1.get(obj);
                    if (list != null && list.size() != 0) {
                        // The element kind is judged from the first element's runtime class and
                        // applied to the whole list; an empty or null list is written as [].
                        String genericType = list.get(0).getClass().getName();
                        if (genericType.endsWith("Integer") || genericType.endsWith("Long") || genericType.endsWith("Double") || genericType.endsWith("Boolean")) {
                            for (Object item : list) {
                                json.append(item).append(",");
                            }
                        } else if (genericType.endsWith("String")) {
                            for (String item : (List<String>) list) {
                                json.append(JSONObject.quote(item)).append(",");
                            }
                        } else {
                            for (Object item : list) {
                                json.append(toJSONByBean(item)).append(",");
                            }
                        }
                        // Removes the comma after the last element, which exists only because the
                        // list had at least one item.
                        json.replace(json.length() - 1, json.length(), "");
                    }
                    json.append("],");
                } else {
                    // Nested bean fields recurse, and a null value is written as the literal null.
                    json.append("\"").append(f1.getName()).append("\":").append(f1.get(obj) == null ? "null" : toJSONByBean(f1.get(obj))).append(",");
                }
            }
            // drop the trailing separator only, so a bean without fields keeps its "{"
            if (json.charAt(json.length() - 1) == ',') {
                json.replace(json.length() - 1, json.length(), "");
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        json.append("}");
        return json.toString();
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text, the content-sha256 that the request signature
     * covers.
     */
    public static String hSHA256Hex(String str) {
        try {
            // Returns 64 hex characters; on any failure the trace is printed and an empty string
            // is returned, where md5hex returns null.
            byte[] bs = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder(bs.length * 2);
            for (byte b : bs) {
                // %02x keeps the leading zero, so the byte 0x0a becomes "0a" and every byte takes
                // exactly two characters.
                hexString.append(String.format("%02x", b & 0xff));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Base64 of the MD5 digest of the UTF-8 text, the Content-MD5 header value.
     */
    public static String base64Md5(String str) {
        try {
            // Encodes the 16 raw digest bytes, not their hex form; any failure gives an empty
            // string.
            return Base64.encode(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
