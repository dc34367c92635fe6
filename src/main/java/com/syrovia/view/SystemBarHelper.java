/*
 * Tints the status and navigation bars by placing semi-transparent overlay views in the activity's
 * decor view. The constructor merges the caller's translucency wishes with the theme and window
 * flags, snapshots bar sizes into SystemBarConfig, and adds an overlay for each bar that ends up
 * translucent. The setters record shown state and color but touch an overlay only when it exists.
 * After each layout, the navigation overlay is shown or hidden by comparing the content view's
 * padding with the bar size.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.syrovia.common.DzLog;

import java.lang.reflect.Method;

@TargetApi(value = 19)
public class SystemBarHelper {

	public static final DzLog LOG = DzLog.getLogger("DzActivity");

	/**
	 * Snapshot of bar sizes and orientation taken once when the helper is built; the values do not
	 * follow later rotations.
	 */
	public static class SystemBarConfig {

		private final boolean portrait;
		private final float smallestWidthDp;
		private final int statusBarHeight;
		private final int actionBarHeight;
		private final boolean hasNavigationBar;
		private final int navigationBarHeight;
		private final int navigationBarWidth;
		private final boolean translucentStatus;
		private final boolean translucentNavigation;

		@TargetApi(value = 14)
		private int queryActionBarHeight(Context context) {
			TypedValue tv = new TypedValue();
			// Resolves the theme's action bar size and converts the complex dimension to pixels
			// with the current display metrics.
			context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
			return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
		}

		private int queryDimensionPixelSize(Resources resources, String name) {
			// getIdentifier returns 0 when the framework has no such dimen, so a missing name
			// yields 0 px rather than an exception.
			int resourceId = resources.getIdentifier(name, "dimen", "android");
			if (resourceId > 0) {
				return resources.getDimensionPixelSize(resourceId);
			} else {
				return 0;
			}
		}

		@TargetApi(value = 14)
		private int queryNavigationBarHeight(Context context) {
			Resources resources = context.getResources();
			boolean hasNavBar = queryHasNavigationBar(context);
			if (hasNavBar) {
				// Relies on portrait being set before this runs, which the constructor's order of
				// assignments ensures.
				String key = portrait ? "navigation_bar_height" : "navigation_bar_height_landscape";
				return queryDimensionPixelSize(resources, key);
			}
			return 0;
		}

		@TargetApi(value = 14)
		private int queryNavigationBarWidth(Context context) {
			Resources resources = context.getResources();
			boolean hasNavBar = queryHasNavigationBar(context);
			if (hasNavBar) {
				return queryDimensionPixelSize(resources, "navigation_bar_width");
			}
			return 0;
		}

		@SuppressLint(value = "NewApi")
		private float querySmallestWidthDp(Activity activity) {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Real metrics include the system bars, and the smaller side in dp does not depend on
			// orientation, e.g. 1080 x 1920 px at density 3 gives min(360, 640) = 360.
			display.getRealMetrics(metrics);
			return Math.min(metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density);
		}

		@TargetApi(value = 14)
		private boolean queryHasNavigationBar(Context context) {
			int resourceId;
			boolean hasNav;
			// first check the item in config.xml
			Resources resources = context.getResources();
			// The framework's config_showNavigationBar value is the default, and the system
			// property read at class load overrides it: "1" forces no navigation bar, "0" forces
			// one, and anything else keeps the default.
			resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			if (resourceId != 0) {
				hasNav = resources.getBoolean(resourceId);
				if ("1".equals(hardwareMainKeys)) {
					hasNav = false;
				} else if ("0".equals(hardwareMainKeys)) {
					hasNav = true;
				}
			} else {
				// Without that resource, a device lacking a permanent menu key is taken to have an
				// on-screen bar.
				hasNav = !ViewConfiguration.get(context).hasPermanentMenuKey();
			}
			return hasNav;
		}

		public int getNavigationBarHeight() {
			return navigationBarHeight;
		}

		public int getNavigationBarWidth() {
			return navigationBarWidth;
		}

		public int getStatusBarHeight() {
			return statusBarHeight;
		}

		public boolean hasNavigationBar() {
			return hasNavigationBar;
		}

		/**
		 * 判断导航栏是否位于底部（平板或竖屏）
		 */
		public boolean isTablet() {
			// 如果最小的宽为600dp，则为平板
			return smallestWidthDp >= 600 || portrait;
		}

		private SystemBarConfig(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
			Resources resources = activity.getResources();
			// Orientation is read first because queryNavigationBarHeight picks its key from it.
			portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			smallestWidthDp = querySmallestWidthDp(activity);
			statusBarHeight = queryDimensionPixelSize(resources, "status_bar_height");
			actionBarHeight = queryActionBarHeight(activity);
			navigationBarHeight = queryNavigationBarHeight(activity);
			navigationBarWidth = queryNavigationBarWidth(activity);
			// Derived from the height, so a device whose navigation dimen cannot be found counts
			// as having no bar even if queryHasNavigationBar said yes.
			hasNavigationBar = (navigationBarHeight > 0);

			this.translucentStatus = translucentStatus;
			this.translucentNavigation = translucentNavigation;
		}

	}

	/**
	 * Requested visibility, recorded even when no overlay exists so the fitsSystemWindows decision
	 * can read it.
	 */
	private boolean statusBarShown;
	private boolean navigationBarShown;

	/**
	 * Overlays exist only while these are true, so every setter checks them before using
	 * statusBarView or navigationBarView, which stay null otherwise.
	 */
	private boolean translucentStatus;
	private boolean translucentNavigation;

	private View statusBarView;
	private View navigationBarView;
	private ViewGroup decorView;

	private final SystemBarConfig config;

	public SystemBarHelper(Activity activity, boolean translucentStatus, boolean translucentNavigation) {
		Window window = activity.getWindow();
		decorView = (ViewGroup) window.getDecorView();

		this.translucentStatus = translucentStatus;
		this.translucentNavigation = translucentNavigation;

		// 检查主题里是否已设置透明
		TypedArray a = activity.obtainStyledAttributes(new int[] {
				android.R.attr.windowTranslucentStatus,
				android.R.attr.windowTranslucentNavigation
		});
		try {
			// Sources can only turn translucency on: the theme attribute or the window flag below
			// sets it even if the caller passed false.
			if (a.getBoolean(0, false)) this.translucentStatus = true;
			if (a.getBoolean(1, false)) this.translucentNavigation = true;
		} finally {
			// The TypedArray is recycled even if reading an attribute throws.
			a.recycle();
		}

		// 检查窗口是否已设置透明
		int windowFlags = window.getAttributes().flags;
		if ((windowFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) this.translucentStatus = true;
		if ((windowFlags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) this.translucentNavigation = true;

		// 获取系统状态
		config = new SystemBarConfig(activity, this.translucentStatus, this.translucentNavigation);
		// With no navigation bar there is nothing to tint, so the navigation overlay and its
		// layout listener are skipped; the config itself was built with the earlier value.
		if (!config.hasNavigationBar()) this.translucentNavigation = false;

		// 设置了透明状态栏
		if (this.translucentStatus) {
			// The status overlay is added first, but it reads the final translucentNavigation to
			// size its right margin.
			addStatusBarView(activity, decorView);
		}
		// 设置了透明导航栏
		if (this.translucentNavigation) {
			addNavigationBarView(activity, decorView);
			// Each layout of the decor view rechecks whether the content is inset for the
			// navigation bar.
			decorView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					updateNavigationBarVisibility();
				}
			});
		}
	}

	private void addNavigationBarView(Context context, ViewGroup parent) {
		navigationBarView = new View(context);
		// When isTablet is true (smallest width at least 600 dp, or portrait), the overlay is a
		// full-width strip at the bottom; otherwise it is a full-height strip on the right, as
		// wide as the bar.
		if (config.isTablet()) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getNavigationBarHeight());
			layoutParams.gravity = Gravity.BOTTOM;
			navigationBarView.setLayoutParams(layoutParams);
		} else {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(config.getNavigationBarWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.RIGHT;
			navigationBarView.setLayoutParams(layoutParams);
		}
		// Alpha 0x99 is 153/255, about 60% black, until a color is set; the overlay stays hidden
		// until setNavigationBarShown(true).
		navigationBarView.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
		navigationBarView.setVisibility(View.GONE);
		parent.addView(navigationBarView);
	}

	private void addStatusBarView(Context context, ViewGroup parent) {
		statusBarView = new View(context);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
		layoutParams.gravity = Gravity.TOP;
		if (translucentNavigation && !config.isTablet()) {
			// Keeps the status overlay from running under a right-side navigation overlay.
			layoutParams.rightMargin = config.getNavigationBarWidth();
		}
		statusBarView.setLayoutParams(layoutParams);
		statusBarView.setBackgroundColor(Color.argb(0x99, 0x00, 0x00, 0x00));
		statusBarView.setVisibility(View.GONE);
		parent.addView(statusBarView);
	}

	protected void updateNavigationBarVisibility() {
		if (translucentNavigation && navigationBarShown) {
			try {
				View view = ViewUtils.findContentView(decorView);
				if (view != null) {
					// Content padding of at least half the bar size counts as inset for the bar,
					// e.g. with a 144 px bar a bottom padding of 72 px shows the overlay and 0
					// hides it.
					boolean visible = config.isTablet() ? view.getPaddingBottom() * 2 >= config.getNavigationBarHeight() : view.getPaddingRight() * 2 >= config.getNavigationBarWidth();
					if (visible) {
						navigationBarView.setVisibility(View.VISIBLE);
					} else {
						navigationBarView.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Failures are printed and the overlay keeps its current visibility.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断导航栏是否显示
	 */
	public boolean isNavigationBarShown() {
		return navigationBarShown;
	}

	/**
	 * 判断状态栏是否显示
	 */
	public boolean isStatusBarShown() {
		return statusBarShown;
	}

	/**
	 * 设置导航栏颜色
	 */
	public void setNavigationBarColor(int tintColor) {
		if (translucentNavigation) navigationBarView.setBackgroundColor(tintColor);
	}

	/**
	 * 显示/隐藏导航栏
	 */
	public void setNavigationBarShown(boolean shown) {
		// Recorded before the translucency check, so isNavigationBarShown reports the request
		// either way.
		navigationBarShown = shown;
		if (translucentNavigation) navigationBarView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置状态栏颜色
	 */
	public void setStatusBarColor(int tintColor) {
		if (translucentStatus) statusBarView.setBackgroundColor(tintColor);
	}

	/**
	 * 显示/隐藏状态栏
	 */
	public void setStatusBarShown(boolean shown) {
		statusBarShown = shown;
		if (translucentStatus) statusBarView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	public boolean setTranslucent(Activity activity, int statusColor, int navigationColor) {
		// A zero color means that bar is not shown and its translucent flag is cleared, e.g.
		// statusColor 0 with a nonzero navigationColor tints only the navigation bar.
		return applyTranslucentKitKat(activity, statusColor != 0, statusColor, navigationColor != 0, navigationColor);
	}

	public boolean setTranslucentWithLightBar(Activity activity, int statusColor, int navigationColor, boolean lightBar) {
		return applyTranslucentLollipop(activity, statusColor != 0, statusColor, navigationColor != 0, navigationColor, lightBar);
	}

	/**
	 * 设置透明状态栏(仅适用于Android 4.4【含】以上版本)
	 */
	@SuppressLint(value = "InlinedApi")
	public boolean applyTranslucentKitKat(final Activity activity, boolean statusShown, int statusColor, boolean navigationShown, int navigationColor) {
		if (activity == null) return false;

		Window window = activity.getWindow();

		// Fails when the activity's decor view is not the one the overlays were added to, e.g. for
		// a different activity.
		if (window == null || window.getDecorView() != decorView) return false;

		WindowManager.LayoutParams layoutParams = window.getAttributes();

		// 设置半透明状态栏
		if (statusColor != 0) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		} else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}

		// 设置半透明导航栏
		if (navigationColor != 0) {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		} else {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		}

		window.setAttributes(layoutParams);

		// Flags are applied first; then the shown state and colors update the overlays, and each
		// call does nothing for a bar without an overlay.
		setStatusBarShown(statusShown);
		setStatusBarColor(statusColor);
		setNavigationBarShown(navigationShown);
		setNavigationBarColor(navigationColor);

		View rootView = ViewUtils.getContentView(activity);
		if (rootView != null) {
			// When either bar is shown, the content view takes padding for the system bars and
			// stops clipping to it, so content can draw beneath the overlays.
			boolean fitsSystemWindows = (isStatusBarShown() || isNavigationBarShown());
			rootView.setFitsSystemWindows(fitsSystemWindows);
			if (rootView instanceof ViewGroup) {
				((ViewGroup)rootView).setClipToPadding(!fitsSystemWindows);
			}
		}

		if (isNavigationBarShown()) {
			// Rechecks 30 ms later, after the fitsSystemWindows change has had a chance to pad the
			// content.
			HandlerUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateNavigationBarVisibility();
				}
			}, 30);
		}
		return true;
	}

	/**
	 * 设置透明状态栏(仅适用于Android 5.0【含】以上版本)
	 */
	@SuppressLint(value = "InlinedApi")
	public boolean applyTranslucentLollipop(final Activity activity, boolean statusShown, int statusColor, boolean navigationShown, int navigationColor, boolean lightBar) {
		if (activity == null) return false;

		Window window = activity.getWindow();

		// Lets content lay out under the status bar while the window draws the bar background
		// itself; a status bar color of 0 is fully transparent.
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		window.getDecorView().setSystemUiVisibility(flags);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(0);

		// A true lightBar switches to dark status-bar icons. This call replaces the flags set
		// above, keeping LAYOUT_FULLSCREEN but not LAYOUT_STABLE.
		if (lightBar) {
			activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		View rootView = ViewUtils.getContentView(activity);
		if (rootView != null) {
			// Uses the shown state recorded by earlier calls to setStatusBarShown and
			// setNavigationBarShown.
			boolean fitsSystemWindows = (isStatusBarShown() || isNavigationBarShown());
			rootView.setFitsSystemWindows(fitsSystemWindows);
			if (rootView instanceof ViewGroup) {
				((ViewGroup)rootView).setClipToPadding(!fitsSystemWindows);
			}
		}

		if (isNavigationBarShown()) {
			HandlerUtils.getMainHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateNavigationBarVisibility();
				}
			}, 30);
		}
		return true;
	}

	/**
	 * Null means the property could not be read, and queryHasNavigationBar then keeps the
	 * framework default; this initializer runs before the static block below because it appears
	 * first.
	 */
	private static String hardwareMainKeys = null;

	static {
		try {
			int propNameMax = SystemProperties.PROP_NAME_MAX;
	
			// SystemProperties.get is reached through reflection; any Throwable, including a
			// missing method, leaves the value null.
			Method method = android.os.SystemProperties.class.getDeclaredMethod("get", String.class);
			method.setAccessible(true);
			hardwareMainKeys = (String) method.invoke(null, ("qemu.hw.mainkeys"));
		} catch (Throwable e) {
			hardwareMainKeys = null;
		}
	}

}
