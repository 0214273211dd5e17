/*
 * Full-screen dialog whose back key goes to the linked Bitmovin plugin's back(), which reports
 * "Back" and tears the player down; with no plugin linked, it just dismisses.
 */
package de.eldavex.cordova.plugin.bitmovin;

import android.app.Dialog;
import android.content.Context;

public class BitmovinDialog extends Dialog
{

	Context context;
	Bitmovin bitmovin = null;

	public BitmovinDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void setBitmovin (Bitmovin bitmovin) {
		this.bitmovin = bitmovin;
	}

	@Override
	public void onBackPressed() {
		if (this.bitmovin == null) {
			this.dismiss();
		}
		else {
			this.bitmovin.back();
		}
	}

}
