/*
 * Stand-in for the phone's ringtone player behind android.media.Ringtone (the system's audio
 * service, which Robolectric does not have): play() marks the ringtone playing, keeps its sound's
 * address and prints "ringtone <- <address>"; stop() ends it.
 */
package standin.android;

import android.media.Ringtone;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(Ringtone.class)
public class ShadowRingtone {
    /** The addresses of the sounds played, in order. */
    public static final List<Uri> played = new ArrayList<>();

    @RealObject
    private Ringtone realRingtone;
    private boolean playing;

    @Implementation
    protected void play() {
        Uri uri = ReflectionHelpers.callInstanceMethod(realRingtone, "getUri");
        playing = true;
        played.add(uri);
        System.out.println("ringtone <- " + uri);
    }

    @Implementation
    protected void stop() {
        playing = false;
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }
}
