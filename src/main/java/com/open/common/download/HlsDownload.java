/*
 * HLS download request that merges CommonDownloadParams fields and CloudPBCamera fields into one
 * flat JSON object by joining their brace-less forms.
 */
package com.open.common.download;

import com.open.common.play.CloudPBCamera;

public class HlsDownload implements BaseDownload{
	private CloudPBCamera camera;
	private CommonDownloadParams commonParams;
	public CloudPBCamera getCamera() {
		return camera;
	}
	public CommonDownloadParams getCommonParams() {
		return commonParams;
	}
	public void setCamera(CloudPBCamera camera) {
		this.camera = camera;
	}
	public void setCommonParams(CommonDownloadParams commonParams) {
		this.commonParams = commonParams;
	}
	@Override
	public String toJson() {
		// Both parts are needed to form the object, so a missing one gives null instead of partial
		// JSON.
		if(commonParams==null||camera==null){
			return null;
		}
		StringBuilder json = new StringBuilder();
		json.append('{');
		//公共参数 "filePath":"",....."fileType":0
		json.append(commonParams.toInsideJson());

		//相机参数
		json.append(',').append(camera.toInsideJson());
		
		json.append('}');
		return json.toString();
	}
}
