package norletro.game.com.Managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URL;
import java.text.Normalizer;
import java.util.NoSuchElementException;
import java.util.Scanner;

import norletro.game.com.R;

/**
 * System helper: dialogs, toasts, intents to other apps, text clean-up and update check
 */
public class SystemManager {

	/** Author's address, the one that the help text gives */
	private static final String AUTHOR_EMAIL = "contact@mail.example";

	/** Notification channel of the update check */
	private static final String UPDATE_CHANNEL = "update";

	/** The activity that shows the dialogs and starts the other apps */
	private Activity activity;

	/**
	 * Constructor
	 *
	 * @param activity The activity
	 */
	public SystemManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Show a short toast
	 *
	 * @param text Text of the toast
	 */
	public void showToastMessage(String text) {
		Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Show a message dialog with two buttons
	 */
	public void showDialogMessage(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener,
			String negativeText, DialogInterface.OnClickListener negativeListener) {
		new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, positiveListener).setNegativeButton(negativeText, negativeListener).show();
	}

	/**
	 * Show a dialog whose body is a WebView showing the HTML
	 *
	 * @param listener Called by the button, may be null
	 */
	public void showDialogWebView(String title, String html, String buttonText, DialogInterface.OnClickListener listener) {
		WebView webView = new WebView(this.activity);
		// The null base URL means the HTML holds everything the page shows.
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		new AlertDialog.Builder(this.activity).setTitle(title).setView(webView).setPositiveButton(buttonText, listener).show();
	}

	/**
	 * HTML page of a riddle, in the text colour of the theme
	 *
	 * @param text Riddle text (HTML)
	 * @param darkTheme Is the dark theme used?
	 * @return The HTML page
	 */
	public String prepareRiddleWebView(String text, boolean darkTheme) {
		int color = this.activity.getResources().getColor(darkTheme ? R.color.white : R.color.black);
		// getColor returns ARGB, so the mask drops the alpha byte, e.g. 0xFF000000 gives "#000000"
		// and 0xFFFFFFFF gives "#FFFFFF".
		return "<html><body style=\"color:" + String.format("#%06X", color & 0xFFFFFF) + "\">" + text + "</body></html>";
	}

	/**
	 * Remove the HTML tags of a text, line breaks becoming new lines
	 */
	public String removeHtmlTags(String text) {
		// Line breaks are replaced before the other tags are removed, or they would vanish with
		// them, e.g. "a<br/>b<i>c</i>" gives "a\nbc".
		return text.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
	}

	/**
	 * Remove accents and signs, so that a typed answer compares with the stored answers
	 */
	public String removeSpecialsChars(String text) {
		// NFD splits "é" into "e" plus a combining accent, which \p{M} removes. Every other sign
		// but spaces goes next, and case is kept, e.g. "Octogône !" gives "Octogone ".
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^A-Za-z0-9 ]", "");
	}

	/**
	 * Open the browser on an address
	 */
	public void launchWebsite(String url) {
		this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Offer the mail apps a message
	 */
	public void sendMail(String subject, String body) {
		sendMail(null, subject, body);
	}

	/**
	 * Offer the mail apps a message to the author
	 */
	public void sendMailToMe(String subject, String body) {
		sendMail(new String[] {AUTHOR_EMAIL}, subject, body);
	}

	private void sendMail(String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type keeps the choice to mail apps.
		intent.setType("message/rfc822");
		// Without recipients, the mail app leaves the recipient field empty.
		if (to != null)
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		this.activity.startActivity(Intent.createChooser(intent, this.activity.getResources().getString(R.string.emailButton)));
	}

	/**
	 * Open the SMS app with a text
	 */
	public void sendSMS(String text) {
		// "smsto:" with no number lets the user pick the contact.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		startOrToast(intent, R.string.smsError);
	}

	/**
	 * Copy a text to the clipboard
	 */
	public void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(this.activity.getResources().getString(R.string.gameName), text));
	}

	/**
	 * Open the calculator app
	 */
	public void launchCalculator() {
		// The selector asks for whichever app holds the calculator category.
		startOrToast(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR), R.string.calculatorError);
	}

	/**
	 * A missing app shows the toast instead of throwing ActivityNotFoundException.
	 */
	private void startOrToast(Intent intent, int errorId) {
		try {
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			showToastMessage(this.activity.getResources().getString(errorId));
		}
	}

	/**
	 * Away from the UI thread, read the newest version code from the update address and notify when it is above the
	 * installed one
	 */
	public void checkForUpdate() {
		// The thread keeps only the application context, not the activity.
		final Context context = this.activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Scanner reader = new Scanner(new URL(context.getResources().getString(R.string.updateUrl)).openStream());
					// Only the first integer of the response is read. A response without one
					// throws NoSuchElementException, caught below.
					int published = reader.nextInt();
					reader.close();
					// A notice is sent only when the published code is strictly higher than the
					// installed versionCode.
					if (published > context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode)
						notifyUpdate(context);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (NoSuchElementException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void notifyUpdate(Context context) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel must exist before notify on Android 8 and later. Creating it again with the
		// same id changes nothing.
		manager.createNotificationChannel(new NotificationChannel(UPDATE_CHANNEL, context.getString(R.string.prefNotifications),
				NotificationManager.IMPORTANCE_DEFAULT));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		Notification notification = new Notification.Builder(context, UPDATE_CHANNEL).setSmallIcon(R.drawable.notificon)
				.setContentTitle(context.getString(R.string.gameName)).setContentText(context.getString(R.string.newversion))
				.setContentIntent(PendingIntent.getActivity(context, 0, store, PendingIntent.FLAG_IMMUTABLE)).setAutoCancel(true)
				.build();
		// Fixed id 0, so a later notice replaces an earlier one.
		manager.notify(0, notification);
	}
}
