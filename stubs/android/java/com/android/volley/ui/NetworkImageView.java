// Stand-in for VolleyPlus's NetworkImageView, handing on to Google's Volley ImageLoader.
package com.android.volley.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that shows the picture at a URL, fetched through an ImageLoader. The default image
 * shows while the picture loads and when there is no URL; the error image shows when the load
 * fails. Both may be set after setImageUrl. A bitmap the app sets itself stays until the next
 * setImageUrl.
 */
public class NetworkImageView extends ImageView {

    private String url;
    private int defaultImageId;
    private int errorImageId;
    private ImageLoader.ImageContainer imageContainer;
    /**
     * Set once the current URL has given a bitmap or failed, so a default image set afterwards
     * does not cover the result.
     */
    private boolean isLoaded;
    private boolean isFailed;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Starts loading the URL at once and drops any earlier load, so a recycled row never shows
     * the picture of the row it showed before.
     */
    public void setImageUrl(String imageUrl, ImageLoader imageLoader) {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        url = imageUrl;
        isLoaded = false;
        isFailed = false;
        showDefaultImage();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        final String requestUrl = imageUrl;
        imageContainer = imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (!requestUrl.equals(url) || response.getBitmap() == null) {
                    return;
                }
                isLoaded = true;
                setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!requestUrl.equals(url)) {
                    return;
                }
                isFailed = true;
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        });
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
        if (!isLoaded && !isFailed) {
            showDefaultImage();
        }
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
        if (isFailed && errorImageId != 0) {
            setImageResource(errorImageId);
        }
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageDrawable(null);
        }
    }
}
