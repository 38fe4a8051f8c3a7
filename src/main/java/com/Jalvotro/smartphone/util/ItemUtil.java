/*
 * Manages one shared progress spinner and a family of alert dialogs, plus helpers for heap logging
 * and for restyling view trees. The spinner and the context it was built for live in static
 * fields, so showLoading reuses it across calls until either close method clears it. Every alert
 * except the two-button ones closes the spinner first, so the alert replaces it. getContext
 * redirects a child activity to its parent, so dialogs attach to the parent's window. The
 * two-button alerts keep their dialog in a static field so closeDialog can cancel it, and the
 * connection alerts set a flag that callers can read back.
 */
package com.Jalvotro.smartphone.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Debug;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.GalsaRio.smartphone.R;

import java.text.DecimalFormat;

public class ItemUtil {
	/**
	 * progressContext is compared by reference in showLoading. Both close methods null
	 * progressDialog but leave progressContext as it was.
	 */
	private static ProgressDialog progressDialog;
	private static Context progressContext;
	/**
	 * Holds only the last two-button alert; all other alerts are local and cannot be reached
	 * afterwards.
	 */
	private static Dialog dialog;
	/**
	 * The connection alerts set this to true before checking isFinishing, so it becomes true even
	 * when no dialog appears; only the setter clears it.
	 */
	private static boolean isShowConnectionAlert;

	public static ProgressDialog showLoading(Context context, boolean canClose) {
		// Uses the ID_Waiting string resource as the message.
		return showLoading(context, canClose, context.getString(R.string.ID_Waiting));
	}

