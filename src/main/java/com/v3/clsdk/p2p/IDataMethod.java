package com.v3.clsdk.p2p;

import com.v2.clsdk.common.utils.UtilException;

import java.io.UnsupportedEncodingException;

/**
 * Two-way contract for p2p payloads: getBytes encodes the fields into bytes, and parse fills the
 * fields from bytes.
 */
interface IDataMethod {
	public byte[] getBytes() throws UtilException, UnsupportedEncodingException;
    public void parse(byte[] data) throws MessageException, UtilException, UnsupportedEncodingException;
}
