/*
 * Shows an image dialog with a close button, preferring a locally cached GIF over the network. The
 * cache file is named by the MD5 of imageUrl plus .gif, inside a directory obtained from
 * StorageUtil. When that file is missing, the URL itself is loaded at lower quality. Both paths
 * ask for a 280 by 320 dp target. Clicks on the image and on the close view go to a TaskListener.
 * setImageUrl and setTaskListener must be called before the dialog is created and clicked, because
 * onCreate and the click handlers read those fields.
 */
package com.torvivik.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torvivik.R;
import com.torvivik.common.Md5Utils;
import com.torvivik.image.ImageLoader;
import com.torvivik.util.DisplayUtils;
import com.torvivik.util.StorageUtil;

import java.io.File;

public class GifTaskDialog extends ActivityDialog {

    private SimpleDraweeView taskImageView;

    public static final String sourceName ="goushengqian";

    private String imageUrl;
    private ImageView closeView;
    private GifTaskDialog.TaskListener taskListener;

    private static final String GIF_SUFFIX = ".gif";

    public void setTaskListener(GifTaskDialog.TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Private entry point used by create, which fixes the theme to the normal popup style.
     */
    private GifTaskDialog(Context context) {
        this(context, R.style.PopupDialogNormal);
        this.context = context;
    }

    public GifTaskDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static GifTaskDialog create(Context context) {
        return new GifTaskDialog(context);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_xingqiu_task, null);
        setContentView(contentView, createDialogLayoutParams());

        bindViews();
        bindListeners();
    }

    private void bindViews() {

        closeView = (ImageView) findViewById(R.id.iv_close);
        taskImageView = (SimpleDraweeView) findViewById(R.id.iv_gotask);

        // Runs only after both views are found, so taskImageView is already set when the loader
        // uses it.
        loadImage();
    }

    /**
     * The cache file name depends only on imageUrl, so one URL always maps to the same file name
     * in the same directory.
     */
    private void loadImage() {
        String dirAbsPath = StorageUtil.getDirAbsolutePath(context, "xq");
        String fileName = Md5Utils.md5(imageUrl) + GIF_SUFFIX;
        File localFile = new File(dirAbsPath, fileName);
        if (localFile.exists()) {
            //本地文件存在
            ImageLoader.displayFileResized(taskImageView, localFile, DisplayUtils.dipToPx(280), DisplayUtils.dipToPx(320));
        } else {
            //本地文件不存在
            ImageLoader.displayLowQuality(taskImageView, imageUrl, DisplayUtils.dipToPx(280), DisplayUtils.dipToPx(320));
        }
    }

    private void bindListeners() {

        // Neither click closes the dialog here; closing is left to the listener's callbacks.
        closeView.setOnClickListener(v -> {
            taskListener.onCloseClick();
        });

        taskImageView.setOnClickListener(v -> {
            taskListener.onTaskClick();
        });
    }

    public interface TaskListener {

        void onTaskClick();

        void onCloseClick();
    }
}
