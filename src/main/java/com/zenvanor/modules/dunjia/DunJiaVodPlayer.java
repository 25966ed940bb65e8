package com.zenvanor.modules.dunjia;

import android.content.Context;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.player.VodPlayer;

/**
 * The lock camera's player for recordings on its card: the video SDK's recording player, which
 * also reports each frame it renders into its TextureView.
 */
public class DunJiaVodPlayer extends VodPlayer {
    private final TextureUpdates updates = new TextureUpdates();

    public DunJiaVodPlayer(Context context) {
        super(context);
    }

    @Override
    public void setTextureView(TextureView view) {
        super.setTextureView(view);
        view.setSurfaceTextureListener(updates);
    }

    /** Called for each rendered frame; null stops the calls. */
    public void setListener(TextureUpdates.Listener listener) {
        updates.listener = listener;
    }
}
