/*
 * Switches LEDs through one DeviceAPI LED call that takes the device name, an LED index and an on
 * or off value. Indices 101, 102 and 103 stand for the left LED, all LEDs and the right LED. The
 * status and scan LEDs sit on opposite sides depending on whether the model is primary or
 * secondary. Any other model leaves those four methods doing nothing, while the all-LED methods
 * and setLed act on any model.
 */
package app.device;

import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import config.DeviceModel;

public class DeviceLedController implements LedController {
    /**
     * Index 102 switches every LED at once; 101 and 103 pick a single side.
     */
    private final int allLedIndex = 102;
    private final int onValue = 1;
    private final int offValue = 0;
    private final int leftLedIndex = 101;
    private final int rightLedIndex = 103;
    private DeviceModel deviceApi = null;

    public DeviceLedController() {
        try {
            // If getInstance throws, deviceApi stays null, and each later LED call needs it for
            // the device name.
            deviceApi = DeviceModel.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开状态灯
     */
    @Override
    public void turnOnStatusLed() {
        // Status LED: right side on the primary model, left side on the secondary model.
        if (DeviceModel.getModel().equals(DeviceModel.PRIMARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), rightLedIndex, onValue);
        } else if (DeviceModel.getModel().equals(DeviceModel.SECONDARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), leftLedIndex, onValue);
        }
    }

    /**
     * 打开扫描灯
     */
    @Override
    public void turnOnScanLed() {
        // Scan LED: the mirror image of the status LED, left side on primary and right side on
        // secondary.
        if (DeviceModel.getModel().equals(DeviceModel.PRIMARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), leftLedIndex, onValue);
        } else if (DeviceModel.getModel().equals(DeviceModel.SECONDARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), rightLedIndex, onValue);
        }
    }

    /**
     * 关闭状态灯
     */
    @Override
    public void turnOffStatusLed() {
        if (DeviceModel.getModel().equals(DeviceModel.PRIMARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), rightLedIndex, offValue);
        } else if (DeviceModel.getModel().equals(DeviceModel.SECONDARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), leftLedIndex, offValue);
        }
    }

    /**
     * 关闭所有灯
     */
    @Override
    public void turnOffAllLeds() {
        DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), allLedIndex, offValue);
    }

    /**
     * 设置指定序号灯的开关
     * @param num [1~8]
     */
    @Override
    public void setLed(int num, boolean isOn) {
        // Numbers outside 1 to 8 are ignored silently.
        if (num < 1 || num > 8) {
            return;
        }

        int value = isOn ? onValue : offValue;
        // The number is passed straight through as the LED index, so 1 to 8 never overlap with the
        // 101 to 103 group indices.
        DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), num, value);
    }

    /**
     * 关闭扫描灯
     */
    @Override
    public void turnOffScanLed() {
        if (DeviceModel.getModel().equals(DeviceModel.PRIMARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), leftLedIndex, offValue);
        } else if (DeviceModel.getModel().equals(DeviceModel.SECONDARY_MODEL)) {
            DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), rightLedIndex, offValue);
        }
    }

    /**
     * 打开所有灯
     */
    @Override
    public void turnOnAllLeds() {
        DeviceAPI.a().UHFLedOnOff(deviceApi.getDeviceName(), allLedIndex, onValue);

    }

}
