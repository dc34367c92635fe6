package dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.ycjqgl.R;

import java.util.ArrayList;
import java.util.List;

import builder.SortDialogBuilder;
import dialog.SortDialog;

/**
 * Lets the user choose the print density: "label default" (0) or one of the options (level n is
 * options[n - 1]). The chosen value goes to the listener's onOk as an Integer.
 */
public class DensityDialog {

    public static void show(Activity activity, int density, List<String> options, DzActivity.ActivityListener listener) {
        List<String> values = new ArrayList<>();
        values.add(ResourceUtils.getString(R.string.printer_concentration_default));
        values.addAll(options);
        SortDialog dialog = new SortDialogBuilder(activity, (which, subOption, subSubOption, v) -> listener.onOk(activity, which))
                .setTitleText(ResourceUtils.getString(R.string.dzp_print_printDarkness))
                .setNormalColor(Color.GRAY)
                .setHighlightColor(Color.RED)
                .setDecorView((ViewGroup) ViewUtils.getContentView(activity))
                .build();
        dialog.setOptions(values, null, null);
        dialog.setSelectedOption(density);
        dialog.show();
    }
}
