// Stand-in for the Facebook Android SDK's FacebookDialog, which no registry serves: the share
// dialog is a plain ACTION_SEND text intent addressed to the Facebook app (com.facebook.katana).
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FacebookDialog {

    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onError(PendingCall pendingCall, Exception error, Bundle data);

        void onComplete(PendingCall pendingCall, Bundle data);
    }

    /** The share that present() started; nothing reports back on it. */
    public static class PendingCall {
    }

    /**
     * The features argument is ignored here, and the check is only whether the Facebook app is
     * installed. The SDK also checks that the installed app supports the requested share features.
     */
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        try {
            context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class ShareDialogBuilder {
        private final Activity activity;
        private String link;
        private String description;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(activity, description, link);
        }
    }

    private final Activity activity;
    private final String description;
    private final String link;

    private FacebookDialog(Activity activity, String description, String link) {
        this.activity = activity;
        this.description = description;
        this.link = link;
    }

    public PendingCall present() {
        PendingCall call = new PendingCall();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, description + " " + link);
        activity.startActivity(intent);
        return call;
    }
}
