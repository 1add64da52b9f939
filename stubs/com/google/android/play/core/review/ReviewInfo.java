// Stand-in for the Play Core library's ReviewInfo: a token that allows one review flow launch.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() {
    }
}
