package printeritem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.printer.NfcPrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.MenuItem2;

import res.Ids;
import res.Layouts;
import res.Strings;

/**
 * A printer row: its shown name, its connection type when the list mixes types, its signal when
 * any listed printer has one, and when it was last connected for a printer connected before.
 */
public class DeviceItem extends MenuItem2 {
    /**
     * Set by the printer screen: the listed printers use more than one connection type, so each
     * row shows its own.
     */
    public static boolean mixedTypes = false;
    /**
     * Set by the printer screen: some listed printer has a signal level, so every row shows its
     * signal.
     */
    public static boolean hasSignal = false;

    public final DzPrinterInfo printerInfo;
    protected final boolean isOld;

    /**
     * @param isOld the printer was connected before: the row shows when
     */
    public DeviceItem(DzPrinterInfo printerInfo, boolean isOld) {
        super(null, printerInfo.getShownDeviceName());
        this.printerInfo = printerInfo;
        this.isOld = isOld;
    }

    /**
     * The printer's signal strength (RSSI); null when unknown.
     */
    protected Integer getSignal() {
        return null;
    }

    /**
     * A tap on the row is the list's item click, so the row itself takes no clicks.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    protected int getLayoutId2() {
        return Layouts.listitem_printer_device;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId2(), parent, false);
        }
        ((TextView) view.findViewById(Ids.printer_name)).setText(printerInfo.getShownDeviceName());

        TextView typeView = view.findViewById(Ids.printer_type);
        int typeName = getTypeName(printerInfo.mDeviceAddrType);
        if (mixedTypes && typeName != 0) {
            typeView.setText(typeName);
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        TextView signalView = view.findViewById(Ids.printer_signal);
        int level = NfcPrinter.PrinterAddressWithRssi.rssiToScale(getSignal());
        if (hasSignal && level >= 0) {
            signalView.setText(ResourceUtils.formatString(Strings.dzp_printer_signal_level, level));
            signalView.setVisibility(View.VISIBLE);
        } else {
            signalView.setVisibility(View.GONE);
        }

        TextView detailView = view.findViewById(Ids.printer_detail);
        String connectTime = printerInfo.getShownConnectTime();
        if (isOld && !StringUtils.isEmpty(connectTime)) {
            detailView.setText(ResourceUtils.formatString(Strings.dzp_printer_last_connected, connectTime));
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The name of an address type value (16 SPP, 20 BLE, 31 dual, 240 Wi-Fi); 0 for others.
     */
    private static int getTypeName(int addressType) {
        switch (addressType) {
            case 16:
                return Strings.dzp_printer_type_spp;
            case 20:
                return Strings.dzp_printer_type_ble;
            case 31:
                return Strings.dzp_printer_type_dual;
            case 240:
                return Strings.dzp_printer_type_wifi;
            default:
                return 0;
        }
    }
}
