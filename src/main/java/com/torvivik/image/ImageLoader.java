/*
 * Static helpers that point Fresco SimpleDraweeViews at images and drive the shared Fresco image
 * pipeline. Display calls build an ImageRequest from a URL parsed by UriUtils, a File or a
 * drawable id, then install a new controller on the view, passing the view's current controller so
 * the builder can reuse it. The width-scaled and fit-size variants attach a listener that resizes
 * the view's layout params from the image's aspect ratio once the final image is set. Fetch and
 * prefetch go to the pipeline directly and deliver results on the UI thread. Pause, resume and
 * evict forward to the same pipeline, so Fresco must already be initialized, as ImagePipelineInit
 * does.
 */
package com.torvivik.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.torvivik.util.DisplayUtils;

import java.io.File;

public class ImageLoader {

  public static void display(SimpleDraweeView imageView, String url) {
    display(imageView, url, false);
  }

  /**
   * Full-size request with no resize and no animation autoplay; lowQuality only switches decoding
   * from ARGB_8888 to RGB_565.
   */
  public static void display(SimpleDraweeView imageView, String url, boolean lowQuality) {
    applyRequest(imageView, url, null, false, lowQuality);
  }

  /**
   * Decodes toward a 140 dp square, converted to pixels for the current display, in RGB_565 and
   * without animation autoplay.
   */
  public static void displayThumbnail(SimpleDraweeView imageView, String url) {
    int width = DisplayUtils.dipToPx(140.0F);
    int height = DisplayUtils.dipToPx(140.0F);
    displayResized(imageView, url, width, height, true);
  }

  /**
   * Resized request decoded in ARGB_8888 with animation autoplay off.
   */
  public static void displayResized(SimpleDraweeView imageView, String url, int width, int height) {
    applyRequest(imageView, url, ResizeOptions.forDimensions(width, height), false);
  }

  public static void displayResized(SimpleDraweeView imageView, String url, int width, int height, boolean lowQuality) {
    applyRequest(imageView, url, ResizeOptions.forDimensions(width, height), false, lowQuality);
  }

  /**
   * The true here reaches applyRequest's autoplay flag, so animations start automatically, while
   * the bitmap flag defaults to false and decoding stays ARGB_8888.
   */
  public static void displayLowQuality(SimpleDraweeView imageView, String url, int width, int height) {
    applyRequest(imageView, url, ResizeOptions.forDimensions(width, height), true);
  }

  /**
   * Loads a local file through a file URI with resizing and animation autoplay on; no decode
   * options are set, so the pipeline-wide bitmap config applies.
   */
  public static void displayFileResized(SimpleDraweeView imageView, File file, int width, int height) {
    applyFileRequest(imageView, file, ResizeOptions.forDimensions(width, height), true);
  }

  /**
   * Fills only the disk cache without decoding; the subscriber runs on the UI thread, immediately
   * if the result arrives there already.
   */
  public static void prefetch(String url, DataSubscriber<Void> subscriber) {
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
                                                                     .build();
    Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
  }

  public static void fetch(String url, BaseBitmapDataSubscriber subscriber) {
    fetch(url, subscriber, false);
  }

  public static void fetch(String url, ImageFetchSubscriber subscriber) {
    fetch(url, subscriber, false);
  }

