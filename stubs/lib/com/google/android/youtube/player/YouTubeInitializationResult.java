// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served here): why
// a player could not start. The stand-in players always start, so none is made by the stubs.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }

    /**
     * Fixed to false, whatever the error.
     */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("The YouTube player could not start.").create();
    }
}
