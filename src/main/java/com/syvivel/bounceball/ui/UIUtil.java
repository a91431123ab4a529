/*
 * Shows native Android alert dialogs from any thread. Each overload posts its work to the
 * activity's UI thread with runOnUiThread, builds the dialog through CreateDialog and shows it.
 * The overloads differ only in button labels, listeners and whether the title is tinted red.
 */
package com.syvivel.bounceball.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;

import com.syvivel.data.GameData;

public class UIUtil {
	public static void AlertShow(final String title, final String msg,
			final boolean caution) {
		// Passes a null listener, so OK only dismisses the dialog.
		UIUtil.AlertShow(title, msg, caution, null);
	}

	public static void AlertShow(final String title, final String msg,
			final boolean caution, final DialogInterface.OnClickListener l_ok) {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alert_internet_status = CreateDialog();
				// A null title leaves the dialog without one. A caution title is placed into HTML
				// unescaped, so any markup inside it is parsed.
				if (title != null) {
					// Caution titles are shown in red
					if (caution) {
						alert_internet_status.setTitle(Html
								.fromHtml("<font color='#ff0000'>" + title
										+ "</font>"));
					} else {
						alert_internet_status.setTitle(title);
					}
				}
				alert_internet_status.setMessage(msg);
				alert_internet_status.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (l_ok != null) {
									l_ok.onClick(dialog, which);
								} else {
									dialog.dismiss();
								}
							}
						});
				alert_internet_status.show();
			}
		});
	}

	public static void AlertShow(final String title, final String msg,
			final DialogInterface.OnClickListener l_yes,
			final DialogInterface.OnClickListener l_no) {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses fixed Yes and No labels. A null listener still adds its button, and
				// pressing it just closes the dialog.
				AlertDialog alert_internet_status = CreateDialog()
						.setTitle(title).setMessage(msg)
						.setPositiveButton("Yes", l_yes)
						.setNegativeButton("No", l_no).create();

				alert_internet_status.show();
			}
		});
	}

	public static void AlertShow(final String title, final String msg,
			final String Yes, final String No,
			final DialogInterface.OnClickListener l_yes,
			final DialogInterface.OnClickListener l_no) {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert_internet_status = CreateDialog()
						.setTitle(title).setMessage(msg)
						.setPositiveButton(Yes, l_yes)
						.setNegativeButton(No, l_no).create();

				alert_internet_status.show();
			}
		});
	}

	/**
	 * Same as the overload above, plus a listener fired when the dialog is cancelled instead of
	 * answered, as with the back key.
	 */
	public static void AlertShow(final String title, final String msg,
			final String Yes, final String No,
			final DialogInterface.OnClickListener l_yes,
			final DialogInterface.OnClickListener l_no,
			final DialogInterface.OnCancelListener l_cancel) {
		GameData.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog alert_internet_status = CreateDialog()
						.setTitle(title).setMessage(msg)
						.setPositiveButton(Yes, l_yes)
						.setNegativeButton(No, l_no).setOnCancelListener(l_cancel).create();

				alert_internet_status.show();
			}
		});
	}

	/**
	 * All dialogs here use the GameData context with the Holo light theme.
	 */
	public static AlertDialog.Builder CreateDialog() {
		return new AlertDialog.Builder(GameData.getInstance().getContext(),
				AlertDialog.THEME_HOLO_LIGHT);
	}
}
