/*
 * A media-store bucket with its cover and the PhotoEntry items added to it in call order. equals
 * and hashCode both use only bucketId, so a HashSet or HashMap treats two entries with the same id
 * as one, whatever their names or photos.
 */
package com.calvivia.videodownloader.model;

import java.util.ArrayList;

/**
 * One media-store bucket. Equal by bucketId, so a bucket found among both photos and videos is
 * listed once.
 */
public class AlbumEntry {
    public int bucketId;
    public String bucketName;
    public PhotoEntry coverPhoto;
    public ArrayList<PhotoEntry> photos = new ArrayList<>();

    public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPhoto = coverPhoto;
    }

    public void addPhoto(PhotoEntry photoEntry) {
        photos.add(photoEntry);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AlbumEntry && ((AlbumEntry) o).bucketId == bucketId;
    }

    @Override
    public int hashCode() {
        return bucketId;
    }
}
