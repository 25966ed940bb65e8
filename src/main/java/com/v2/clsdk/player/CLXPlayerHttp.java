/*
 * Implements the HTTP flavour of CLXPlayer: setup is a no-op and seeking is passed straight to the
 * base seekTo. Player messages are inspected before the base handler sees them. For message
 * category 1000 with sub-code 32793, the next time list and play URL are pulled from the data
 * source and loaded into the player. A static helper also configures an OkHttp builder to use TLS
 * 1.2 only, with the platform's default certificate trust store.
 */
package com.v2.clsdk.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.pelderex.MediaPlayer.CMMFMediaPlayer;
import com.v2.clsdk.common.CLLog;

import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Collections;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class CLXPlayerHttp extends CLXPlayer
{
    public CLXPlayerHttp(Context context, SurfaceView surfaceView, boolean isMPlayer, SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener, CLXPlayerDataSource dataSource, CLXPlayerDelegate delegate, String playurl, long[] timeList, ByteBuffer textureBufferHandle, int textureId, CLXPlayerParam clxPlayerParam)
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
    public void onPlayerMessage(CMMFMediaPlayer mp, int what, int subWhat, int isOvertime)
    {
        // Only category 1000 is inspected here. Its second argument is handed to onMessage as the
        // message code, and the third as the level.
        switch (what)
        {
            case 1000:
                onMessage(mp, subWhat, isOvertime);
                break;
            default:
                break;
        }

        // The base handler runs for every message, including category 1000 after onMessage has
        // finished with it.
        super.onPlayerMessage(mp, what, subWhat, isOvertime);
    }

    private void onMessage(CMMFMediaPlayer mp, int messageInfo, int level)
    {
        CLLog.d("CLXPlayer", String.format("onMessage, messageInfo=[%s], level=[%s], player=[%s]", messageInfo, level, this));

        switch (messageInfo)
        {
            case 32793:
            {
                // Switch the player to the next timeline segment
                long[] timeList = mPlayerDataSource.getNextTimeList();
                // At least three entries are needed, but only the second entry (index 1) is read.
                // A shorter or null list leaves the current timeline untouched.
                if (timeList == null || timeList.length < 3)
                {
                    break;
                }

                String url = mPlayerDataSource.getNextPlayUrl(timeList[1]);
                CLLog.e("CLXPlayer", String.format("onMessage, next url =[%s]", url));
                // The URL and the time list are replaced together, and only when a non-empty URL
                // came back. An empty URL therefore leaves both the old URL and the old time list
                // in place.
                if (!TextUtils.isEmpty(url))
                {
                    this.updateTimelineURL(url);

                    this.setTimelineList(timeList);
                } else
                {
                    CLLog.e("CLXPlayer", "Next url is null");
                }
                break;
            }

            default:
                break;
        }
    }

    public static void unsafeOKhttp(OkHttpClient.Builder builder)
    {
        try
        {
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();

            // This replaces the builder's whole connection-spec list, so MODERN_TLS cipher suites
            // over TLS 1.2 are the only option offered.
            builder.connectionSpecs(Collections.singletonList(spec));

            // Use the platform's default certificate validation
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default trust anchors.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            // OkHttp needs the trust manager next to the socket factory. The cast assumes the
            // first manager returned is an X509TrustManager.
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        } catch (Exception e)
        {
            // Any checked setup failure is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
