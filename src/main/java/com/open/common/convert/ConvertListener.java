package com.open.common.convert;

/**
 * Marker of the media converter's listener (MediaConvert.setListener); the native converter finds
 * its callbacks on the object by name.
 */
public interface ConvertListener {
}
