/*
 * Searches the current package, where the SDK's merged resources live; an unknown name and a
 * missing appContext both give 0.
 */
package app.util;

import sdk.application.PnApplication;

/**
 * Looks up resource ids by name in the app package.
 */
public class ResourceLookup {

    /** The resource id, or 0 when not found or when appContext is missing. */
    public static int getIdentifier(String name, String type) {
        if (PnApplication.appContext == null) {
            return 0;
        }
        return PnApplication.appContext.getResources()
                .getIdentifier(name, type, PnApplication.appContext.getPackageName());
    }
}