	/**
	 * Only one spinner exists at a time. If one is already held for the same context, this call's
	 * message is ignored and the held spinner is shown again; a new context gets a new spinner.
	 */
	public static ProgressDialog showLoading(Context context, boolean canClose, String message) {
		Context alertContext = getContext(context);

		// The check runs on the context after getContext, so a child activity shares its parent's
		// spinner. closeLoading2 dismisses the old spinner before it is replaced.
		if (progressDialog == null || progressContext != alertContext) {
			closeLoading2();
			progressContext = alertContext;
			progressDialog = new ProgressDialog(alertContext);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// The dialog is reused, so the key listener and the cancelable flag are set on every call.
		if (!canClose) {
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Returning true consumes Back, so it neither cancels nor closes the spinner;
					// other keys pass through.
					return (keyCode == KeyEvent.KEYCODE_BACK);
				}
			});
		} else {
			progressDialog.setOnKeyListener(null);
		}
		// show() can throw when the window is gone; the error is printed and the dialog is still
		// returned.
		try {
			progressDialog.setCancelable(canClose);
			progressDialog.show();
		} catch (Exception e) {
			// dialog não poderá ser mostrado. Ignore
			e.printStackTrace();
		}
		return progressDialog;
	}

	/**
	 * cancel also fires any cancel listener, whereas closeLoading2 only dismisses. If an exception
	 * is thrown, progressDialog stays set.
	 */
	public static void closeLoading() {
		if (progressDialog != null) {
			try {
				progressDialog.hide();
				progressDialog.cancel();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeLoading2() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void closeDialog() {
		// The field is not cleared, so a second call cancels the same dialog again.
		if (dialog != null)
			dialog.cancel();
	}

	public static void isShowConnectionAlert(boolean b) {
		isShowConnectionAlert = b;
	}

	public static boolean getShowConnectionAlert() {
		return isShowConnectionAlert;
	}

	// 表示Alert的快捷函数
	public static void showAlert(Context context, String text) {
		// The casts select the View.OnClickListener overload; a bare null would also match the
		// (Context, String, String, DialogInterface.OnClickListener) overload and would not
		// compile.
		showAlert(context, text, (OnClickListener) null, (OnClickListener) null);
	}

	public static void showConnectionAlert(Context context, String text) {
		// The cast chooses between the View and DialogInterface listener overloads, which a bare
		// null could not.
		showConnectionAlert(context, text, (OnClickListener) null);
	}

	/**
	 * Custom-layout alert with one OK button. A first Back press (repeat count 0) behaves like OK:
	 * the alert is dismissed, then the listener gets the OK button view.
	 */
	public static void showConnectionAlert(Context context, String text, OnClickListener listener) {
		isShowConnectionAlert = true;

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}

		Context alertContext = getContext(context);

		closeLoading();
		final Dialog dialogAlert = new Dialog(alertContext);
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogAlert.setContentView(R.layout.item_alert_dialog);

		Window dialogWindow = dialogAlert.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		// The width is 260 as converted by DataUtil.dip2px; the height is left to the layout.
		lp.width = (int) (DataUtil.dip2px(alertContext , 260));
		dialogWindow.setAttributes(lp);
		// Because the alert is not cancelable, Back reaches the key listener below instead of
		// cancelling the dialog.
		dialogAlert.setCancelable(false);
		dialogAlert.show();
		dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					dialogAlert.dismiss();
					if (listener != null)
						listener.onClick(((Dialog) dialog).findViewById(R.id.item_alert_dialog_ok));
					return true;
				} else
					return false;
			}
		});
		TextView alertText = (TextView) dialogAlert.findViewById(R.id.item_alert_dialog_text);
		alertText.setText(text);

		Button okBtn = (Button) dialogAlert.findViewById(R.id.item_alert_dialog_ok);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAlert.dismiss();
				if (listener != null) {
					listener.onClick(v);
				}
			}
		});
	}

	/**
	 * AlertDialog variant: OK uses the given listener, or else a default that cancels. Back calls
	 * the listener with which = 0 but does not dismiss; with no listener, Back is consumed and the
	 * alert stays until OK is pressed.
	 */
	public static void showConnectionAlert(Context context, String text, DialogInterface.OnClickListener listener) {
		isShowConnectionAlert = true;

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}

		Context alertContext = getContext(context);

		closeLoading();

		Builder builder = new AlertDialog.Builder(alertContext).setMessage(text);
		if (listener != null)
			builder.setNeutralButton(alertContext.getString(R.string.ID_OK), listener);
		else
			builder.setNeutralButton(alertContext.getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					if (listener != null)
						listener.onClick(dialog, 0);
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showAlert(Context context, String text, final View.OnClickListener postListener) {
		showAlert(context, text, null, postListener);
	}

	/**
	 * preListener runs before the dismiss and postListener after it; both receive the OK button
	 * view, whether OK or Back was pressed.
	 */
	public static void showAlert(Context context, String text, final View.OnClickListener preListener, final View.OnClickListener postListener) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}
		Context alertContext = getContext(context);
		closeLoading();
		final Dialog dialogAlert = new Dialog(alertContext);
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogAlert.setContentView(R.layout.item_alert_dialog);

		Window dialogWindow = dialogAlert.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		lp.width = (int) (DataUtil.dip2px(alertContext , 260));
		dialogWindow.setAttributes(lp);
		dialogAlert.show();

		dialogAlert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					if (preListener != null)
						preListener.onClick(((Dialog) dialog).findViewById(R.id.item_alert_dialog_ok));
					dialogAlert.dismiss();
					if (postListener != null) {
						postListener.onClick(((Dialog) dialog).findViewById(R.id.item_alert_dialog_ok));
						return true;
					}
					return true;
				} else
					return false;
			}
		});

		TextView alertText = (TextView) dialogAlert.findViewById(R.id.item_alert_dialog_text);
		alertText.setText(text);

		Button okBtn = (Button) dialogAlert.findViewById(R.id.item_alert_dialog_ok);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (preListener != null)
					preListener.onClick(v);
				dialogAlert.dismiss();
				if (postListener != null)
					postListener.onClick(v);
			}
		});
	}

	public static void showAlert(Context context, String text, DialogInterface.OnClickListener listener) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}
		
		Context alertContext = getContext(context);

		closeLoading();
		final Dialog dialogAlert = new Dialog(alertContext);
		dialogAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAlert.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialogAlert.setContentView(R.layout.item_alert_dialog);

		Window dialogWindow = dialogAlert.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		// Unlike the other custom alerts, this one also centres its window vertically.
		dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
		lp.width = (int) (DataUtil.dip2px(alertContext , 260));
		dialogWindow.setAttributes(lp);
		dialogAlert.show();

		TextView alertText = (TextView) dialogAlert.findViewById(R.id.item_alert_dialog_text);
		alertText.setText(text);

		Button okBtn = (Button) dialogAlert.findViewById(R.id.item_alert_dialog_ok);
		// A listener that also implements View.OnClickListener gets the click directly; any other
		// is called with the dialog, which is then dismissed. Null passes.
		// No key listener is set here, so Back cancels the alert without calling it.
		okBtn.setOnClickListener(listener == null || listener instanceof OnClickListener ? (OnClickListener) listener : new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs with BUTTON_NEUTRAL as which, before the dismiss.
				listener.onClick(dialogAlert, DialogInterface.BUTTON_NEUTRAL);
				dialogAlert.dismiss();
			}
		});
	}

	/**
	 * Same button and Back handling as the AlertDialog connection alert, with a title added.
	 */
	public static void showAlert(Context context, String title, String text, DialogInterface.OnClickListener listener) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isFinishing()) {
				return;
			}
		}
		Context alertContext = getContext(context);
		closeLoading();
		Builder builder = new AlertDialog.Builder(alertContext).setTitle(title).setMessage(text);
		if (listener != null)
			builder.setNeutralButton(alertContext.getString(R.string.ID_OK), listener);
		else
			builder.setNeutralButton(alertContext.getString(R.string.ID_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					if (listener != null)
						listener.onClick(dialog, 0);
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * There is no isFinishing check here. Back is always consumed without calling the listener, so
	 * only the OK button closes the dialog; a null listener still closes it, since AlertDialog
	 * buttons dismiss by default.
	 */
	public static void showAlert(Context context, String text, int strId, DialogInterface.OnClickListener listener) {
		Context alertContext = getContext(context);

		closeLoading();
		Builder builder = new AlertDialog.Builder(alertContext).setTitle(alertContext.getString(strId)).setMessage(text);
		builder.setNeutralButton(alertContext.getString(R.string.ID_OK), listener);
		Dialog dialog = builder.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	public static void showConnectionNotOpenAlert(Activity activity, DialogInterface.OnClickListener listener) {
	}

	public static void showConnectionNotOpenAlert(Activity activity) {
		showConnectionNotOpenAlert(activity, null);
	}

	/**
	 * text is a string resource id, resolved before delegating.
	 */
	public static void showTowButtonAlert(Context context , int text, DialogInterface.OnClickListener listener){
		showTwoButtonAlert(context, context.getResources().getString(text), listener);
	}
	
	/**
	 * The OK label comes from the ID_Confirm string resource.
	 */
	public static void showTwoButtonAlert(Context context, String text, DialogInterface.OnClickListener listener) {
		showTwoButtonAlert(context, text, context.getString(R.string.ID_Confirm), listener);
	}

	/**
	 * Cancel cancels, and the neutral button calls listener. Back is consumed and the dialog is
	 * not cancelable, so one of the buttons must be pressed. The context is used without
	 * getContext, and the spinner is left open.
	 */
	public static void showTwoButtonAlert(Context context, String text, String okButtonText, DialogInterface.OnClickListener listener) {
		dialog = new AlertDialog.Builder(context).setMessage(text).setNegativeButton(context.getString(R.string.ID_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).setNeutralButton(okButtonText, listener).create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();

	}
	
	/**
	 * A null listener still closes the dialog, because AlertDialog buttons dismiss after their
	 * click.
	 */
	public static void showTwoButtonAlert(Context context, String text, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
		dialog = new AlertDialog.Builder(context).setMessage(text).setNegativeButton(context.getString(R.string.ID_Cancel), cancelListener).setNeutralButton(context.getString(R.string.ID_Confirm), okListener).create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					return true;
				} else
					return false;
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Only one level is followed: if the parent is itself a child, it is returned as is. A
	 * non-Activity context comes back unchanged.
	 */
	private static Context getContext(Context context) {

		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity.isChild()) {
				context = activity.getParent();
			}
		}

		return context;
	}

	/**
	 * Logs native heap figures and runtime memory figures in MB to two decimals, then calls
	 * System.gc twice, which only requests collection.
	 */
	public static void logHeap(Class clazz) {
		// 1048576 is 1024 × 1024 bytes per MB, e.g. 5242880 bytes prints as 5.00.
		double allocated = Debug.getNativeHeapAllocatedSize() / 1048576.0;
		double available = Debug.getNativeHeapSize() / 1048576.0;
		double free = Debug.getNativeHeapFreeSize() / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		Log.d("ModaLog", "debug. =================================");
		// replaceAll treats its first argument as a regular expression, so each '.' in it matches
		// any character.
		Log.d("ModaLog", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
		// These divisions are done in floating point, so 3.9 MB prints as 3.90.
		Log.d("ModaLog", "debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory() / 1048576.0) + "MB of " + df.format(Runtime.getRuntime().maxMemory() / 1048576.0) + "MB (" + df.format(Runtime.getRuntime().freeMemory() / 1048576.0) + "MB free)");

		System.gc();
		System.gc();
	}

	/**
	 * Walks the tree depth-first and sets the typeface on every TextView, including subclasses
	 * such as Button, loading it from assets again for each one. Each recursive call has its own
	 * catch, so a failure on one child is silently dropped and its siblings are still processed.
	 */
	public static void overrideFonts(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Futura.otf"));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Same walk as overrideFonts, giving every TextView CENTER gravity; the ViewGroups themselves
	 * are left unchanged.
	 */
	public static void overrideGravity(final Context context, final View v) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideGravity(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setGravity(Gravity.CENTER);
			}
		} catch (Exception e) {
		}
	}
	
}
