/*
 * One photo or video row from MediaStore. The orientation argument holds the duration when isVideo
 * is set.
 */
package com.calvivia.videodownloader.model;

import java.util.Calendar;

public class PhotoEntry {


    public CharSequence caption;
    public long dateTaken;
    public String path;
    public boolean isVideo;

    public String imagePath;
    public String thumbPath;
    public int orientation;
    public int imageId;
    public int bucketId;
    public boolean isNew;

    public int duration;


    public long size;
    public String name;
    public String title;
    public String description;
    public boolean isAudio;
    public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
        this.bucketId = bucketId;
        this.imageId = imageId;
        this.dateTaken = dateTaken;
        // True when the date is 0 to 5 whole minutes in the past; integer division rounds 5 min 59
        // s down to 5, so that still counts. A future date gives a negative value, so it counts as
        // not new.
        this.isNew = (Calendar.getInstance().getTimeInMillis()-dateTaken) / 60000 <= 5 && (Calendar.getInstance().getTimeInMillis()-dateTaken)/60000>=0;
        this.path = path;
        if (isVideo) {
            this.duration = orientation;
        } else {
            this.orientation = orientation;
        }
        this.isVideo = isVideo;
    }
}
