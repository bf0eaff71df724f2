// Stand-in for the Facebook SDK's ShareDialog (a sign-in service, not served here): hands the link
// to the system share sheet (ACTION_SEND, text/plain, the link as text and the title as subject)
// instead of signing in to Facebook. It can show link content once the SDK is initialised.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return FacebookSdk.isInitialized() && contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        if (content.getContentTitle() != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, content.getContentTitle());
        }
        activity.startActivity(Intent.createChooser(send, content.getContentTitle()));
    }
}
