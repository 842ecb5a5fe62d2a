/*
 * Posts the app's status notifications (junk cleanup, memory boost, battery, disk space, game
 * boost, and a card that starts MemoryBoostService) and draws the ring bitmaps some of them show.
 * The show methods are the entry points. Each one picks an Adv builder on Jelly Bean and later, or
 * an Old plain-text builder on earlier releases, and passes in texts computed from battery and
 * external storage readings. Adv variants that use R.layout.notification fill its title and
 * description and two image slots with bitmaps from the private draw methods. Each feature posts
 * under one ID field, so a new post replaces the earlier one of the same kind. UserData flags
 * choose the charging and low-space branches.
 */
package Manager;

import Util.UserData;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.RemoteViews;

import com.solbetia.solbetia.BackupActivity;
import com.solbetia.solbetia.BatteryBoost;
import com.solbetia.solbetia.GameMode;
import com.solbetia.solbetia.JunkCleanActivity;
import com.solbetia.solbetia.MemoryBoost;
import com.solbetia.solbetia.R;

import java.io.File;

import service.MemoryBoostService;

public class NotiFicationManager {

	/**
	 * Eagerly created single instance. The show methods route every call through getInstance, so
	 * all notifications read the same ID fields.
	 */
	private static final NotiFicationManager INSTANCE = new NotiFicationManager();
	/**
	 * Shared by the junk-cleaner and memory-booster notifications, so posting either one replaces
	 * whichever of the two is showing.
	 */
	public int NOTIFICATION_ID = 123456;
	/**
	 * Used by both battery variants, so reposting with a new level updates the existing card
	 * instead of adding a second one.
	 */
	public int NOTIFICATION_ID_1 = 568945632;
	/**
	 * Used by both disk-space variants; a later post replaces the earlier card.
	 */
	public int NOTIFICATION_ID_2 = 689455632;
	/**
	 * Used by both game-booster variants.
	 */
	public int NOTIFICATION_ID_3 = 689455212;
	/**
	 * Used only by createAdvancedNotification, so its card is kept apart from the battery and disk
	 * cards.
	 */
	public int NOTIFICATION_ID_4 = 68512;

