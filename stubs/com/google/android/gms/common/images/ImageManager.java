// Stand-in for Play services' image loader (com.google.android.gms.common.images.ImageManager): decodes what the
// content resolver opens (file, content, android.resource); anything else, or a failure, gives the default image.
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

public class ImageManager {
	public interface OnImageLoadedListener {
		void onImageLoaded(Uri uri, Drawable drawable);
	}

	private final Context mContext;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	private ImageManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static ImageManager create(Context context) {
		return new ImageManager(context);
	}

	public void loadImage(OnImageLoadedListener listener, Uri uri) {
		loadImage(listener, uri, 0);
	}

	public void loadImage(final OnImageLoadedListener listener, final Uri uri, final int defaultResId) {
		// The stream is opened and decoded on the main thread, inside the posted task; Play
		// services' ImageManager loads images off the main thread and only calls the listener
		// there.
		mMain.post(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				if (uri != null) {
					try {
						InputStream in = mContext.getContentResolver().openInputStream(uri);
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						if (bitmap != null) drawable = new BitmapDrawable(mContext.getResources(), bitmap);
					} catch (Exception e) {
					}
				}
				if (drawable == null && defaultResId != 0) drawable = mContext.getResources().getDrawable(defaultResId, null);
				listener.onImageLoaded(uri, drawable);
			}
		});
	}
}
