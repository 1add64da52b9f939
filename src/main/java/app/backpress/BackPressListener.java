/*
 * Lets a fragment claim a back press; returning true stops further dispatch.
 */
package app.backpress;

public interface BackPressListener {

    boolean onBackPressed();
}
