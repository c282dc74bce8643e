/*
 * Backs a row of navigation tabs built from GridPager entries. The tab at mIndex gets blue text
 * and the others black. Its triangle marker shows only while that tab's mDownload flag is false.
 * Every flag starts true. setBottomShow clears a flag and redraws. setDownload sets a flag again
 * without redrawing. setSelection moves the selection and redraws. Binding also hands each row's
 * marker ImageView to its GridPager.
 */
package com.evteren.phoneepg.adatper;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteren.phoneepg.R;
import com.evteren.phoneepg.model.GridPager;
import com.evteren.phoneepg.util.SLog;

import java.util.ArrayList;

public class SelectTabAdapter extends BaseAdapter {

	private static final String TAG = "SelectTabAdapter";

	private Context mContext;
	private ArrayList<GridPager> listGrid;
	/**
	 * Index of the selected tab; starts at the first tab.
	 */
	private Integer mIndex = 0;
	/**
	 * One flag per tab, sized to the list length at construction; true keeps the marker hidden.
	 */
	private boolean[] mDownload;

	public class TypeHodler {
		public TextView typeName;
		public ImageView typeSelect;
	}

	public SelectTabAdapter(Context context, ArrayList<GridPager> list) {
		listGrid = list;
		// getCount works here because listGrid is assigned first; a null list gives an empty
		// array.
		mDownload = new boolean[getCount()];
		for (int i = 0; i < getCount(); i++) {
			mDownload[i] = true;
		}
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return listGrid == null ? 0 : listGrid.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setSelection(int index) {
		synchronized (mIndex) {
			// Out-of-range indexes are ignored and cause no redraw.
			if (index < 0 || index >= getCount()) {
				return;
			}
			mIndex = index;
		}
		notifyDataSetChanged();
	}

	public void setDownload(int index) {
		if (index < 0 || index >= getCount()) {
			return;
		}
		// No redraw, so a visible marker stays until the list is next drawn.
		mDownload[index] = true;
	}

	public void setBottomShow(int index) {
		if (index < 0 || index >= getCount()) {
			return;
		}
		mDownload[index] = false;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		TypeHodler hodler = new TypeHodler();
		if (view == null) {
			view = View.inflate(mContext, R.layout.layout_type_item, null);
			hodler.typeName = (TextView) view.findViewById(R.id.type_name);
			hodler.typeSelect = (ImageView) view.findViewById(R.id.type_select);
			view.setTag(hodler);
		} else {
			hodler = (TypeHodler) view.getTag();
		}
		// The GridPager keeps this row's ImageView; since rows are reused, that view may later
		// show another tab.
		listGrid.get(position).sanJiao = hodler.typeSelect;
		String name = listGrid.get(position).navigation;
		hodler.typeName.setText(name);
		hodler.typeName.setTextColor(position == mIndex ? mContext.getResources().getColor(R.color.blue) : Color.BLACK);
		// A tab named exactly "央视" gets the first triangle drawable; every other name gets the
		// second.
		if ("央视".equals(name)) {
			hodler.typeSelect.setImageResource(R.drawable.tvapp_bg_sanjiaoxing);
		} else {
			hodler.typeSelect.setImageResource(R.drawable.tvapp_bg_sanjiaoxing_2);
		}

		// Hidden by default so a reused view never keeps a marker from another position.
		hodler.typeSelect.setVisibility(View.INVISIBLE);

		// Example: with mIndex 2, setBottomShow(2) makes mDownload[2] false and the marker shows;
		// after setDownload(2) the next redraw hides it.
		if (position == mIndex) {
			if (!mDownload[mIndex]) {
				hodler.typeSelect.setVisibility(View.VISIBLE);
			}
			else {
				hodler.typeSelect.setVisibility(View.INVISIBLE);
			}
		}

		if (position == mIndex) {
			SLog.d(TAG, "position == mIndex" + "--show-- " + "sanjiao" + "--------");
		}

		return view;
	}
}
