/*
 * Feeds the overlay drawables from ResourceManager into an adapter view, one ImageView per
 * overlay, reusing recycled views when offered.
 */
package de.fendeza.android.daysleft;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class OverlayAdapter extends BaseAdapter {

	/**
	 * Same array that getIconOverlay indexes, so position p corresponds to an overlay code part of
	 * p+1.
	 */
	private int[] overlays = ResourceManager.INSTANCE.overlays;
	private Context context;
	private LayoutInflater inflater;

	public OverlayAdapter(Context c, LayoutInflater inf) {
		context = c;
		inflater = inf;
	}

	@Override
	public int getCount() {
		return overlays.length;
	}

	@Override
	public Object getItem(int position) {
		return overlays[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	// create a new ImageView for each item referenced by the Adapter
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Inflated without a parent, so layout params from the parent are not applied to the new
		// view.
		if (convertView == null) {
			// if it's not recycled, inflate a new view
			imageView = (ImageView) inflater.inflate(
					R.layout.icon_view, null);
		} else {
			imageView = (ImageView) convertView;
		}

		imageView.setImageResource(overlays[position]);
		return imageView;
	}
}
