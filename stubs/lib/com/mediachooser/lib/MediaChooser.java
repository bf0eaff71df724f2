// Stand-in for the MediaChooser library's MediaChooser (not served here): the settings of the next
// HomeScreenMediaChooser session: how many pictures may be chosen, which are chosen already, and
// the largest picture size in MB.
package com.mediachooser.lib;

import java.util.ArrayList;

public class MediaChooser {

    private static int selectionLimit = 10;
    private static int imageSizeMb;
    private static ArrayList<String> selectedMedia = new ArrayList<>();

    public static void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public static int getSelectionLimit() {
        return selectionLimit;
    }

    public static void setSelectedMedia(ArrayList<String> media) {
        selectedMedia = media;
    }

    public static ArrayList<String> getSelectedMedia() {
        return selectedMedia;
    }

    public static void setImageSize(int sizeMb) {
        imageSizeMb = sizeMb;
    }

    public static int getImageSize() {
        return imageSizeMb;
    }

    // The stand-in picker lists pictures only, so there is no other tab to hide.
    public static void showOnlyImageTab() {
    }
}
