// Stand-in for Google Play services (com.google.android.gms.common.api.CommonStatusCodes): the
// status codes the app reads from an SMS Retriever broadcast.
package com.google.android.gms.common.api;

public class CommonStatusCodes {

    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 15;

    protected CommonStatusCodes() {
    }
}
