/*
 * Walks the download folder recursively on the main thread in onCreate and wraps each file's
 * absolute path in a ModelStatus. It shows the result in a vertical list through
 * WhatsAppStatusAdaptor. The list is built once, so files added later appear only when the
 * activity is created again.
 */
package com.calvivia.videodownloader.gallery;

import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.calvivia.videodownloader.gallery.Models.ModelStatus;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists every file saved under Downloads/TikTok Downloader, subfolders included.
 */
public class DownloadedVideoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloaded_video);
        ArrayList<ModelStatus> files = new ArrayList<>();
        addFiles(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "TikTok Downloader"), files);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new WhatsAppStatusAdaptor(this, files));
    }

    private void addFiles(File dir, ArrayList<ModelStatus> out) {
        File[] children = dir.listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, so a missing
        // folder gives an empty list.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, out);
            } else {
                // Only files are listed; folders are walked, not shown. Order follows listFiles,
                // which does not sort.
                out.add(new ModelStatus(child.getAbsolutePath()));
            }
        }
    }
}
