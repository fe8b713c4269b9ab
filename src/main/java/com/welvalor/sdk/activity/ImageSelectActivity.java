/*
 * Lets the user pick local JPEG or PNG images from the device media store and returns them to the
 * caller. onCreate reads the launch extras into an ImageSelectAdapter, wires the title buttons,
 * then asks for storage permissions; only a grant starts the loader, whose cursor rows become
 * Attachment items for the grid. Grid taps come back through OnSelectListener, which updates
 * selectedImages and then refreshes the commit label and the preview list. The selection goes back
 * under "select_result": in mode 1 when the commit text is tapped, and in mode 0 right after the
 * first tap.
 */
package com.welvalor.sdk.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvalor.sdk.R;
import com.welvalor.sdk.FeedbackConfig;
import com.welvalor.sdk.base.BaseActivity2;
import com.welvalor.sdk.feedback.Attachment;
import com.welvalor.sdk.permission.PermissionCallback;
import com.welvalor.sdk.permission.PermissionRequester;
import com.welvalor.sdk.adapter.ImageSelectAdapter;
import com.welvalor.sdk.widget.ListDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImageSelectActivity extends BaseActivity2 implements
    ImageSelectAdapter.OnSelectListener, PermissionCallback {

  private ImageSelectAdapter adapter;
  /**
   * Selection in tap order; readIntent fills it from the origin_list extra, and it is the list
   * returned as select_result.
   */
  private ArrayList<Attachment> selectedImages = new ArrayList<>();
  private ArrayList<String> selectedUris = new ArrayList<>();
  private boolean showCamera = false;
  /**
   * 1 means multi-select with commit and preview controls, 0 means a single tap returns at once;
   * overwritten by the select_count_mode extra.
   */
  private int selectMode = 1;
  private TextView previewText;
  private int maxSelectCount = 4;
  private TextView commitText;
  private GridView gridView;
  private PermissionRequester permissionHelper;


  private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks
      = new LoaderManager.LoaderCallbacks<Cursor>() {
    // Column order matters: onCreateLoader builds its selection and sort order from projection[2],
    // [3] and [4], and loadCursor reads [0] to [2].
    private final String[] projection = new String[]{
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATE_ADDED,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media._ID
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      CursorLoader cursorLoader = null;
      // Only loader id 0, the one startLoader uses, gets a query; any other id yields null.
      if (id == 0) {
        // With the MediaStore column names this reads "_size>0 AND (mime_type=? OR mime_type=?) ",
        // so empty files and types other than the two bound below are excluded, and rows come
        // newest first by date added.
        final String donwloadCondition =
            projection[4] + ">0 AND ("
                + projection[3] + "=? OR "
                + projection[3] + "=?) ";
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        cursorLoader = new CursorLoader(ImageSelectActivity.this,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
            donwloadCondition, selectionArgs, projection[2] + " DESC");
      }
      return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      loadCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private boolean isFileExists(String path) {
      return path != null && path.length() > 0 && (new File(path)).exists();
    }

    public void loadCursor(Loader<Cursor> loader,
        Cursor cursor) {
      // A null or empty cursor leaves the adapter untouched, so the grid keeps whatever readIntent
      // gave it.
      if (cursor != null && cursor.getCount() > 0) {
        List<Attachment> items = new ArrayList<>();
        cursor.moveToFirst();
        do {
          String url = cursor.getString(cursor
              .getColumnIndexOrThrow(projection[0]));
          String title = cursor.getString(cursor
              .getColumnIndexOrThrow(projection[1]));
          long date = cursor.getLong(cursor
              .getColumnIndexOrThrow(projection[2]));
          // A row is skipped when its DATA path is empty, the file is not on disk, or the display
          // name is empty.
          if (isFileExists(url)) {
            if (!TextUtils.isEmpty(title)) {
              items
                  .add(new Attachment(url, title, date, null));
            }
          }
        } while (cursor.moveToNext());
        adapter.setImages(items);
      }
    }
  };

  private void initViews(Bundle bundle) {
    commitText = (TextView) findViewById(R.id.feedback_select_image_commit);
    previewText = (TextView) findViewById(R.id.feedback_preview_text);
    gridView = (GridView) findViewById(R.id.feedback_select_image_grid_view);
    gridView.setAdapter(adapter);
    findViewById(R.id.feedback_select_image_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    // Mode 1 shows the commit and preview controls; every other mode hides both.
    if (selectMode == 1) {
      //多选模式
      updateCommitText();
      commitText.setVisibility(View.VISIBLE);
      commitText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Committing with nothing selected reports RESULT_CANCELED instead of an empty list.
          if(selectedImages!=null&&selectedImages.size()>0){
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("select_result", selectedImages);
            setResult(RESULT_OK, intent);
          }else setResult(RESULT_CANCELED);
          finish();
        }
      });
      previewText.setVisibility(View.VISIBLE);
      updatePreviewState();
      if (selectedUris == null) {
        previewText.setEnabled(false);
      } else {
        // The listener gets the selectedUris list itself, not a copy, so later rebuilds reach it;
        // the dialog opens at the first image.
        previewText.setOnClickListener(new ImagePreviewClickListener(this, selectedUris, 0));
      }
    } else {
      commitText.setVisibility(View.GONE);
      previewText.setVisibility(View.GONE);
    }
  }

  private void toggleSelection(Attachment image) {
    if (image != null) {
      // In mode 1 a tap flips membership, with contains and remove using Attachment.equals; in
      // mode 0 the tapped image becomes the whole result and the activity closes; other modes
      // change nothing.
      if (selectMode == 1) {
        //多选模式
        if (selectedImages.contains(image)) {
          selectedImages.remove(image);
        } else {
          selectedImages.add(image);
        }
      } else if (selectMode == 0) {
        selectedImages.clear();
        selectedImages.add(image);
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("select_result", selectedImages);
        setResult(RESULT_OK, intent);
        finish();
      }
    }
  }


  private void updatePreviewState() {
    // URIs are rebuilt only while something is selected; an empty selection just disables the
    // preview.
    if (selectedImages != null && selectedImages.size() > 0) {
      previewText.setEnabled(true);
      updateSelectedUris();
    } else {
      previewText.setEnabled(false);
    }
  }

  private void updateCommitText() {
    // The format string receives the selected count and the limit, e.g. 2 chosen with a limit of 4
    // passes 2 and 4; commit is enabled only for a count above zero.
    if (selectMode != 0) {
      String format = getString(R.string.feedback_select_image_commit_text);
      if (selectedImages != null) {
        int size = selectedImages.size();
        commitText.setText(
            String
                .format(Locale.getDefault(), format, size, maxSelectCount));
        if (size == 0) {
          commitText.setEnabled(false);
        } else {
          commitText.setEnabled(true);
        }
      } else {
        commitText
            .setText(String.format(Locale.getDefault(), format, 0, maxSelectCount));
        commitText.setEnabled(false);
      }
    }
  }

  private void readIntent() {
    Intent intent = getIntent();
    ArrayList<Attachment> images = null;
    if (intent != null) {
      showCamera = intent.getBooleanExtra("show_camera", false);
      // Defaults match the field initialisers: multi-select, up to 4 images, no camera cell.
      selectMode = intent.getIntExtra("select_count_mode", 1);
      maxSelectCount = intent.getIntExtra("max_select_count", 4);
      images = intent.getParcelableArrayListExtra("origin_list");
    }
    // The adapter is created here, so readIntent has to run before initViews hands it to the grid.
    adapter = new ImageSelectAdapter(this, showCamera, 3);
    adapter.setOnSelectListener(this);
    adapter.setMaxSelectCount(maxSelectCount);
    adapter.setCheckVisible(selectMode == 1);
    // A pre-selection from origin_list is set as both the checked set and the grid contents until
    // the loader delivers its own list.
    if (images != null && images.size() > 0) {
      selectedImages.clear();
      selectedImages.addAll(images);
      adapter.setSelectedImages(images);
      adapter.setImages(images);
    }
  }

  private void updateSelectedUris() {
    if (selectedImages != null) {
      selectedUris.clear();
      for (Attachment image : selectedImages) {
        String path = image.getPath();
        // Entries with an empty path are dropped, so selectedUris can be shorter than
        // selectedImages.
        if (!TextUtils.isEmpty(path)) {
          Uri uri = Uri.fromFile(new File(path));
          selectedUris.add(uri.toString());
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_activity_feedback_image_select);
    if (FeedbackConfig.getInstance().isTranslucentStatusBar()) {
      applyTranslucentStatusBar();
      setClipPaddingView(findViewById(R.id.feedback_title));
      setStatusBarDarkMode(FeedbackConfig.getInstance().isDarkMode());
    }
    readIntent();
    initViews(savedInstanceState);
    permissionHelper = new PermissionRequester(this, this);
    // Nothing is queried before permission: onPermissionsGranted starts the loader and
    // onPermissionsDenied closes the screen.
    permissionHelper.requestPermissions();

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Results the helper does not claim go to the default handling.
    if (!permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  private void onCameraShot() {

  }

  @Override
  public void onPermissionsDenied() {
    showToast("权限申请失败，请重试");
    finish();
  }

  @Override
  public int getRequestCode() {
    return 0x1200;
  }

  @Override
  public String[] getPermissions() {
    // Both storage permissions are requested together under request code 0x1200.
    return new String[]{
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
  }

  @Override
  public void onPermissionsGranted() {
    //有读取本地文件权限
    startLoader();
  }

  private void startLoader() {
    // initLoader reuses an existing loader with id 0 instead of creating a second one, delivering
    // its data again if it already has some.
    getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
  }

  @Override
  public void onMaxSelectReached() {
    showToast(String
        .format(Locale.getDefault(), getString(R.string.feedback_select_tips_text),
            maxSelectCount));
  }

  @Override
  public void onSelectionChanged(int position, Attachment image) {
    // With the camera cell enabled, position 0 is that cell and goes to onCameraShot instead of
    // selection; all other positions take the normal path.
    if(adapter.isCameraEnabled()){
      if (position==0){
        onCameraShot();
      }else{
        toggleSelection(image);
        updateCommitText();
        updatePreviewState();
      }
    }else{
      toggleSelection(image);
      updateCommitText();
      updatePreviewState();
    }

  }

  /**
   * Opens a ListDialog over the stored URI strings at the stored position, and does nothing while
   * that list is empty.
   */
  private class ImagePreviewClickListener implements View.OnClickListener {

    private List<String> items;
    private int position;
    private Context context;

    ImagePreviewClickListener(Context context, List<String> items, int position) {
      this.items = items;
      this.position = position;
      this.context = context;
    }

    @Override
    public void onClick(View v) {
      if (items != null && items.size() > 0) {
        ListDialog listDialog = new ListDialog(context);
        listDialog.setImageUrls(items);
        listDialog.setPosition(position);
        listDialog.show();
      }
    }
  }

}
