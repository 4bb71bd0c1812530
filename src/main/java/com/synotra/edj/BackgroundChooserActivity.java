/*
 * Lets the player pick a background image from a horizontal gallery of fixed drawables and saves
 * the choice. The inner adapter supplies one stretched ImageView per drawable resource id in its
 * array. The click listener reads the id at the tapped position from that same array and stores it
 * in the default shared preferences under pref.background.id. It then shows a toast and closes the
 * activity.
 */
package com.synotra.edj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

public class BackgroundChooserActivity extends Activity {
	/**
	 * Kept as a field so the click listener can index the adapter's id array by the clicked
	 * position.
	 */
	ImageAdapter mAdapter;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_gallery);
        Gallery gallery = (Gallery) findViewById(R.id.gallery);
        mAdapter=new ImageAdapter(this);
        gallery.setAdapter(mAdapter);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(
			        AdapterView parent, View v, int position, long id) {
        		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BackgroundChooserActivity.this);
    		    // The position comes from the same adapter, so it always falls within mImageIds.
    		    // commit writes the value before finish runs.
    		    prefs.edit().putInt("pref.background.id", mAdapter.mImageIds[position]).commit();
            	Toast.makeText(BackgroundChooserActivity.this, R.string.background_set, Toast.LENGTH_SHORT).show();
            	finish();
    		}
        });
    }
    
    
    /**
     * Both the item and its id are just the position; only getView looks up the drawable.
     */
    public class ImageAdapter extends BaseAdapter {
        public ImageAdapter(Context c) {
            mContext = c;
            // Reads the first attribute of the Gallery1 styleable. getResourceId falls back to 0,
            // meaning no frame background, if the theme leaves it unset. The array is recycled
            // straight after.
            TypedArray a = obtainStyledAttributes(R.styleable.Gallery1);
            mGalleryItemBackground = a.getResourceId( 0, 0);
            a.recycle();
        }
    
        @Override
		public int getCount() {
            return mImageIds.length;
        }
    
        @Override
		public Object getItem(int position) {
            return position;
        }
    
        @Override
		public long getItemId(int position) {
            return position;
        }
    
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on each call; convertView is not reused.
            ImageView i = new ImageView(mContext);
    
            i.setImageResource(mImageIds[position]);
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            i.setBackgroundResource(mGalleryItemBackground);
    
    
            return i;
        }
    
        private Context mContext;
    
        /**
         * The array order sets the gallery positions: tapping position 0 stores
         * R.drawable.skytile10.
         */
        Integer[] mImageIds = {
            R.drawable.skytile10,
            R.drawable.skytile,
            R.drawable.skytile3,
            R.drawable.skytile4,
            R.drawable.skytile5,
            R.drawable.skytile6,
            R.drawable.skytile7,
            R.drawable.skytile8,
            R.drawable.skytile9,
            R.drawable.skytile11,
            R.drawable.skytile12,
            R.drawable.halloween_bg_01,
            R.drawable.halloween_bg_02
        };
        int mGalleryItemBackground;
    }

}
