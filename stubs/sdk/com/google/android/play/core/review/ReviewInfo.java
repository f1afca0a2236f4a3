// Stand-in for Play Core in-app review (com.google.android.play.core.review.ReviewInfo): the
// ticket requestReviewFlow hands out and launchReviewFlow takes.
package com.google.android.play.core.review;

public final class ReviewInfo {

    ReviewInfo() {
    }
}
