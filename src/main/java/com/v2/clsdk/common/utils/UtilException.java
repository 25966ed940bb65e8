/*
 * Checked exception that carries only a message string.
 */
package com.v2.clsdk.common.utils;

public class UtilException extends Exception {
    private static final long serialVersionUID = 1L;

    public UtilException(String error) {
        super(error);
    }
}
