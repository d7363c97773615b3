// Stands in for Android's media scanner (Robolectric's only records the paths and never calls back):
// each existing image, video or audio file gets its row in the media store stand-in, found by _data
// or inserted, and the listener is called after the call returns with the path and that row's
// content Uri (null for a file that doesn't exist). Registered in robolectric.properties.
package stand_in;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URLConnection;

@Implements(MediaScannerConnection.class)
public class MediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String path : paths) {
                Uri uri = scan(context.getContentResolver(), new File(path));
                if (callback != null)
                    callback.onScanCompleted(path, uri);
            }
        });
    }

    private static Uri scan(ContentResolver resolver, File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        if (!file.isFile() || type == null)
            return null;
        // Only image, video and audio files get a row here. Android's scanner also records other
        // files, in its files table.
        Uri table = type.startsWith("image/") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : type.startsWith("audio/") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
        if (table == null)
            return null;
        try (Cursor row = resolver.query(table, new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null)) {
            // An existing row is returned as it is. Android's scanner would refresh that row from
            // the file.
            if (row.moveToFirst())
                return ContentUris.withAppendedId(table, row.getLong(0));
        }
        // The media store stand-in fills mime_type, _size and the dates (in seconds) from the file.
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        return resolver.insert(table, values);
    }
}
