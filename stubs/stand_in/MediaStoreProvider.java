// Stands in for Android's media store (absent under Robolectric): a ContentProvider for authority
// "media" over SQLite serving content://media/external/{images,video,audio}/media[/<id>].
package stand_in;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    static final String[] TABLES = {"images", "video", "audio"};
    static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data, _display_name, _size, mime_type, title, "
            + "description, date_added, date_modified, datetaken, duration, orientation, bucket_id, bucket_display_name";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : TABLES)
                    db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // The table of .../<kind>/media; with an id segment the selection is narrowed to that row.
    private static String table(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // Only the images, video and audio media tables exist here. Other media Uris, such as the
        // files table, throw, whereas Android's media provider serves them.
        if (seg.size() < 3 || !"media".equals(seg.get(2)))
            throw new IllegalArgumentException("Unknown URI " + uri);
        for (String table : TABLES) {
            if (table.equals(seg.get(1)))
                return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 4)
            return selection;
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return helper.getReadableDatabase().query(table, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        String data = row.getAsString("_data");
        if (data != null) {
            // Filled from the path as Android's media provider does.
            File file = new File(data);
            File parent = file.getParentFile();
            row.put("_display_name", file.getName());
            if (parent != null) {
                row.put("bucket_id", parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
                row.put("bucket_display_name", parent.getName());
            }
            if (!row.containsKey("_size"))
                row.put("_size", file.length());
            if (!row.containsKey("date_added"))
                row.put("date_added", System.currentTimeMillis() / 1000);
            if (!row.containsKey("date_modified"))
                row.put("date_modified", (file.exists() ? file.lastModified() : System.currentTimeMillis()) / 1000);
            if (!row.containsKey("mime_type"))
                row.put("mime_type", URLConnection.guessContentTypeFromName(file.getName()));
        }
        // No change is notified after insert, delete or update, so content observers are never
        // called. Android's media provider does notify them.
        long id = db.insert(table, null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the rows are removed, and the file stays on disk. Android's media provider also
        // deletes the file of each deleted media row.
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every Uri. Android's media provider returns a MIME type, such as
        // the item's type for a single-row Uri.
        return null;
    }
}
