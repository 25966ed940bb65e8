/*
 * Stand-in for the engine's native part (libcocos2dcpp, not part of the project) behind the
 * org.cocos2dx.lib.Cocos2dxMapViewHelper native: a Robolectric shadow that prints the annotation
 * click the engine receives as one line, "engine <- onAnnotationClickEvent 0 "a1"", and keeps it, as
 * ShadowJNIStub does.
 */
package org.cocos2dx.cpp;

import org.cocos2dx.lib.Cocos2dxMapViewHelper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Cocos2dxMapViewHelper.class, isInAndroidSdk = false)
public class ShadowCocos2dxMapViewHelper {
    @Implementation
    protected static void onAnnotationClickEvent(int mapViewId, String annotationTag) {
        ShadowJNIStub.record("onAnnotationClickEvent", mapViewId, annotationTag);
    }
}
