// Stand-in for Play Core in-app review (com.google.android.play.core.review.ReviewManagerFactory).
// There is no Play Store here: a review flow is granted and completes without showing anything,
// which the real API also allows (it decides whether the dialog appears).
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.Tasks;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                if (reviewInfo == null) return Tasks.forException(new IllegalArgumentException("reviewInfo must not be null"));
                return Tasks.forResult(null);
            }
        };
    }
}
