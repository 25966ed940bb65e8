/*
 * Joins the SDK-level calls with every module API into the one type initSDK returns.
 */
package com.v2.proxy;

public interface SDKProtocol extends SDKProtocolBase, IBaseApiV3 {
}
