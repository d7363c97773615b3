/*
 * Holds one file's absolute path, set once in the constructor and only read afterwards.
 */
package com.calvivia.videodownloader.gallery.Models;

public class ModelStatus {
    private String full_path;

    public ModelStatus(String full_path) {
        this.full_path = full_path;
    }

    public String getFull_path() {
        return full_path;
    }
}
