/*
 * Scans installed apps for ones that can be moved to external storage and lists them in a
 * one-group expandable list. A ScanDeleteMoveSDAppk scanner drives the screen through listener
 * callbacks: scan start builds the list data, each item found is appended, each size change
 * updates the running total, and completion swaps the loading area for the list. The activity and
 * its nested fragment share state through static fields, so the fragment's view relies on onCreate
 * having set the context, screen size and animations. Between onResume and onPause a
 * self-reposting loop keeps redrawing the floating loading view.
 */
package com.solbetia.solbetia;

import ListAdapters.ApptoSDMovaExpandableListAdapter;

import Manager.GameManager;

import Util.AppToSdItems;
import Util.ScanDeleteMoveSDAppk;
import Util.UserData;

import Views.FloatingView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppsToSD extends AppCompatActivity implements
		ScanDeleteMoveSDAppk.OnActionListener {
	/**
	 * Holds the activity so that the static fragment and the callbacks can reach resources and
	 * create views.
	 */
	private static Context mContext;

	/**
	 * Pixel size of the default display, read in onCreate; the fragment sizes the loading area
	 * from the width.
	 */
	private static Integer SCREEN_WIDTH;
	private static Integer SCREEN_HEIGHT;

	private static LinearLayout mLoadingViewLayout;
	private static LinearLayout mMainListViewLayout;
	private static LinearLayout mEmptyViewLayout;

	/**
	 * The adapter is built in onCreateView with whatever lists these fields point to at that
	 * moment.
	 */
	private static ExpandableListView expListView;
	private static ApptoSDMovaExpandableListAdapter listAdapter;
	private static List<String> listDataHeader;
	private static HashMap<String, List<AppToSdItems>> listDataChild;

	private static List<AppToSdItems> mAppToSdItemAppsList;

	/**
	 * Running byte total from onApptoSDSizeChanged, reset to 0 at each scan start.
	 */
	private static long AppToSdItemsSize = 0;

	private static TextView mJunkSpaceText;
	private static TextView mProcessText;
	private static TextView mScanLocText;
	private static TextSwitcher textSwitcher;

	private static Animation slide_in_bottom;
	private static Animation slide_out_top;
	private static Animation slide_in_bottom_load;
	private static Animation slide_in_listview;

	private static ScanDeleteMoveSDAppk mScanDeleteMoveSDAppk;

	/**
	 * Last formatted total, the text the switcher shows.
	 */
	private String cacheSizeDisplaying = "";

	/**
	 * Shared state of the clock loop; clockThread() resets it and stopClock() cancels it.
	 */
	private static Runnable clockThread = null;
	private static long timeInMilliseconds = 0L;
	private static long updatedTime = 0L;
	private static long startTime = 0L;

	private static FloatingView mFloatingView;

	/**
	 * Created when the class is first loaded, so it binds to that thread's Looper, and the clock
	 * runnables run there.
	 */
	final static Handler customHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mContext = this;
		// getScreenResolution returns {width, height}, so index 0 is the width and 1 the height.
		SCREEN_WIDTH = getScreenResolution(mContext)[0];
		SCREEN_HEIGHT = getScreenResolution(mContext)[1];

		// Count how many times the user open
		UserData.getInstance().init(mContext);
		// Adds one to the stored open count on every creation of this activity.
		UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);

		// On recreation the fragment manager restores the fragment itself, and adding one again
		// would stack a second fragment in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}

		// A scan still running keeps its scanner, so a recreated screen does not start a second one.
		if (mScanDeleteMoveSDAppk == null || !mScanDeleteMoveSDAppk.isScanning()) {
			mScanDeleteMoveSDAppk = new ScanDeleteMoveSDAppk(getPackageManager(),
					this);
		}
		// Set again on every creation so that callbacks from a kept scanner reach the current
		// activity.
		mScanDeleteMoveSDAppk.setOnActionListener(this);
		if (!mScanDeleteMoveSDAppk.isScanning()) {
			mScanDeleteMoveSDAppk.scanAppToSd();
		}

		// The fragment's onCreateView reads these fields; commit() is asynchronous, so the view is
		// built after onCreate returns and sees them loaded.
		slide_in_bottom = AnimationUtils.loadAnimation(this,
				R.anim.textinanimation);
		slide_out_top = AnimationUtils.loadAnimation(this,
				R.anim.textoutanimation);
		slide_in_listview = AnimationUtils.loadAnimation(this,
				R.anim.slideinlistviewanimation);
		// Same resource as the list animation but a separate Animation object, so the loading view
		// and the list do not share one animation's state.
		slide_in_bottom_load = AnimationUtils.loadAnimation(this,
				R.anim.slideinlistviewanimation);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.clean, container, false);

			// Full screen width, one third as tall, pinned to the bottom; on a 1080-pixel-wide
			// screen this gives 1080 by 360.
			RelativeLayout.LayoutParams ImageViewParams = new RelativeLayout.LayoutParams(
					SCREEN_WIDTH, SCREEN_WIDTH / 3);
			ImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			mLoadingViewLayout = (LinearLayout) rootView
					.findViewById(R.id.loadingView);

			mFloatingView = new FloatingView(mContext, SCREEN_WIDTH,
					SCREEN_WIDTH / 3);
			mLoadingViewLayout.addView(mFloatingView);

			mLoadingViewLayout.setLayoutParams(ImageViewParams);
			mLoadingViewLayout.setAnimation(slide_in_bottom_load);

			LinearLayout mViewHeader = (LinearLayout) rootView
					.findViewById(R.id.junkspaceMain);
			// Color.parseColor throws IllegalArgumentException if the stored colour string is not
			// a recognised format.
			mViewHeader.setBackgroundColor(Color.parseColor(UserData
					.getInstance().getmColor()));

			mMainListViewLayout = (LinearLayout) rootView
					.findViewById(R.id.listLayout);
			mEmptyViewLayout = (LinearLayout) rootView
					.findViewById(R.id.emptyView);
			expListView = (ExpandableListView) rootView
					.findViewById(R.id.lvExp);
			expListView.setFooterDividersEnabled(true);

			listAdapter = new ApptoSDMovaExpandableListAdapter(mContext,
					listDataHeader, listDataChild);
			expListView.setAdapter(listAdapter);
			expListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							// Maps the clicked group and child position back to the item through
							// the header key.
							final String packageName = listDataChild
									.get(listDataHeader.get(groupPosition))
									.get(childPosition).getmPackageName();
							// Opens the system details page for that package; if no activity
							// handles it, falls back to the general app management screen.
							try {
								Intent intent = new Intent(
										android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								intent.setData(Uri.parse("package:"
										+ packageName));
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Intent intent = new Intent(
										Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
								startActivity(intent);
							}
							// Returning true marks the click as handled.
							return true;
						}
					});

			TextView mTypeText = (TextView) rootView
					.findViewById(R.id.cleantype);
			mTypeText.setText(mContext.getResources().getString(
					R.string.viewappstosd));

			textSwitcher = (TextSwitcher) rootView
					.findViewById(R.id.textswitcher);
			// TextSwitcher calls the factory for each of its two child views, so mJunkSpaceText
			// ends up referring to the last one created.
			textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

				public View makeView() {
					mJunkSpaceText = new TextView(mContext);
					mJunkSpaceText.setText("0");
					mJunkSpaceText.setTextSize(50);
					mJunkSpaceText.setTextColor(Color.WHITE);
					mJunkSpaceText.setGravity(Gravity.CENTER);
					mJunkSpaceText.setShadowLayer(2, 0, 3, Color.BLACK);
					mJunkSpaceText.setBackgroundColor(Color.TRANSPARENT);

					return mJunkSpaceText;
				}
			});
			// Each setText slides the new total in from the bottom and the old one out at the top.
			textSwitcher.setInAnimation(slide_in_bottom);
			textSwitcher.setOutAnimation(slide_out_top);

			mScanLocText = (TextView) rootView.findViewById(R.id.scanloc);
			mScanLocText.setText(mContext.getResources()
					.getString(R.string.waiting) + "....");
			mProcessText = (TextView) rootView.findViewById(R.id.toclean);
			mProcessText.setText(mContext.getResources().getString(
					R.string.scanningmovable));

			return rootView;
		}
	}

	/**
	 * Starts fresh data for a new scan: one header, "Movable APKs" in the current language, used
	 * as the key of the only child list.
	 */
	public void onApptoSDScanStarted() {
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<AppToSdItems>>();

		mAppToSdItemAppsList = new ArrayList<AppToSdItems>();

		listDataHeader.add(mContext.getResources().getString(R.string.movable)
				+ " APKs");

		// The map holds the same list object that progress updates append to, so each added item
		// lands in the group's data.
		listDataChild.put(listDataHeader.get(0), mAppToSdItemAppsList);

		AppToSdItemsSize = 0;
	}

	public void onApptoSDScanProgressUpdated(AppToSdItems mAppToSdItems) {
		mAppToSdItemAppsList.add(mAppToSdItems);
		listAdapter.notifyDataSetChanged();
	}

	public void onApptoSDScanCompleted(Boolean result) {
		mProcessText.setText(mContext.getResources()
				.getString(R.string.canbemoved));
		mScanLocText.setText(mContext.getResources().getString(
				R.string.movable)
				+ " APKs" + ": " + Integer.toString(mAppToSdItemAppsList.size()));

		// Sets the size text on the group header row only when enough rows are laid out; with one
		// group, child 0 is its header.
		if (expListView.getChildCount() >= listDataHeader.size()) {
			TextView mAppToSdListSizeHeaderText = (TextView) expListView
					.getChildAt(0).findViewById(R.id.totalcachesize);
			mAppToSdListSizeHeaderText
					.setText(GameManager.getInstance()
							.getNormalizedUnitFromByte(AppToSdItemsSize));
		}

		// Hides the loading area, shows the list with its slide-in animation and opens the single
		// group.
		mLoadingViewLayout.setVisibility(View.GONE);
		expListView.setVisibility(View.VISIBLE);
		expListView.startAnimation(slide_in_listview);
		expListView.expandGroup(0);

		// With nothing found, the whole list layout is replaced by the empty view.
		if (mAppToSdItemAppsList.isEmpty()) {
			mMainListViewLayout.setVisibility(View.GONE);
			mEmptyViewLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Adds the reported bytes to the total; for example reports of 500 and 700 bytes give 1200,
	 * which GameManager formats for display.
	 */
	public void onApptoSDSizeChanged(final long pSize) {
		AppToSdItemsSize += pSize;

		if (!cacheSizeDisplaying.equals(GameManager.getInstance()
				.getNormalizedUnitFromByte(AppToSdItemsSize))) {

			cacheSizeDisplaying = GameManager.getInstance()
					.getNormalizedUnitFromByte(AppToSdItemsSize);

		}
		// The switcher is updated through runOnUiThread, which runs at once on the UI thread and
		// otherwise posts to it.
		runOnUiThread(new Runnable() {
			public void run() {
				textSwitcher.setText(cacheSizeDisplaying);
			}
		});
	}

	public void onApptoSDScanFileNameChange(final String pCurrentPackage) {
		runOnUiThread(new Runnable() {
			public void run() {
				mScanLocText.setText(mContext.getResources().getString(
						R.string.scanningprog) + " " + pCurrentPackage);
			}
		});
	}

	/**
	 * Builds a task that replaces the container's fragment with FragmentComplete using slide
	 * animations; onCleanCompleted posts it.
	 */
	public Runnable showCompleteScene() {
		return new Runnable() {
			public void run() {
				getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.slide_in, R.anim.slide_out)
						.replace(R.id.container, new FragmentComplete())
						.commit();
			}
		};
	}

	/**
	 * Removes any earlier loop first, so repeated calls from onResume never leave two loops
	 * running.
	 */
	public static void clockThread() {
		customHandler.removeCallbacks(clockThread);

		timeInMilliseconds = 0L;
		updatedTime = 0L;
		startTime = 0L;

		startTime = SystemClock.uptimeMillis();
		clockThread = new Runnable() {
			public void run() {
				timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
				// Each pass adds the milliseconds since the previous pass and restarts the timer.
				updatedTime += timeInMilliseconds;

				// Sets the view's percent to 1 and requests a redraw from any thread through
				// postInvalidate.
				AppsToSD.mFloatingView.setpPercent(1);
				AppsToSD.mFloatingView.postInvalidate();

				startTime = SystemClock.uptimeMillis();
				// Zero delay reposts the runnable once per pass of the message loop until its
				// callbacks are removed.
				customHandler.postDelayed(this, 0);

			}
		};
		// The first pass runs synchronously on the calling thread; later passes come from the
		// handler.
		clockThread.run();
	}

	private void stopClock() {
		customHandler.removeCallbacks(clockThread);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops the redraw loop; onResume starts a fresh one.
		stopClock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		clockThread();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the default display's metrics and returns its pixel width and height.
	 */
	private Integer[] getScreenResolution(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		return new Integer[] { width, height };
	}

	@Override
	public void onCleanStarted() {
	}

	@Override
	public void onCleanCompleted(Boolean result) {
		// Stops the redraw loop before posting the switch to the completion screen.
		customHandler.removeCallbacks(clockThread);
		customHandler.postDelayed(showCompleteScene(), 0);
		
	}
}
