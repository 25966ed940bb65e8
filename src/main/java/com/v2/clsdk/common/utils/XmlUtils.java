/*
 * Lazily created singleton that wraps one Simple XML Persister to read objects from XML strings
 * and write objects to a Writer. Both methods pass the framework's exceptions straight to the
 * caller.
 */
package com.v2.clsdk.common.utils;

import java.io.Writer;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlUtils {
    private static final String TAG = "XmlUtils";

    private static volatile XmlUtils INSTANCE;

    /**
     * Double-checked locking on the volatile field means concurrent first calls build only one
     * instance.
     */
    public static XmlUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (XmlUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new XmlUtils();
                }
            }
        }

        return INSTANCE;
    }

    private Serializer mSerializer;

    private XmlUtils() {
        mSerializer = new Persister();
    }

    /**
     * Parse errors from the serializer propagate.
     */
    public <T> T deserialize(Class<? extends T> clazz, String xmlData) throws Exception {
        return mSerializer.read(clazz, xmlData);
    }

    public void serialize(Object obj, Writer os) throws Exception {
        mSerializer.write(obj, os);
    }
}
