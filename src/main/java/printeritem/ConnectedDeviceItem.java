package printeritem;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.view.ResourceUtils;

import res.Colors;
import res.Ids;
import res.Layouts;
import res.Strings;

/**
 * The connected printer: its status (in red when not normal) and battery, a Disconnect button, and
 * in genuine-check mode its serial number. A tap on the row asks for the printer's details.
 */
public class ConnectedDeviceItem extends DeviceItem {
    protected final boolean genuine;

    /**
     * @param genuine the screen was opened for the genuine check: the row shows the serial number
     */
    public ConnectedDeviceItem(DzPrinterInfo printerInfo, boolean genuine) {
        super(printerInfo, false);
        this.genuine = genuine;
    }

    /** The Disconnect button was tapped. */
    public void onDisconnectClick() {
    }

    /** The row was tapped. */
    public void onDetailClick(DzPrinterInfo printer) {
    }

    @Override
    protected boolean isClickable() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return Layouts.listitem_printer_connected;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        view = super.initView(view, parent);

        TextView statusView = view.findViewById(Ids.printer_status);
        String status = printerInfo.getPrinterStatus();
        String battery = ResourceUtils.formatString(Strings.dzp_printer_battery, printerInfo.getPowerPercentValue());
        statusView.setText(status.isEmpty() ? battery : status + "  " + battery);
        statusView.setTextColor(ResourceUtils.getColor(printerInfo.isNormalStatus() ? Colors.iOS_listValueColor : Colors.printer_error_color));

        TextView detailView = view.findViewById(Ids.printer_detail);
        if (genuine && printerInfo.mDebug3 != null && !printerInfo.mDebug3.isEmpty()) {
            detailView.setText(ResourceUtils.formatString(Strings.dzp_printer_serial_no, printerInfo.mDebug3));
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }

        view.findViewById(Ids.printer_disconnect).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Ids.printer_disconnect) {
            onDisconnectClick();
        } else {
            onDetailClick(printerInfo);
        }
    }
}
