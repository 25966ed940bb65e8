/*
 * Reads and writes typed key/value settings in one private SharedPreferences file through an
 * eagerly created singleton. Every accessor opens the same file by name, and writes go through one
 * editor that is committed synchronously. PermissionUtil uses it to remember which permissions
 * were already checked.
 */
package com.calvoria.mslict;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PersistentMgr {
    private Context mContext;
    private String mSharedPreferenceName;
    /**
     * The singleton is built when the class is first loaded, so MslIctApplication.getApplication()
     * must already return the application at that moment.
     */
    private static PersistentMgr instance= new PersistentMgr();

    public static PersistentMgr instance() {
        return instance;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * Replaces the context used by every later read and write.
     */
    public void setContext(Context ctx){
        mContext= ctx;
    }

    private PersistentMgr() {
        mSharedPreferenceName = "MslIct";
        setContext(MslIctApplication.getApplication().getApplicationContext());
    }

    public String getStringConfig(String key){
        // A null key returns null, the same as a missing key, so callers cannot tell the two
        // apart.
        if(key== null){
            return null;
        }
        SharedPreferences sp = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

    /**
     * A null or missing key yields -1, which cannot be told apart from a stored -1.
     */
    public int getIntConfig(String key){
        if(key== null){
            return -1;
        }
        SharedPreferences sp = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
        return sp.getInt(key, -1);
    }

    /**
     * Uses the same -1 sentinel as getIntConfig for null or missing keys.
     */
    public long getLongConfig(String key){
        if(key== null){
            return -1;
        }
        SharedPreferences sp = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
        return sp.getLong(key, -1L);
    }

    /**
     * Values are stored by runtime type, and anything other than Boolean, Integer, Long or Float
     * is stored as its toString(), while a null value removes the key. commit() writes synchronously. Null or empty input writes
     * nothing.
     */
    public void saveConfigs(Map<String, Object> params) {
        if(params== null||params.isEmpty()){

        }
        else {
            SharedPreferences sp = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sp.edit();
            Set<String> okeys = params.keySet();
            for (String key : okeys) {
                // The type chosen here fixes which getter can read the key back. For example, a
                // value stored as an Integer must be read with getIntConfig, because getString on
                // that key throws ClassCastException.
                Object o = params.get(key);
                if (o instanceof Boolean) {
                    sharedPreferencesEditor.putBoolean(key, (Boolean)params.get(key));
                }
                else if (o instanceof Integer) {
                    sharedPreferencesEditor.putInt(key, (Integer)params.get(key));
                }
                else if (o instanceof Long) {
                    sharedPreferencesEditor.putLong(key, (Long)params.get(key));
                }
                else if (o instanceof Float) {
                    sharedPreferencesEditor.putFloat(key, (Float)params.get(key));
                }
                else {
                    sharedPreferencesEditor.putString(key, o == null ? null : o.toString());
                }
            }
            sharedPreferencesEditor.commit();
        }
    }

    /**
     * Removes each listed key in one commit; null or empty input writes nothing.
     */
    public void clearConfigs(HashSet<String> keys) {
        if (keys == null || keys.isEmpty()) {
        } else {
            SharedPreferences sp = getContext().getSharedPreferences(mSharedPreferenceName, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sp.edit();
            for (String key : keys) {
                sharedPreferencesEditor.remove(key);
            }
            sharedPreferencesEditor.commit();
        }
    }
}
