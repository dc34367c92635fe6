/*
 * Static helpers for the label screen. They size a label preview from the screen dimensions,
 * convert the gap type to and from a 0/1 flag, and step a value toward a target. They also collect
 * print settings from a LabelView into a Bundle, reading the global DzPublicSetting values and the
 * current printer's capabilities. No method keeps state between calls.
 */
package app.label;

import android.content.Context;
import android.os.Bundle;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.ViewUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelParam;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.printer.NfcPrinter;
import com.syrovia.printer.PrinterUtils;
import com.syrovia.ycjqgl.common.DzPublicSetting;

public final class LabelPrintHelper {

    /**
     * Scales the screen width by the label's height/width ratio and caps the result at half the
     * screen height. For example, on a 1080x2000 screen a 40x30 label gives 1080*30/40 = 810,
     * which is below the 1000 cap. Returns 0 when either argument is null.
     */
    public static int calcLabelHeight(Context context, LabelsManager.LabelInfo labelInfo) {
        if (context == null || labelInfo == null) {
            return 0;
        }
        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        int labelHeight = (int) (1f * screenWidth * labelInfo.labelHeight / labelInfo.labelWidth);
        if (labelHeight > 0.5 * screenHeight) {
            labelHeight = (int) (0.5 * screenHeight);
        }
        return labelHeight;
    }

    /**
     * Only the Black ordinal maps to 1; every other gap type maps to 0.
     */
    public static int blackGapFlag(int gapType) {
        return (gapType == LabelControl.GapType.Black.ordinal() ? 1 : 0);
    }

    /**
     * Any flag other than 1 becomes Gap, so a type that is neither Black nor Gap does not survive
     * a round trip through blackGapFlag.
     */
    public static int flagToGapType(int gapFlag) {
        return (gapFlag == 1 ? LabelControl.GapType.Black : LabelControl.GapType.Gap).ordinal();
    }

    /**
     * Works like calcLabelHeight, but a label rotated by 90 degrees uses the inverted width/height
     * ratio, and the cap is 30% of the screen height. For example, a 40x30 Left90 label on a
     * 1080x2000 screen gives 1080*40/30 = 1440, which is capped to 600.
     */
    public static int calcLabelFitSize(Context context, LabelsManager.LabelInfo labelInfo) {
        if (context == null || labelInfo == null) {
            return 0;
        }
        int screenWidth = ViewUtils.getScreenWidth(context);
        int screenHeight = ViewUtils.getScreenHeight(context);
        int labelFitSize = (int) (1f * screenWidth * labelInfo.labelHeight / labelInfo.labelWidth);
        if (labelInfo.orientation == DzBitmap.Direction.Left90 || labelInfo.orientation == DzBitmap.Direction.Right90) {
            labelFitSize = (int) (1f * screenWidth * labelInfo.labelWidth / labelInfo.labelHeight);
        }
        if (labelFitSize > 0.3 * screenHeight) {
            labelFitSize = (int) (0.3 * screenHeight);
        }
        return labelFitSize;
    }

    public static Bundle buildPrintBundle(LabelView labelView) {
        if (labelView == null) {
            return null;
        }
        LabelControl labelControl = labelView.getLabelControl();
        if (labelControl == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        // The resolved density, speed and offsets are written back onto the view's own control, so
        // this call also changes the LabelView's state and not just the returned Bundle.
        LabelControl actualLabelControl = LabelControl.resolveActual(labelControl, new LabelParam(false));
        labelControl.setPrintDensity(actualLabelControl.getPrintDensity());
        labelControl.setPrintSpeed(actualLabelControl.getPrintSpeed());
        labelControl.setHorizontalOffset(actualLabelControl.getHorizontalOffset());
        labelControl.setVerticalOffset(actualLabelControl.getVerticalOffset());

        NfcPrinter.PrinterParam printerParam = PrinterUtils.getPrinter().getParam();
        // Density and speed are added only when the printer reports adjustable levels; otherwise
        // the keys are absent from the Bundle.
        if (printerParam.darknessCount > 0) {
            // A saved density is stored one higher; 0 means the label's own density is used.
            int printDensity = DzPublicSetting.printDensity;
            if (printDensity > 0) {
                printDensity -= 1;
            } else {
                printDensity = labelControl.getPrintDensity();
            }
            bundle.putInt("PRINT_DENSITY", printDensity);
        }
        if (printerParam.speedCount > 0) {
            bundle.putInt("PRINT_SPEED", labelControl.getPrintSpeed());
        }
        bundle.putInt("GAP_TYPE", DzPublicSetting.gapType);
        bundle.putInt("PRINT_DIRECTION", labelControl.getPrintDirection().value());
        bundle.putBoolean("ANTI_COLOR", labelControl.isAntiColor());
        // Lengths are multiplied by 100 and rounded to int, so 1.25 becomes 125.
        bundle.putInt("HORIZONTAL_OFFSET_01MM", Math.round(100f * labelControl.getHorizontalOffset()));
        bundle.putInt("VERTICAL_OFFSET_01MM", Math.round(100f * labelControl.getVerticalOffset()));
        bundle.putInt("GAP_LENGTH_01MM", Math.round(100f * labelControl.getGapLength()));
        return bundle;
    }

    /**
     * Moves current one step toward target, then rounds down to a multiple of step and clamps to
     * [min, max]. Below the target it adds step. Above it, a positive value drops by 1 and a
     * non-positive value drops by step. Equal resets to 0, which is then raised to min. For
     * example, (7, 10, 0, 20, 5) gives 12, which becomes 10, and (7, 3, 0, 20, 5) gives 6, which
     * becomes 5. With step 0 the value is returned without rounding or clamping.
     */
    public static int clampToStep(int current, int target, int min, int max, int step) {
        int next = current;
        if (next < target) {
            next += step;
        } else if (next > target) {
            next = next > 0 ? next - 1 : next - step;
        } else {
            next = 0;
        }
        return step != 0 ? Math.min(Math.max(next / step * step, min), max) : next;
    }
}
