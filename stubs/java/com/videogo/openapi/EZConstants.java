/*
 * Stand-in for the camera cloud SDK's constants (com.videogo, not served): the video level its
 * callers name.
 */
package com.videogo.openapi;

public class EZConstants {
    public enum EZVideoLevel {
        VIDEO_LEVEL_HD
    }
}
