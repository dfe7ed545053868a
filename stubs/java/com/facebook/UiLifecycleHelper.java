// Stand-in for the Facebook Android SDK's UiLifecycleHelper, which no registry serves: its calls do
// nothing, as the stand-in share dialog reports no result back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    public UiLifecycleHelper(Activity activity, Object callback) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall call) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback callback) {
    }
}
