/*
 * Wraps Glide image loading behind one shared instance so callers can get bitmaps through a
 * listener, show remote paths or locally cached images in an ImageView, and clear Glide's caches.
 * Every request first goes through resolveContext, which uses the ImageView's context or falls
 * back to the application context. The listener-only loads bind a fresh empty target, so the
 * listener is the only consumer of the result. File-based methods look up a cached file through
 * ImageXManager by an int key and, where they check that it exists, fall back to treating that int
 * as a drawable resource id.
 */
package com.branetix.extramessage.bili.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.ToolUtil;

import java.io.File;

/**
 * Glide 图片加载
 */
public class GlideImageLoader {
    /**
     * Single shared loader, created lazily by getInstance; the class keeps no other state.
     */
    private static GlideImageLoader instance;
    /**
     * Each listener-based load binds a target of its own, so a later load does not cancel an
     * earlier one. Its callback body is empty, so the listener passed with each request is the
     * only place a result gets handled.
     */
    private com.bumptech.glide.request.target.SimpleTarget<Bitmap> newTarget() {
        return new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
            }
        };
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating one.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Drops Glide's in-memory bitmap cache for the application context; Glide expects clearMemory
     * to be called on the main thread.
     */
    public static void clearMemoryCache() {
        com.bumptech.glide.Glide.get(EXmsgApp.getContext()).clearMemory();
    }

    /**
     * Empties Glide's disk cache, not the memory cache; Glide requires clearDiskCache to run on a
     * background thread.
     */
    public static void trimMemoryCache() {
        com.bumptech.glide.Glide.get(EXmsgApp.getContext()).clearDiskCache();
    }

    /**
     * 图像加载
     */
    public void loadImage(String path, com.bumptech.glide.request.RequestListener<String, Bitmap> listener) {
        // No view is given, so the application context is used and the load is not tied to any
        // screen's lifecycle; the bitmap reaches the caller only through the listener.
        com
                .bumptech.glide.Glide.with(resolveContext(null))
                .load(path)
                .asBitmap()
                .dontAnimate()
                .listener(listener).into(newTarget());
    }

    /**
     * 从res 加载图片并回调
     */
    public void loadResourceImage(int resourceId, com.bumptech.glide.request.RequestListener<Integer, Bitmap> listener) {
        // Same listener-only flow as loadImage, but the model is a drawable resource id, which is
        // why the listener's model type is Integer.
        com.bumptech.glide.Glide.with(resolveContext(null))
                .load(resourceId)
                .asBitmap()
                .listener(listener)
                .into(newTarget());
    }

    /**
     * Looks up the cached file for the int key with the application context and loads it as a
     * bitmap for the listener; there is no fallback to a resource id when that file is missing.
     */
    public void loadFileImageWithListener(int path, com.bumptech.glide.request.RequestListener<File, Bitmap> listener) {
        com.bumptech.glide.Glide.with(resolveContext(null))
                .load(ImageXManager.getCachedFile(resolveContext(null), path))
                .asBitmap()
                .listener(listener)
                .into(newTarget());
    }

    /**
     * 图片加载
     *
     * @param path           图片路径
     * @param image          ImageView
     * @param requestRefresh 是否强制刷新
     */
    public void displayImageWithTimestamp(String path, ImageView image, boolean requestRefresh) {
        // A fresh millisecond timestamp used as the signature gives the request a cache key that
        // no earlier load used, so Glide cannot serve a cached copy and fetches the path again;
        // e.g. calls at 1000 and 1001 ms produce keys that differ only in the signature.
        if (requestRefresh) {
            String timestamp = String.valueOf(System.currentTimeMillis());
            // Resource id 0 for placeholder and error supplies no drawable, so the view shows
            // nothing while the forced reload runs or after it fails.
            buildRequest(image, path)
                    .placeholder(0)
                    .error(0)
                    .signature(new com.bumptech.glide.signature.StringSignature(timestamp))
                    .into(image);
        } else {
            // Without a refresh request the normal, cacheable path is used.
            displayImage(path, image);
        }
    }

    /**
     * 图片加载
     */
    public void displayImage(String path, ImageView image) {
        // All drawable ids are 0, so no placeholder and no error drawable are shown.
        displayImageWithPlaceholder(path, image, 0, 0, 0);
    }

    /**
     * 加载缓存图片，加载到指定固定大小
     */
    public void displayFileImageSize(int path, ImageView image, int multiplier, int divisor) {
        // If no cached file exists for the key, the int itself is loaded as a drawable resource
        // id; e.g. key 7 with no cached file makes Glide load resource 7.
        File cacheFile = ImageXManager.getCachedFile(resolveContext(image), path);
        // Memory and disk caching are both off, so every call decodes the image again.
        // dontTransform stops Glide from fitting the image to the view's scale type, and the two
        // ints go to override as the target width and height in pixels.
        com.bumptech.glide.Glide.with(resolveContext(image))
                .load(!cacheFile.exists() ? path : cacheFile)
                .placeholder(R.drawable.gray_placeholder)
                .skipMemoryCache(true)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(0)
                .override(multiplier, divisor)
                .into(image);
    }

    /**
     * 加载缓存图片，无默认图
     */
    public void displayFileImage(int path, ImageView image) {
        // Delegates with memory caching off and no placeholder or error drawable.
        displayFileImageFull(path, image, false, 0, 0, 0);
    }

    /**
     * 加载缓存图片，无默认图
     */
    public void displayFileImageCached(int path, ImageView image, boolean isCache) {
        // isCache controls only Glide's memory cache; displayFileImageFull keeps disk caching off
        // either way.
        displayFileImageFull(path, image, isCache, 0, 0, 0);
    }

    /**
     * 加载缓存图片，无默认图，回调接口
     */
    public void displayFileImageWithListener(int path, ImageView image, com.bumptech.glide.request.RequestListener<File, Bitmap> listener) {
        // Loads the cached file directly, with no resource-id fallback, and bypasses both caches.
        // Because the load goes into the view, the view still receives the bitmap unless the
        // listener returns true from its callback.
        File cacheFile = ImageXManager.getCachedFile(resolveContext(image), path);

        com.bumptech.glide.Glide.with(resolveContext(image))
                .load(cacheFile)
                .asBitmap()
                .placeholder(0)
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(0)
                .listener(listener)
                .into(image);
    }

    /**
     * 图片加载,失败显示
     */
    public void displayImageWithPlaceholder(String path, ImageView image, int placeholder, int loadingDrawable,
                                            int errorDrawable) {
        // Builds on buildRequest, so the result is a non-animated bitmap bound to the view's
        // context; an id of 0 for either drawable means none.
        buildRequest(image, path)
                .placeholder(placeholder)
                .error(errorDrawable)
                .into(image);
    }

    /**
     * 加载缓存图片，文件不存在时按资源 id 加载
     */
    public void displayFileImageFull(int path, ImageView image, boolean isCache, int placeholder, int loadingDrawable,
                                     int errorDrawable) {
        // The source is chosen by whether the file exists at call time: an existing cached file is
        // loaded, otherwise the int key is treated as a resource id. Disk caching is always off,
        // memory caching follows isCache, and dontTransform leaves scaling to the ImageView.
        File cacheFile = ImageXManager.getCachedFile(resolveContext(image), path);
        com.bumptech.glide.Glide.with(resolveContext(image))
                .load(!cacheFile.exists() ? path : cacheFile)
                .placeholder(placeholder)
                .skipMemoryCache(!isCache)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(errorDrawable)
                .into(image);
    }

    /**
     * 构造参数
     */
    private BitmapRequestBuilder<String, Bitmap> buildRequest(ImageView imgView, String path) {
        // Common start for string-path requests, with the context taken from the view plus bitmap
        // decoding and no crossfade, so callers add only drawables, signatures and the target.
        return com
                .bumptech.glide.Glide.with(resolveContext(imgView))
                .load(path)
                .asBitmap()
                .dontAnimate();
    }

    /**
     * With no view, or when ToolUtil reports the view's activity as destroyed, the application
     * context is used instead; Glide refuses to start a load for a destroyed activity, so this
     * fallback keeps such loads from throwing.
     */
    private Context resolveContext(@Nullable ImageView imageView) {
        Context context;

        if (imageView == null) {
            context = EXmsgApp.getContext();
        } else {
            context = imageView.getContext();
            if (ToolUtil.isActivityDestroyed(context)) {
                context = EXmsgApp.getContext();
            }
        }
        return context;
    }
}
