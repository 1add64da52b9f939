// Stand-in for the Play Core library's ReviewManagerFactory. Holds the test hook that decides
// whether the review flow is available (false by default, as on a device with no Play Store).
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private static volatile boolean reviewFlowAvailable;

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        // The context is ignored here, while the library builds its manager from it.
        return new ReviewManager();
    }

    /** Test hook: whether requestReviewFlow succeeds. */
    public static void setReviewFlowAvailable(boolean available) {
        reviewFlowAvailable = available;
    }

    static boolean isReviewFlowAvailable() {
        return reviewFlowAvailable;
    }
}
