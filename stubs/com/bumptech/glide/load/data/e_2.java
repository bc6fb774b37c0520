// Stands in for Glide's renamed data fetcher: loads the data of one model.
package com.bumptech.glide.load.data;

import java.io.IOException;

public interface e_2 {
    Object loadData() throws IOException;
}
