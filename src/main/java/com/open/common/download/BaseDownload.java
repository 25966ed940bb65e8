/*
 * Common contract for download types that render themselves as JSON text.
 */
package com.open.common.download;

public interface BaseDownload {
	 String toJson();
}
