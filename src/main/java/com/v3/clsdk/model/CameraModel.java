/*
 * Maps a device's model string to one of the MODEL_ integer codes and maps some codes back to
 * display names. modelTypeToId lowercases the input and tests it against groups of id substrings
 * in a fixed order, returning the first group that matches. If none match, it falls back to the
 * MODEL_ID_LIST_C11 entries and finally to MODEL_C12. getCameraTypeName is independent of that
 * lookup and names only part of the codes.
 */
package com.v3.clsdk.model;

import android.text.TextUtils;

/**
 * 设备机型
 */
@SuppressWarnings("WeakerAccess")
public class CameraModel {
    /**
     * Codes are plain ints, and MODEL_UNKNOWN sits outside the 0..13 range used by the model
     * codes.
     */
    public static final int MODEL_UNKNOWN = -1;
    // 机型号
    public static final int MODEL_C11 = 0;
    public static final int MODEL_C12 = 1;
    public static final int MODEL_C13 = 2;
    public static final int MODEL_C13_1 = 3;
    public static final int MODEL_C15 = 4;
    public static final int MODEL_C20 = 5;
    public static final int MODEL_THIRD_PART = 6;
    public static final int MODEL_C30 = 7;
    public static final int MODEL_C21 = 8;
    public static final int MODEL_DOOR_BELL = 9;
    public static final int MODEL_TK_DOOR_BELL = 10;
    public static final int MODEL_TK_BATTERY_CAM = 11;
    public static final int MODEL_RELAY_01 = 12;
    public static final int MODEL_RELAY_02 = 13;

    /**
     * Known C11 model strings, matched in the reverse direction by modelTypeToId: it asks whether
     * an entry contains the input, not whether the input contains an entry.
     */
    private static final String[] MODEL_ID_LIST_C11 = {
            "1M11-C12",
            "-327",
            "M00-C00",
            "M01-C01",
            "M03-C02",
            "-M04",
            "M04-C03",
            "M04-C04",
            "M04-C05",
            "M05-C06",
            "M06-C06",
            "M08-C06",
            "M10-C10",
            "M10-C13",
            "M11-C10",
            "M11-C11",
            "m11-c12",
            "M11-C12",
            "M11-C12",
            "M11-M11",
            "MO4-c03"
    };
    // ModelId
    private static final String MODEL_ID_C12 = "c12";
    private static final String MODEL_ID_H30 = "h30";
    private static final String MODEL_ID_CHXM_K003 = "k003";
    private static final String MODEL_ID_966T1 = "966t1";
    private static final String MODEL_ID_C13 = "c13";
    private static final String MODEL_ID_CHXM_K005 = "chxm_k005";
    private static final String MODEL_ID_CHXM_K017 = "chxm_k017";
    private static final String MODEL_ID_C15 = "c15";
    private static final String MODEL_ID_U5880A = "u5880a";
    private static final String MODEL_ID_CHXM_Y003 = "chxm_y003";
    private static final String MODEL_ID_CHGS_P002 = "chgs_p002";
    private static final String MODEL_ID_C20 = "c20";
    private static final String MODEL_ID_CHGS_P003 = "chgs_p003";
    private static final String MODEL_ID_C30 = "c30";
    private static final String MODEL_ID_CHXM_Q001 = "chxm_q001";
    private static final String MODEL_ID_C12_21HE701_D5 = "c12_21hw701_d5";
    private static final String MODEL_ID_21HW501_D05 = "21hw501_d05";
    private static final String MODEL_ID_U5825Y = "u5825y";
    private static final String MODEL_ID_C21 = "c21";
    private static final String MODEL_ID_DOOR_BELL = "doorbell";
    private static final String MODEL_ID_TK_DOOR_BELL = "l60z_b2xb_tkto";
    private static final String MODEL_ID_TK_DOOR_BELL_IPC = "doorbellipc";
    private static final String MODEL_ID_TK_BATTERY_CAM = "a10z_b2xb_tkto";
    private static final String MODEL_ID_RELAY_01 = "L60Z_B2XB_TKTO";
    private static final String MODEL_ID_RELAY_02 = "A10Z_B2XB_TKTO";