  /**
   * Decodes into memory without a view; lowQuality picks RGB_565 (2 bytes per pixel) over
   * ARGB_8888 (4 bytes), and the subscriber gets its callbacks on the UI thread.
   */
  public static void fetch(String url, BaseBitmapDataSubscriber subscriber, boolean lowQuality) {
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
        .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
            .setBitmapConfig(lowQuality ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888).build())
                                                                     .build();
    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
  }

  /**
   * Same request as the BaseBitmapDataSubscriber overload, delivered to an ImageFetchSubscriber
   * instead.
   */
  public static void fetch(String url, ImageFetchSubscriber subscriber, boolean lowQuality) {
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
                                                                     .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
                                                                         .setBitmapConfig(lowQuality ? Bitmap.Config.RGB_565 :
                                                                             Bitmap.Config.ARGB_8888).build())
                                                                     .build();
    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null).subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
  }

  /**
   * Defaults the bitmap flag to false, so decoding uses ARGB_8888 and lowQuality here only
   * controls animation autoplay.
   */
  private static void applyRequest(SimpleDraweeView imageView, String url, ResizeOptions resizeOptions, boolean lowQuality) {
    applyRequest(imageView, url, resizeOptions, lowQuality, false);
  }

  /**
   * Shared path for URL displays: lowQuality sets animation autoplay, lowQualityBitmap sets the
   * decode config, and a null resizeOptions leaves the image at its decoded size. A null view
   * returns without building anything.
   */
  private static void applyRequest(SimpleDraweeView imageView, String url, ResizeOptions resizeOptions, boolean lowQuality, boolean lowQualityBitmap) {
    if (imageView == null) {
      return;
    }
    final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
        .setResizeOptions(resizeOptions)
        .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
            .setBitmapConfig(lowQualityBitmap ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888)
            .build())
        .build();
    // Passing the view's current controller lets Fresco reuse it instead of allocating a new one;
    // the BaseControllerListener adds no behavior of its own.
    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest)
        .setAutoPlayAnimations(lowQuality)
        .setOldController(imageView.getController()))
        .setControllerListener(new BaseControllerListener())
        .build());
  }

  /**
   * File counterpart of applyRequest; a null file also returns silently, and lowQuality again only
   * turns on animation autoplay.
   */
  private static void applyFileRequest(final SimpleDraweeView imageView, File file, ResizeOptions resizeOptions, boolean lowQuality) {
    if (imageView == null || file == null) {
      return;
    }
    final ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
        .setResizeOptions(resizeOptions)
        .build();
    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setImageRequest(imageRequest)
        .setAutoPlayAnimations(lowQuality)
        .setOldController(imageView.getController()))
        .setControllerListener(new BaseControllerListener())
        .build());
  }

  /**
   * Sets the URI directly, so no resize or decode options are applied, and animations always
   * auto-play.
   */
  public static void displayAnimated(SimpleDraweeView imageView, String url) {
    if (imageView == null) {
      return;
    }
    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setUri(UriUtils.parse(url))
        .setAutoPlayAnimations(true)
        .setOldController(imageView.getController()))
        .setControllerListener(new BaseControllerListener())
        .build());
  }

  /**
   * Uses the screen width from DisplayUtils as the target width.
   */
  public static void displayFullWidth(SimpleDraweeView imageView, String url) {
    int width = DisplayUtils.getScreenWidth();
    displayScaledToWidth(imageView, width, url);
  }

  public static void displayFullWidth(SimpleDraweeView imageView, String url, HeightListener heightListener) {
    int width = DisplayUtils.getScreenWidth();
    displayScaledToWidth(imageView, width, url, heightListener);
  }

  public static void displayScaledToWidth(final SimpleDraweeView imageView, final int width, String url) {
    displayScaledToWidth(imageView, width, url, null);
  }

  /**
   * A non-positive width loads nothing. The request itself is not resized: the decoded image is
   * shown with animations auto-played and the view is sized afterwards by the listener.
   */
  public static void displayScaledToWidth(final SimpleDraweeView imageView, final int width, String url, final HeightListener heightListener) {
    if (imageView == null || width <= 0) {
      return;
    }
    // Runs once the final image is set; a null ImageInfo leaves the view's size untouched.
    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
      @Override
      public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (imageInfo == null) {
          return;
        }
        // The first variable receives the image's width and the second its height.
        int height = imageInfo.getWidth();
        int imageWidth = imageInfo.getHeight();
        // A zero or negative image width skips resizing entirely.
        if (height > 0) {
          // New height is image height over image width times the target width, e.g. a 400-wide,
          // 300-tall image at width 1080 gives 300 / 400 * 1080 = 810.
          int resizeHeight = (int)(((float) imageWidth / height) * width);
          ViewGroup.LayoutParams params = imageView.getLayoutParams();
          // Views without layout params get new ones; the width and height assignments below apply
          // either way.
          if (params == null) {
            params = new ViewGroup.LayoutParams(width, resizeHeight);
          }
          params.width = width;
          params.height = resizeHeight;
          imageView.setLayoutParams(params);
          // The listener hears the height only after the layout params are applied, and not at all
          // when resizing was skipped.
          if (heightListener != null) {
            heightListener.onHeightReady(resizeHeight);
          }
        }
      }
    };

    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setUri(UriUtils.parse(url))
        .setAutoPlayAnimations(true)
        .setOldController(imageView.getController()))
        .setControllerListener(listener)
        .build());
  }

  /**
   * Full screen width, RGB_565 decoding and no height callback.
   */
  public static void displayFullWidthLowQuality(SimpleDraweeView imageView, String url) {
    int width = DisplayUtils.getScreenWidth();
    displayScaledLowQuality(imageView, width, url);
  }

  /**
   * Same as the two-argument form but reports the computed height to heightListener.
   */
  public static void displayFullWidthLowQuality(SimpleDraweeView imageView, String url, HeightListener heightListener) {
    int width = DisplayUtils.getScreenWidth();
    applyScaledLowQuality(imageView, width, url, heightListener);
  }

  public static void displayScaledLowQuality(SimpleDraweeView imageView, int width, String url) {
    applyScaledLowQuality(imageView, width, url, null);
  }

  /**
   * Like displayScaledToWidth, including the positive-width check, but decodes to RGB_565 and
   * leaves animation autoplay at the builder's default.
   */
  private static void applyScaledLowQuality(final SimpleDraweeView imageView, final int width, String url, final HeightListener heightListener) {
    if (imageView == null || width <= 0) {
      return;
    }
    // No resize options, so the whole image is decoded and only the view's layout is scaled.
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
        .setResizeOptions((ResizeOptions) null)
        .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .build())
        .build();

    // Same aspect-ratio sizing and height callback as in displayScaledToWidth.
    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
      @Override
      public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (imageInfo == null) {
          return;
        }
        int height = imageInfo.getWidth();
        int imageWidth = imageInfo.getHeight();
        if (height > 0) {
          int resizeHeight = (int)(((float) imageWidth / height) * width);
          ViewGroup.LayoutParams params = imageView.getLayoutParams();
          if (params == null) {
            params = new ViewGroup.LayoutParams(width, resizeHeight);
          }
          params.width = width;
          params.height = resizeHeight;
          imageView.setLayoutParams(params);
          if (heightListener != null) {
            heightListener.onHeightReady(resizeHeight);
          }
        }
      }
    };

    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(imageView.getController()))
        .setControllerListener(listener)
        .build());
  }

  /**
   * Needs a non-empty url and positive expected sizes. Width is always expectedWidth; height
   * follows the aspect ratio but is capped at expectedHeight, and no height is reported to any
   * listener.
   */
  public static void displayFitSize(final SimpleDraweeView imageView, final int expectedWidth, final int expectedHeight, String url) {
    if (imageView == null || expectedWidth <= 0 || expectedHeight <= 0 || TextUtils.isEmpty(url)) {
      return;
    }

    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(UriUtils.parse(url))
        .setResizeOptions((ResizeOptions) null)
        .setImageDecodeOptions(new ImageDecodeOptionsBuilder()
           .setBitmapConfig(Bitmap.Config.RGB_565)
           .build())
       .build();

    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
      @Override
      public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
        if (imageInfo == null) {
          return;
        }
        int height = imageInfo.getWidth();
        int imageWidth = imageInfo.getHeight();
        if (height > 0) {
          // Example: a 500-wide, 1000-tall image with expectedWidth 300 gives 1000 / 500 * 300 =
          // 600, which the next line caps to 400 when expectedHeight is 400.
          int resizedHeight = (int)(((float) imageWidth / height) * expectedWidth);
          int maxHeight = Math.min(resizedHeight, expectedHeight);
          ViewGroup.LayoutParams params = imageView.getLayoutParams();
          if (params == null) {
            params = new ViewGroup.LayoutParams(expectedWidth, maxHeight);
          }
          params.width = expectedWidth;
          params.height = maxHeight;
          imageView.setLayoutParams(params);
        }
      }
    };

    imageView.setController(((PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(imageView.getController()))
            .setControllerListener(listener)
            .build());
  }

  public static void displayResource(SimpleDraweeView imageView, @DrawableRes int resId) {
    if (resId == 0) {
      return;
    }
    Uri target = UriUtils.fromResource(resId);
    if (target != null) {
      display(imageView, target.toString());
    }
  }

  /**
   * Shows the drawable across the screen width in RGB_565 through displayFullWidthLowQuality.
   */
  public static void displayResourceLowQuality(SimpleDraweeView imageView, @DrawableRes int resId) {
    if (resId == 0) {
      return;
    }
    Uri target = UriUtils.fromResource(resId);
    if (target != null) {
      displayFullWidthLowQuality(imageView, target.toString());
    }
  }

  /**
   * Receives the pixel height assigned to the view after a width-scaled image loads.
   */
  public interface HeightListener {
    public void onHeightReady(int height);
  }

  // 以下为对图片请求的修改对接入层的实现
  public static void pauseRequests() {
    // Any exception from the pipeline call is printed and swallowed, so callers never see a
    // failure.
    try {
      Fresco.getImagePipeline().pause();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public static void resumeRequests() {
    // Resumes work held back by pauseRequests, with the same exception handling.
    try {
      Fresco.getImagePipeline().resume();
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Null or empty URLs are ignored; otherwise the URI is evicted from Fresco's memory and disk
   * caches.
   */
  public static void evictFromCache(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }
    try {
      Fresco.getImagePipeline().evictFromCache(UriUtils.parse(url));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }
}
