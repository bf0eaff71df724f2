/*
 * Resolves an image Uri to a file path. A document Uri is looked up by its id in the external
 * image store, a file Uri returns its own path, and any other Uri is queried directly for its data
 * column. A query that finds no row, or gets no cursor, returns null.
 */
package module.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked image's content Uri into the path of its file.
 */
public class RealPathUtil {

    public static String getRealPathFromURI_API19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            // A document id looks like type:number, so "image:42" becomes "42". An id with no
            // colon is used whole, because indexOf returns -1 and the substring then starts at 0.
            id = id.substring(id.indexOf(':') + 1);
            return queryPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        return getRealPathFromURI_API11to18(context, uri);
    }

    public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryPath(context, uri, null, null);
    }

    public static String getRealPathFromURI_BelowAPI11(Context context, Uri uri) {
        return getRealPathFromURI_API11to18(context, uri);
    }

    /**
     * Reads only the data column of the first matching row and closes the cursor whether or not a
     * row was found.
     */
    private static String queryPath(Context context, Uri uri, String selection, String[] args) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
