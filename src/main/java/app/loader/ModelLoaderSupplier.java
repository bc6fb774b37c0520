package app.loader;

import android.content.res.AssetManager;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;

/**
 * Makes the fetchers that asset and content URI loaders use.
 */
public interface ModelLoaderSupplier {
    DataFetcher createAssetFetcher(AssetManager assetManager, String path);

    DataFetcher createContentFetcher(Uri uri);
}
