/*
 * Builds and shows a one-button dialog with the given title and message; status chooses the
 * success or fail icon, and the OK button only dismisses the dialog.
 */
package com.torronex.bugzillaclient.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torronex.bugzillaclient.R;

public class AlertDialogManager {

	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(status ? R.drawable.success : R.drawable.fail);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
