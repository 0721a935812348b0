/*
 * Builds ad adapters by reflection from the class name a line item carries. A class is resolved
 * with Class.forName once and then reused from a static cache, and a public constructor taking a
 * Context and an ILineItem (plus an Integer index for native ads) creates the instance. Any
 * exception or error is printed and becomes a null result, so callers must check for null.
 */
package com.we.sdk.core.internal.factory;

import android.content.Context;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.ad.AdAdapter;
import com.we.sdk.core.internal.ad.BaseNativeAd;
import com.we.sdk.core.internal.config.model.LineItem;

import java.util.HashMap;

public class AdapterFactory {
    /**
     * Only touched from synchronized static methods, which serialize access to it.
     */
    private static HashMap<String, Class<?>> classCache = new HashMap<>();

    public static synchronized AdAdapter createAdapter(Context context, LineItem lineItem) {
        AdAdapter adapter = null;
        Class<?> clazz = loadAdapterClass(lineItem.getClassName());
        if (clazz != null) {
            try {
                adapter = (AdAdapter) clazz.getConstructor(Context.class, ILineItem.class).newInstance(context, lineItem);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return adapter;
    }

    public static synchronized BaseNativeAd createIndexedAdapter(Context context, LineItem lineItem, int index) {
        BaseNativeAd adapter = null;
        Class<?> clazz = loadAdapterClass(lineItem.getClassName());
        if (clazz != null) {
            try {
                // The int index is boxed, so the adapter must declare an Integer parameter rather
                // than int, or getConstructor throws and null is returned.
                adapter = (BaseNativeAd) clazz.getConstructor(Context.class, ILineItem.class, Integer.class).newInstance(context, lineItem, index);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return adapter;
    }

    private static Class<?> loadAdapterClass(String className) {
        Class<?> adapterClass = classCache.get(className);
        if (adapterClass == null) {
            try {
                adapterClass = Class.forName(className);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            // Failed lookups are not cached, so a missing class is looked up again on every call.
            if (adapterClass != null) {
                classCache.put(className, adapterClass);
            }
        }
        return adapterClass;
    }
}
