/*
 * Shows a swipeable full-screen gallery of image URLs passed through the intent, opening at a
 * chosen page, with a button that saves the visible image to the phone. The companion's
 * startActivity packs the list and start position into extras, initData reads them back, and
 * initViewPager builds one LargePictureFragment per URL. mPostion is shared state: the page
 * listener writes it, and both the indicator and the save button read it to pick the current URL.
 * initView must run before initViewPager, because the pager and indicator views are lateinit.
 */
package com.torvivik.largePicture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.torvivik.R
import com.torvivik.base.BaseFragmentActivity
import com.torvivik.format.saveimage.ImageCompressor
import com.torvivik.format.saveimage.SaveImageCallback
import com.torvivik.util.ToastUtil

class ShowLargePictureActivity : BaseFragmentActivity() {

    companion object {
        const val TAG = "ShowLargePictureActivity"

        /**
         * A null list is sent as an empty list, so the activity opens with no adapter and no
         * pages.
         */
        fun startActivity(context: Context, urlList: List<String>?, position: Int) {
            val intent = Intent(context, ShowLargePictureActivity::class.java)
            val list = ArrayList<String>()
            if (urlList != null) {
                list.addAll(urlList)
            }
            intent.putStringArrayListExtra("large_picture_url_list", list)
            intent.putExtra("large_picture_show_position", position)
            // A context that is not an Activity, such as the application, has no task to join, so
            // a new task is requested.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    private lateinit var  mViewPager: ViewPager
    private lateinit var  mSaveButton: TextView
    private lateinit var  mIndicatorTv: TextView

    private var mUrlList: ArrayList<String>? = null
    private var mPostion: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        statusBarEnabled = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_big_image)
        initView()
        initData()
        initViewPager()
    }

    private fun initView() {
        mViewPager = findViewById(R.id.vp_imagelist)!!
        mSaveButton = findViewById(R.id.tv_saveimage)!!
        mIndicatorTv = findViewById(R.id.tv_indicator)!!
        mSaveButton.setOnClickListener {
            // If no list arrived, or the position is past its end, a tap does nothing.
            if ((mUrlList != null) && (mPostion < mUrlList!!.size)) {
                ImageCompressor.saveNetworkImageAsync(mUrlList!![mPostion], true, object : SaveImageCallback {
                    override fun saveSuccess(path: String?) {
                        ToastUtil.showLongToast(R.string.save_to_phone_success)
                    }

                    override fun saveFailture() {
                        ToastUtil.showLongToast(R.string.save_image_failture)
                    }

                })
            }
        }
        // This setting applies to every SubsamplingScaleImageView created afterwards, so it is set
        // before any page fragment exists. RGB_565 stores 2 bytes per pixel instead of 4, which
        // halves memory for large images.
        SubsamplingScaleImageView.setPreferredBitmapConfig(Bitmap.Config.RGB_565)
    }

    private fun initData() {
        val intent = intent
        if (intent != null) {
            // These keys must match the ones written in startActivity.
            mUrlList = intent.getStringArrayListExtra("large_picture_url_list")
            mPostion = intent.getIntExtra("large_picture_show_position", 0)
        }
    }

    private fun initViewPager() {
        if ((mUrlList != null) && (mUrlList!!.isNotEmpty())) {
            // A start position at or past the end falls back to the first page, e.g. position 5
            // with 3 URLs shows page 1.
            if (mPostion >= mUrlList!!.size) {
                mPostion = 0
            }
            // Fragments are created lazily, one per URL, as the pager pages through the list.
            mViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return LargePictureFragment.instance(mUrlList!![position])
                }

                override fun getCount(): Int = mUrlList?.size ?: 0
            }
            mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // This keeps the save button pointed at the image currently on screen.
                    mPostion = position
                    updateIndicator()
                }

            })
            // The indicator for this first page is set directly below.
            mViewPager.currentItem = mPostion
            // With a single image the "x of y" indicator is hidden.
            if (mUrlList!!.size == 1) {
                mIndicatorTv.visibility = View.GONE
            } else {
                updateIndicator()
            }
        }
    }

    private fun updateIndicator() {
        // The position is shown one-based: mPostion 0 with 3 URLs formats as 1 and 3.
        mIndicatorTv.text = getString(R.string.viewpager_indicator, mPostion + 1, mUrlList!!.size)
    }


}
