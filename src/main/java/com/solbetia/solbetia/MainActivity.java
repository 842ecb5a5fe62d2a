/*
 * Runs a phone-maintenance dashboard. The activity first shows a start screen whose cleaner image
 * loops two animations, and after 1.5 s a posted runnable replaces it with the dashboard fragment.
 * The dashboard stacks tool tiles in a column, and each tile opens its own activity. The dashboard
 * also animates three arcs up to measured storage, memory and battery use, and listens to a scan
 * task whose callbacks add up sizes shown on the tiles and in a progress bar. The activity and its
 * static fragments share static fields: the context, screen sizes, tile views, handler and scan
 * task. So onCreate must fill the context, sizes and animations before any fragment builds its
 * view, and the tiles must exist before clockThread runs. A settings fragment flips options, saves
 * them in UserData and starts or cancels notifications and services to match.
 */
package com.solbetia.solbetia;

import Manager.GameManager;
import Manager.NotiFicationManager;

import Util.AsyncTaskToUpdateMainActivity;
import Util.HelperSettings;
import Util.UserData;

import Views.BackUpView;
import Views.BatteryBoosterView;
import Views.BootupBoostView;
import Views.GameModeView;
import Views.MemoryBoostView;
import Views.ViewJunkFies;
import Views.ViewPrivacyClean;
import Views.ViewUninstall;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import broadcastreceiver.ScreenReceiver;

import colorpicker.ColorPickerDialog;

import service.ScreenReceiverService;
import service.ServiceDoBg;

public class MainActivity extends AppCompatActivity{

	/**
	 * Lower limits for the screen size used in layout. If the device reports a height of 320,
	 * SCREEN_HEIGHT becomes 360, and each third-height tile is 120 pixels tall.
	 */
	private final int VIEW_MINHEIGHT = 360; 
	private final int VIEW_MINWIDTH = 240;
	
	/**
	 * Set in onCreate. The static fragments, their click handlers and clockThread all reach the
	 * activity through this field, so none of them may run before onCreate.
	 */
	private static Context mContext;
  
    /**
     * Width and height after the minimums in onCreate are applied; every tile and its layout
     * params are sized from these.
     */
    private static Integer SCREEN_WIDTH;
  	private static Integer SCREEN_HEIGHT;

  	/**
  	 * One handler is shared by the start screen's delayed switch and the arc animation ticks.
  	 * onPause removes only the animation runnable.
  	 */
  	static final Handler customHandler = new Handler();
    
      
	/**
	 * A new instance is made in each onCreate; the start screen's runnable swaps it into the
	 * container.
	 */
	private static Fragment mMainFragment;
	
    /**
     * Tile views are replaced each time the dashboard view is built. clockThread and the scan
     * callbacks always draw into the latest set.
     */
    private static MemoryBoostView mViewMemory;
    private static ViewUninstall mViewUninstall;
    private static ViewPrivacyClean mViewPrivacy;
    private static GameModeView mViewGameMode;
    private static BatteryBoosterView mViewBattery;
    private static ViewJunkFies mViewJunk;
    private static BootupBoostView mViewRemoveAds;
    private static BackUpView mViewBackupMode;
    private static ColorPickerDialog mDialog;

    
    /**
     * Once true, the arc ticks stop changing the percentages. clockThread sets it back to false so
     * that a new run can animate.
     */
    public static boolean ispause = false;
    /**
     * Progress bar from the dashboard layout; the scan callbacks move it and show or hide it.
     */
    private static ProgressBar mProgressBar;
    // is the settings screen showing?
    private static boolean mShowingBack = false;
    
    /**
     * Static, so a scan that is still running outlives a rebuild of the dashboard view; the
     * listener is pointed at the newest fragment each time.
     */
    private static AsyncTaskToUpdateMainActivity mAsyncTaskToUpdateMainActivity;
    
    /**
     * Null until the first clockThread call, which replaces it with a fresh runnable each time.
     */
    private static Runnable clockThread = null;
 
    /**
     * updatedTime adds up the elapsed milliseconds over all ticks. startTime is reset on every
     * tick, so each timeInMilliseconds is only the gap since the previous tick.
     */
    private static long timeInMilliseconds = 0L;
    private static long updatedTime = 0L;
    private static long startTime = 0L;
    /**
     * Length of the arc animation in seconds.
     */
    private static int ANIM_TIME = 2;
    
    /**
     * Stays null unless screen-off kill was on when the activity was created; onDestroy checks
     * this before unregistering.
     */
    private BroadcastReceiver mReceiver;
    
    /**
     * These two animations start each other in turn on the start screen, so the image loops
     * between them.
     */
    private static Animation cleaner_anim;
    private static Animation cleaner_anim1;
    
    
    
