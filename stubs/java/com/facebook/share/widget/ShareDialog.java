// Stand-in for Facebook's ShareDialog (a sign-in and sharing service, not rebuilt here): there is
// no Facebook app to share through, so it can show nothing.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    public void show(ShareLinkContent content) {
    }
}
