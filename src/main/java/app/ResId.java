/*
 * Holds view ids resolved by name once, when the class is first loaded. Each field is final, so it
 * stays 0 for good if appContext was still null at that moment or the name is missing.
 */
package app;

import app.util.ResourceLookup;

/**
 * View ids of the SDK's layouts. They are looked up by name, since the SDK's resources are merged
 * into the host app's package and get their numbers there.
 */
public class ResId {
    public static final int frameLayout = ResourceLookup.getIdentifier("frameLayout", "id");
    public static final int btnLayout = ResourceLookup.getIdentifier("btnLayout", "id");
    public static final int backBtn = ResourceLookup.getIdentifier("backBtn", "id");
    public static final int closeBtn = ResourceLookup.getIdentifier("closeBtn", "id");
    public static final int pnWebview = ResourceLookup.getIdentifier("pnWebview", "id");
}
