/*
 * Plain mutable holder with public fields for a page's date, views, context, tab adapter and
 * navigation values; it has no behavior.
 */
package com.evteren.phoneepg.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.evteren.phoneepg.adatper.SelectTabAdapter;

public class GridPager {
    public String date;
    public View view;
    public ImageView right;
    public ImageView sanJiao;
    public Context mContext;
    public SelectTabAdapter tabAdapter;
    /**
     * Starts at -1 rather than 0, so a fresh holder differs from one given position 0.
     */
    public int index = -1;
    public String navigation;
    public String param;
    public int navigationType;
}
