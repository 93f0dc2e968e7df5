// Stand-in for the com.black.tools utility library (not served by any registry): resource ids looked up by name.
package com.black.tools.res;

import android.content.Context;

public class ResIdUtils {

    private static ResIdUtils instance;

    private final Context context;
    private final String packageName;

    /** Looks up by the R class of packageName. */
    public ResIdUtils(String packageName) {
        this(null, packageName);
    }

    private ResIdUtils(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
    }

    /** The instance for the app package, created with the given (possibly base) context. */
    public static synchronized ResIdUtils getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ResIdUtils(app != null ? app : context, context.getPackageName());
        }
        return instance;
    }

    private int getResId(String name, String type) {
        if (context != null) {
            int id = context.getResources().getIdentifier(name, type, packageName);
            if (id > 0) {
                return id;
            }
        }
        try {
            return Class.forName(packageName + ".R$" + type).getField(name).getInt(null);
        } catch (Throwable e) {
            return 0;
        }
    }

    public int getDrawableResIDByResName(String name) {
        return getResId(name, "drawable");
    }

    public int getStringResIDByResName(String name) {
        return getResId(name, "string");
    }

    public int getIdResIDByResName(String name) {
        return getResId(name, "id");
    }
}
