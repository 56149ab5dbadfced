/*
 * Holds one cover bitmap in a static field shared across the whole process.
 */
package com.nortator.a.list;

import android.graphics.Bitmap;

public class CoverList {
	
	public static Bitmap cover;
}
