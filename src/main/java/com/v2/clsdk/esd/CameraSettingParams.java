/*
 * Defines the camera settings the SDK names, as an enum whose constants each carry a
 * human-readable label. The label is given once in the constructor and read back through getName.
 * The constants themselves are the identifiers, so code that needs a setting's identifier uses
 * name(), while getName() yields its label.
 */
package com.v2.clsdk.esd;

/**
 * Only an outer holder for CameraSettingType; it has no instance fields or methods of its own.
 */
public class CameraSettingParams {
    private static final String TAG = "CameraSettingParams";

    /**
     * Each constant passes its label to the constructor; most labels are Chinese descriptions,
     * some repeat the constant name (SelfDef, TamperDetection, HDR) and CloudRecordSchedule uses
     * "1". PirDetection and PIRDetection are two separate constants whose name() values differ
     * only in letter case, so case-sensitive valueOf lookups must pick the intended one. Inserting
     * a constant in the middle shifts ordinal() for every later one.
     */
    public enum CameraSettingType {
        /**
         * 设置时间计划
         */
        AlertSchedule("通知计划"),

        /**
         * 设置LED闪烁频率
         */
        AntiFlickerFrequency("闪烁"),

        /**
         * 设置摄像机电池类型
         */
        BatteryMode("电池模式"),

        /**
         * 设置摄像机麦克风状态
         */
        CameraMicrophone("麦克风"),

        /**
         * 设置摄像头名称
         */
        CameraName("摄像头名称"),

        /**
         * 设置摄像头启用或禁用
         */
        CameraStatus("摄像头开关状态"),

        /**
         * 设置摄像头时区
         */
        CameraTimezone("时区"),

        /**
         * 设置云录像开关
         */
        CloudRecord("云录像开关"),

        /**
         * 云录像计划
         */
        CloudRecordSchedule("1"),

        /**
         * 设置摄像头以Email形式推送邮件开关
         */
        EmailNotification("email推送"),

        /**
         * 设置人脸检测开关
         */
        FaceDetection("人脸检测"),

        /**
         * 设置高标清切换开关
         */
        HdVideoStreaming("高标清切换"),

        /**
         * 设置LED指示灯开关
         */
        LED("LED指示灯"),

        /**
         * 设置机械快门开关
         */
        MechanicalShutter("机械快门"),

        /**
         * 设置摄像头动作检测开关
         */
        MotionDetection("动作检测开关"),

        /**
         * 设置摄像头动作检测区域
         */
        MotionRegion("动作检测区域设置"),

        /**
         * 设置摄像头动作检测灵敏度
         */
        MotionSensitivity("动作检测灵敏度"),

        /**
         * 查询及设置摄像机免打扰时间字段
         */
        MuteSchedule("麦克风静音计划"),

        /**
         * 智能夜视开关
         */
        NightMode("夜视开关"),

        /**
         * 设置时间周期
         */
        NotificationInterval("通知周期"),

        /***
         * 设置Pir开关状态
         */
        PirDetection("PIR检测"),

        /**
         * 设置摄像头视频画面旋转
         */
        RotateVideo("视频画面旋转"),

        /**
         * 设置摄像机属性字段
         */
        SelfDef("SelfDef"),

        /**
         * 设置摄像机属性字段
         */
        GeneralSelfDef("GeneralSelfDef"),

        /**
         * 设置声音检测开关
         */
        SoundDetection("声音检测"),

        /**
         * 设置摄像头声音检测灵敏度
         */
        SoundSensitivity("声音检测灵敏度"),

        /**
         * 设置拆机开关
         */
        TamperDetection("TamperDetection"),

        /**
         * 查询并设置摄像机关闭计划
         */
        TurnOffCameraSchedule("开关计划"),

        /**
         * 设置摄像机蜂鸣器
         */
        CameraBuzzer("蜂鸣器"),

        /**
         * 设置客流统计开关
         */
        PersonCountStatus("客流统计开关"),

        /**
         * 设置客流统计区域
         */
        PersonCountRegion("客流统计区域"),

        /**
         * 设置客流统计计划
         */
        PersonCountSchedules("客流统计计划"),

        /**
         * 设置富文本配置
         */
        RichText("富文本推送"),

        /**
         * 设置云卡录像播放
         */
        ViewTimeline("云卡录像播放"),

        /**
         * 设置定时截图开关
         */
        AutoCapture("定时截图开关"),

        /**
         * 设置定时截图频率等级
         */
        AutoCaptureFreqLevel("定时截图当前设置的频率"),

        /**
         * 获取支持的定时截图频率列表
         */
        SupportedAutoCaptureFreqLevels("定时截图频率列表"),

        /**
         * 配置pir检测推送开关
         */
        PIRDetection("PIR检测推送开关"),

        /**
         * 语音识别
         */
        SpeechRecognition("SpeechRecognition"),

        /**
         * 设置TF卡录制时间
         */
        SDCardRecordDuration("TF录制时间设置"),

        /**
         * 设置云台动作追踪开关
         */
        MotionTrack("MotionTrack"),

        /**
         * 设置云台动作追踪回正视角时间
         */
        MotionTrackBackTime("MotionTrackBackTime"),

        /**
         * 打开关闭客流统计检测人员方向
         */
        PersonDirection("客流方向"),
        /**
         * 设置人脸识别参数
         */
        FaceRecognitionArgs("人脸识别参数"),

        /**
         * 设置摄像机HDR
         */
        HDR("HDR");
        /**
         * Label set by the constructor; it is not final, but nothing in the enum changes it after
         * construction.
         */
        private String title;

        CameraSettingType(String n) {
            title = n;
        }

        /**
         * Returns the label, not the enum identifier: CameraName.getName() gives "摄像头名称" while
         * CameraName.name() gives "CameraName".
         */
        public String getName() {
            return title;
        }
    }
}
