/*
 * Loads images into an ImageView with Glide from a URL or path string or from a resource id. Each
 * public method builds RequestOptions with the same placeholder and error drawable, full disk
 * caching and high priority, varying only the scaling. The options then go to one of the two show
 * overloads, which bind the request to the view's context.
 */
package com.dalvevo.android.storage;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dalvevo.android.R;

public final class GlideUtil {
    /**
     * An exception raised while starting the load is printed instead of being thrown to the
     * caller.
     */
    private static void show(String path, RequestOptions requestOptions, ImageView target) {
        try{
            Glide.with(target.getContext())
                    .load(path)
                    .apply(requestOptions)
                    .into(target);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void show(int resId, RequestOptions requestOptions, ImageView target) {
        try{
            Glide.with(target.getContext())
                    .load(resId)
                    .apply(requestOptions)
                    .into(target);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The placeholder shows while loading, and the same drawable replaces an image that fails to
     * load. DiskCacheStrategy.ALL caches both the source data and the transformed result.
     */
    public static void makeCenterCrop(ImageView view, String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        show(url, options, view);
    }

    public static void makeCenterCrop(ImageView view, int resId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        show(resId, options, view);
    }

    /**
     * Takes the URL before the view, unlike the other methods. override keeps the source width and
     * asks for defaultHeight pixels of height, and centerCrop then fills that size.
     */
    public static void makeCenterCropKeepHeight(String url, ImageView view, int defaultHeight) {
        RequestOptions options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL, defaultHeight)
                .centerCrop()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        show(url, options, view);
    }

    /**
     * fitCenter scales the whole image to fit inside the view, where centerCrop fills the view and
     * cuts off the overflow.
     */
    public static void makeFitCenter(ImageView view, String url) {
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.drawable.ic_image_holder)
                .error(R.drawable.ic_image_holder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH);
        show(url, options, view);
    }
}
