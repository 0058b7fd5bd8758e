/*
 * Shows the wallpapers cached in the app's wallpaper folder, its .png and .jpg files, as a grid of
 * images decoded at reduced size.
 */
package com.zenlelia.timesmusic.tamil_devotional;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

public class Wallpaper_Gallery extends Activity {

	File[] files;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		// The extension check ignores case. A missing or unreadable folder makes listFiles return
		// null, which the next line turns into an empty list.
		files = new File(Constants.ApplicationCachePath + "/wallpaper")
				.listFiles((dir, name) -> name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg"));
		if (files == null)
			files = new File[0];
		// Sorting by path within the one folder orders the grid alphabetically by file name.
		Arrays.sort(files);
		((GridView) findViewById(R.id.ImagesList)).setAdapter(new BaseAdapter() {
			public int getCount() {
				return files.length;
			}

			public Object getItem(int position) {
				return files[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row is reused, and only a new one is inflated.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.wallpaper_adapter, parent, false);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Each getView decodes the file again at inSampleSize 2. A 1080×1920 image loads
				// as 540×960, a quarter of the pixels.
				options.inSampleSize = 2;
				((ImageView) view.findViewById(R.id.img)).setImageBitmap(BitmapFactory.decodeFile(files[position].getPath(), options));
				return view;
			}
		});
	}
}
