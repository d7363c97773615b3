/*
 * Plain holder for one audio item's metadata; the fields are public and unchecked.
 */
package com.calvivia.videodownloader.model;

public class AudioEntry {

    public String author;
    public int duration;
    public String genre;
    public long id;
    public String path;
    public String title;

}
