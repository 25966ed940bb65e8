package com.open.opensdk;

import com.open.common.convert.ConvertListener;

/**
 * <b>OpenSDK_ConvertListener class</b><br>
 * 媒体转换回调接口
 */
public interface OpenSDK_ConvertListener extends ConvertListener {

}
