/*
 * Resolves the two layout ids once, at class load; each is 0 if appContext was null then or the
 * name is missing.
 */
package app;

import app.util.ResourceLookup;

/**
 * Layouts of the SDK, looked up by name in the host app's package (see ResId).
 */
public class ResLayout {
    public static final int pn_activity_main = ResourceLookup.getIdentifier("pn_activity_main", "layout");
    public static final int pn_webview_layout = ResourceLookup.getIdentifier("pn_webview_layout", "layout");
}