    /**
     * 根据机型字符串返回机型id
     */
    public static int modelTypeToId(String modelType) {
        // Empty or null input is treated as C11, not as MODEL_UNKNOWN, which this method never
        // returns; MODEL_THIRD_PART and MODEL_C13_1 are never returned either.
        if (TextUtils.isEmpty(modelType))
            return MODEL_C11;

        // Lowercasing makes the tests against the lowercase id constants case-insensitive, e.g.
        // "C12-PRO" becomes "c12-pro" and matches "c12".
        String strModel = modelType.toLowerCase();
        // Tests run top to bottom and the first match wins, so a string holding ids of several
        // groups, such as "c12_c13", returns MODEL_C12 without ever reaching the C13 test.
        if (strModel.contains(MODEL_ID_C12)
                || strModel.contains(MODEL_ID_H30)
                || strModel.contains(MODEL_ID_C12_21HE701_D5)
                || strModel.contains(MODEL_ID_CHXM_K003)
                || strModel.contains(MODEL_ID_CHXM_K005))
            return MODEL_C12;

        if (strModel.contains(MODEL_ID_C13)
                || strModel.contains(MODEL_ID_CHXM_K017)
                || strModel.contains(MODEL_ID_966T1)
                || strModel.contains(MODEL_ID_U5825Y)
                || strModel.contains(MODEL_ID_21HW501_D05))
            return MODEL_C13;

        if (strModel.contains(MODEL_ID_C15)
                || strModel.contains(MODEL_ID_U5880A)
                || strModel.contains(MODEL_ID_CHXM_Y003))
            return MODEL_C15;

        if (strModel.contains(MODEL_ID_C20)
                || strModel.contains(MODEL_ID_CHGS_P002)
                || strModel.contains(MODEL_ID_CHGS_P003))
            return MODEL_C20;

        if (strModel.contains(MODEL_ID_C30)
                || strModel.contains(MODEL_ID_CHXM_Q001))
            return MODEL_C30;

        if (strModel.contains(MODEL_ID_C21))
            return MODEL_C21;

        // This test must stay ahead of the doorbell test, because "doorbellipc" contains
        // "doorbell" and would otherwise be classed as MODEL_DOOR_BELL.
        if (strModel.contains(MODEL_ID_TK_BATTERY_CAM) || strModel.contains(MODEL_ID_TK_DOOR_BELL_IPC))
            return MODEL_TK_BATTERY_CAM;

        if (strModel.contains(MODEL_ID_DOOR_BELL)) // 门铃
            return MODEL_DOOR_BELL;

        if (strModel.contains(MODEL_ID_TK_DOOR_BELL)) // TK门铃
            return MODEL_TK_DOOR_BELL;

        if(strModel.contains(MODEL_ID_RELAY_01)){ // 中继
            return MODEL_RELAY_01;
        }

        if(strModel.contains(MODEL_ID_RELAY_02)){ // 中继
            return MODEL_RELAY_02;
        }

        // 最后检查是不是C11系列
        for (String id : MODEL_ID_LIST_C11) {
            if (id.toLowerCase().contains(modelType.toLowerCase())) {
                return MODEL_C11;
            }
        }

        // Any non-empty string that matched nothing above ends here, so unrecognized models are
        // handled as C12.
        return MODEL_C12;  // 默认C12
    }

    /**
     * Codes without a branch return an empty string, e.g. MODEL_UNKNOWN, MODEL_TK_DOOR_BELL,
     * MODEL_TK_BATTERY_CAM and both relay codes.
     */
    public static String getCameraTypeName(int value) {
        if (value == CameraModel.MODEL_C11) {
            return "C11";
        } else if (value == CameraModel.MODEL_C12) {
            return "C12";
        } else if (value == CameraModel.MODEL_C13) {
            return "C13";
        } else if (value == CameraModel.MODEL_C13_1) {
            return "C13_1";
        } else if (value == CameraModel.MODEL_C15) {
            return "C15";
        } else if (value == CameraModel.MODEL_C20) {
            return "C20";
        } else if (value == CameraModel.MODEL_C30) {
            return "C30";
        } else if (value == CameraModel.MODEL_THIRD_PART) {
            return "其他";
        } else if (value == CameraModel.MODEL_C21) {
            return "C21";
        } else if (value == CameraModel.MODEL_DOOR_BELL) {
            return "Doorbell";
        }

        return "";
    }

}
