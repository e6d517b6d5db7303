/*
 * Sets up process-wide services when the app starts. onCreate initializes the preference helper
 * with the application context and configures the Universal Image Loader singleton. initSdks is
 * not called from onCreate; it configures the OkHttpFinal client, adding Stetho network inspection
 * in debug builds and Bugly crash reporting in release builds.
 */
package com.nortator.base;

import okhttp3.Interceptor;

import android.app.Application;
import android.graphics.Bitmap;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.facebook.stetho.Stetho;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.tencent.bugly.Bugly;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceHelper.getInstance().init(this);
		initImageLoader();
	}

	/**
	 * The debug flag also turns LogUtils output on or off, and it chooses between Stetho
	 * inspection and Bugly reporting below.
	 */
	public void initSdks(boolean debug) {
		LogUtils.setEnabled(debug);
		OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
		builder.setCertificates("");
		// Stetho is initialized only in debug, together with its interceptor, so network traffic
		// can be inspected only in those builds.
		if(debug) {
			List<Interceptor> networkInterceptors = new ArrayList<>();
			networkInterceptors.add(new StethoInterceptor());
			builder.setNetworkInterceptors(networkInterceptors);
			Stetho.initializeWithDefaults(this);
		}
		OkHttpFinal.getInstance().init(builder.build());

		if(!debug) {
			Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
		}
	}

	/**
	 * By default, loads show a placeholder until the image is ready. They decode to RGB_565, which
	 * uses 2 bytes per pixel instead of 4, honor EXIF rotation, and cache in memory only unless a
	 * display call asks for disk caching.
	 */
	private void initImageLoader(){
		DisplayImageOptions defaultOptions=new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_image_default_large)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();

		// MIN_PRIORITY + 1 is priority 2, and LIFO serves the newest request first. The memory
		// cache is 1024*1024*20 = 20,971,520 bytes. The MD5 file names only matter for displays
		// that turn disk caching on.
		ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.MIN_PRIORITY + 1)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.memoryCacheSize(1024*1024*20)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}
}
