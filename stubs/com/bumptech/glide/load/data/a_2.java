// Stands in for Glide's renamed local-URI fetcher in its (resolver, uri, kind) form: the
// fetcher of n_2.
package com.bumptech.glide.load.data;

import android.content.ContentResolver;
import android.net.Uri;

public class a_2 extends n_2 implements DataFetcher {
    public a_2(ContentResolver contentResolver, Uri uri, int kind) {
        super(kind, uri, contentResolver);
    }
}
