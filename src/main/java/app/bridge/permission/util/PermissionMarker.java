/*
 * An empty final class with no members or behaviour.
 */
package app.bridge.permission.util;

public final class PermissionMarker {
}