    /**
     * Measures the three target percentages once, clears the arcs, then runs a runnable every 100
     * ms that scales each target by the share of the two seconds that has passed. Needs mContext
     * and the tile views, so it is called from the dashboard's onResume, after onCreateView.
     */
    static public void clockThread(){  

    	// Removes any earlier runnable first; two runnables at once would both add to updatedTime
    	// and finish the animation early.
    	customHandler.removeCallbacks(clockThread);
    	// With 20% of storage free, the storage arc targets 80.
    	int mStoragePerctUsed = 100 - NotiFicationManager.getInstance().getFreeSpacePerct();
    	// Float division keeps the fraction. With 1 GB available out of 4 GB, 1/4*100 = 25, so
    	// memory use is 75.
    	int mMemoryPerctUsed  = (int) (100.0f - ((float)GameManager.getAvailableMemory(mContext) / GameManager.getTotalRAMInLong() * 100.0f));
    	int mBatteryPerctUsed = (int)  NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(mContext);
    	
        timeInMilliseconds = 0L;
        updatedTime = 0L;
        startTime = 0L;
        // Clears the finished flag from an earlier run; otherwise the new runnable would never
        // animate.
        ispause = false;
        mViewJunk.clearArc();
        mViewMemory.clearArc();
        mViewBattery.clearArc();
        // Set after the resets, so the first gap is measured from now.
        startTime = SystemClock.uptimeMillis();
         
        
        clockThread = new Runnable(){
            public void run() {
                if (!ispause) {
                	
                	// About 100 ms is added per tick, so after ten ticks updatedTime is near 1000.
                	timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                    updatedTime += timeInMilliseconds;
                    
                    // Fraction of the two-second animation that has passed. At 1000 ms with
                    // storage 80% used, the arc shows 0.5 * 80 = 40. A last tick at 2050 ms is
                    // held at 1, so the arcs end on the measured values.
                    float mFract = Math.min(1f, updatedTime / (ANIM_TIME * 1000.0f));
                    
                    // The int cast truncates. At a fraction of 0.33 with storage at 80, the arc
                    // gets 26.
                    mViewJunk.setpPercent((int) (mStoragePerctUsed * mFract));
                    mViewMemory.setpPercent((int) (mMemoryPerctUsed * mFract));
                    mViewBattery.setpPercent((int) (mBatteryPerctUsed * mFract));  
                    // postInvalidate asks each tile to redraw with its new percentage.
                    mViewJunk.postInvalidate();
                    mViewMemory.postInvalidate();
                    mViewBattery.postInvalidate();

                    // Whole seconds, truncated: 1999 ms gives 1 and keeps going, while 2000 ms
                    // gives 2 and stops.
                    int secs = (int) (updatedTime / 1000);
                    

                    // The final tick has already drawn a fraction of 1, so the arcs stop on the
                    // measured values.
                    if (secs >= ANIM_TIME) {

                    	ispause = true;
                        customHandler.removeCallbacks(clockThread);
                    }

                    // Moves the reference point to this tick, so the next gap is not counted
                    // twice.
                    startTime = SystemClock.uptimeMillis();
                    
                } else {

                    // While paused, startTime stays current, so a pause never builds up a large
                    // gap.
                    startTime = SystemClock.uptimeMillis();
                }
                // Both branches reschedule, so ticks go on every 100 ms even after the finish.
                // They stop only when onPause or the next clockThread call removes them.
                customHandler.postDelayed(this, 100);
            }
        };
        // The first tick runs at once on the caller's thread. updatedTime is about 0 here, so the
        // arcs start drawn at zero.
        clockThread.run();            
    }
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below are ordered: the context, sizes and animations must be set before the
		// fragment views that read them are built.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		mContext =  this;
		
		// A new dashboard instance is made even when the activity is recreated; only the start
		// screen's runnable attaches it.
		mMainFragment = new PlaceholderFragment();
	    
		
		// Takes the larger of the reported size and the minimum. A width of 200 becomes 240, while
		// a width of 720 is kept.
		if(GameManager.getInstance().getScreenWidth(mContext) > VIEW_MINWIDTH)SCREEN_WIDTH   = GameManager.getInstance().getScreenWidth(mContext);
		else SCREEN_WIDTH      = VIEW_MINWIDTH;
		
		if(GameManager.getInstance().getScreenHeight(mContext)>VIEW_MINHEIGHT)SCREEN_HEIGHT   = GameManager.getInstance().getScreenHeight(mContext);
		else SCREEN_HEIGHT = VIEW_MINHEIGHT;
		
		
		// UserData is loaded before its counter and flags are read below.
		UserData.getInstance().init(mContext);
		// Counts every onCreate, so a recreated activity adds to the open count as well.
		UserData.setmTimeOpened(UserData.getmTimeOpened() + 1);
		
		// The start screen is added only on a fresh start. On recreation, the fragment manager
		// restores whatever fragments were shown.
		if (savedInstanceState == null) {
			  getSupportFragmentManager().beginTransaction().add(R.id.container,new StartScreen()).commit();
		}
		
