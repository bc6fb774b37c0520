// Stands in for the image loader's local-URI fetcher factory.
package loader;

import android.net.Uri;

public interface Dispatcher {
    com.bumptech.glide.load.data.e_2 createFetcher(Uri uri);
}
