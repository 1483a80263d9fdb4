package com.ralnoro.bluevideo.adapter;

import android.widget.ImageView;

/**
 * The views of NewsAdapter's picture-only row (image_view_layout).
 */
class ImageHolder {
    ImageView imageView;
}
