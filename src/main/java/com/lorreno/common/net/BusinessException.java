/*
 * Checked exception with a public numeric errorCode, default 1, and a text errorDescription,
 * default "UNKNOWN_ERROR"; callers may overwrite both after construction.
 */
package com.lorreno.common.net;

public class BusinessException extends Exception {
  public int errorCode = 1;
  public String errorDescription = "UNKNOWN_ERROR";

  public BusinessException() {
  }

  public BusinessException(String errorDescription) {
    super(errorDescription);
    this.errorDescription = errorDescription;
  }

  /**
   * Copies the cause's message, which may be null, over the default description.
   */
  public BusinessException(Throwable e) {
    super(e);
    errorDescription = e.getMessage();
  }

  /**
   * Only the code changes; the description stays "UNKNOWN_ERROR" and getMessage() returns null.
   */
  public BusinessException(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorDescription() {
    return errorDescription;
  }
}
