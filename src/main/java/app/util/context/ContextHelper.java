/*
 * Static wrappers that forward common Context queries for permissions, colors, drawables, storage
 * directories, system services and multi-activity launches.
 */
package app.util.context;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class ContextHelper
{
	private static final Object lock = new Object();

    /**
     * Returns the Context.checkPermission result for this process's pid and uid, either
     * PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. A null permission throws
     * IllegalArgumentException.
     */
    public static int hasPermission(@NonNull Context context, @NonNull String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        return context.checkPermission(permission,
                android.os.Process.myPid(), android.os.Process.myUid());
    }

    @ColorInt
	public static int getColorValue(@NonNull Context context, @ColorRes int colorResId) {
		return context.getColor(colorResId);
	}

    @Nullable
	public static ColorStateList getColorStateListOf(@NonNull Context context, @ColorRes int colorResId) {
		return context.getColorStateList(colorResId);
	}

    @Nullable
	public static Drawable getDrawableOf(@NonNull Context context, @DrawableRes int drawableResId) {
		return context.getDrawable(drawableResId);
	}

    @NonNull
    public static File[] getExternalCacheDirectories(@NonNull Context context) {
        return context.getExternalCacheDirs();
    }

    /**
     * A null type returns the root files directory of each external storage volume.
     */
    @NonNull
    public static File[] getExternalFilesDirectories(@NonNull Context context, @Nullable String type) {
        return context.getExternalFilesDirs(type);
    }

    /**
     * Returns null when the class is not a supported system service.
     */
    @Nullable
    public static <T> T getSystemServiceOf(@NonNull Context context, @NonNull Class<T> cls) {
        return context.getSystemService(cls);
    }

    /**
     * Returns true once startActivities returns. A launch failure surfaces as the exception thrown
     * by startActivities, not as false.
     */
    public static boolean startActivitiesCompat(@NonNull Context context, @NonNull Intent[] intents, @Nullable Bundle options) {
        context.startActivities(intents, options);
        return true;
    }
}
