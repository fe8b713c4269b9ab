package com.torvivik.image;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

/**
 * Receives the decoded image of ImageLoader.fetch.
 */
public abstract class ImageFetchSubscriber extends BaseDataSubscriber<CloseableReference<CloseableImage>> {
}
