// Stands in for Glide's DataFetcher: loads the data of one model (see e_2).
package com.bumptech.glide.load.data;

public interface DataFetcher extends e_2 {
}
