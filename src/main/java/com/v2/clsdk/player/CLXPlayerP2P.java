/*
 * Implements the P2P flavour of CLXPlayer with no behaviour of its own. Setup does nothing, seek
 * forwards to the base seekTo, and every player message goes to the base handler unchanged. Unlike
 * the HTTP variant, no message category is intercepted.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;

import java.nio.ByteBuffer;

public class CLXPlayerP2P extends CLXPlayer
{
    public CLXPlayerP2P(Context context, SurfaceView surfaceView, boolean isMPlayer, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener, CLXPlayerDataSource dataSource, CLXPlayerDelegate delegate, String playurl, long[] timeList, ByteBuffer textureBufferHandle, int textureId, CLXPlayerParam clxPlayerParam)
    {
        super(context, surfaceView, isMPlayer, onFrameAvailableListener, dataSource, delegate, playurl, timeList, textureBufferHandle, textureId, clxPlayerParam);
    }

    @Override
    public void setUp()
    {

    }

    @Override
    public void seek(int position)
    {
        super.seekTo(position);
    }

    @Override
    public void onPlayerMessage(CMMFMediaPlayer mp, int what, int subWhat, int miss)
    {
        super.onPlayerMessage(mp, what, subWhat, miss);
    }
}
