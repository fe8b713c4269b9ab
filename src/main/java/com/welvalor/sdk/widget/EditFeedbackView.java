/*
 * A vertical feedback form that collects free text, a contact string and up to four images,
 * validates them and hands a Bundle to the host through EditFeedbackCallback. Images arrive
 * through setSelectedImages and are compressed on a background thread. They are then uploaded from
 * the main thread through FeedbackApi, and each result is matched back to its Attachment by
 * timestamp to update its state and the progress value kept in its type. selectedImages is the
 * state shared by the four fixed image slots, the count label and commit, which refuses to submit
 * while any image is pending or uploading.
 */
package com.welvalor.sdk.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.R;
import com.welvalor.sdk.activity.ImagePickAction;
import com.welvalor.sdk.feedback2.FeedbackApi;
import com.welvalor.sdk.feedback2.FeedbackCallback;
import com.welvalor.sdk.feedback.Attachment;
import com.welvalor.sdk.feedback.ImageResult;
import com.welvalor.sdk.util.AppUtils;
import com.welvalor.sdk.util.ClickGuard;
import com.welvalor.sdk.util.ImageCompressor;
import com.welvalor.sdk.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Feedback editor view, supports filling in content and contact info, and uploading pictures. Call {@link #reset()} to clear all inputs
 */
public class EditFeedbackView extends LinearLayout {

    private TextView contentTitleText;
    private TextView contentTipsText;
    private EditText contentEdit;

    private TextView uploadTitleText;
    private TextView uploadCountText;

    private TextView contactTitleText;
    private EditText contactEdit;

    private TextView wechatNumberText;
    private View contactLayout;
    private View contactDividerView;
    private TextView qqNumberText;
    private TextView commitButton;
    private View seeMoreTitleView;

    /**
     * Receives commit and picker requests; when null, taps still run validation and show toasts,
     * but nothing reaches the host.
     */
    private EditFeedbackCallback callback;

    /**
     * Field initializers run before the constructor body, so init can already read hints, contact
     * numbers and the minimum length from this config.
     */
    private FeedbackConfig feedbackConfig = FeedbackConfig.getInstance();

    /**
     * The four slot views in display order. Slot i shows selectedImages[i], the slot right after
     * the last image becomes the add button, and any later slots are hidden.
     */
    private final ArrayList<View> imageViews = new ArrayList<>();

    /**
     * Replaced wholesale by setSelectedImages and edited in place by removal and upload results;
     * the slots, the count label and commit all read it.
     */
    private ArrayList<Attachment> selectedImages = new ArrayList<>();

    /**
     * Switches the button text, section titles and validation messages to the problem-report
     * variants, and is passed along with each image upload.
     */
    private boolean fromProblemsAction;

    /**
     * Read once in init; when both the QQ and WeChat values are empty, the whole contact area is
     * hidden.
     */
    private String qqNumber;
    private String wechatNumber;
    private String qqKey;

    /**
     * Callback, you can choose images, or submit feedback
     */
    public interface EditFeedbackCallback {
        /**
         * Click submit and callback.
         *
         * @param bundle Bundle parameters
         */
        void onCommit(Bundle bundle);

        /**
         * Click pick image callback.
         *
         * @param action Image pick action
         */
        void onOpenImagePicker(ImagePickAction action);
    }

    /**
     * Every constructor ends in init, which inflates the layout and binds all child views.
     */
    public EditFeedbackView(Context context) {
        super(context);
        init(context);
    }

    public EditFeedbackView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditFeedbackView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set callback
     *
     * @param callback Callback
     */
    public void setEditFeedbackCallback(EditFeedbackCallback callback) {
        this.callback = callback;
    }

    /**
     * Set from Problem Feedback
     */
    public void setFromProblemsAction(boolean fromProblemsAction) {
        this.fromProblemsAction = fromProblemsAction;
        if (commitButton != null) {
            commitButton.setText(fromProblemsAction ? R.string.feedback_problem_commit_content_text
                    : R.string.feedback_commit_content_text);
        }

        // Index 1 selects the problem-mode titles from the config and 0 the normal ones; an empty
        // configured title falls back to the matching string resource.
        int problemIndex = fromProblemsAction ? 1 : 0;

        if (contentTitleText != null) {
            int resId = fromProblemsAction ? R.string.feedback_problem_question_and_advice_text
                    : R.string.feedback_question_and_advice_text;
            setTextOrDefault(contentTitleText, feedbackConfig.getContentInputSectionTitle(problemIndex), resId);
        }
        if (uploadTitleText != null) {
            int resId = R.string.feedback_pictures_title_text;
            setTextOrDefault(uploadTitleText, feedbackConfig.getUploadPictureSectionTitle(problemIndex), resId);
        }
        if (contactTitleText != null) {
            int resId = R.string.feedback_contact_title_text;
            setTextOrDefault(contactTitleText, feedbackConfig.getContactUsSectionTitle(problemIndex), resId);
        }
    }

    /**
     * Set visibility of the see more bar
     *
     * @param visibility One of {@link #VISIBLE}, {@link #INVISIBLE}, or {@link #GONE}.
     */
    public void setSeeMoreViewVisibility(int visibility) {
        if (seeMoreTitleView != null) {
            seeMoreTitleView.setVisibility(visibility);
        }
    }

    /**
     * Clear input content
     */
    public void reset() {
        // Empties the list in place and clears both fields, which makes the content watcher
        // restore the 200 counter. With no images left, the rebind shows only the add slot and
        // hides the rest.
        if (selectedImages != null) {
            selectedImages.clear();
        }
        contentEdit.setText("");
        contactEdit.setText("");
        updateUploadCount();
        refreshImageViews(true);
    }

    /**
     * Set selected image collection
     *
     * @param images Collection
     */
    public void setSelectedImages(ArrayList<Attachment> images) {
        // Null or empty input is ignored, so the previous selection stays as it was.
        if (images != null && images.size() > 0) {
            if (selectedImages != null && selectedImages.size() > 0) {
                for (Attachment image : images) {
                    // indexOf relies on Attachment equality; when an incoming image matches one
                    // already selected, copyFrom is given the earlier object before the list is
                    // swapped out.
                    int pos = selectedImages.indexOf(image);
                    if (pos >= 0) {
                        image.copyFrom(selectedImages.get(pos));
                    }
                }
                // The incoming list itself becomes the field, in both branches.
                selectedImages = images;
            } else {
                selectedImages = images;
            }

            updateUploadCount();

            // Compression and upload act only on pending attachments, so images carried over in
            // another state are not sent again.
            compressImages();
        }
    }

    /**
     * Joins every attachment's image id with commas in list order; for example, ids 11 and 12 give
     * "11,12", and an empty list gives "".
     */
    private String getUploadImageList() {
        String images = "";
        if (selectedImages != null && selectedImages.size() > 0) {
            for (Attachment image : selectedImages) {
                if (!TextUtils.isEmpty(images)) {
                    images = images + "," + image.getImgId();
                } else {
                    images = images + image.getImgId();
                }
            }
        }
        return images;
    }

    /**
     * Commit is refused while any image reports isPending() or isUploading().
     */
    private boolean hasUploadingImages() {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (Attachment image : selectedImages) {
                if (image.isPending() || image.isUploading()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get a string safely, returning null if resource is not found.
     */
    private String getStringSafe(int stringId) {
        // Any exception from the lookup is swallowed and null is returned, which showToast then
        // ignores.
        String str = null;
        try {
            if (getResources() != null) {
                str = getResources().getString(stringId);
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Get a formatted string safely, returning null if resource is not found.
     */
    private String getFormattedString(int stringId, Object... formatArgs) {
        // Like getStringSafe, returns null on any failure; updateUploadCount and
        // updateContentCount replace that null with "".
        String str = null;
        try {
            if (getResources() != null) {
                str = getResources().getString(stringId, formatArgs);
            }
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Shared by whichever slot currently acts as the add button.
     */
    private View.OnClickListener addImageClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            openImagePicker();
        }
    };

    /**
     * Captures the attachment's timestamp rather than its index, so a removal still finds the
     * right image after earlier entries shift.
     */
    class ImageRemoveListener implements OnClickListener {

        private long imageId;

        ImageRemoveListener(long imageId) {
            this.imageId = imageId;
        }

        @Override
        public void onClick(View v) {
            removeImage(imageId);
        }
    }

    /**
     * Only the first attachment with that timestamp is removed. The break right after remove ends
     * the for-each before its iterator would throw ConcurrentModificationException. The slot
     * rebind is debounced, while the count label updates at once.
     */
    private void removeImage(long imageId) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (Attachment attachment : selectedImages) {
                if (attachment.getTimestamp() == imageId) {
                    selectedImages.remove(attachment);
                    scheduleRefresh();
                    break;
                }
            }

            updateUploadCount();
        }
    }

    /**
     * Called from the upload callbacks with the stamp given to uploadImage. If the image was
     * removed in the meantime, nothing matches and the result is dropped.
     */
    private void updateUploadResult(long stamp, String imgId) {
        if (selectedImages != null && selectedImages.size() > 0) {
            for (Attachment attachment : selectedImages) {
                if (attachment.getTimestamp() == stamp) {
                    // An empty id counts as failure: type 0, failed. Success stores the id with
                    // type 100, done.
                    if (TextUtils.isEmpty(imgId)) {
                        // Upload failed
                        attachment.setType(0);
                        attachment.setState(Attachment.STATE_FAILED);
                    } else {
                        attachment.setImgId(imgId);
                        attachment.setType(100);
                        attachment.setState(Attachment.STATE_DONE);
                    }
                    // Remove compressed file
                    AppUtils.deleteFile(attachment.getUrl());
                    // The compressed copy is deleted once the server has answered, and url is
                    // cleared so it no longer points at a missing file.
                    attachment.setUrl(null);

                    scheduleRefresh();
                    break;
                }
            }
        }
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Using this as the root attaches the layout's children directly under this LinearLayout.
        inflate(context, R.layout.feedback_edit_feedback_view, this);

        qqNumber = feedbackConfig.getQqGroupNumber();
        wechatNumber = feedbackConfig.getContactWechatNumber();
        qqKey = feedbackConfig.getQqSecretKey();

        contentTitleText = findViewById(R.id.feedback_content_head_title_view);
        contentTipsText = findViewById(R.id.feedback_content_left_tips_text_view);
        contentEdit = findViewById(R.id.feedback_content_edit_text);

        uploadTitleText = findViewById(R.id.feedback_upload_picture_title_view);
        uploadCountText = findViewById(R.id.feedback_pictures_upload_count_text_view);

        contactTitleText = findViewById(R.id.feedback_contact_us_title_view);
        contactEdit = findViewById(R.id.feedback_contact_edit_text);
        wechatNumberText = findViewById(R.id.feedback_contact_wechat_number_text_view);
        contactLayout = findViewById(R.id.feedback_contact_us_layout);
        contactDividerView = findViewById(R.id.feedback_contact_divider_view);
        qqNumberText = findViewById(R.id.feedback_contact_qq_number_text_view);

        commitButton = findViewById(R.id.commit_button);
        seeMoreTitleView = findViewById(R.id.feedback_see_more_title_view);

        // Set input box hint
        if (!TextUtils.isEmpty(feedbackConfig.getFeedbackContentHint())) {
            contentEdit.setHint(feedbackConfig.getFeedbackContentHint());
        } else {
            String hint = getFormattedString(R.string.feedback_edit_hint_q_and_a_text,
                    feedbackConfig.getFeedbackContentMinInputLength()
            );
            contentEdit.setHint(hint);
        }
        if (!TextUtils.isEmpty(feedbackConfig.getContactHint())) {
            contactEdit.setHint(feedbackConfig.getContactHint());
        }

        // Set contact info
        updateContactLayout();

        // Starts the counter at the 200-character budget. The watcher below recomputes 200 minus
        // the length on each edit, so 150 characters show 50, and a count of zero or less takes
        // the over color.
        updateContentCount(200);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int remaining = 200;
                if (!TextUtils.isEmpty(s)) {
                    remaining = 200 - s.length();
                }
                updateContentCount(remaining);
            }
        });

        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that the guard reports as too fast are dropped rather than committing
                // again.
                if (!ClickGuard.isFastClick()) {
                    EditFeedbackView.this.commit();
                }
            }
        });

        // Collect all image view elements
        imageViews.clear();
        // Slots are bound by list index, so this order fixes the display order and the four-slot
        // limit also used by the count label and the picker.
        imageViews.add(findViewById(R.id.feedback_show_image_item_1));
        imageViews.add(findViewById(R.id.feedback_show_image_item_2));
        imageViews.add(findViewById(R.id.feedback_show_image_item_3));
        imageViews.add(findViewById(R.id.feedback_show_image_item_4));

        // With no images yet, the first slot becomes the add button and the other three are
        // hidden.
        updateUploadCount();
        refreshImageViews(false);
    }

    /**
     * The slot's role comes from comparing its index with the image count. With 2 images, slots 0
     * and 1 show images, slot 2 is the add button and slot 3 is invisible; with 4 images no add
     * slot appears. Views that are not ViewGroups are left untouched.
     */
    private void bindImageItem(View view, int imageIndex, int imageCount, boolean reload) {
        if (view instanceof ViewGroup) {
            ImageView imageView = view.findViewById(R.id.feedback_show_image_image);
            ProgressBar progressBar = view.findViewById(R.id.feedback_show_image_progress);
            View closeView = view.findViewById(R.id.feedback_show_image_close);

            if (imageIndex < imageCount) {
                view.setVisibility(View.VISIBLE);
                // Clears any add-button listener left over from when this slot was the add slot.
                imageView.setOnClickListener(null);

                Attachment image = selectedImages.get(imageIndex);
                closeView.setOnClickListener(new ImageRemoveListener(image.getTimestamp()));
                // When reload is true, no thumbnail request is made, and the ImageView keeps
                // whatever it already shows.
                if (!reload) {
                    RequestOptions options = RequestOptions
                            .placeholderOf(R.drawable.feedback_empty_default_image)
                            .error(R.drawable.feedback_empty_default_image)
                            .centerCrop();
                    ImageLoader.load(getContext(), image.getPath(), options, imageView);
                }

                // type doubles as the progress value: 15 once the upload starts, 100 on success
                // and 0 on failure. While an image is in flight its remove button is hidden, so it
                // can't be removed from this slot.
                if (image.isPending() || image.isUploading()) {
                    progressBar.setVisibility(View.VISIBLE);
                    closeView.setVisibility(View.INVISIBLE);
                    progressBar.setProgress(image.getType());
                } else if (image.isDone()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    // Any other state, such as failed, shows the placeholder in place of the
                    // thumbnail but still allows removal.
                    progressBar.setVisibility(View.INVISIBLE);
                    closeView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.feedback_empty_default_image);
                }
            } else if (imageIndex == imageCount) {
                view.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.feedback_add_image_default);
                progressBar.setVisibility(View.INVISIBLE);
                closeView.setVisibility(View.INVISIBLE);

                // Bind events
                imageView.setOnClickListener(addImageClickListener);
                closeView.setOnClickListener(null);
            } else {
                // INVISIBLE rather than GONE keeps the slot's space in the row.
                view.setVisibility(View.INVISIBLE);
                imageView.setOnClickListener(null);
                closeView.setOnClickListener(null);
            }
        }
    }

    /**
     * Set text content, or default text if null
     *
     * @param textView Text view
     * @param text     Text to set
     * @param resId    Default text resource ID
     */
    private void setTextOrDefault(TextView textView, String text, int resId) {
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
            } else {
                textView.setText(resId);
            }
        }
    }

    /**
     * Null or empty text, which the safe lookups return on failure, shows nothing.
     */
    private void showToast(String text) {
        if (getContext() != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refresh image view elements
     *
     * @param reload Whether to reload the image
     */
    private void refreshImageViews(boolean reload) {
        if (imageViews != null && imageViews.size() > 0) {
            // The count is read once, so every slot is bound against the same size.
            final int imageCount = selectedImages != null ? selectedImages.size() : 0;

            for (int i = 0; i < imageViews.size(); ++i) {
                bindImageItem(imageViews.get(i), i, imageCount, reload);
            }
        }
    }

    /**
     * Returns 0 when the lookup fails, and 0 as a color int is fully transparent.
     */
    private int getColorSafe(int resId) {
        int color = 0;
        try {
            if (getResources() != null) {
                color = getResources().getColor(resId);
            }
        } catch (Exception e) {
        }
        return color;
    }

    private void commit() {
        // The checks run in order: uploads in flight, empty content, then the trimmed length
        // against the minimum. Each failure shows a toast and returns without calling the
        // callback.
        if (hasUploadingImages()) {
            showToast(getStringSafe(R.string.feedback_uploading_images_tips_text));
            return;
        }
        String content = contentEdit.getText().toString();
        // Emptiness is tested before trimming. Whitespace-only text passes here and is caught by
        // the length check, as long as the minimum is above 0.
        if (TextUtils.isEmpty(content)) {
            // Empty content
            if (fromProblemsAction) {
                showToast(getStringSafe(R.string.feedback_commit_empty_problem_tips_text));
            } else {
                showToast(getStringSafe(R.string.feedback_commit_empty_content_tips_text));
            }
            return;
        }
        content = content.trim();

        // Minimum input length is configurable, capped at 200 characters
        int minLimit = 200;
        // The configured value is used only when it is 200 or less; for example, 10 stays 10,
        // while 500 becomes 200.
        int tmpLen = feedbackConfig.getFeedbackContentMinInputLength();
        if (tmpLen <= minLimit) {
            minLimit = tmpLen;
        }
        if (content.length() < minLimit) {
            // Insufficient character count
            if (fromProblemsAction) {
                showToast(getFormattedString(R.string.feedback_problem_commit_less_content_tips_text, minLimit));
            } else {
                showToast(getFormattedString(R.string.feedback_commit_less_content_tips_text, minLimit));
            }
            return;
        }
        // The contact is optional and only trimmed; no check is made on it.
        String contact = contactEdit.getText().toString().trim();

        // Build bundle parameters
        Bundle params = FeedbackApi.buildFeedbackBundle(
                content,
                contact,
                null,
                getUploadImageList(), // Uploaded images
                null
        );

        // Without a callback, the validated bundle is built but reaches no one.
        if (callback != null) {
            callback.onCommit(params);
        }
    }

    /**
     * Compress images
     */
    private void compressImages() {
        // The worker iterates a copy, so removals on the main thread can't disturb the loop. The
        // Attachment objects are shared, though, so setUrl on this thread writes into the same
        // objects the UI reads.
        final ArrayList<Attachment> images = new ArrayList<>(selectedImages);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Attachment image : images) {
                    if (image.isPending()) {
                        // The first pass bounds the image to 600x600. If that file is still above
                        // 200 KB (204800 bytes), a 300x300 pass from the original path is kept and
                        // the first file is deleted. If a kept pass returns null, url stays unset
                        // and the upload falls back to the original path.
                        File imageFile = ImageCompressor.compressToFile(getContext(), image.getPath(), 600, 600);
                        if (imageFile != null) {
                            if (imageFile.length() > 200 * 1024) {
                                // If file is too large after compression, compress again
                                File imageFileSmall = ImageCompressor.compressToFile(getContext(), image.getPath(), 300, 300);
                                if (imageFileSmall != null) {
                                    image.setUrl(imageFileSmall.getAbsolutePath());
                                }
                                // Remove the larger compressed file
                                AppUtils.deleteFile(imageFile.getAbsolutePath());
                            } else {
                                image.setUrl(imageFile.getAbsolutePath());
                            }
                        }
                    }
                }

                // Switch to main thread
                post(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages();
                        refreshImageViews(false);
                    }
                });
            }
        }).start();
    }

    /**
     * Update upload count
     */
    private void updateUploadCount() {
        if (uploadCountText != null) {
            int count = selectedImages == null ? 0 : selectedImages.size();
            // The arguments are the count and the fixed maximum of 4, matching the four slots; two
            // images pass (2, 4).
            String text = getFormattedString(R.string.feedback_pictures_count_text, count, 4);
            uploadCountText.setText(text != null ? text : "");
        }
    }

    /**
     * Each color comes from a theme attribute and falls back to a color resource. The label uses
     * the light color when count is above 0 and the over color otherwise. The number itself is
     * spanned with the number color when positive, or the over color when not.
     */
    private void updateContentCount(int count) {
        if (contentTipsText != null) {
            int red;
            TypedValue value = resolveThemeAttr(R.attr.feedbackContentOverColor);
            if (value != null) {
                red = value.data;
            } else {
                red = getColorSafe(R.color.feedback_red_color);
            }

            value = resolveThemeAttr(R.attr.feedbackInnerTitleRightTextColor);
            int color;
            if (value != null) {
                color = value.data;
            } else {
                color = getColorSafe(R.color.feedback_common_text_light_color);
            }
            contentTipsText.setTextColor(count > 0 ? color : red);

            value = resolveThemeAttr(R.attr.feedbackContentLeftNumberColor);
            if (value != null) {
                color = value.data;
            } else {
                color = getColorSafe(R.color.feedback_blue_color);
            }

            if (count > 0) {
                red = color;
            }

            String remaining = String.valueOf(count);
            String tipsHtml = getFormattedString(R.string.feedback_q_and_a_content_tips_html_text, remaining);
            if (tipsHtml == null) {
                tipsHtml = "";
            }
            // Locates the number inside the formatted text to place the span; with 37 remaining,
            // the span covers the first "37" in the string.
            int start = tipsHtml.indexOf(remaining);

            SpannableStringBuilder html = new SpannableStringBuilder(tipsHtml);

            if (red != -1) {
                html.setSpan(new ForegroundColorSpan(red), start, start + remaining.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            contentTipsText.setText(html);
        }
    }

    /**
     * Upload images to server
     */
    private void uploadImages() {
        // Only pending images start an upload. Marking them uploading first means a second call,
        // or commit, sees them as busy.
        if (selectedImages != null && selectedImages.size() > 0) {
            for (final Attachment image : selectedImages) {
                if (image.isPending()) {
                    // Uploading and type 15 are set before the request starts.
                    image.setState(Attachment.STATE_UPLOADING);
                    image.setType(15);
                    // Prefers the compressed file and falls back to the original path when
                    // compression produced nothing.
                    String url = image.getUrl();
                    if (TextUtils.isEmpty(url)) {
                        url = image.getPath();
                    }
                    // The timestamp is handed to the request, and the stamp delivered to either
                    // callback is what updateUploadResult matches on.
                    FeedbackApi.uploadImage(getContext(), url, fromProblemsAction, image.getTimestamp(), new FeedbackCallback() {
                        @Override
                        public void onResult(long stamp, String result) {
                            ImageResult imgRet = ImageResult.fromJson(result);
                            // An unparseable or unsuccessful response is treated like an error,
                            // and passing null marks the image failed.
                            if (imgRet != null && imgRet.isSuccess()) {
                                updateUploadResult(stamp, String.valueOf(imgRet.getImgId()));
                            } else {
                                updateUploadResult(stamp, null);
                            }
                        }

                        @Override
                        public void onError(long stamp, Throwable thr) {
                            updateUploadResult(stamp, null);
                        }
                    });
                }
            }
        }
    }

    /**
     * Refresh later
     */
    private void scheduleRefresh() {
        // Each call pushes the rebind 250 ms past the latest change, so a burst of removals or
        // upload results produces a single refresh.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 250);
    }

    /**
     * Must stay the same instance for removeCallbacks in scheduleRefresh to cancel the pending
     * run.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshImageViews(false);
        }
    };

    /**
     * Returns null when there is no context or theme, or when the theme doesn't define the
     * attribute, so callers fall back to color resources. Passing true follows references to their
     * final value.
     */
    private TypedValue resolveThemeAttr(int attrId) {
        TypedValue value = new TypedValue();
        if (getContext() != null && getContext().getTheme() != null) {
            if (!getContext().getTheme().resolveAttribute(attrId, value, true)) {
                value = null;
            }
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Shows the contact area when either number is set and the divider only when both are. Each
     * row is shown and bound only for its own non-empty value.
     */
    private void updateContactLayout() {
        if (TextUtils.isEmpty(qqNumber) && TextUtils.isEmpty(wechatNumber)) {
            // QQ and WeChat are empty, hide the layout
            contactLayout.setVisibility(View.GONE);
        } else {
            contactLayout.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(wechatNumber) && !TextUtils.isEmpty(qqNumber)) {
                // QQ and WeChat both non-empty, show divider
                contactDividerView.setVisibility(View.VISIBLE);
            } else {
                contactDividerView.setVisibility(View.GONE);
            }

            // Custom WeChat number
            if (!TextUtils.isEmpty(wechatNumber)) {
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.VISIBLE);
                wechatNumberText.setText(wechatNumber);
                // Tapping the WeChat row copies the number and confirms with a toast.
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copy WeChat number
                        AppUtils.copyToClipboard(getContext(), wechatNumber);
                        showToast(getStringSafe(R.string.feedback_clipboard_text));
                    }
                });
            } else {
                contactLayout.findViewById(R.id.feedback_wechat_contact_layout).setVisibility(View.GONE);
            }

            // Bind QQ join event
            if (!TextUtils.isEmpty(qqNumber)) {
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.VISIBLE);
                qqNumberText.setText(qqNumber);
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If QQ join fails, copy QQ number to clipboard
                        if (!AppUtils.openQq(getContext(), qqKey)) {
                            AppUtils.copyToClipboard(getContext(), qqNumber);
                            showToast(getStringSafe(R.string.feedback_clipboard_text));
                        }
                    }
                });
            } else {
                contactLayout.findViewById(R.id.feedback_qq_contact_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Camera off, multi-select, at most 4 images. The current selection is passed so the picker
     * can show it as chosen, and without a callback the configured action is discarded.
     */
    private void openImagePicker() {
        ImagePickAction action = ImagePickAction.create();
        action.setShowCamera(false);
        action.setMaxCount(4);
        action.enableMultiSelect();
        if (selectedImages != null && selectedImages.size() > 0) {
            action.setSelectedImages(selectedImages);
        }

        if (callback != null) {
            callback.onOpenImagePicker(action);
        }
    }
}
