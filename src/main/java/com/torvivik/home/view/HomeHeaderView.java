/*
 * Scrolling home header that inflates view_home_header and passes the data from each setter to one
 * child view: the auto-playing top banner, focus view, activity banner, special banner and display
 * window. setTopBanner builds the top banner list from optional rebate and new-user entries plus
 * the model's list. It hands that list to HomePlayBanner only when it differs from the last one,
 * and picks a large or small background. Background and focus images load asynchronously, with one
 * request counter per image so that only the latest callback applies. Callbacks also do nothing
 * once the owner fragment is cleared or detached, so setOwnerFragment must be called before any
 * image can show. pause, resume and destroy pass the lifecycle on to the children.
 */
package com.torvivik.home.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvivik.R;
import com.torvivik.bean.ActBanner;
import com.torvivik.bean.BaseBanner;
import com.torvivik.bean.DisplayWindowBean;
import com.torvivik.bean.FocusBanner;
import com.torvivik.bean.NewSpecialBanner;
import com.torvivik.bean.TopBanner;
import com.torvivik.home.displayWindow.DisplayWindowView;
import com.torvivik.home.focus.FocusView;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends ScrollView {

    private Context context;
    private HomePlayBanner playBanner;
    private FocusView focusView;
    private SimpleDraweeView focusBg;
    private SimpleDraweeView homeBannerBg;
    /**
     * The last list handed to playBanner. isBannersChanged compares against it, and resume uses
     * its size to decide on auto-play.
     */
    private List<BaseBanner> banners;

    private Fragment ownerFragment;
    private HomeActBannerView actBannerView;
    private SpecialBannerView specialBanner;
    private DisplayWindowView displayWindow;

    public HomeHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_home_header, this, true);
        bindViews();
        setupBanner();
    }

    private void bindViews() {
        playBanner = (HomePlayBanner) findViewById(R.id.v_banner);
        focusView = (FocusView) findViewById(R.id.focus_view);
        specialBanner = (SpecialBannerView) findViewById(R.id.specialBanner);
        homeBannerBg = (SimpleDraweeView) findViewById(R.id.sdv_home_banner_bg);
        focusBg = (SimpleDraweeView) findViewById(R.id.sdv_focus_bg);
        actBannerView = (HomeActBannerView) findViewById(R.id.layout_act_banner);
        displayWindow = (DisplayWindowView) findViewById(R.id.displayWindow);
    }

    private void setupBanner() {
        banners = new ArrayList<>();
        // Index 0 is the unselected dot image and index 1 the selected one. The player has no
        // banners yet at this point, so no dots are created.
        playBanner.setPointImages(new int[]{
                R.drawable.banner_point_normal, R.drawable.banner_point_ren
        }).setPointAlignment(HomePlayBanner.Alignment.CENTER_HORIZONTAL);

        playBanner.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setOwnerFragment(Fragment fragment) {
        ownerFragment = fragment;
    }

    /**
     * A null banner clears the focus items and falls back to the default focus background.
     */
    public void setFocusData(FocusBanner focusBanner) {
        if (focusView != null) {
            focusView.setItems(focusBanner == null ? null : focusBanner.getList());
        }
        loadFocusBg(focusBanner != null ? focusBanner.getBackgroundImg() : null);
    }

    public void setMiddleBannerData(ActBanner actBanner) {
        if (actBannerView != null) {
            actBannerView.setData(ownerFragment, actBanner);
        }
    }

    /**
     * A null list counts as unchanged. Otherwise the lists differ on size, or on equals at any
     * position checked in order; for example, [A,B] against the stored [A,C] returns true at index
     * 1.
     */
    private boolean isBannersChanged(List<BaseBanner> answer) {
        if (answer == null) {
            return false;
        }
        if (banners == null || banners.size() != answer.size()) {
            return true;
        }

        for (int i = 0; i < answer.size(); i++) {
            if (!answer.get(i).equals(banners.get(i))) {
                return true;
            }
        }
        return false;
    }

    public void pause() {
        if (playBanner != null) {
            playBanner.stopAutoPlay();
        }
        if (actBannerView != null) {
            actBannerView.pause();
        }
    }

    public void resume() {
        if (playBanner != null && banners != null) {
            // Auto-play restarts only when there is more than one banner, the same rule
            // HomePlayBanner.setBanners uses.
            if (banners.size() > 1) {
                playBanner.startAutoPlay();
            }
        }
        if (actBannerView != null) {
            actBannerView.resume();
        }
    }

    public void destroy() {
        if (actBannerView != null) {
            actBannerView.destroy();
        }
        // Clearing the fragment also makes pending image callbacks return without touching views.
        if (ownerFragment != null) {
            ownerFragment = null;
        }
        if (specialBanner != null) {
            specialBanner.cancelCountDown();
        }
    }

    public void setSpecialBannerData(NewSpecialBanner specialBannerData) {
        if (specialBanner != null) {
            specialBanner.setData(specialBannerData);
        }
    }

    public void setTopBanner(TopBanner indexModel, boolean isGrey) {
        List<BaseBanner> answer = new ArrayList<>();
        // In grey mode the rebate and new-user entries are skipped, leaving only the model's list.
        if (!isGrey) {
            if (indexModel != null) {
                BaseBanner rebate = indexModel.getRebate();
                if (rebate != null) {
                    // A rebate entry needs a picture URL, a link URL and a positive type flag. The
                    // new-user entry below has the same rule and also depends on
                    // isTklSearchAllowed.
                    if (!TextUtils.isEmpty(rebate.getPicUrl()) && !TextUtils.isEmpty(rebate.getUrl()) && rebate.getTypeFlag() > 0) {
                        answer.add(rebate);
                    }
                }

                if (HomeDataCache.getInstance().isTklSearchAllowed()) {
                    BaseBanner newUser = indexModel.getNewUser();
                    if (newUser != null) {
                        if (!TextUtils.isEmpty(newUser.getUrl()) && !TextUtils.isEmpty(newUser.getPicUrl()) && newUser.getTypeFlag() > 0) {
                            answer.add(newUser);
                        }
                    }
                }
            }
        }

        List<BaseBanner> banners1 = null;
        if (indexModel != null) {
            banners1 = indexModel.getList();
        }

        // Resulting order is rebate, new user, then the model's list. For example, a valid rebate,
        // a filtered-out new user and a list of 3 give 4 entries.
        if (banners1 != null && !banners1.isEmpty()) {
            answer.addAll(banners1);
        }

        // An unchanged list leaves the pager alone, but the background is updated on every call.
        if (isBannersChanged(answer)) {
            banners = answer;
            playBanner.setBanners(ownerFragment, banners);
        }

        updateBackground(answer, indexModel);
    }

    /**
     * These fields record what each background shows now, either a URL or a resource id, with the
     * other one reset. A repeated call with the same source then skips its work. The request ids
     * go up on each call, which lets an async callback see that a newer request has replaced it.
     */
    private String currentBgUrl = "";
    private String currentFocusUrl = "";
    private int currentBgRes;
    private int bgRequestId;
    private int focusRequestId;

    /**
     * An empty banner list selects the small background URL and the min resource; a non-empty list
     * selects the full URL and the max resource. A missing URL falls back to that resource.
     */
    private void updateBackground(List<BaseBanner> answer, final TopBanner indexModel) {
        if (answer != null) {
            String bgUrl = "";
            boolean isDefaultBg = false;
            int bgRes = R.drawable.home_banner_min_bg;
            if (answer.isEmpty()) {
                bgRes = R.drawable.home_banner_min_bg;
                if (indexModel != null) {
                    bgUrl = indexModel.getSmallBackgroundImg();
                }
                if (TextUtils.isEmpty(bgUrl)) {
                    isDefaultBg = true;
                }
            } else {
                bgRes = R.drawable.home_banner_max_bg;
                if (indexModel != null) {
                    bgUrl = indexModel.getBackgroundImg();
                }
                if (TextUtils.isEmpty(bgUrl)) {
                    isDefaultBg = true;
                }
            }

            // The id is taken before either early return, so any newer call, even one that ends in
            // the default branch, cancels the effect of an earlier fetch still in flight.
            final int requestId = ++bgRequestId;
            if (isDefaultBg) {
                // Skips showing the same resource again. Clearing currentBgUrl lets a later call
                // with a URL load it.
                if (currentBgRes != bgRes) {
                    ImageLoader.displayResourceLowQuality(homeBannerBg, bgRes);
                    currentBgRes = bgRes;
                    currentBgUrl = "";
                }
                return;
            }

            if (!TextUtils.isEmpty(currentBgUrl) && !TextUtils.isEmpty(bgUrl) && currentBgUrl.equals(bgUrl)) {
                return;
            }

            final String backgroundUrl = bgUrl;
            final int fallbackRes = bgRes;
            // The image is fetched first and shown only on success, so the old background stays
            // until the new one is ready. On failure the resource for the current size is shown.
            ImageLoader.fetch(bgUrl, new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@javax.annotation.Nullable Bitmap bitmap) {
                    // Drops the result if the fragment is gone or detached, or if a newer call has
                    // raised bgRequestId. For example, call 1 takes id 1 and call 2 takes id 2;
                    // call 1's late result sees 1 != 2 and returns.
                    if (ownerFragment == null || !ownerFragment.isAdded() || requestId != bgRequestId) {
                        return;
                    }
                    ImageLoader.displayFullWidthLowQuality(homeBannerBg, backgroundUrl);
                    currentBgUrl = backgroundUrl;
                    // Reset so that a later default-resource call does not match an old resource
                    // id and skip showing it.
                    currentBgRes = 0;
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    if (ownerFragment == null || !ownerFragment.isAdded() || requestId != bgRequestId) {
                        return;
                    }
                    ImageLoader.displayResourceLowQuality(homeBannerBg, fallbackRes);
                    currentBgRes = fallbackRes;
                    currentBgUrl = "";
                }
            });
        }
    }

    private void loadFocusBg(String url) {
        // Incremented before the early returns, so switching to no URL also stops an older pending
        // fetch from overwriting the default image.
        final int requestId = ++focusRequestId;
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(currentFocusUrl) && currentFocusUrl.equals(url)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // An empty URL shows the default at once, without a fetch.
            focusBg.setImageResource(R.drawable.bg_default_focus);
            currentFocusUrl = "";
            return;
        }
        ImageLoader.fetch(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@javax.annotation.Nullable Bitmap bitmap) {
                // Same guard as the banner background, checked against focusRequestId.
                if (ownerFragment == null || !ownerFragment.isAdded() || requestId != focusRequestId) {
                    return;
                }
                ImageLoader.display(focusBg, url);
                currentFocusUrl = url;
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                if (ownerFragment == null || !ownerFragment.isAdded() || requestId != focusRequestId) {
                    return;
                }
                focusBg.setImageResource(R.drawable.bg_default_focus);
                currentFocusUrl = "";
            }
        });
    }

    public void setDisplayWindow(DisplayWindowBean displayWindow) {
        // Passes the bean to the child view without filtering it.
        this.displayWindow.setData(displayWindow);
    }
}
