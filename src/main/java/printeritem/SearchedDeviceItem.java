package printeritem;

import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;

/**
 * A printer found by the search. A printer connected before shows when.
 */
public class SearchedDeviceItem extends DeviceItem {

    public SearchedDeviceItem(DzPrinterInfo printerInfo) {
        super(printerInfo, !StringUtils.isEmpty(printerInfo.mConnectTime));
    }

    /**
     * The signal strength (RSSI) the search saw for the printer; null when unknown. The printer
     * screen answers from its search results.
     */
    public Integer getSignal(DzPrinterInfo printer) {
        return null;
    }

    @Override
    protected Integer getSignal() {
        return getSignal(printerInfo);
    }
}
