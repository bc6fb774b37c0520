/*
 * Holds the settings of a loader of assets or app resources. Each constructor fills only its own
 * fields and leaves the others null.
 */
package app.loader;

import android.content.res.AssetManager;
import android.content.res.Resources;

/**
 * Loads assets (kind 0, with the supplier's asset fetchers) or app resources (with the given
 * options).
 */
public class ResourceLoader implements ModelLoader {
    public final int kind;
    public final AssetManager assetManager;
    public final ModelLoaderSupplier fetchers;
    public final Resources resources;
    public final LoaderOptions options;

    public ResourceLoader(int kind, AssetManager assetManager, ModelLoaderSupplier fetchers) {
        this(kind, assetManager, fetchers, null, null);
    }

    public ResourceLoader(Resources resources, LoaderOptions options) {
        // The resources form always has kind 1, while the asset form takes whatever kind it is
        // given.
        this(1, null, null, resources, options);
    }

    private ResourceLoader(int kind, AssetManager assetManager, ModelLoaderSupplier fetchers, Resources resources, LoaderOptions options) {
        this.kind = kind;
        this.assetManager = assetManager;
        this.fetchers = fetchers;
        this.resources = resources;
        this.options = options;
    }
}
