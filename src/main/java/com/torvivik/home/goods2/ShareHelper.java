/*
 * Builds goods share posters off screen and shares or saves them as images. renderDetailPoster
 * fills a detached layout with goods text, loads the main picture, adds a QR code that is either
 * encoded from the share link or downloaded and scaled, and captures the layout as one bitmap.
 * renderBillPoster does the same with a second layout and a QR of a given URL. shareGoods saves
 * the captured poster and keeps its path in the singleton's savedPath, so later shares reuse that
 * file until clearSavedPath empties it. The shared lastShareUrl decides when a cached picture file
 * is deleted.
 */
package com.torvivik.home.goods2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.torvivik.R;
import com.torvivik.bean.Goods;
import com.torvivik.bean.GoodsShare;
import com.torvivik.common.ActivityUtils;
import com.torvivik.common.Md5Utils;
import com.torvivik.image.ImageLoader;
import com.torvivik.os.ActivityTracker;
import com.torvivik.qrcode.encoder.QrCodeEncoder;
import com.torvivik.util.BitmapUtil;
import com.torvivik.util.DisplayUtils;
import com.torvivik.util.GoodsPriceSpans;
import com.torvivik.util.StorageUtil;
import com.torvivik.util.ToastUtil;
import com.torvivik.format.saveimage.ImageCompressor;
import com.torvivik.format.saveimage.SaveImageCallback;
import com.torvivik.view.AspectRatioImageView;
import com.torvivik.view.CenteredImageSpan;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class ShareHelper {

    private static final String IMAGE_SUFFIX = ".jpg";
    /**
     * Cap on how many detail image URLs preloadDetailImages hands on; with 8 URLs only the first 5
     * are saved.
     */
    private static final int MAX_DETAIL_IMAGES = 5;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile  ShareHelper instance;
    /**
     * savedPath is the last saved share poster that shareGoods reuses; lastShareUrl is the last
     * URL encodeQrInto encoded, kept to detect a changed link.
     */
    private String savedPath,lastShareUrl;
    /**
     * Shared span builder; each render method rebinds it to the current goods before reading
     * spans, so it reflects only the latest call.
     */
    private GoodsPriceSpans textBuilder;

    /**
     * After this, the next shareGoods renders and saves a new poster instead of sharing the old
     * file.
     */
    public void clearSavedPath(){
        savedPath = "";
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private ShareHelper() {
        if (textBuilder == null) {
            textBuilder = new GoodsPriceSpans();
        }
    }

    /**
     * The unlocked check skips synchronization once the instance exists; the check inside the lock
     * stops two threads that both saw null from building two instances.
     */
    public static ShareHelper getInstance() {
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    // 删除 mediaFiles 目录中已存在的同名图片文件
    private void cacheImage(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            // A null directory path means nothing is checked or deleted.
            String medieFileDir = StorageUtil.getDirAbsolutePath(ActivityTracker.getApplication(), "mediaFiles");
            if (medieFileDir != null) {
                File dir = new File(medieFileDir);
                if (!dir.exists()) {
                    // mkdir creates only the last path level and its result is ignored; if it
                    // fails, containsFile simply finds nothing.
                    dir.mkdir();
                }
                // The name is the hashed URL followed by the JPEG enum constant's name, with no
                // dot between them; the delete call rebuilds the same name.
                boolean needDeleteFile = containsFile(dir, Md5Utils.md5(imgUrl) + Bitmap.CompressFormat.JPEG);
                if (needDeleteFile) {
                    com.torvivik.collect.ShareHelper.deleteFileInDir(medieFileDir, medieFileDir + "/" + Md5Utils.md5(imgUrl) + Bitmap.CompressFormat.JPEG);
                }
            }
        }
    }

    /**
     * True only if the directory directly holds an entry with exactly this name; subdirectories
     * are not searched. A null or missing directory, an empty name, or a null listing (not a
     * directory or an I/O error) give false.
     */
    public static boolean containsFile(File file, String fileName) {
        boolean bRet = false;
        if (file == null || TextUtils.isEmpty(fileName) || !file.exists()) {
            return bRet;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return bRet;
        }
        for (File f : files) {
            if (f.getName().equals(fileName)) {
                bRet = true;
                break;
            }
        }
        return bRet;
    }

    /**
     * Does nothing when goodsShare or goods is null; shareType is passed unchanged to the sharing
     * call on both paths.
     */
    public void shareGoods(final Activity context, final GoodsShare goodsShare, final int shareType, final Goods goods) {
        if (goodsShare != null && goods != null) {
            // The saved file is reused for any goods, as long as it still exists on disk and
            // clearSavedPath has not run.
            if (!TextUtils.isEmpty(savedPath) && new File(savedPath).exists()) {
                // 如果此时已经生成图片保存在本地，则不需要再去生成图片。
                com.torvivik.collect.ShareHelper.shareLink(ActivityTracker.getApplication(), savedPath, shareType, null);
            } else {
                // 生成分享图片后分享
                renderDetailPoster(context, goods, goodsShare, new InflateGoodsPosterCallback() {
                    @Override
                    public void inflateSuccess(@NotNull Bitmap bitmap) {
                        // Stops without a message when ActivityUtils reports the activity
                        // unusable, so nothing is saved or shared for it.
                        if (ActivityUtils.isUnusable(context)) return;
                        if(null == bitmap || bitmap.isRecycled()){
                            ToastUtil.showShortToast("分享失败");
                            return;
                        }
                        // savedPath is set only when a non-empty path comes back, so a failed or
                        // empty save leaves the previous value in place.
                        ImageCompressor.saveBitmapAsync(bitmap, goods.getPicUrl(), false,
                            new SaveImageCallback() {
                                @Override
                                public void saveSuccess(@NotNull String path) {
                                    if (!TextUtils.isEmpty(path)) {
                                        savedPath = path;
                                        com.torvivik.collect.ShareHelper.shareLink(ActivityTracker.getApplication(), savedPath, shareType, null);
                                    }
                                }

                                @Override
                                public void saveFailture() {
                                    ToastUtil.showShortToast("分享失败");
                                }
                            });
                    }

                    @Override
                    public void inflateFail() {
                        ToastUtil.showShortToast("分享失败");
                    }
                });
            }
        }
    }

    /**
     * 保存商品分享海报
     */
    public void savePoster(Context context, Goods goods, GoodsShare goodsShare) {
        // getInstance returns this same object, since the constructor is private. The saved path
        // is only reported by toast and never stored in savedPath.
        getInstance().renderDetailPoster(context, goods, goodsShare, new InflateGoodsPosterCallback() {
            @Override
            public void inflateSuccess(@NotNull Bitmap bitmap) {
                ImageCompressor.saveBitmapAsync(bitmap, null, true,
                        new SaveImageCallback() {
                            @Override
                            public void saveSuccess(@NotNull String path) {
                                ToastUtil.showShortToast(R.string.text_poster_create_complete);
                            }

                            @Override
                            public void saveFailture() {
                                ToastUtil.showShortToast(R.string.save_image_failture);
                            }
                        });
            }

            @Override
            public void inflateFail() {
                ToastUtil.showShortToast(R.string.save_image_failture);
            }
        });
        // Starts right after the render is requested, without waiting for it, so the detail images
        // save in parallel with the poster.
        preloadDetailImages(goods);
    }

    /**
     * Passes at most MAX_DETAIL_IMAGES URLs to the async saver with no callback, so their failures
     * are never reported; null goods or a null or empty list does nothing.
     */
    private void preloadDetailImages(Goods goods) {
        if (goods == null || goods.detailList == null || goods.detailList.isEmpty()) {
            return;
        }

        final List<String> imageList;
        if (goods.detailList.size() > MAX_DETAIL_IMAGES) {
            // subList is a view over the goods list, and the loop below only reads it.
            imageList = goods.detailList.subList(0, MAX_DETAIL_IMAGES);
        } else {
            imageList = goods.detailList;
        }

        for (String url : imageList) {
            ImageCompressor.saveNetworkImageAsync(url, true, null);
        }
    }

    /**
     * The result arrives later through callback, after the picture fetch and the QR step. A null
     * callback makes the call a no-op, and missing goods or share data fail at once. A failure at
     * any step (fetch, copy, QR, capture) is reported through the same callback.
     */
    public void renderDetailPoster(final Context context, final Goods goods, final GoodsShare goodsShare,
                                   final InflateGoodsPosterCallback callback) {
        if (callback == null) {
            return;
        }
        if (goods == null || goodsShare == null) {
            callback.inflateFail();
            return;
        }

        // Inflated with no parent and never attached; these views exist only to be captured below.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_goodsdetail_share, null);
        final ImageView iv_pic = (ImageView) view.findViewById(R.id.iv_goods_pic);
        final TextView tv_monthSale = (TextView) view.findViewById(R.id.tv_month_sales_old);
        final TextView tv_coupon = (TextView) view.findViewById(R.id.tv_coupon_old);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final TextView tv_taobaoPrice = (TextView) view.findViewById(R.id.tv_taobao_price);
        final TextView tv_discountPriceTip = (TextView) view.findViewById(R.id.tv_discount_price_desc);
        final TextView tv_discountPrice = (TextView) view.findViewById(R.id.tv_discount_price);

        if (textBuilder == null) {
            textBuilder = new GoodsPriceSpans();
        }
        textBuilder.bind(goods, null);
        tv_title.setText(textBuilder.getTitleSpan());
        // buildPriceSpan splits the rebate price at the dot so the whole part is drawn larger than
        // the rest.
        tv_discountPrice.setText(buildPriceSpan(goods.getRebatePrice() + ""));
        // 判断是否有优惠券
        if (goods.hasCoupon()){
            tv_discountPriceTip.setText(R.string.price_with_voucher);
            if (goods.hasCoupon()){
                tv_coupon.setVisibility(View.VISIBLE);
                String couponStr = ActivityTracker.getApplication().getString(R.string.voucher_money,goods.getCouponPrice());
                tv_coupon.setText(couponStr);
            }else {
                tv_coupon.setVisibility(View.GONE);
            }
        } else {
            tv_coupon.setVisibility(View.GONE);
            tv_discountPriceTip.setText(R.string.price_discount);
        }
        tv_monthSale.setText(textBuilder.getSaleText());
        tv_monthSale.setVisibility(View.VISIBLE);
        tv_taobaoPrice.setText(textBuilder.getOriginPriceSpan());

        // 加载商品主图
        ImageLoader.fetch(goods.getPicUrl(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                try {
                    // The loaded bitmap is only valid inside this callback, so the view gets a
                    // copy that stays usable until the later capture.
                    final Bitmap picCopy = (null != bitmap && !bitmap.isRecycled())
                            ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                    if (null != picCopy) {
                        iv_pic.setImageBitmap(picCopy);
                        final ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
                        drawQrCode(goods, goodsShare, iv_qr, new InflateGoodsPosterCallback() {
                            @Override
                            public void inflateSuccess(@NotNull Bitmap qrBitmap) {
                                try {
                                    // The view has no parent, so it is measured and laid out at
                                    // screen width before captureView draws it; a null capture is
                                    // reported as a failure.
                                    BitmapUtil.measureAndLayoutWidth(view, DisplayUtils.getScreenWidth());
                                    Bitmap bitmap = BitmapUtil.captureView(view);
                                    if(null==bitmap){
                                        callback.inflateFail();
                                    }else{
                                        callback.inflateSuccess(bitmap);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    callback.inflateFail();
                                } finally {
                                    // Runs after every capture attempt; for a downloaded QR this
                                    // recycles the scaled copy from fitBitmap, not the fetched
                                    // image.
                                    BitmapUtil.recycleBitmap(qrBitmap);
                                }
                            }

                            @Override
                            public void inflateFail() {
                                callback.inflateFail();
                            }
                        });
                    } else {
                        // A null or recycled fetch result fails the render before any QR work
                        // starts.
                        callback.inflateFail();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.inflateFail();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.inflateFail();
            }
        });
    }

    /**
     * Same off-screen capture flow as renderDetailPoster, with the bill layout. The fetched
     * picture is set without copying, and the QR is always encoded locally from billUrl, with the
     * launcher icon passed as its logo.
     */
    public void renderBillPoster(Context context, final Goods goods, final String billUrl, final InflateGoodsPosterCallback callback) {
        if (callback == null) {
            return;
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_goodsbill_share, null);
        final AspectRatioImageView iv_pic = (AspectRatioImageView) view.findViewById(R.id.iv_goods_pic);
        final TextView tv_coupon = (TextView) view.findViewById(R.id.tv_coupon);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        final TextView tv_priceTyle = (TextView) view.findViewById(R.id.tv_price_type);
        final TextView tv_taobaoPrice = (TextView) view.findViewById(R.id.tv_origin_price);
        final TextView tv_discountPrice = (TextView) view.findViewById(R.id.tv_discount_price);
        final TextView tv_discountPriceTip = (TextView) view.findViewById(R.id.tv_discount_price_desc);
        final ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
        // Goods type 1 selects one logo drawable, and every other type selects the other.
        final CenteredImageSpan logoSpan = new CenteredImageSpan(ActivityTracker.getApplication(),goods.getGoodsType()==1?
                R.drawable.detail_logo_tmll:R.drawable.detail_logo_taobao);
        // There are two leading spaces because the logo span covers the first one and the second
        // keeps a gap before the title.
        final SpannableString spannableString = new SpannableString("  " + goods.getTitle());
        spannableString.setSpan(logoSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_title.setText(spannableString);

        if (textBuilder == null){
            textBuilder = new GoodsPriceSpans();
        }
        textBuilder.bind(goods, null);


        tv_discountPriceTip.setText(textBuilder.getPosterPriceSpan());
        tv_taobaoPrice.setText(textBuilder.getPosterOriginPriceSpan());
        tv_discountPrice.setText(textBuilder.getRebatePriceSpan());
        // 判断是否有优惠券
        if (goods.hasCoupon()) {
            tv_priceTyle.setText(R.string.goods_bill_coupon_price_tip);
            tv_coupon.setVisibility(View.VISIBLE);
            tv_coupon.setText(textBuilder.getCouponText());
        } else {
            tv_priceTyle.setText(R.string.price_discount);
            tv_coupon.setVisibility(View.GONE);
        }

        // 加载商品主图
        ImageLoader.fetch(goods.getPicUrl(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Declared outside try so finally can recycle the QR and logo bitmaps on every
                // path, including the early return.
                Bitmap bmpLogo = null, qrBmp = null, goodsBmp;
                try {
                    if (null == bitmap || bitmap.isRecycled()) {
                        callback.inflateFail();
                        return;
                    }
                    iv_pic.setImageBitmap(bitmap);
                    bmpLogo = BitmapFactory.decodeResource(view.getContext().getResources(), R.mipmap.ic_launcher);

                    // 120dp converted to pixels, the same QR size that drawQrCode uses.
                    int size = DisplayUtils.dipToPx(view.getContext(), 120);
                    qrBmp = QrCodeEncoder.encode(billUrl, size, size, bmpLogo);
                    iv_qr.setImageBitmap(qrBmp);
                    BitmapUtil.measureAndLayoutWidth(view, DisplayUtils.getScreenWidth());
                    goodsBmp = BitmapUtil.captureView(view);
                    callback.inflateSuccess(goodsBmp);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.inflateFail();
                } finally {
                    // Only the QR and logo bitmaps are recycled here; the fetched picture set on
                    // iv_pic is not.
                    BitmapUtil.recycleAll(qrBmp, bmpLogo);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.inflateFail();
            }
        });

    }


    /**
     * Example: "12.5" splits into "12" and "5", so "12" gets 25dp and ".5" gets 19dp. For "12" the
     * 25dp span covers the whole string. For ".5" the first part is empty, so only the 19dp span
     * takes effect. An empty string returns an unstyled span.
     */
    private SpannableString buildPriceSpan(String price) {
        SpannableString spannableString = new SpannableString(price);
        if (!TextUtils.isEmpty(price)){
            String[] temp = price.split("\\.");
            int offset = temp[0].length();
            if (offset >= price.length()) {
                offset = price.length();
            }
            // The true argument makes the size a dp value.
            spannableString.setSpan(new AbsoluteSizeSpan(25, true), 0, offset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (offset < price.length()) {
                spannableString.setSpan(new AbsoluteSizeSpan(19, true), offset, price.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return spannableString;
    }


    /**
     * goods.goodsSource picks how the QR is made, and null goods counts as source 0. Source 0
     * always encodes the share URL. Source 1 downloads qrCodeUrl when it is set and otherwise
     * encodes the URL. Any other source fails.
     */
    private void drawQrCode(final Goods goods, final GoodsShare goodsShare, final ImageView iv_qr, final InflateGoodsPosterCallback callback) {
        if (null == callback) {
            return;
        }
        if (null == goodsShare || null == iv_qr) {
            callback.inflateFail();
            return;
        }

        int goodsSource = (goods != null) ? goods.goodsSource : 0;
        // 120dp in pixels, used as both the width and the height on either QR path.
        int size = DisplayUtils.dipToPx(ActivityTracker.getApplication(), 120);
        switch (goodsSource) {
            case 0: {
                // 利用分享链接生成本地二维码
                String shareUrl = goodsShare.getShareUrl();
                encodeQrInto(shareUrl, goods, iv_qr, size, callback);
            }
            break;

            case 1: {
                // 有二维码链接时直接加载该二维码图片
                String qrCodeUrl = goodsShare.qrCodeUrl;
                if (TextUtils.isEmpty(qrCodeUrl)) {
                    // 没有二维码链接时，利用分享链接生成本地二维码
                    String shareUrl = goodsShare.getShareUrl();
                    encodeQrInto(shareUrl, goods, iv_qr, size, callback);
                } else {
                    drawQrFromUrl(qrCodeUrl, iv_qr, size , callback);
                }
            }
            break;

            default:
                // 不支持的商品来源
                callback.inflateFail();
                break;
        }
    }



    /**
     * The scaled copy, not the fetched bitmap, is shown and passed to the callback;
     * renderDetailPoster later recycles that copy.
     */
    private void drawQrFromUrl(final String url, final ImageView imageView, final int qrCodeWidth, final InflateGoodsPosterCallback callback){
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || imageView == null) {
            callback.inflateFail();
            return;
        }
        ImageLoader.fetch(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                if (null != bitmap && !bitmap.isRecycled()) {
                    // 画二维码图片之前需要先对图片进行缩放，使适配二维码图片的尺寸
                    Bitmap bitmap1 = ShareHelper.this.fitBitmap(bitmap, qrCodeWidth, qrCodeWidth);
                    if (null == bitmap1 || bitmap1.isRecycled()) {
                        callback.inflateFail();
                    } else {
                        imageView.setImageBitmap(bitmap1);
                        callback.inflateSuccess(bitmap1);
                    }

                } else {
                    callback.inflateFail();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.inflateFail();
            }
        });
    }

    /**
     * Encodes synchronously on the caller's thread into a square QR of qrCodeWidth pixels, with no
     * logo. callback must be non-null, since every failure path calls it directly.
     */
    public void encodeQrInto(String url, Goods goods,final ImageView imageView, int qrCodeWidth, final InflateGoodsPosterCallback callback) {
        if (TextUtils.isEmpty(url) || qrCodeWidth <= 0) {
            callback.inflateFail();
            return;
        }

        // The goods picture's cached file is deleted only when the URL differs from the last one
        // encoded; the first call always does this, because lastShareUrl starts out null.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, lastShareUrl)) {
            // 分享链接变化时清除已缓存的商品图
            if (goods != null) {
                cacheImage(goods.getPicUrl());
            }
            lastShareUrl = url;
        }

        Bitmap qrBitmap = QrCodeEncoder.encode(url, qrCodeWidth, qrCodeWidth, null);
        if (null == qrBitmap) {
            callback.inflateFail();
        } else {
            imageView.setImageBitmap(qrBitmap);
            callback.inflateSuccess(qrBitmap);
        }
    }

    /**
     * 适配二维码图片尺寸
     *
     * @param bitmap 原始图片
     * @param width  缩放后图片的宽度
     * @param height 缩放后图片的高度
     * @return 返回缩放后的Bitmap，若不能生存新位图则返回null
     */
    private Bitmap fitBitmap(final Bitmap bitmap, final int width, final int height) {
        // Scales uniformly, by target height over source height when the target is taller than it
        // is wide, otherwise by target width over source width. It draws from the top-left into a
        // new width x height bitmap, so overflow is cut off and any uncovered area stays
        // transparent. Example: a 200x400 source into 360x360 uses 360/200 = 1.8, is drawn at
        // 360x720 and keeps only the top half.
        if (null == bitmap || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return null;
        }

        float sx, sy, f;// 宽、高缩放因子

        if (height > width) {
            f = (float) height / (float) bitmapHeight;
            sx = f;
            sy = f;
        } else {
            sx = (float) width / (float) bitmapWidth;
            sy = sx;
        }

        Bitmap bitmap1 = null;
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); //长和宽放大缩小的比例
        try {
            bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap1);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);// 保存画布
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap1;
    }

}
