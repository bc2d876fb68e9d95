/*
 * When the dialog is cancelled, builds a result Bundle and hands it to a static method found by
 * reflection. The Bundle carries the item id, item data, result data and extra data as byte
 * arrays, plus three int entries. Every key, the class name and the method name come from
 * InAppBilling.getString lookups.
 */
package com.solsatra.android.GAND.GloftM3HP.iab;

import android.content.DialogInterface;
import android.os.Bundle;

final class CancelListener
	implements DialogInterface.OnCancelListener
{
	private BillingDialog owner;

	CancelListener(BillingDialog dialog)
	{
		owner = dialog;
	}

	// Reports the cancelled purchase through a method looked up by reflection
	public final void onCancel(DialogInterface dialog) {
		Bundle bundle = new Bundle();
		bundle.putInt(InAppBilling.getString(0, 33), 2);
		// A null value is stored as a null array under its key rather than being left out.
		bundle.putByteArray(InAppBilling.getString(0, 37), GLOFTHelper.GetItemId() != null ? GLOFTHelper.GetItemId().getBytes() : null);
		bundle.putByteArray(InAppBilling.getString(0, 38), GLOFTHelper.itemData != null ? GLOFTHelper.itemData.getBytes() : null);
		bundle.putByteArray(InAppBilling.getString(0, 41), InAppBilling.resultData != null ? InAppBilling.resultData.getBytes() : null);
		bundle.putByteArray(InAppBilling.getString(0, 39), InAppBilling.extraData != null ? InAppBilling.extraData.getBytes() : null);
		bundle.putInt(InAppBilling.getString(0, 35), 1);
		bundle.putInt(InAppBilling.getString(0, 34), 1);
		// Any failure to find or call the method is swallowed, so cancelling never throws.
		try {
			Class.forName(InAppBilling.getString(5, 57)).getMethod(InAppBilling.getString(0, 64), new Class[] { Bundle.class }).invoke(null, new Object[] { bundle });
		} catch (Exception ex) {
		}
	}

}
