package com.lanrarix.willing;

import android.widget.Filter;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's ShadowFilter, which filters at once on the calling (main) thread, so the
 * real Filter runs: performFiltering on its worker thread, publishResults on the main looper.
 */
@Implements(Filter.class)
public class RealFilter {
}
