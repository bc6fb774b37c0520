// Stands in for Glide's renamed asset-path fetcher; kind 1 opens the asset as a stream, any other
// kind as a file descriptor.
package com.bumptech.glide.load.data;

import android.content.res.AssetManager;

import java.io.IOException;

public class k_2 implements DataFetcher {
    public final AssetManager assetManager;
    public final String path;
    public final int kind;

    public k_2(AssetManager assetManager, String path, int kind) {
        this.assetManager = assetManager;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public Object loadData() throws IOException {
        return kind == 1 ? assetManager.open(path) : assetManager.openFd(path);
    }
}
