/*
 * A plain stand-in for the HMS Scan Kit's camera scanning view (com.huawei.hms.hmsscankit.RemoteView),
 * which is not served by the package registry. It is a plain view and shows no camera: this machine
 * has none, so it reads no codes by itself; showCode stands for a code coming into the camera's view
 * (a test's way to scan). Reading a code from a picked image is ScanUtil.decodeWithBitmap's job.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Where the camera picture would be: a dark area that keeps what it was built with. With no camera
 * there is nothing to start or light, so the lifecycle calls, the light callback and the light
 * control have nothing to act on; a code shown to it goes to the result callback unless scanning is
 * paused.
 */
public class RemoteView extends View {
    /** The part of the picture codes are read in; null for the whole picture. */
    public final Rect boundingBox;
    /** The formats to read, OR-ed HmsScanBase bits. */
    public final int format;
    /** Whether each result would carry the picture it was read from. */
    public final boolean returnBitmap;

    private OnResultCallback resultCallback;
    private boolean paused;

    private RemoteView(Context context, Rect boundingBox, int format, boolean returnBitmap) {
        super(context);
        this.boundingBox = boundingBox;
        this.format = format;
        this.returnBitmap = returnBitmap;
        setBackgroundColor(Color.rgb(32, 32, 32));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * A code comes into the camera's view: it is reported (with no picture) as the scan kit reports
     * a code it read, unless scanning is paused. Returns whether it was reported.
     */
    public boolean showCode(String text) {
        if (paused || resultCallback == null) return false;
        resultCallback.onResult(new HmsScan[]{new HmsScan(text, null)});
        return true;
    }

    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
    }

    public void switchLight() {
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
    }

    public static class Builder {
        private Activity context;
        private Rect boundingBox;
        private int format;
        private boolean returnBitmap;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        public Builder setBoundingBox(Rect boundingBox) {
            this.boundingBox = boundingBox;
            return this;
        }

        public Builder enableReturnBitmap() {
            returnBitmap = true;
            return this;
        }

        /** The formats to read: format and every one of moreFormats. */
        public Builder setFormat(int format, int... moreFormats) {
            this.format = format;
            for (int f : moreFormats) {
                this.format |= f;
            }
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, boundingBox, format, returnBitmap);
        }
    }
}
