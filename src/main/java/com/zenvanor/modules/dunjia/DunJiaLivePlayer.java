package com.zenvanor.modules.dunjia;

import android.content.Context;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.video.beans.PlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.video.player.LivePlayer;

/**
 * The lock camera's live player: the video SDK's live player, which also reports each frame it
 * renders into its TextureView.
 */
public class DunJiaLivePlayer extends LivePlayer {
    private final TextureUpdates updates = new TextureUpdates();

    public DunJiaLivePlayer(Context context) {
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

    /** Whether the last real frame stays on screen once the player stops. */
    public void setLastRealImage(boolean keep) {
        setPlayerStoppedDrawingMode(keep ? PlayerStoppedDrawingMode.ALWAYS_KEEP_LAST_FRAME : PlayerStoppedDrawingMode.ALWAYS_BLACK);
    }
}