	public static NotiFicationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Multiplies block count by block size. Both values are stored as long before multiplying, so
	 * large volumes don't overflow int; for example 7,812,500 blocks of 4096 bytes give
	 * 32,000,000,000. Returns 0 when storage is not mounted.
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * Same calculation as the total, but over the blocks available to apps, which can be fewer
	 * than the free blocks. Returns 0 when storage is not mounted.
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			return 0;
		}
	}

	/**
	 * Only the MEDIA_MOUNTED state counts, so read-only or missing storage makes both size methods
	 * return 0.
	 */
	public static boolean externalMemoryAvailable() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	/**
	 * Jelly Bean path for the junk card. It decodes the large icon from resources on every call,
	 * builds with build(), and the card auto-cancels when tapped, which opens JunkCleanActivity.
	 */
	@SuppressLint("NewApi")
	public void createJunkNotificationAdv(Context mContext) {

		Bitmap mLargeIcon = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.trash);

		Intent intent = new Intent(mContext, JunkCleanActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setLargeIcon(mLargeIcon).setContentTitle("Junk Cleaner")
				.setContentText("Junk files ready to be cleaned")
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent)
				.setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * Pre-Jelly Bean path. getNotification() is the older name for build(), and there is no large
	 * icon, so the trash drawable serves as the small icon.
	 */
	public void createJunkNotificationOld(Context mContext) {

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, JunkCleanActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle("Junk Files Cleaner")
				.setContentText("Clean junk files and free up space")
				.setSmallIcon(R.drawable.trash).setContentIntent(contentIntent)
				.setAutoCancel(true).getNotification();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * Jelly Bean memory card. The caller supplies the body text: two show methods pass different
	 * messages and otherwise share this layout and tap target.
	 */
	@SuppressLint("NewApi")
	public void createMemoryBoostNotificationAdv(String message,
			Context mContext) {

		Bitmap mLargeIcon = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.boost);

		Intent intent = new Intent(mContext, MemoryBoost.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setLargeIcon(mLargeIcon).setContentTitle("Memory Booster")
				.setContentText(message).setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(pIntent).setAutoCancel(true).build();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * Older-release counterpart of the memory card, with the boost drawable as the only icon.
	 */
	public void createMemoryBoostNotificationOld(String message,
			Context mContext) {

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, MemoryBoost.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle("Memory Booster").setContentText(message)
				.setSmallIcon(R.drawable.boost).setContentIntent(contentIntent)
				.setAutoCancel(true).getNotification();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, notification);

	}

	/**
	 * Custom-layout battery card. pPercent drives both the small icon's level and the left ring;
	 * pPercent1 drives the right button ring, and the callers in this class always pass 360.
	 */
	@SuppressLint("NewApi")
	public void createBatteryNotificationAdv(Context mContext, int pPercent,
			String mTitle, String mDesc, int pPercent1) {

		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);

		Intent intent = new Intent(mContext, BatteryBoost.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The two-argument setSmallIcon passes pPercent as the icon's drawable level.
		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.batterylevel, pPercent)
				.setContentIntent(pIntent).setAutoCancel(false)
				.setContent(remoteViews).setPriority(Notification.PRIORITY_HIGH).setDefaults(32)
				.build();

		// Plain assignment replaces every flag the builder set with FLAG_NO_CLEAR alone, so
		// clear-all leaves this card in place. Since auto-cancel is off, tapping it does not
		// dismiss it either.
		notification.flags = Notification.FLAG_NO_CLEAR;

		// Title and description go into the layout's tite and desc views; all four custom-layout
		// methods fill the same ids.
		remoteViews.setTextViewText(R.id.tite, mTitle);
		remoteViews.setTextViewText(R.id.desc, mDesc);

		// Left slot gets the level ring; for example, 45 draws a 135-degree arc with "45" in the
		// middle.
		remoteViews.setImageViewBitmap(R.id.battery,
				drawMemoryView(mContext, pPercent));

		// Right slot gets a ring labelled FIX whose sweep comes from pPercent1.
		remoteViews.setImageViewBitmap(R.id.boost,
				drawBoostView(mContext, pPercent1, "FIX"));

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_1, notification);

	}

	/**
	 * Older-release battery card. Its text is fixed, so it shows neither the level nor the
	 * charging state.
	 */
	public void createBatteryNotificationOld(Context mContext) {

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, BatteryBoost.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle("Battery Saver & Booster")
				.setContentText("Battery Low Optimize to Boost")
				.setSmallIcon(R.drawable.battery).setContentIntent(contentIntent)
				.setAutoCancel(true).getNotification();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_1, notification);

	}

	/**
	 * Same structure as the battery card, but pPercent is the free-space percent, the right button
	 * reads CLEAN, and a tap opens BackupActivity.
	 */
	@SuppressLint("NewApi")
	public void createDiskNotificationAdv(Context mContext, int pPercent,
			String mTitle, String mDesc, int pPercent1) {

		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);

		Intent intent = new Intent(mContext, BackupActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.disklevel, pPercent)
				.setContentIntent(pIntent).setAutoCancel(false)
				.setContent(remoteViews).setPriority(Notification.PRIORITY_HIGH).setDefaults(32)
				.build();

		notification.flags = Notification.FLAG_NO_CLEAR;

		remoteViews.setTextViewText(R.id.tite, mTitle);
		remoteViews.setTextViewText(R.id.desc, mDesc);

		remoteViews.setImageViewBitmap(R.id.battery,
				drawMemoryView(mContext, pPercent));

		remoteViews.setImageViewBitmap(R.id.boost,
				drawBoostView(mContext, pPercent1, "CLEAN"));

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_2, notification);

	}

	/**
	 * Older-release disk card. The caller builds the whole message, including the percent or the
	 * low-space warning.
	 */
	public void createDiskNotificationOld(Context mContext, String mMessage) {

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, BackupActivity.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle("Disk Space Optimizer")
				.setContentText(mMessage).setSmallIcon(R.drawable.backup)
				.setContentIntent(contentIntent).setAutoCancel(true)
				.getNotification();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_2, notification);

	}

	/**
	 * Game-booster card. The left slot shows a random percent, not a measurement: the int cast
	 * truncates, so values run from 20 to 59, and Math.random 0.5 gives 40.
	 */
	@SuppressLint("NewApi")
	public void createNewInstallNotificationAdv(String mTitle, String mDesc,
			Context mContext, int pPercent1) {
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);

		Intent intent = new Intent(mContext, GameMode.class);
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.boost).setContentIntent(pIntent)
				.setAutoCancel(false).setContent(remoteViews).setPriority(Notification.PRIORITY_HIGH)
				.setDefaults(16).build();

		// Assignment overrides the builder's setAutoCancel(false), so unlike the battery and disk
		// cards this one is dismissed when tapped and can be cleared.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		remoteViews.setTextViewText(R.id.tite, mTitle);
		remoteViews.setTextViewText(R.id.desc, mDesc);

		// random boost value between 20 and 60
		remoteViews.setImageViewBitmap(
				R.id.battery,
				drawBoostPercentView(
						mContext,
						(int) ((Math.random() * (60 - 20)) + 20)));

		// Right slot gets a ring labelled BOOST; callers here pass 360 for pPercent1.
		remoteViews.setImageViewBitmap(R.id.boost,
				drawBoostView(mContext, pPercent1, "BOOST"));

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_3, notification);

	}

	/**
	 * Older-release game-booster card with caller text; tapping opens GameMode.
	 */
	public void createNewInstallNotificationOld(Context mContext,
			String mMessage) {

		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				new Intent(mContext, GameMode.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setContentTitle("Game Booster").setContentText(mMessage)
				.setSmallIcon(R.drawable.boost).setContentIntent(contentIntent)
				.setAutoCancel(true).getNotification();

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_3, notification);

	}

	/**
	 * Returns the battery charge as 0–100. If registering is not allowed, as from inside a
	 * BroadcastReceiver, the exception is swallowed and 0 is returned.
	 */
	public float getCurrentBatteryLevelPerct(Context mContext) {

		float percent = 0;
		try {
			IntentFilter ifilter = new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver registers nothing and just returns the last sticky battery
			// broadcast.
			Intent batteryStatus = mContext.registerReceiver(null, ifilter);

			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,
					-1);
			int scale = batteryStatus
					.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

			// Float division keeps the fraction; level 45 with scale 100 gives 0.45, then 45.0.
			// Callers cast the result to int, which truncates 15.7 to 15.
			float batteryPct = level / (float) scale;
			percent = 100 * batteryPct;

		} catch (ReceiverCallNotAllowedException e) {

		}

		return percent;

	}

	/**
	 * Free external space as a truncated percent; 8 GB free of 32 GB gives 25.
	 */
	public int getFreeSpacePerct() {

		long total = getTotalExternalMemorySize();
		long free = getAvailableExternalMemorySize();
		float mPerct = ((float) free / (float) total) * 100;
		// A zero total means storage is unmounted or empty, so 100 is returned and any value
		// computed from the division is discarded.
		if ((free == 0 && total == 0) || (total == 0))
			return 100;
		else
			return (int) mPerct;

	}

	/**
	 * Picks the builder by API level; builder.build and priority require Jelly Bean, so older
	 * releases get the plain card.
	 */
	public void showJunkCleanerNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			NotiFicationManager.getInstance().createJunkNotificationAdv(
					mContext);
		else
			NotiFicationManager.getInstance()
					.createJunkNotificationOld(mContext);

	}

	/**
	 * Posts the general memory card; only the message differs from the low-memory variant.
	 */
	public void showMemoryBoosterNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			NotiFicationManager.getInstance()
					.createMemoryBoostNotificationAdv(
							"Clean Memory to Boost Device Performance",
							mContext);
		else
			NotiFicationManager.getInstance()
					.createMemoryBoostNotificationOld(
							"Clean Memory to Boost Device Performance",
							mContext);

	}

	/**
	 * Same cards as the memory booster, but with the low-memory message; both post under
	 * NOTIFICATION_ID.
	 */
	public void showLowMemoryNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			NotiFicationManager.getInstance()
					.createMemoryBoostNotificationAdv(
							"Low Memory Clean Now to Boost", mContext);
		else
			NotiFicationManager.getInstance()
					.createMemoryBoostNotificationOld(
							"Low Memory Clean Now to Boost", mContext);

	}

	/**
	 * Reads the battery level twice, once for the ring and icon level and once for the title; a
	 * reading of 15.7 shows as "Battery Level: 15%" with status Low.
	 */
	public void showBatteryLowNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			NotiFicationManager.getInstance().createBatteryNotificationAdv(
					mContext,
					(int) NotiFicationManager.getInstance()
							.getCurrentBatteryLevelPerct(mContext),
					"Battery Level: "
							+ Integer
									.toString((int) NotiFicationManager
											.getInstance()
											.getCurrentBatteryLevelPerct(
													mContext)) + "%",
					"Status: Low", 360);
		else
			NotiFicationManager.getInstance().createBatteryNotificationOld(
					mContext);

	}

	/**
	 * The title carries no number, but the ring and icon level still show the current reading.
	 */
	public void showBatteryFullNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			NotiFicationManager.getInstance().createBatteryNotificationAdv(
					mContext,
					(int) NotiFicationManager.getInstance()
							.getCurrentBatteryLevelPerct(mContext),
					"Battery Fully Charged ", "Status: Charged", 360);
		else
			NotiFicationManager.getInstance().createBatteryNotificationOld(
					mContext);

	}

	/**
	 * The UserData charger flag changes only the status text; level, ring and tap target are the
	 * same in both branches.
	 */
	public void showBatteryLevelNotification(Context mContext) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

			if (UserData.ismChargerConnected()) {

				NotiFicationManager.getInstance().createBatteryNotificationAdv(
						mContext,
						(int) NotiFicationManager.getInstance()
								.getCurrentBatteryLevelPerct(mContext),
						"Battery Level: "
								+ Integer
										.toString((int) NotiFicationManager
												.getInstance()
												.getCurrentBatteryLevelPerct(
														mContext)) + "%",
						"Status: Charging", 360);

			} else {

				NotiFicationManager.getInstance().createBatteryNotificationAdv(
						mContext,
						(int) NotiFicationManager.getInstance()
								.getCurrentBatteryLevelPerct(mContext),
						"Battery Level: "
								+ Integer
										.toString((int) NotiFicationManager
												.getInstance()
												.getCurrentBatteryLevelPerct(
														mContext)) + "%",
						"Status: Discharging", 360);

			}

		} else {

			NotiFicationManager.getInstance().createBatteryNotificationOld(
					mContext);

		}

	}

	/**
	 * Has no API check of its own, unlike the other show methods, and always uses the
	 * custom-layout builder. Above 10 percent free it reports OK. At 10 or below it posts Critical
	 * only when the UserData low-space flag is set; otherwise nothing is posted. Unmounted storage
	 * reads as 100 and so shows OK.
	 */
	public void showDiskSpaceJBNotification(Context mContext) {

		if (NotiFicationManager.getInstance().getFreeSpacePerct() > 10) {

			NotiFicationManager.getInstance().createDiskNotificationAdv(
					mContext,
					NotiFicationManager.getInstance().getFreeSpacePerct(),
					"Free Space "
							+ Integer
									.toString(NotiFicationManager.getInstance()
											.getFreeSpacePerct()) + "%",
					"Status: OK", 360);

		} else if (UserData.ismLowspace()) {

			NotiFicationManager.getInstance().createDiskNotificationAdv(
					mContext,
					NotiFicationManager.getInstance().getFreeSpacePerct(),
					"Free Space "
							+ Integer
									.toString(NotiFicationManager.getInstance()
											.getFreeSpacePerct()) + "%",
					"Status: Critical", 360);

		}

	}

	/**
	 * Older-release counterpart with the same thresholds: above 10 percent shows "Free Space N% [
	 * Tap to Free Space]", and at 10 or below with the low-space flag it shows a fixed warning.
	 */
	public void showDiskSpaceLJBNotification(Context mContext) {

		if (NotiFicationManager.getInstance().getFreeSpacePerct() > 10) {

			NotiFicationManager.getInstance().createDiskNotificationOld(
					mContext,
					"Free Space "
							+ Integer
									.toString(NotiFicationManager.getInstance()
											.getFreeSpacePerct())
							+ "% [ Tap to Free Space]");

		} else if (UserData.ismLowspace()) {

			NotiFicationManager.getInstance().createDiskNotificationOld(
					mContext, "Low Space Clean Disk to Prevent Damage");

		}

	}

	/**
	 * Tapping this card starts MemoryBoostService directly rather than an activity.
	 */
	@SuppressLint("NewApi")
	public void createAdvancedNotification(Context mContext, int pPercent,
			String mTitle, String mDesc, int pPercent1) {

		// Same custom layout as the battery card, but posted at PRIORITY_MAX under
		// NOTIFICATION_ID_4, with a BOOST button and the ic_launcher small icon.
		RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
				R.layout.notification);

		Intent intent = new Intent(mContext, MemoryBoostService.class);
		PendingIntent pIntent = PendingIntent.getService(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(mContext)
				.setSmallIcon(R.drawable.ic_launcher).setContentIntent(pIntent)
				.setAutoCancel(false).setContent(remoteViews).setPriority(Notification.PRIORITY_MAX)
				.setDefaults(32).build();

		// Assignment leaves FLAG_NO_CLEAR as the only flag, so clear-all keeps the card.
		notification.flags = Notification.FLAG_NO_CLEAR;

		remoteViews.setTextViewText(R.id.tite, mTitle);
		remoteViews.setTextViewText(R.id.desc, mDesc);

		remoteViews.setImageViewBitmap(R.id.battery,
				drawMemoryView(mContext, pPercent));

		remoteViews.setImageViewBitmap(R.id.boost,
				drawBoostView(mContext, pPercent1, "BOOST"));

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID_4, notification);

	}

	/**
	 * Draws a 150 by 150 gauge: a faint grey track, a blurred glow arc, a crisp arc on top, and
	 * the number centered horizontally by subtracting half its measured width, with the baseline
	 * 20 px below the centre at 75.
	 */
	private Bitmap drawMemoryView(Context mContext, int pPercent) {

		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#90cb3d"));
		paint.setStrokeWidth(20);
		paint.setStyle(Paint.Style.STROKE);

		// Text color and size
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.parseColor("#90cb3d"));
		paintText.setStrokeWidth(1);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(50);
		paintText.setShadowLayer(1, 0, 1, Color.BLACK);

		final Paint _paintBlur = new Paint();
		_paintBlur.set(paint);
		_paintBlur.setColor(Color.parseColor("#90cb3d"));
		_paintBlur.setStrokeWidth(20);
		_paintBlur.setMaskFilter(new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL));

		Paint paintOpaque = new Paint();
		paintOpaque.setAntiAlias(true);
		paintOpaque.setColor(Color.LTGRAY);
		paintOpaque.setStrokeWidth(20);
		paintOpaque.setStyle(Paint.Style.STROKE);
		paintOpaque.setAlpha(50);
		paintOpaque.setShadowLayer(2, 0, 1, Color.BLACK);

		// Inset by 10 on each side so the 20-px stroke, centered on the oval edge, reaches exactly
		// to the bitmap border.
		RectF rectF = new RectF(10, 10, 140, 140);

		Path mPath = new Path();
		Path mPathOpaque = new Path();

		// Track starts at -280 degrees, the same direction as 80, just right of the bottom, and
		// sweeps 300 degrees clockwise. This leaves a 60-degree gap in the lower right.
		mPathOpaque.addArc(rectF, -280, 300);
		canvas.drawPath(mPathOpaque, paintOpaque);

		// Three degrees per percent, so 100 exactly fills the 300-degree track and 45 gives 135
		// degrees.
		mPath.addArc(rectF, -280, (pPercent) * 3);
		// The blurred stroke is drawn before the sharp one so the crisp arc sits over a soft glow.
		canvas.drawPath(mPath, _paintBlur);
		mPath.addArc(rectF, -280, (pPercent) * 3);
		canvas.drawPath(mPath, paint);

		// x y and paint
		canvas.drawText(Integer.toString(pPercent), rectF.centerX()
				- paintText.measureText(Integer.toString(pPercent)) / 2,
				rectF.centerY() + 20, paintText);
		return bitmap;

	}

	/**
	 * Draws the 150 by 150 button ring with a thinner stroke and a centered label, such as FIX,
	 * CLEAN or BOOST, whose baseline sits 10 px below the centre.
	 */
	private Bitmap drawBoostView(Context mContext, int pPercent,
			String pButtonText) {

		Bitmap bitmap;

		bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#90cb3d"));
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);

		final Paint _paintBlur = new Paint();
		_paintBlur.set(paint);
		_paintBlur.setColor(Color.parseColor("#90cb3d"));
		_paintBlur.setStrokeWidth(5);
		_paintBlur.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

		// Text color and size
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.parseColor("#90cb3d"));
		paintText.setStrokeWidth(1);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(30);
		paintText.setShadowLayer(1, 0, 1, Color.BLACK);

		Paint paintOpaque = new Paint();
		paintOpaque.setAntiAlias(true);
		paintOpaque.setColor(Color.LTGRAY);
		paintOpaque.setStrokeWidth(10);
		paintOpaque.setStyle(Paint.Style.STROKE);
		paintOpaque.setAlpha(50);
		paintOpaque.setShadowLayer(2, 0, 1, Color.BLACK);

		RectF rectF = new RectF(10, 10, 140, 140);

		Path mPath = new Path();
		Path mPathOpaque = new Path();

		// Unlike the gauge, the track and the colored arc share one sweep of pPercent times 3.6
		// degrees; 100 gives a full 360-degree ring, and the callers here pass 360.
		mPathOpaque.addArc(rectF, -280, (pPercent) * 360 / 100.0F);

		canvas.drawPath(mPathOpaque, paintOpaque);

		mPath.addArc(rectF, -280, (pPercent) * 360 / 100.0F);

		// Blur first, then the crisp stroke, matching the glow effect in drawMemoryView.
		canvas.drawPath(mPath, _paintBlur);
		mPath.addArc(rectF, -280, (pPercent) * 360 / 100.0F);
		canvas.drawPath(mPath, paint);

		// x y and paint
		canvas.drawText(pButtonText, rectF.centerX()
				- paintText.measureText(pButtonText) / 2, rectF.centerY() + 10,
				paintText);
		return bitmap;

	}

	/**
	 * Draws only text on a 100 by 100 bitmap, with no ring.
	 */
	private Bitmap drawBoostPercentView(Context mContext, int pPercent) {

		Bitmap bitmap;
		bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);

		// Text color and size
		Paint paintText = new Paint();
		paintText.setAntiAlias(true);
		paintText.setColor(Color.parseColor("#90cb3d"));
		paintText.setStrokeWidth(1);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setTextSize(50);
		paintText.setShadowLayer(1, 0, 1, Color.BLACK);

		// x y and paint
		canvas.drawText(Integer.toString(pPercent) + "%",
				100 / 2 - paintText.measureText(Integer.toString(pPercent)+ "%") / 2,
				70, paintText);

		// The text, such as "40%", is centered on x = 50 using its measured width, with its
		// baseline at y = 70.
		return bitmap;

	}

}
