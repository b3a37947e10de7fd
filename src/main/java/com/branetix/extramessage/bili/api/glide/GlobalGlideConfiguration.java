/*
 * Configures Glide through the GlideModule hooks. applyOptions sets the view tag id Glide uses, a
 * disk cache in the app's cache path, ARGB_8888 decoding, and memory caches sized from Glide's
 * MemorySizeCalculator. registerComponents registers nothing.
 */
package com.branetix.extramessage.bili.api.glide;

import android.content.Context;
import android.text.format.Formatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.branetix.extramessage.bili.R;
import com.branetix.extramessage.bili.base.EXmsgApp;
import com.branetix.extramessage.bili.util.Logger;

public class GlobalGlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on each view under this resource id instead of the plain view
        // tag, which leaves View.setTag free for app code.
        ViewTarget.setTagId(R.id.glide_tag_id);

        // 1024 * 1024 * 50 = 52,428,800 bytes. The LRU disk cache evicts the least recently used
        // entries once this size is exceeded.
        int diskCacheSizeBytes = 1024 * 1024 * 50; // 50 MB
        String diskCacheFolder = EXmsgApp.getInstance().getCachePath();

        // setDiskCache()
        builder.setDiskCache(new DiskLruCacheFactory(diskCacheFolder, diskCacheSizeBytes));

        //setDecodeFormat()
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);

        // setMemoryCache && setBitmapPool
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // The memory cache gets 1.5 times Glide's default, truncated to int; for example, a 20 MB
        // default gives 30 MB. The bitmap pool keeps the calculator's default size.
        int customMemoryCacheSize = (int) (1.5 * defaultMemoryCacheSize);
        // Logs both sizes in human-readable units so the device-dependent values can be checked at
        // runtime.
        Logger.getInstance().info("poolSize", "bitmapPoolSize >>>>>   " + Formatter.formatFileSize(context,defaultBitmapPoolSize)
                + "          memorySize>>>>>>>>   "  + Formatter.formatFileSize(context,customMemoryCacheSize));
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(defaultBitmapPoolSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
