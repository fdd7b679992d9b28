/*
 * Finds resource ids at run time by name, through Resources.getIdentifier.
 */
package com.xy.mid_common.utils;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK's code works in whichever app package carries it.
 */
public class ResourcesId {
    /**
     * The id of the resource of that type ("layout", "id", "string", …) and name in the app's
     * package, or 0 when there is none.
     */
    public static int getResourcesId(Context context, String type, String name) {
        // getIdentifier takes the name before the type, the reverse of this method's parameters,
        // and a lookup by name is slower than a compiled R constant.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
