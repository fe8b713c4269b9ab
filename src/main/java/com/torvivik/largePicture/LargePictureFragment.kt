/*
 * Displays one picture, given by URL, in a subsampling scale image view. When the fragment first
 * becomes visible, it inflates its layout, wires the image view and spinner, reads the URL from
 * its arguments and asks ImageLoader to fetch it. On success, the view is pointed at the cached
 * file that ImageCompressor returns for the URL, with a starting scale that fits the image to the
 * screen width. The spinner hides once the view reports the image loaded. Every failure path
 * (empty URL, failed fetch or empty cache path) shows a toast, logs and hides the spinner.
 */
package com.torvivik.largePicture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableImage
import com.torvivik.R
import com.torvivik.base.BaseLazyFragment
import com.torvivik.common.log.Logger
import com.torvivik.image.ImageLoader
import com.torvivik.util.DisplayUtils
import com.torvivik.util.ToastUtil
import com.torvivik.format.saveimage.ImageCompressor
import com.torvivik.view.LargeImageView

class LargePictureFragment : BaseLazyFragment() {
    private var imageUrl: String? = null
    private var imageView: LargeImageView? = null
    private var loadingPb: ProgressBar? = null

    override fun onViewFirstVisible(inflater: LayoutInflater, parent: View, savedInstanceState: Bundle?) {
        // Order matters: initView must run before showImage so that the spinner field and load
        // listener exist. reset must also run before showImage, because showImage reads imageUrl.
        inflateAndAddView(inflater, R.layout.fragment_large_picture, parent as ViewGroup)?.run {
            initView(this)
            reset()
            showImage()
        }
    }

    private fun initView(view: View) {
        imageView = view.findViewById(R.id.iv_scaleimage)
        loadingPb = view.findViewById(R.id.pb_loading)

        // A tap anywhere on the picture closes the hosting activity.
        imageView?.setOnClickListener { activity?.finish() }

        imageView?.setOnImageEventListener(object : SubsamplingScaleImageView.DefaultOnImageEventListener() {
            override fun onImageLoaded() {
                // Loading can finish after the fragment is detached, so the views are left alone
                // in that case.
                if (!isAdded) {
                    return
                }
                if (loadingPb != null) {
                    loadingPb!!.visibility = View.GONE
                }
            }
        })

        // debug 模式,可以看到 缩略图的分块情况
        imageView?.setDebug(false)
    }

    private fun reset() {
        // Gives "" when the key is missing but null when there are no arguments; showImage treats
        // both as empty.
        imageUrl = arguments?.getString("large_picture_url", "")
    }

    private fun showImage() {
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.fetch(imageUrl, object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {
                    // Same guard as in onImageLoaded, for fetch results that arrive after
                    // detachment.
                    if (!isAdded) {
                        return
                    }
                    // The view is given the cached file path rather than the delivered bitmap, and
                    // the scale is computed from that file's own width.
                    val filePath = ImageCompressor.getFrescoCacheFile(imageUrl)?.absolutePath
                    if (!TextUtils.isEmpty(filePath)) {
                        if (imageView != null) {
                            imageView!!.setImage(ImageSource.uri(filePath!!),
                                    ImageViewState(getFitWidthScale(filePath), PointF(0f, 0f), SubsamplingScaleImageView.ORIENTATION_USE_EXIF))
                        }
                    } else {
                        ToastUtil.showLongToast(R.string.fetch_large_picture_failture)
                        Logger.log(TAG, "下载图片成功后，获取路径为空")
                        if (loadingPb != null) {
                            loadingPb!!.visibility = View.GONE
                        }
                    }
                }

                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
                    if (!isAdded) {
                        return
                    }
                    ToastUtil.showLongToast(R.string.fetch_large_picture_failture)
                    Logger.log(TAG, "下载图片失败")
                    if (loadingPb != null) {
                        loadingPb!!.visibility = View.GONE
                    }

                }
            })
        } else {
            ToastUtil.showLongToast(R.string.fetch_large_picture_failture)
            Logger.log(TAG, "图片地址为空")
            if (loadingPb != null) {
                loadingPb!!.visibility = View.GONE
            }
        }
    }

    private fun getFitWidthScale(path: String): Float {
        // Example: a 1080 px wide screen and a 2160 px wide image give a starting scale of 1080 /
        // 2160 = 0.5.
        return DisplayUtils.getScreenWidth() / getImageWidth(path).toFloat()
    }

    private fun getImageWidth(path: String): Int {
        val options = BitmapFactory.Options()
        // Only the header is read, so outWidth is filled without allocating pixel memory.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return options.outWidth
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (imageView != null) {
            // Releases the image data the view holds once the fragment's view is torn down.
            imageView!!.recycle()
        }
    }

    companion object {
        const val TAG = "LargePictureFragment"

        fun instance(url: String?): LargePictureFragment {
            val instance = LargePictureFragment()
            val args = Bundle()
            // This key must match the one reset reads, or the fragment falls into the empty-URL
            // path.
            args.putString("large_picture_url", url)
            instance.arguments = args
            return instance
        }
    }

}
