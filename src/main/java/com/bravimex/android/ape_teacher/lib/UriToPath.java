/*
 * Resolves a picked Uri to a file path. File Uris give their path directly. Media documents on API
 * 19 and up are looked up in the external images table by the id after the last colon. Other
 * content Uris are queried for their DATA column, and anything else falls back to uri.getPath().
 */
package com.bravimex.android.ape_teacher.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 把选图返回的 Uri（file://、content:// 或媒体库的文档）转成文件路径。
 */
public class UriToPath {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // 文档 id 形如 "image:123"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Taking the last part of the split still works for an id that has no prefix.
            return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + " = ?", new String[]{split[split.length - 1]});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) return query(context, uri, null, null);
        return uri.getPath();
    }

    private static String query(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        }
        // Returns null when the provider gives no cursor or no row.
        return null;
    }
}
