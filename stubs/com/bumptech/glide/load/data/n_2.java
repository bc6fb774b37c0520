// Stands in for Glide's renamed local-URI fetcher; kind 1 opens the URI's content as a stream.
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;

public class n_2 implements e_2 {
    public final int kind;
    public final Uri uri;
    public final ContentResolver contentResolver;

    public n_2(int kind, Uri uri, ContentResolver contentResolver) {
        this.kind = kind;
        this.uri = uri;
        this.contentResolver = contentResolver;
    }

    @Override
    public Object loadData() throws IOException {
        Object data = kind == 1 ? contentResolver.openInputStream(uri) : contentResolver.openAssetFileDescriptor(uri, "r");
        if (data == null) {
            throw new FileNotFoundException("Failed to load data for: " + uri);
        }
        return data;
    }
}