		Intent intent = new Intent(this, ServiceDoBg.class);
		startService(intent);
		
		// commit above runs later, so these animations are loaded before the start screen's view,
		// which reads them, is built.
		cleaner_anim = AnimationUtils.loadAnimation(this, R.anim.cleaner_anim);
		cleaner_anim1 = AnimationUtils.loadAnimation(this, R.anim.cleaner_anim1);
		
		// The screen-off receiver is registered only if the option is on when the activity is
		// created. Turning it on later in settings only starts the service.
		if(UserData.ismScreenOffKill()){
			 IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			 mReceiver = new ScreenReceiver();
			 registerReceiver(mReceiver, filter);
			 
			 Intent i = new Intent(mContext,ScreenReceiverService.class);
			 mContext.startService(i);
		}

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The settings item is reported as handled but does nothing; every other item goes to
		// super.
		int id = item.getItemId();

		return id == R.id.action_settings || super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Stops only the arc animation. The start screen's delayed runnable and any running scan
		// are left alone.
		customHandler.removeCallbacks(clockThread);

	}
	
	@Override
	public void onResume(){
		super.onResume();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Unregisters only when onCreate registered the receiver.
		if(mReceiver != null){
			unregisterReceiver(mReceiver);
		}
	}
	
	/**
	 * Start screen: it loops the cleaner animation and, after 1.5 s, replaces itself with the
	 * dashboard.
	 */
	public static class StartScreen extends Fragment {

	     @Override
	     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        
			UserData.getInstance().init(mContext);
			View rootView = inflater.inflate(R.layout.startscreen, container, false);
			final ImageView mCleaner =(ImageView) rootView.findViewById(R.id.cleaner);
			final RelativeLayout mRelativeLayout =(RelativeLayout) rootView.findViewById(R.id.backstart);
			// The background uses the colour string saved in UserData.
			mRelativeLayout.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
			
			mCleaner.setAnimation(cleaner_anim);
			// Each animation starts the other when it ends, so the loop runs for as long as the
			// image is shown. The listeners sit on the shared static animations, so the view built
			// last sets them.
			cleaner_anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCleaner.startAnimation(cleaner_anim1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
				
			cleaner_anim1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mCleaner.startAnimation(cleaner_anim);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
			});
				
			// Posted on the shared handler; onPause does not remove it, so it still fires after
			// the activity is paused.
			customHandler.postDelayed(showMainScene(), 1500);
			
			return rootView;

	     }
	     
	     /**
	      * Returns a new runnable on each call; it runs once, when the handler posts it.
	      */
	     public Runnable showMainScene(){ 
	    	 
	    	 return new Runnable() {
		            public void run() {
		            	// Replace the start screen with the main fragment
		            	try{
							// Also commits after the state has been saved, so the main fragment
							// shows when the app comes back; other exceptions are ignored.
							getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in, R.anim.slide_out).replace(R.id.container, mMainFragment).commitAllowingStateLoss();
		            	}catch(Exception e){
		            		
		            	}
		            }
		     };
	     }
	     
	}
	
	
	/**
	 * Dashboard fragment. It builds the tile column, receives the tiles' click callbacks, the
	 * colour picker's result and the scan task's progress and size events, and starts the arc
	 * animation on every resume.
	 */
	public static class PlaceholderFragment extends Fragment  implements GameModeView.OnClickListenerGameModeView, BackUpView.OnClickListener,BootupBoostView.OnClickListenerAds,ColorPickerDialog.OnColorChangedListener,AsyncTaskToUpdateMainActivity.OnActionListener,ViewUninstall.OnClickListener {

		/**
		 * Running byte totals for the scan. onScanStarted sets them to zero, and each size
		 * callback adds to its total.
		 */
		private static long mJunkSize = 0;
	    private static long mMemorySize = 0;
	    private static long mBackupSize = 0;
	    private static long mMoveToSDSize = 0;
		/**
		 * Android rebuilds fragments through a public no-argument constructor, so this must stay.
		 */
		public PlaceholderFragment() {
			
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			
			LinearLayout MainLayout = (LinearLayout) rootView.findViewById(R.id.Main);
		
			// Stored in a static field, so the scan callbacks reach the bar in the current view.
			mProgressBar   = (ProgressBar) rootView.findViewById(R.id.progressBar);
			
			mProgressBar.setProgress(0);
			
			TextView mTextTitle = (TextView) rootView.findViewById(R.id.title);
			
			
			Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/zorque.ttf");
		 			 	  		   
			mTextTitle.setTypeface(face);
			
			// One params object, full width by a third of the height, is shared by most tiles.
			// With a height of 1280, each tile is 426 pixels tall.
			LinearLayout.LayoutParams ImageViewParams = new LinearLayout.LayoutParams(SCREEN_WIDTH,SCREEN_HEIGHT/3);
		
			// A freshly built dashboard means settings is not showing, so the toggle in
			// showSettings starts over.
			mShowingBack = false;  
			
			ImageView imageMenu = (ImageView) rootView.findViewById(R.id.menu);
            imageMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showSettings(new SettingsFragment());
                }
            });
			
            mViewJunk              = new ViewJunkFies(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3,0, 0);
            mViewJunk.setLayoutParams(ImageViewParams);
            
            // Each divider is a 3-pixel-high white TextView placed between two tiles.
            TextView mDivider1 = new TextView(mContext);
            mDivider1.setHeight(3);
        	mDivider1.setBackgroundColor(Color.WHITE);
		 			
			mViewJunk.setOnClickListener(new View.OnClickListener(){
            	@Override
            		public void onClick(View v) {
            			Intent mJunkIntent = new Intent(mContext,JunkCleanActivity.class);
            			// With CLEAR_TOP, if the activity is already in the task, the activities
            			// above it are closed and it comes to the front instead of a copy.
            			mJunkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			mContext.startActivity(mJunkIntent);
            		}
            });
      
            mViewPrivacy           = new ViewPrivacyClean(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3,6);
            mViewPrivacy.setLayoutParams(ImageViewParams);
            
            TextView mDivider2 = new TextView(mContext);
            mDivider2.setHeight(3);
        	mDivider2.setBackgroundColor(Color.WHITE);
            
            mViewPrivacy.setOnClickListener(new View.OnClickListener(){
            	@Override
            		public void onClick(View v) {
            			Intent mPrivacyIntent = new Intent(mContext,PrivacyCleanActivity.class);
            			mPrivacyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			mContext.startActivity(mPrivacyIntent);
            		}
            });
            
            mViewMemory            = new MemoryBoostView(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3,0, 0);
            mViewMemory.setLayoutParams(ImageViewParams);
            
            TextView mDivider3 = new TextView(mContext);
            mDivider3.setHeight(3);
        	mDivider3.setBackgroundColor(Color.WHITE);
            
            mViewMemory.setOnClickListener(new View.OnClickListener(){
            	@Override
            		public void onClick(View v) {
            			Intent mMemoryIntent = new Intent(mContext,MemoryBoost.class);
            			mMemoryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			mContext.startActivity(mMemoryIntent);
            		}
            });
            
            mViewBattery = new BatteryBoosterView(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3,0,0);
            mViewBattery.setLayoutParams(ImageViewParams);
            
            TextView mDivider4 = new TextView(mContext);
            mDivider4.setHeight(3);
        	mDivider4.setBackgroundColor(Color.WHITE);
            
            mViewBattery.setOnClickListener(new View.OnClickListener(){
            	@Override
            		public void onClick(View v) {
            			Intent mBatteryIntent = new Intent(mContext,BatteryBoost.class);
            			mBatteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			mContext.startActivity(mBatteryIntent);
            		}
            });
             
		  
            mViewBackupMode              = new BackUpView(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3, 0, 0);
            // This fragment handles the tile's clicks in onOnClickListenerBackupView.
            mViewBackupMode.setClickListener(this);
            mViewBackupMode.setLayoutParams(ImageViewParams);
            
            TextView mDivider5 = new TextView(mContext);
            mDivider5.setHeight(3);
        	mDivider5.setBackgroundColor(Color.WHITE);
            
            mViewGameMode              = new GameModeView(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3);
            mViewGameMode.setClickListenerGameMode(this);
            mViewGameMode.setLayoutParams(ImageViewParams);
            
            TextView mDivider6 = new TextView(mContext);
            mDivider6.setHeight(3);
        	mDivider6.setBackgroundColor(Color.WHITE);
		  
            // The uninstall tile is a fifth of the height and has its own params; 1280 gives 256.
            mViewUninstall              = new ViewUninstall(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/5);
            LinearLayout.LayoutParams UninstallViewParam = new LinearLayout.LayoutParams(SCREEN_WIDTH,SCREEN_HEIGHT/5);
            mViewUninstall.setLayoutParams(UninstallViewParam);
            mViewUninstall.setClickUninstallListener(this);
           
			TextView mDivider7 = new TextView(mContext);
            mDivider7.setHeight(3);
        	mDivider7.setBackgroundColor(Color.WHITE);

            mViewRemoveAds         = new BootupBoostView(mContext,SCREEN_WIDTH, SCREEN_HEIGHT/3);
            mViewRemoveAds.setLayoutParams(ImageViewParams);
            mViewRemoveAds.setClickListenerAdsView(this);
            
            // The picker opens with a fixed starting colour; its result comes back through
            // onColorChanged.
            mDialog = new ColorPickerDialog(mContext, Color.parseColor("#2c5aa8"));
            mDialog.setOnColorChangedListener(this);
            
            // A scan still running keeps its task, so the rebuilt dashboard does not start a second.
            if (mAsyncTaskToUpdateMainActivity == null || !mAsyncTaskToUpdateMainActivity.isScanning()) {
                mAsyncTaskToUpdateMainActivity = new AsyncTaskToUpdateMainActivity(mContext);
            }
            // Always re-pointed at this fragment, so a scan kept from an older view updates the
            // new tiles.
            mAsyncTaskToUpdateMainActivity.setOnActionListener(this);
            
            // The battery tile is given its count and redrawn before being added.
            mViewBattery.setpProbNum(GameManager.getBatteryFixNumber(mContext));
            mViewBattery.invalidate();
            
            // The order of addView sets the top-to-bottom order of the tiles, with a divider after
            // each tile but the last.
            MainLayout.addView(mViewJunk);
            MainLayout.addView(mDivider1);
            MainLayout.addView(mViewPrivacy);
            MainLayout.addView(mDivider2);
            MainLayout.addView(mViewMemory);
            MainLayout.addView(mDivider3);
            MainLayout.addView(mViewBattery);
            MainLayout.addView(mDivider4);
            MainLayout.addView(mViewBackupMode);
            MainLayout.addView(mDivider5);
            MainLayout.addView(mViewGameMode);
            MainLayout.addView(mDivider6);
            MainLayout.addView(mViewUninstall);
            MainLayout.addView(mDivider7);
            MainLayout.addView(mViewRemoveAds);   
		    
			return rootView;
			
		}
			
		public void displayInterstitial() {

		}


		
		 
		/**
		 * isLeft opens backup. Every other case, whatever isRight holds, opens apps-to-SD.
		 */
		@Override
		public void onOnClickListenerBackupView(Boolean isLeft,Boolean isRight) {
			
			if(isLeft){
				Intent mBackupIntent = new Intent(mContext,BackupActivity.class);
				mBackupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mBackupIntent);  
		  }else{
				Intent mAppsToSDIntent = new Intent(mContext,AppsToSD.class);
				mAppsToSDIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mAppsToSDIntent);  
			}
		}

		/**
		 * Both flags are ignored; any click opens game mode.
		 */
		@Override
		public void OnClickListenerGameMode(Boolean isLeft, Boolean isRight) {
			Intent mGameModeIntent = new Intent(mContext,GameMode.class);
			mGameModeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(mGameModeIntent);  
		}
		
		@Override
		public void onColorChanged(int color) {
			// The chosen colour is saved in UserData before the redraws, so each tile can pick it
			// up when it redraws.
			UserData.getInstance().setmColor(GameManager.convertToRGB(color));
							   
			// Each of the eight tiles calls redrawRect and then invalidate, so it is drawn again.
			mViewJunk.redrawRect();
			mViewJunk.invalidate();
							  
			mViewMemory.redrawRect();
			mViewMemory.invalidate();
							  
			mViewBattery.redrawRect();
			mViewBattery.invalidate();
											
			mViewBackupMode.redrawRect();
			mViewBackupMode.invalidate();
							  						
			mViewGameMode.redrawRect();
			mViewGameMode.invalidate();
							   
			mViewPrivacy.redrawRect();
			mViewPrivacy.invalidate();
			
							   
			mViewRemoveAds.redrawRect();
			mViewRemoveAds.invalidate();
			
			mViewUninstall.redrawRect();
			mViewUninstall.invalidate();
			
		}
		@Override
		public void onPause() {
      	  	super.onPause();
		}
		
		@Override
	    public void onResume() {
	           super.onResume();
	           
	           // Starts the arc animation on every resume. This relies on onCreateView having
	           // already set the tile fields.
	           clockThread();
	           
	           // Starts a scan only when none is running, so resuming during a scan does not start
	           // another.
	           if(!mAsyncTaskToUpdateMainActivity.isScanning())mAsyncTaskToUpdateMainActivity.scanApps();

	    }
		
		
		/**
		 * While mShowingBack is true, a call pops the back stack and returns. Otherwise it shows
		 * settings with a back-stack entry, so Back brings the dashboard back and onCreateView
		 * sets the flag to false again.
		 */
		private void showSettings(Fragment mFragment) {

	        if (mShowingBack) { 
	                getFragmentManager().popBackStack();
	                return;
	        }

	        mShowingBack = true;
	      
	        getFragmentManager()
	                        .beginTransaction()
	                        .setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.slide_in_reverse, R.anim.slide_out_reverse)
	                        .replace(R.id.container, mFragment)
	                        .addToBackStack(null)
	                        .commit();
		 }

		/**
		 * Zeroes the totals so that a new scan does not add to the last one, and shows the bar
		 * from 0.
		 */
		@Override
		public void onScanStarted() {
			mJunkSize = 0;
			mMemorySize = 0;
			mBackupSize = 0;
			mMoveToSDSize = 0;		
			mProgressBar.setProgress(0);
			mProgressBar.postInvalidate();
			mProgressBar.setVisibility(ProgressBar.VISIBLE);
			
		}
		@Override
		public void onJunkFilesSizeChanged(long pSize) {
			// pSize is an increase, not a total. The formatted total is split on its space: a
			// result such as "12.5 MB" gives size 12.5 and unit MB. With fewer than two parts, the
			// tile keeps its old values.
			mJunkSize += pSize;
			String[] mJunkVal = GameManager.getInstance().getNormalizedUnitFromByte(mJunkSize).split(" ");
			if(mJunkVal.length>=2){
				mViewJunk.setpSize(Float.valueOf(mJunkVal[0]));
				mViewJunk.setpUnit(mJunkVal[1]);
			}
			
			mViewJunk.postInvalidate();
		}
		@Override
		public void onUsedMemorySizeChanged(long pSize) {
			// Same scheme as the junk total, applied to the memory tile.
			mMemorySize += pSize;
			String[] mMemoryVal = GameManager.getInstance().getNormalizedUnitFromByte(mMemorySize).split(" ");
			if(mMemoryVal.length>=2){
				mViewMemory.setpSize(Float.valueOf(mMemoryVal[0]));
				mViewMemory.setPunit(mMemoryVal[1]);
			}
			
			mViewMemory.postInvalidate();
		}
		@Override
		public void onBatterySizeChanged(int pSize) {
			
		}
		
		@Override
		public void onBackupSizeChanged(long pSize) {
			// Same split as the junk total, but a number that does not parse shows as 0 instead of
			// throwing.
			mBackupSize += pSize;
			String[] mBackupVal = GameManager.getInstance().getNormalizedUnitFromByte(mBackupSize).split(" ");
			if(mBackupVal.length>=2){
				try{
					mViewBackupMode.setpSize(Float.valueOf(mBackupVal[0]));
				}catch(NumberFormatException e){
					mViewBackupMode.setpSize(0f);
				}
				mViewBackupMode.setpUnit(mBackupVal[1]);
				
			}
			
			mViewBackupMode.postInvalidate();
		}
		@Override
		public void onAppToSDSizeChanged(long pSize) {
			// The apps-to-SD total is drawn as the second figure on the backup tile.
			mMoveToSDSize += pSize;
			String[] mMoveToSDVal = GameManager.getInstance().getNormalizedUnitFromByte(mMoveToSDSize).split(" ");
			if(mMoveToSDVal.length>=2){
				mViewBackupMode.setpSizeMoveToSD(Float.valueOf(mMoveToSDVal[0]));
				mViewBackupMode.setpUnitMoveToSD(mMoveToSDVal[1]);
				
			}
			
			mViewBackupMode.postInvalidate();
		}
		@Override
		public void onBootupAppsSizeChanged(long pSize) {
			
		}
		@Override
		public void onScanCompleted(Boolean result) {
		
		}
		@Override
		public void onResidualFilesSizeChanged(long pSize) {
			 // Residual files go into the same total as junk files, so the junk tile shows the sum
			 // of both.
			 mJunkSize += pSize;
				String[] mJunkVal = GameManager.getInstance().getNormalizedUnitFromByte(mJunkSize).split(" ");
				if(mJunkVal.length>=2){
					mViewJunk.setpSize(Float.valueOf(mJunkVal[0]));
					mViewJunk.setpUnit(mJunkVal[1]);
				}
				
				mViewJunk.postInvalidate();
		}
		@Override
		public void onScanProgressUpdated(Integer mProg) {
			// The bar is hidden only at exactly 100; any other value leaves it showing.
			mProgressBar.setProgress(mProg);
			mProgressBar.postInvalidate();
			if(mProg ==100 )mProgressBar.setVisibility(ProgressBar.INVISIBLE);
		}
		
		@Override
		public void setClickListenerUninstallView( Boolean isLeft, Boolean isRight) {
			
			// isLeft opens uninstall; otherwise the apps-to-APK screen opens.
			if(isLeft){
				Intent mUninstallIntent = new Intent(mContext,UninstallActivity.class);
				mUninstallIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mUninstallIntent);
			}else{
				Intent mAppsToApkIntent = new Intent(mContext,AppsToApkActivity.class);
				mAppsToApkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mAppsToApkIntent);
			}
			
		}
		@Override
		public void OnClickListenerAdsView(Boolean isLeftTop, Boolean isLeftBottom,Boolean isRightTop, Boolean isRightBottom) {
			
			// Checked in order: left-top is free, left-bottom and right-bottom need a purchase,
			// and every other case, right-top included, opens sharing. A purchased left-bottom
			// opens the same boot scan screen as left-top.
			if(isLeftTop){
				Intent mBootScanIntent = new Intent(mContext,BootScanActivity.class);
				mBootScanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mBootScanIntent);
			}else if(isLeftBottom){
				if(UserData.ismHasPurchased()){
					Intent mBootScanIntent = new Intent(mContext,BootScanActivity.class);
					mBootScanIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(mBootScanIntent);
				}else{
					GameManager.showPromoAlert(getActivity());
				}	
			}else if(isRightBottom){
				if(UserData.ismHasPurchased()){
					// The colour picker opens only after purchase; its choice arrives in
					// onColorChanged.
					mDialog.show();
				}else{
					GameManager.showPromoAlert(getActivity());
				}
			}else{
				Intent mShareAppsIntent = new Intent(mContext,ShareAppsActivity.class);
				mShareAppsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(mShareAppsIntent);
			}
		
		  
		}
		  
	}
	 
	/**
	 * Returns no view, so while attached it shows nothing.
	 */
	public static class EmptyFragment extends Fragment {

	     @Override
	     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	       return null;
	     }

	}

	/**
	 * Settings screen. Each toggle flips its value in HelperSettings, redraws its button from the
	 * new value and copies it into UserData; some toggles also change notifications or start a
	 * service.
	 */
	public static class SettingsFragment extends Fragment implements HelperSettings.OnSettingsListener {

	     @Override
	     public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	
			View rootView = inflater.inflate(R.layout.settings, container, false);
			
			TextView mTitle = (TextView) rootView.findViewById(R.id.title);
			// The title uses the same saved colour as the tiles.
			mTitle.setBackgroundColor(Color.parseColor(UserData.getInstance().getmColor()));
			
			final LinearLayout mPro = (LinearLayout) rootView.findViewById(R.id.pro);
			LinearLayout mJoinFacebook = (LinearLayout) rootView.findViewById(R.id.facebook);
			LinearLayout mRateApp = (LinearLayout) rootView.findViewById(R.id.rating);
			LinearLayout mFreeApp = (LinearLayout) rootView.findViewById(R.id.moreapps);
			LinearLayout mFreeGames = (LinearLayout) rootView.findViewById(R.id.freegames);
			// The upgrade row is hidden once the app has been purchased.
			if(UserData.ismHasPurchased())mPro.setVisibility(LinearLayout.GONE);
			else mPro.setVisibility(LinearLayout.VISIBLE);
			
			mPro.setOnClickListener(new View.OnClickListener(){
            	@Override
            		public void onClick(View v) {
            	    		GameManager.showPromoAlert(getActivity());
            	    		
            			}
            });
			
			mJoinFacebook.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// If no app can open the link, the exception is swallowed and nothing happens.
					try {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));
					} catch (ActivityNotFoundException anfe) {
					}
				}
           });
			
			mRateApp.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				 // Tries the store app's market scheme first and falls back to the web store
				 // address; the fallback is not guarded.
				 try {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.solbetia.solbetia")));
				 } catch (ActivityNotFoundException anfe) {
			    	
					 mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.solbetia.solbetia")));
		          }
				}
          });
			
			mFreeApp.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The web search comes first; if nothing can handle it, the fallback opens a
					// market link through the fragment's own startActivity.
					try{
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
					 }catch (ActivityNotFoundException anfe) {
					         Intent intent = new Intent(Intent.ACTION_VIEW);
					         intent.setData(Uri.parse("market://details?id=com.androiduninstaller.androiduninstaller"));
					         startActivity(intent);
					 }
				}
           });
			
			mFreeGames.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		
				try{
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExampleGamesPublisher")));
			 	}catch (ActivityNotFoundException anfe) {
				         Intent intent = new Intent(Intent.ACTION_VIEW);
				         intent.setData(Uri.parse("market://details?id=com.androiduninstaller.androiduninstaller"));
				         startActivity(intent);
			 }
		   		}
		     });
			
			final Button mNotification = (Button) rootView.findViewById(R.id.buttonnoti);
			final Button mNotificationDiskSpace = (Button) rootView.findViewById(R.id.buttonnotidisk);
			final Button mNotifyLowMemory = (Button) rootView.findViewById(R.id.buttonnotimemory);
			final Button mNotifyBoostNewInstall = (Button) rootView.findViewById(R.id.buttonnotinewinstall);
			final Button mDiskManagment = (Button) rootView.findViewById(R.id.disklow);
			final Button mScreenOffKill = (Button) rootView.findViewById(R.id.autokill);
			
			// The buttons' starting drawables are read from UserData, while clicks flip this
			// object's value and then copy it into UserData.
			final HelperSettings mSettings = new HelperSettings(mContext);
			final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			mSettings.setSettingsValueSetListener(SettingsFragment.this);
			mNotification.setBackgroundResource(mSettings.getDrawableResId(UserData.ismNotification()));
			mDiskManagment.setBackgroundResource(mSettings.getDrawableResId(UserData.ismLowspace()));
			mScreenOffKill.setBackgroundResource(mSettings.getDrawableResId(UserData.ismScreenOffKill()));
			mNotificationDiskSpace.setBackgroundResource(mSettings.getDrawableResId(UserData.ismDiskSpaceNoti()));
			mNotifyLowMemory.setBackgroundResource(mSettings.getDrawableResId(UserData.ismLowMemoryNotify()));
			mNotifyBoostNewInstall.setBackgroundResource(mSettings.getDrawableResId(UserData.ismBoostNewInstallsNotify()));
			mNotification.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setNotification(!mSettings.isNotification());
					mNotification.setBackgroundResource(mSettings.getDrawableResId(mSettings.isNotification()));
					UserData.setmNotification(mSettings.isNotification());
					if(!UserData.ismNotification())notificationManager.cancel(NotiFicationManager.getInstance().NOTIFICATION_ID_1);// cancel the  Battery Notification
          	  		else{
						// When notifications are turned on, the type shown depends on battery
						// level and saving mode: low at 30% or below in mode 1 or 2, low at 50% or
						// below in mode 0, full at 99.8% or above, and level otherwise. At 40%,
						// mode 0 shows low while mode 1 shows level.
						if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(mContext) <= 30.0f && (UserData.getInstance().getSavingMode() == 1 || UserData.getInstance().getSavingMode() == 2)) {
							NotiFicationManager.getInstance().showBatteryLowNotification(mContext);
							} else {
						 	if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(mContext) <= 50.0f && UserData.getInstance().getSavingMode() == 0) {
								NotiFicationManager.getInstance().showBatteryLowNotification(mContext);
							} else {
								if (NotiFicationManager.getInstance().getCurrentBatteryLevelPerct(mContext) >= 99.8f) {
									NotiFicationManager.getInstance().showBatteryFullNotification(mContext);
								}else NotiFicationManager.getInstance().showBatteryLevelNotification(mContext);
							}
						}	 
					}
					
				}
          });
			
			mDiskManagment.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setLowSpace(!mSettings.isLowSpace());
					mDiskManagment.setBackgroundResource(mSettings.getDrawableResId(mSettings.isLowSpace()));
					UserData.setmLowspace(mSettings.isLowSpace());
					
				}
          });
			
			mNotifyLowMemory.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setLowMemoryNotify(!mSettings.isLowMemoryNotify());
					mNotifyLowMemory.setBackgroundResource(mSettings.getDrawableResId(mSettings.isLowMemoryNotify()));
					UserData.setmLowMemoryNotify(mSettings.isLowMemoryNotify());
					
				}
          });
			
			mNotifyBoostNewInstall.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setBoostNewInstallNotify(!mSettings.isBoostNewInstallNotify());
					mNotifyBoostNewInstall.setBackgroundResource(mSettings.getDrawableResId(mSettings.isBoostNewInstallNotify()));
					UserData.setmBoostNewInstallsNotify(mSettings.isBoostNewInstallNotify());
					
				}
          });
			
			mScreenOffKill.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setScreenOffKill(!mSettings.isScreenOffKill());
					mScreenOffKill.setBackgroundResource(mSettings.getDrawableResId(mSettings.isScreenOffKill()));
					UserData.setmScreenOffKill(mSettings.isScreenOffKill());
					// Only turning the option on starts ScreenReceiverService; the screen-off
					// receiver is registered in onCreate and is not changed here.
					if(UserData.ismScreenOffKill()){
						 Intent i = new Intent(mContext,ScreenReceiverService.class);
						 mContext.startService(i);
					}		
				}
          });
			
			mNotificationDiskSpace.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mSettings.setDiskSpaceNoti(!mSettings.isDiskSpaceNoti());
					mNotificationDiskSpace.setBackgroundResource(mSettings.getDrawableResId(mSettings.isDiskSpaceNoti()));
					UserData.setmDiskSpaceNoti(mSettings.isDiskSpaceNoti());
					if(!UserData.ismDiskSpaceNoti())notificationManager.cancel(NotiFicationManager.getInstance().NOTIFICATION_ID_2);// cancel the disk space notification
          	  		else{
          	  			// The Android version picks which disk space notification builder is used:
          	  			// one for Jelly Bean and later, the other for older versions.
          	  			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
          	  				NotiFicationManager.getInstance().showDiskSpaceJBNotification(mContext);
          	  			}else{
          	  				NotiFicationManager.getInstance().showDiskSpaceLJBNotification(mContext);
          	  			}
          	  		}
				
				}
				
          });
			
			return rootView;

	     }

		/**
		 * Required by HelperSettings.OnSettingsListener; the values it receives are ignored.
		 */
		@Override
		public void onSettingsValueSet(float mBrightness, int mTimeOut) {
			
		}

	}
}
