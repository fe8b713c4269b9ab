/*
 * Builds a shareable invite image and lets the user copy the invite code, save the image or share
 * it. The image comes from an offscreen layout. It is filled with the invite code and an optional
 * cached background, then a QR code of the invite URL is encoded on an io thread. On the main
 * thread the layout is measured, captured into shareBitmap and written to a file in the
 * background. Click handling reads the shared fields shareBitmap and shareImagePath, which stay
 * null or empty until those steps finish. onCreate's order matters: the share views must exist
 * before loadBackground, and initData must set inviteUrl and qrcodeSize before generation.
 */
package com.torvivik.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvivik.R;
import com.torvivik.api.ServerApi;
import com.torvivik.base.BaseActivity;
import com.torvivik.bean.GSQUser;
import com.torvivik.collect.ShareHelper;
import com.torvivik.collect.UserHelper;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.Md5Utils;
import com.torvivik.common.SharedPrefs;
import com.torvivik.home.goods2.HomeDataCache;
import com.torvivik.image.ImageLoader;
import com.torvivik.qrcode.encoder.QrCodeEncoder;
import com.torvivik.statistic.WlbStatisticHelper;
import com.torvivik.util.BitmapUtil;
import com.torvivik.util.ClipboardUtils;
import com.torvivik.util.DisplayUtils;
import com.torvivik.util.StatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * Registered under this route path, so it can be opened by route as well as through start and
 * startAsProxy.
 */
@Route(path = "/nlogin/invite/friend")
public class InviteFriendActivity extends BaseActivity {

    private SimpleDraweeView bgImageView;
    private ImageView qrcodeView;
    private TextView inviteCodeText;
    private ImageView shareButton;
    /**
     * These three bitmaps are created here and recycled together in onDestroy.
     */
    private Bitmap logoBitmap;
    private Bitmap qrcodeBitmap;
    private Bitmap shareBitmap;
    /**
     * Inflated without a parent and never attached to the window; it serves only as the template
     * that is captured into shareBitmap.
     */
    private View shareBgView;

    /**
     * Gallery file name used when neither a background URL nor a user invite code supplies one.
     */
    private static final String INVITE_CODE_IMAGE_NAME = "invite_code.jpg";
    private String inviteCode;
    private String inviteUrl;
    private String backgroundUrl;

    /**
     * Read from the "proxyUser" intent extra and false by default; selects the ME_ or SY_
     * statistic event names.
     */
    private boolean proxyUser;
    private int qrcodeSize;
    /**
     * Written on an io thread by saveShareImage and read on the main thread by the share clicks;
     * empty until the file has been saved.
     */
    private String shareImagePath;
    /**
     * Kept so onDestroy can cancel QR generation before its main-thread callback touches views.
     */
    private Disposable generateDisposable;

    public static void start(Context context) {
        ensureUserLoaded();

        ActivityUtils.startActivity(context, InviteFriendActivity.class);
    }

    public static void startAsProxy(Context context, boolean proxyUser) {
        ensureUserLoaded();
        HashMap<String, Object> map = new HashMap<>();
        // The key must match the one initData reads.
        map.put("proxyUser", proxyUser);
        ActivityUtils.startActivityWithExtras(context, InviteFriendActivity.class, map);
    }

