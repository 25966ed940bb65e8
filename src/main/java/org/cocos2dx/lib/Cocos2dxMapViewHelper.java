/*
 * Keeps a static registry of map views keyed by integer ids, so native code can create, configure,
 * query and remove maps by id. The constructor must run first, because it sets the layout,
 * activity, handler and registry that every static method uses. Commands that change a map are
 * posted with runOnUiThread and return at once. Queries wrap the lookup in a FutureTask posted to
 * sHandler and block until it has run. An unknown id is ignored by commands, and queries then
 * return -1, an empty string or false. Annotation taps come back to native code through
 * _onAnnotationClickEvent.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class Cocos2dxMapViewHelper {

    private final static String TAG = "Cocos2dxMapViewHelper";

    private static Cocos2dxActivity sCocos2dxActivity;
    private static FrameLayout sLayout;
    /**
     * Next id to hand out. It only grows, so ids start at 0 and are not reused, even after a
     * removal or a failed creation.
     */
    private static int viewTag = 0;
    /**
     * Maps ids to live map views; read and written only inside the posted runnables and callables.
     */
    private static SparseArray<Cocos2dxMapView> mapViews;
    /**
     * Bound to the looper of the thread that runs the constructor; every query is executed there.
     */
    private static Handler sHandler;


    /**
     * Overwrites all static state, so building a second helper drops the registry of the first
     * together with every id it held.
     */
    public Cocos2dxMapViewHelper(FrameLayout layout) {
        sLayout = layout;
        sHandler = new Handler(Looper.myLooper());
        sCocos2dxActivity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        mapViews = new SparseArray<Cocos2dxMapView>();
    }

    /**
     * Implemented on the native side; receives the map id and the tapped annotation's tag.
     */
    private static native void onAnnotationClickEvent(int mapViewId, String annotationTag);

    /**
     * Entry point for map views to report an annotation tap; it only forwards to the native
     * method.
     */
    public static void _onAnnotationClickEvent(int mapViewId, String annotationTag) {
        onAnnotationClickEvent(mapViewId, annotationTag);
    }

    /**
     * Returns the id at once, before the view exists; the map is built, initialised, added to the
     * layout and registered later on the UI thread. If no map class can be created, the id is
     * still used up, and every later call with it finds nothing.
     */
    public static int createMapView(final String mapVendor) {
        final int index = Cocos2dxMapViewHelper.viewTag;
        //create MapView
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = createMapViewInstance(mapVendor, sCocos2dxActivity, index);
                if(mapView == null) {
                    return;
                }
                mapView.initialize();
                FrameLayout.LayoutParams mapFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                sLayout.addView(mapView.getView(), mapFrameLayoutParams);
                mapViews.put(index,mapView);
            }
        });
        // Incremented on the calling thread right after posting, so two back-to-back calls get ids
        // 0 and 1 even though neither view has been built yet.
        Cocos2dxMapViewHelper.viewTag ++;

        return index;
    }

    // Tries the preferred vendor's map view class first, then falls back to the other one
    private static Cocos2dxMapView createMapViewInstance(String mapVendor, Context context, int mapViewId) {
        String[] classNames;
        // A null vendor, or any vendor other than "GMap", puts the AMap class first.
        if("GMap".equals(mapVendor)) {
            classNames = new String[]{
                "org.cocos2dx.lib.Cocos2dxGMapView",
                "org.cocos2dx.lib.Cocos2dxAMapView",
            };
        } else {
            classNames = new String[]{
                "org.cocos2dx.lib.Cocos2dxAMapView",
                "org.cocos2dx.lib.Cocos2dxGMapView",
            };
        }
        Object mapView = null;
        final int count = classNames.length;
        // Each candidate needs a public constructor taking (Context, int). A missing class or
        // constructor, or a constructor that throws, is printed and the next name is tried; the
        // loop stops at the first object built.
        for (int i = 0; i < count; i++) {
            String name = classNames[i];
            try {
                Class<?> class1 = Class.forName(name);
                if (class1 != null) {
                    Constructor<?> initMethod = class1.getConstructor(Context.class, int.class);
                    mapView = initMethod.newInstance(context, mapViewId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mapView != null) {
                break;
            }
        }
        // An object that does not implement Cocos2dxMapView is rejected, so the caller sees null
        // just as when no class loaded.
        if (mapView == null || !(mapView instanceof Cocos2dxMapView)) {
            return null;
        }

        return (Cocos2dxMapView) mapView;
    }

    public static void removeMapView(final int mapViewId) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    // The map is destroyed before it leaves the registry, and afterwards calls
                    // with this id are ignored.
                    mapView.destroy();
                    mapViews.remove(mapViewId);
                    // The layout entry is removed only when the map object is itself a View.
                    if(mapView instanceof View) {
                        sLayout.removeView((View)mapView);
                    }
                }
            }
        });
    }

    public static void setVisible(final int mapViewId, final boolean visible){
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                // GONE rather than INVISIBLE, so a hidden map takes no layout space.
                if(mapView != null  && mapView instanceof View) {
                    ((View)mapView).setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    public static void setMapViewRect(final int mapViewId, final int x, final int y, final int width, final int height) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    // Position and size are passed through unchanged; the map view decides how to
                    // apply them.
                    mapView.setMapViewRect(x,y,width,height);
                }
            }
        });
    }

    /**
     * Blocks until sHandler's thread runs the lookup. -1 means an unknown id, or that the query
     * threw or was interrupted.
     */
    public static int getMapState(final int mapViewId){
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getMapState();
                }
                return -1;
            }
        };
        try {
            // An exception thrown by getMapState arrives as ExecutionException and, like an
            // interrupt, falls through to the -1 below.
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return -1;
    }

    /**
     * Returns the map's settings string, or an empty string for an unknown id or a failed call;
     * setSettings accepts a string of the same kind.
     */
    public static String getSettings(final int mapViewId) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getSettings();
                }
                return "";
            }
        };
        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return "";
    }

    public static void setSettings(final int mapViewId, final String settings) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setSettings(settings);
                }
            }
        });
    }

    /**
     * Same blocking pattern as getMapState, with an empty string as the fallback.
     */
    public static String getCenterCoordiante(final int mapViewId) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getCenterCoordinate();
                }
                return "";
            }
        };
        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return "";
    }

    /**
     * Like every setter, this is queued behind earlier runOnUiThread work, or runs at once on the
     * UI thread, so a call made right after createMapView still finds the new map.
     */
    public static void setCenterCoordindate(final int mapViewId, final String centerCoord) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setCenterCoordinate(centerCoord);
                }
            }
        });
    }

    /**
     * The region text comes straight from the map view; this helper does not parse it.
     */
    public static String getRegion(final int mapViewId) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getRegion();
                }
                return "";
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return "";
    }

    public static void setRegion(final int mapViewId, final String region) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setRegion(region);
                }
            }
        });
    }

    /**
     * The fallback is an empty string, as in the other string queries.
     */
    public static String getSpan(final int mapViewId) {
        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getSpan();
                }
                return "";
            }
        };
        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }
        return "";
    }

    public static void setSpan(final int mapViewId, final String span) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setSpan(span);
                }
            }
        });
    }

    /**
     * Returns the map view's type code, or -1 when the id is unknown or the call fails.
     */
    public static int getMapType(final int mapViewId) {
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getMapType();
                }
                return -1;
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return -1;
    }

    public static void setMapType(final int mapViewId, final int mapType) {
         sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setMapType(mapType);
                }
            }
        });
    }

    /**
     * false is returned both when the location is hidden and when the id is unknown or the call
     * fails, so the two cases cannot be told apart.
     */
    public static boolean getShowsUserLocation(final int mapViewId) {
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getShowsUserLocation();
                }
                return false;
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return false;
    }

    public static void setShowsUserLocation(final int mapViewId, final boolean visible) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setShowsUserLocation(visible);
                }
            }
        });
    }

    /**
     * -1 lies outside the UserTrackingMode values 0 to 2 defined in Cocos2dxMapUtils and marks an
     * unknown id or a failure.
     */
    public static int getUserTrackingMode(final int mapViewId) {
        Callable<Integer> callable = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    return mapView.getUserTrackingMode();
                }
                return -1;
            }
        };

        try {
            return callInMainThread(callable);
        } catch (ExecutionException e) {
        } catch (InterruptedException e) {
        }

        return -1;
    }

    public static void setUserTrackingMode(final int mapViewId, final int mode) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.setUserTrackingMode(mode);
                }
            }
        });
    }

    /**
     * Wraps the callable in a FutureTask, runs it on sHandler's thread and waits for its result.
     * It must not be called on that same thread, since get would then wait for a task that the
     * thread can only run after this call returns.
     */
    public static <T> T callInMainThread(Callable<T> call) throws ExecutionException, InterruptedException {
        FutureTask<T> task = new FutureTask<T>(call);
        sHandler.post(task);

        return task.get();
    }

    /**
     * identifier and annotationInfo are handed to the map view unchanged.
     */
    public static void addAnnotation(final int mapViewId, final String identifier, final String annotationInfo) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.addAnnotation(identifier, annotationInfo);
                }
            }
        });
    }

    /**
     * Unknown map ids are ignored; what happens with an unknown tag is left to the map view.
     */
    public  static void removeAnnotation(final int mapViewId, final String annotationTag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.removeAnnotation(annotationTag);
                }
            }
        });
    }

    /**
     * Removes every annotation of one map; the map itself stays registered.
     */
    public static void clearAnnotations(final int mapViewId) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.clearAnnotations();
                }
            }
        });
    }

    /**
     * Overlays follow the same add, remove and clear pattern as annotations, each posted to the UI
     * thread.
     */
    public static void addOverlay(final int mapViewId, final String identifier, final String overlayInfo) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.addOverlay(identifier, overlayInfo);
                }
            }
        });
    }

    /**
     * Unknown map ids are ignored; the tag is passed to the map view as given.
     */
    public static void removeOverlay(final int mapViewId, final String overlayTag) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.removeOverlay(overlayTag);
                }
            }
        });
    }

    /**
     * Clears the overlays only; annotations and the registry entry stay in place.
     */
    public static void clearOverlays(final int mapViewId) {
        sCocos2dxActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxMapView mapView = mapViews.get(mapViewId);
                if(mapView != null) {
                    mapView.clearOverlays();
                }
            }
        });
    }

}
