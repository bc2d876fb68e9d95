// Stand-in for outside code that no registry serves and whose work its callers do not show: it
// does nothing.
package android.support.v4.os;

import android.app.Activity;

public class UnityPlayerup {
	public static void c(Activity activity, int code) {
	}
}
