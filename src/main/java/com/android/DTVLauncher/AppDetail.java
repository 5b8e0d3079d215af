/*
 * Groups an app entry's label, name and icon in one plain holder.
 */
package com.android.DTVLauncher;

import android.graphics.drawable.Drawable;

public class AppDetail{
	CharSequence label;
	CharSequence name;
	Drawable icon;
}
