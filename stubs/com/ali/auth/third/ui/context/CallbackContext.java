// Stand-in for the Alibaba auth SDK's activity-result dispatcher. No stand-in registers a pending
// callback, so there is nothing to hand the result to.
package com.ali.auth.third.ui.context;

import android.content.Intent;
import android.util.Log;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CallbackContext", "onActivityResult " + requestCode + "/" + resultCode + ": no pending callback");
    }
}
