/*
 * Reads the reply to an image upload: the base status fields plus an image id taken from the
 * nested "data" object. The id is wrapped in ImageRef and exposed only through getImgId.
 */
package com.welvalor.sdk.feedback;

import android.text.TextUtils;

import org.json.JSONObject;

import com.welvalor.sdk.util.AppUtils;

public class ImageResult extends BaseResponse {
    private ImageRef image;

    public static ImageResult fromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                ImageResult result = new ImageResult();
                result.readJson(jsonObj);
                JSONObject bodyObj = AppUtils.getJsonObject(jsonObj, "data");
                // Without a "data" object the image stays null and the result is still returned
                // with its status.
                if (bodyObj != null) {
                    ImageRef image = new ImageRef();
                    image.setImgId(AppUtils.optInt(bodyObj, "imgId"));
                    result.setImage(image);
                }
                return result;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public ImageResult() {
        super();
    }

    /**
     * Returns 0 when no image was parsed, which callers cannot tell apart from an id of 0.
     */
    public int getImgId() {
        return image != null ? image.imgId : 0;
    }

    public void setImage(ImageRef image) {
        this.image = image;
    }

    public static class ImageRef {
        private int imgId;

        public ImageRef() {
            super();
        }

        public void setImgId(int value) {
            this.imgId = value;
        }
    }
}
