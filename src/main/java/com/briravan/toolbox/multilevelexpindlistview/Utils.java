/*
 * Converts a dp value to whole pixels by scaling with screen density and rounding to nearest.
 */
package com.briravan.toolbox.multilevelexpindlistview;

import android.content.Context;

public class Utils {
	public static int getPaddingPixels(Context ctx, int padding_in_dp) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (padding_in_dp * scale + 0.5f);
	}
}
