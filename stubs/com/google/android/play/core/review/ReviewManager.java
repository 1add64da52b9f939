// Stand-in for the Play Core library's ReviewManager, behaving as on a device without the Play
// Store: requesting the review flow fails unless ReviewManagerFactory.setReviewFlowAvailable(true)
// was called. Launching the flow is recorded with standin.Recorder as PlayReview.launchReviewFlow().
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

import standin.Recorder;

public final class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        if (!ReviewManagerFactory.isReviewFlowAvailable()) {
            return Task.forException(new Exception("Play Store app is not installed"));
        }
        return Task.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        // The flow finishes at once here, while the library starts the review flow over the
        // activity.
        Recorder.record("PlayReview", "launchReviewFlow");
        return Task.forResult(null);
    }
}
