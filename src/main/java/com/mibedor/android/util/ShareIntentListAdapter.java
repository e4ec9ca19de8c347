/*
 * Adapts a list of ResolveInfo entries to rows that show each app's icon and label, using
 * caller-supplied colors and an optional typeface. Rows are inflated only when no recycled view is
 * given; the styling is applied once at inflation and the found views are kept in a ViewHolder
 * tag, so each later bind only sets text and icon.
 */
package com.mibedor.android.util;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibedor.aeonbig.R;

import java.util.List;

public class ShareIntentListAdapter extends ArrayAdapter<ResolveInfo> {

	private final int resourceId;
	/**
	 * Kept separately to read the entry for a position; it is the same list handed to the
	 * superclass.
	 */
	private final List<ResolveInfo> objects;
	private final int textColor;
	private final int feedbackColor;
	private final int backgroundColor;
	private final Typeface typeface;
	
	static class ViewHolder {
		private ImageView icon;
		private TextView textView;
	}

	public ShareIntentListAdapter(Context context, int resource,
			List<ResolveInfo> objects, int textColor, int backgroundColor, int feedbackColor, Typeface typeface) {
		super(context, resource, objects);
		this.textColor = textColor;
		this.resourceId = resource;
		this.objects = objects;
		this.backgroundColor = backgroundColor;
		this.feedbackColor =feedbackColor;
		this.typeface = typeface;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		if (rowView==null){
			LayoutInflater inflater = (LayoutInflater) this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater
					.inflate(this.resourceId, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) rowView.findViewById(R.id.shareImage);
			viewHolder.textView = (TextView) rowView.findViewById(R.id.shareName);			
			viewHolder.textView.setTextColor(this.textColor);
			if (this.typeface!=null){
				viewHolder.textView.setTypeface(this.typeface);
			}
			// The row background comes from UIUtil, built from the feedback and background colors.
			UIUtil.setBackground(rowView, UIUtil.getFeedbackStateColorListDrawable(this.feedbackColor, this.backgroundColor));
			rowView.setTag(viewHolder);
		}
		ResolveInfo info = this.objects.get(position);
		// Recycled rows reuse the holder set as their tag when they were inflated.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		holder.textView.setText(ShareTask.getAppLabel(this.getContext(), info));
		holder.icon.setImageDrawable(info.activityInfo.loadIcon(this.getContext().getPackageManager()));
		return rowView;
	}

}
