// Stand-in for the client of the maker's licence service, which is not rebuilt: it refuses every
// key, so GloftM3HP.getDrmData falls back to the default data.
package com.solsatra.android.GAND.GloftM3HP.DRM.Gloft;

import android.app.Activity;

public class GloftDRM {
	private Activity activity;

	public GloftDRM(Activity activity) {
		this.activity = activity;
	}

	public String getKey() {
		throw new SecurityException("licence refused");
	}
}