    private static void ensureUserLoaded() {
        // Only asks for a reload and does not wait for it, so initData may still find no user and
        // leave inviteCode null.
        if (UserHelper.getInstance().getUser() == null) {
            UserHelper.getInstance().reloadUserInfo();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        StatusBarUtil.addStatusBarPadding(findViewById(R.id.ll_title));

        // Must run before loadBackground, which writes into inviteCodeText and bgImageView.
        initShareView();
        bindClickListeners();
        initData();
        loadBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (generateDisposable != null) {
            generateDisposable.dispose();
        }
        // Recycled after disposing, so the cancelled generation cannot hand a recycled bitmap to
        // the views.
        BitmapUtil.recycleAll(logoBitmap, qrcodeBitmap, shareBitmap);
    }

    private void initShareView() {
        shareBgView = LayoutInflater.from(this).inflate(R.layout.layout_invite_friend_share_bg, null);
        bgImageView = shareBgView.findViewById(R.id.iv_bg);
        qrcodeView = shareBgView.findViewById(R.id.iv_qrcode);
        inviteCodeText = shareBgView.findViewById(R.id.tv_invite_code);
        // Taken from the activity layout, not the share layout; it shows the captured image as a
        // preview.
        shareButton = findViewById(R.id.iv_share);
    }

    private void initData() {
        if (getIntent() != null) {
            proxyUser = getIntent().getBooleanExtra("proxyUser", false);
        }

        GSQUser user = UserHelper.getInstance().getUser();
        if (user != null) {
            inviteCode = user.getInviteCode();
            inviteUrl = user.inviteUrl;
        }

        // Fallback when the user object has no URL; the URL is then built from inviteCode, which
        // may itself be null.
        if (TextUtils.isEmpty(inviteUrl)) {
            inviteUrl = ServerApi.getInviteUrl(inviteCode);
        }

        // Square QR side in pixels; for example, at a density of 3 this is 133 × 3 = 399 px.
        qrcodeSize = DisplayUtils.dipToPx(this, 133f);
    }

    private void bindClickListeners() {
        // Every button goes through handleClick, which dispatches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(v -> handleClick(v));
        findViewById(R.id.ll_copy_invite_code).setOnClickListener(v -> handleClick(v));
        findViewById(R.id.ll_save_to_phone).setOnClickListener(v -> handleClick(v));
        findViewById(R.id.ll_weixin_friend).setOnClickListener(v -> handleClick(v));
        findViewById(R.id.ll_weixin_moments).setOnClickListener(v -> handleClick(v));
    }

    private void loadBackground() {
        inviteCodeText.setText(inviteCode);
        backgroundUrl = HomeDataCache.getInstance().getInviteFriendBgUrl();
        if (TextUtils.isEmpty(backgroundUrl)) {
            // With no cached background the image is generated from the layout as it stands.
            postRunnable(() -> generateShareImage());
        } else {
            // The fetched bitmap is not used; it only signals that the download ended. On success
            // the view is pointed at the same URL. On failure generation still runs, so a QR image
            // is produced either way.
            ImageLoader.fetch(backgroundUrl, new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@javax.annotation.Nullable Bitmap bitmap) {
                    ImageLoader.display(bgImageView, backgroundUrl);
                    postRunnable(() -> generateShareImage());
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    postRunnable(() -> generateShareImage());
                }
            });
        }
    }

    /**
     * 生成分享图片
     */
    private void generateShareImage() {
        // Runs on an io thread and only assigns fields; onComplete reads them on the main thread.
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            logoBitmap = BitmapUtil.loadBitmapResource(R.mipmap.ic_launcher, this);
            // Encodes the invite URL into a qrcodeSize square with the launcher icon as logo.
            qrcodeBitmap = QrCodeEncoder.encode(inviteUrl, qrcodeSize, qrcodeSize, logoBitmap);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        generateDisposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Runs on the main thread because of observeOn, so touching views here is
                        // allowed.
                        qrcodeView.setImageBitmap(qrcodeBitmap);
                        // An unattached view has no size until measured and laid out, so it is
                        // given the screen width before it is captured.
                        BitmapUtil.measureAndLayoutWidth(shareBgView, DisplayUtils.getScreenWidth());
                        shareBitmap = BitmapUtil.captureView(shareBgView);
                        shareButton.setImageBitmap(shareBitmap);

                        // Saving reads shareBitmap, so it must follow the capture.
                        saveShareImage();
                    }

                    public void handleResult(String result) {

                    }
                });
    }

    /**
     * Fire-and-forget on an io thread with no observer; the only result is shareImagePath. The
     * last argument is the background URL when one is set, otherwise the invite URL.
     */
    private void saveShareImage() {
        Observable.create((ObservableOnSubscribe<Object>) emitter -> {
            if (!TextUtils.isEmpty(backgroundUrl)) {
                shareImagePath = ShareHelper.saveBitmapAndGetPath(this, shareBitmap, false, backgroundUrl);
            } else {
                shareImagePath = ShareHelper.saveBitmapAndGetPath(this, shareBitmap, false, inviteUrl);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void handleClick(View view) {
        if (view == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_copy_invite_code:
                if (proxyUser) {
                    WlbStatisticHelper.onEvent("ME_C_invite_copy");
                } else {
                    WlbStatisticHelper.onEvent("SY_C_invite_copy");
                }
                if (!TextUtils.isEmpty(inviteCode)) {
                    // The code is stored under "invitation_code" and the toast shown only when
                    // copyText reports success; an empty code does nothing.
                    if (ClipboardUtils.copyText(this, inviteCode)) {
                        showToast(R.string.copy_invite_code_success);
                        SharedPrefs.putString("invitation_code", inviteCode);
                    }
                }
                break;

            case R.id.ll_save_to_phone:
                if (proxyUser) {
                    WlbStatisticHelper.onEvent("ME_C_invite_save");
                } else {
                    WlbStatisticHelper.onEvent("SY_C_invite_save");
                }
                // The name comes from the cache again, not from backgroundUrl. No background and
                // code "AB12" gives "AB12.jpg". A background gives the MD5 of its URL plus ".jpg".
                // Otherwise the name stays invite_code.jpg.
                String fileName = INVITE_CODE_IMAGE_NAME;
                if (TextUtils.isEmpty(HomeDataCache.getInstance().getInviteFriendBgUrl())) {
                    GSQUser user = UserHelper.getInstance().getUser();
                    if (user != null) {
                        String userInviteCode = user.getInviteCode();
                        if (!TextUtils.isEmpty(userInviteCode)) {
                            fileName = userInviteCode + ".jpg";
                        }
                    }
                } else {
                    fileName = Md5Utils.md5(HomeDataCache.getInstance().getInviteFriendBgUrl()) + ".jpg";
                }

                // Before generation finishes shareBitmap is null and the tap does nothing; the
                // toast appears only on a successful save.
                if (shareBitmap != null && BitmapUtil.saveImageToGallery(this, shareBitmap, fileName)) {
                    showToast(R.string.save_to_phone_success);
                }
                break;

            case R.id.ll_weixin_friend:
                if (proxyUser) {
                    WlbStatisticHelper.onEvent("ME_C_invite_friend");
                } else {
                    WlbStatisticHelper.onEvent("SY_C_invite_friend");
                }
                // If the file is not written yet, the share is retried once after 2000 ms; if the
                // path is still empty then, nothing happens.
                if (!TextUtils.isEmpty(shareImagePath)) {
                    ShareHelper.shareLink(this, shareImagePath, 1, null);
                } else {
                    postRunnableDelayed(() -> {
                        if (!TextUtils.isEmpty(shareImagePath)) {
                            ShareHelper.shareLink(getApplicationContext(), shareImagePath, 1, null);
                        }
                    }, 2000);
                }
                break;

            case R.id.ll_weixin_moments:
                if (proxyUser) {
                    WlbStatisticHelper.onEvent("ME_C_invite_wechat");
                } else {
                    WlbStatisticHelper.onEvent("SY_C_invite_wechat");
                }
                // Same flow as the friend share above, passing 2 instead of 1.
                if (!TextUtils.isEmpty(shareImagePath)) {
                    ShareHelper.shareLink(this, shareImagePath, 2, null);
                } else {
                    postRunnableDelayed(() -> {
                        if (!TextUtils.isEmpty(shareImagePath)) {
                            ShareHelper.shareLink(getApplicationContext(), shareImagePath, 2, null);
                        }
                    }, 2000);
                }
                break;
        }
    }
}
