/*
 * Builds an authority from the package name plus a fixed suffix, adding "." and the id only when
 * the id is non-empty.
 */
package app.bridge.permission;

import android.content.Context;
import android.text.TextUtils;

public class PermissionBridge {

    public static String buildAuthority(Context context, String id) {
        return context.getPackageName() + ".pn.permission.bridge" + (TextUtils.isEmpty(id) ? "" : "." + id);
    }
}
