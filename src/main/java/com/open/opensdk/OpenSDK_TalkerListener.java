/*
 * Default empty callbacks for a talk session: status text, recorded and received audio buffers,
 * playback readiness, stream log info and the final result.
 */
package com.open.opensdk;

import com.open.common.log.Logger;

public class OpenSDK_TalkerListener {

	public void onProgressStatus(String szStatus) {
	}

	public void onAudioRecord(byte[] audioData, int samples, int sampleRate,
			int sampleDepth, int channles) {

	}

	public void onAudioReceive(byte[] audioData, int samples, int sampleRate,
			int sampleDepth, int channles) {
	}

	public boolean onRealAudioInfo(int realSampleRate, int realSampleDepth) {
		Logger.d("OpenSDK_TalkerListener", "onRealAudioInfo realSampleRate="+realSampleRate+" realSampleDepth="+realSampleDepth+" ret="+false+" \n");
		// By default the reported rate and depth are logged and false is returned.
		return false;
	}

	public void onTalkPlayReady() {
	}

	public void onStreamLogInfo(String pLogInfos) {
	}

	public void onTalkResult(String pszResult, int nErrorCode) {
	}
}
