/*
 * Lists the app's runtime permissions with their current granted state and sends the user to the
 * system app settings when one is tapped. onPostCreate2 runs loadPermissions, which builds the
 * list from string resources and filters it by API level, and then buildPermissionItems, which
 * turns that list into menu items. The item style comes from a static field that launch sets, so
 * every instance shares it.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;

import java.util.List;

public class PermissionSettingsActivity extends MenuListActivity
{
	private final String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
	private final String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";
	private static ItemMode itemMode = ItemMode.Rectangle;
	private List<String> permissions;

	private PermissionSettingsActivity(DzActivity.ActivityListener listener)
	{
		super(listener);
	}

	private void loadPermissions()
	{
		// Both lists are string resources split into entries. If the supported list is empty, no
		// filtering happens and the menu ends up with no permission rows.
		permissions = DzArrayList.fromArray(StringUtils.split(ResourceUtils.getString(AppStringRes.setting_supported_permissions)));
		List<String> unsupported = DzArrayList.fromArray(StringUtils.split(ResourceUtils.getString(AppStringRes.setting_android_12_unsupported_permissions)));
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
		{
			// The Bluetooth runtime permissions only exist from API 31 on
			if (!DzArrays.isEmpty(permissions))
			{
				permissions.remove(bluetoothScanPermission);
				permissions.remove(bluetoothConnectPermission);
			}
		}
		else
		{
			// On API 31 and up, any entry named in the unsupported resource is dropped from the
			// supported list.
			if (!DzArrays.isEmpty(unsupported) && !DzArrays.isEmpty(permissions))
				permissions.removeAll(unsupported);
		}
	}

	public static void launch(Context context, final ItemMode itemMode, DzActivity.ActivityListener listener)
	{
		DzListViewActivity.start(context, new PermissionSettingsActivity(listener));
		PermissionSettingsActivity.itemMode = itemMode;
	}

	/**
	 * Rebuilds the whole menu on each call. Every permission gets a blank spacer and its own
	 * group. The value text and its colour both follow one hasPermissions check, either enabled in
	 * green or not enabled in red.
	 */
	private void buildPermissionItems()
	{
		activity.setTitle(AppStringRes.DzCommon_privacy_app_permission);
		ItemsBuilder builder = new ItemsBuilder(itemMode);
		if (!DzArrays.isEmpty(permissions))
		{
			for (final String permission : permissions)
			{
				builder.addBlankItem();
				boolean isGranted = PermissionUtils.hasPermissions(activity, new String[] { permission });
				builder.addItem(new NameValueItem(PermissionUtils.getPermissionName(permission), ResourceUtils.getString(isGranted ? AppStringRes.DzCommon_enable : AppStringRes.DzCommon_not_enabled))
				{
					@Override
					public void onClick(View v)
					{
						PermissionUtils.openAppSettings(PermissionSettingsActivity.this.activity, new CmActivity.ActivityResultCallback()
						{
							@Override
							public void onActivityResult(int requestCode, int resultCode, Intent data)
							{
								// Runs when the user returns from the system settings, so each row
								// shows any change made there. The permissions list itself is not
								// reloaded.
								PermissionSettingsActivity.this.buildPermissionItems();
							}
						});
					}
				}.setValueColor(ResourceUtils.getColor(isGranted ? ColorRes.DZ_GREEN_COLOR : ColorRes.iOS_image_red)));
				builder.endGroup();
			}
		}
		setMenuItems(builder);
	}

	@Override
	public void onPostCreate2(DzActivity activity, Bundle savedInstanceState)
	{
		super.onPostCreate2(activity, savedInstanceState);
		// When the screen is recreated from saved state, the app restarts and this method returns
		// before any loading or building.
		if (savedInstanceState != null)
		{
			// 重启应用程序
			DzApplication.restartApp();
			return;
		}

		loadPermissions();
		buildPermissionItems();
	}
}
