/*
 * Shows status media files as a RecyclerView list and lets the user copy or share each one. Each
 * row is bound from a ModelStatus path: Glide loads the thumbnail, a video marker appears for
 * ".mp4" files, and two click listeners are attached. The download button goes through
 * copyFileOrDirectory, which recurses through directories and hands each single file to copyFile.
 * copyFile moves the bytes with FileChannel.transferFrom. The share button builds a FileProvider
 * content URI and fires an ACTION_SEND intent.
 */
package com.calvivia.videodownloader.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import archigenie.tiktok.video_downlaod.R;

import com.bumptech.glide.Glide;
import com.calvivia.videodownloader.gallery.Models.ModelStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class WhatsAppStatusAdaptor extends RecyclerView.Adapter<WhatsAppStatusAdaptor.MyViewHolder> {

    /**
     * Stored as passed. Every bind and getItemCount read it directly, so its size bounds the
     * positions RecyclerView asks to bind.
     */
    public  List<ModelStatus> moviesList;
    Context context;

    /**
     * Looks up the row's views once, when the row is inflated, so each rebind reuses them without
     * another findViewById.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivStatusImage;
        ImageView ivVideo, ivDownload, ivDelete, ivShare;

        public MyViewHolder(View view) {
            super(view);
            ivStatusImage = view.findViewById(R.id.ivStatusImage);
            ivVideo = view.findViewById(R.id.ivVideo);
            ivDownload = view.findViewById(R.id.ivDownload);
            ivDelete = view.findViewById(R.id.ivDelete);
            ivShare = view.findViewById(R.id.ivShare);
        }
    }

    public WhatsAppStatusAdaptor(Context context, List<ModelStatus> moviesList) {
        this.moviesList =  moviesList;
        this.context=context;
    }

    @Override
    public WhatsAppStatusAdaptor.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing parent still
        // gives the row correct layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.status_list_row, parent, false);

        return new WhatsAppStatusAdaptor.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final WhatsAppStatusAdaptor.MyViewHolder holder, final int position) {
        final ModelStatus movie = moviesList.get(position);

        // The test is case-sensitive: "clip.mp4" shows the video marker, but "clip.MP4" hides it.
        if (movie.getFull_path().endsWith(".mp4")) {
            holder.ivVideo.setVisibility(View.VISIBLE);
        } else {
            holder.ivVideo.setVisibility(View.GONE);
        }

        holder.ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list index is the position captured at bind time, not the holder's current
                // position. The file goes into the app's folder under the Download directory.
                copyFileOrDirectory(moviesList.get(position).getFull_path(), Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TikTok Downloader/");
            }
        });

        try {
            // The same Glide call serves images and videos: for a video file Glide shows a frame
            // from it.
            Glide.with(context).load(new File(movie.getFull_path())).into(holder.ivStatusImage);
        } catch (Exception e) {
            Toast.makeText(context, "aaaaaa", Toast.LENGTH_SHORT).show();
        }
        // Only ".jpg" and ".mp4" names are shared; a click on any other name, such as "a.png",
        // does nothing.
        holder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (movie.getFull_path().endsWith(".jpg")) {
                    shareVia("image/*", movie.getFull_path());
                } else if (movie.getFull_path().endsWith(".mp4")) {
                    shareVia("video/mp4", movie.getFull_path());
                } 
            }
        });
    }

    public void shareVia(String type, String path) {
        File sharingFile = new File(path);
        // The authority is the package name plus ".provider". It must match a FileProvider
        // declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", sharingFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(type);
        context.startActivity(intent);

    }

    /**
     * Copies sourcePath into directory targetDir under its own name. Directories recurse, so
     * copying "/a/b" (holding c.jpg) into "/d/" writes "/d/b/c.jpg". Every failure, including
     * list() returning null for an unreadable directory, is printed and swallowed, so callers
     * never see an error.
     */
    public void copyFileOrDirectory(String sourcePath, String targetDir) {
        try {
            File source = new File(sourcePath);
            // The source keeps its own name: "/s/x.jpg" copied into ".../TikTok Downloader/"
            // becomes ".../TikTok Downloader/x.jpg".
            File target = new File(targetDir, source.getName());
            // A file already in the target folder would be copied onto itself and emptied.
            if (target.equals(source)) {
                return;
            }
            if (source.isDirectory()) {
                // Each child recurses with the new target path as its folder, so the source's
                // subfolder layout is rebuilt under targetDir.
                for (String childName : source.list()) {
                    copyFileOrDirectory(new File(source, childName).getPath(), target.getPath());
                }
                return;
            }
            copyFile(source, target);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Creates the target's folders and the file, then copies the whole source in one transferFrom
     * call. If opening the output or copying fails, both channels are closed and the error is
     * rethrown to copyFileOrDirectory.
     */
    public void copyFile(File source, File target) throws Throwable {
        FileChannel outChannel;
        // getParentFile is not null here, because the caller always builds target from a parent
        // directory.
        if (!target.getParentFile().exists()) {
            target.getParentFile().mkdirs();
        }
        if (!target.exists()) {
            target.createNewFile();
        }
        FileChannel inChannel = new FileInputStream(source).getChannel();
        try {
            // FileOutputStream truncates an existing target, so a file already at that name is
            // overwritten.
            outChannel = new FileOutputStream(target).getChannel();
        }
        catch (Throwable th) {
            inChannel.close();
            throw th;
        }

        try {

            outChannel.transferFrom(inChannel, 0, inChannel.size());
            // The toast shows once per file, so copying a folder of three files shows it three
            // times. Listeners call this on the UI thread, where a Toast can be made.
            Toast.makeText(context, "Picture Saved", Toast.LENGTH_SHORT).show();
        } catch (Throwable th) {
            inChannel.close();
            outChannel.close();
            throw th;
        }
        if (inChannel != null) {
            inChannel.close();
        }
        if (outChannel != null) {
            outChannel.close();
        }
    }


    @Override
    public int getItemCount() {
        // Read on every layout pass, so it tracks the shared list as it stands.
        return moviesList.size();
    }
}
