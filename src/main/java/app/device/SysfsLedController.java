/*
 * Controls LEDs and a buzzer by writing "1" or "0" to sysfs files through SysfsWriter. setLed maps
 * numbers 1 to 8 to individual files. turnOffAllLeds silences the buzzer and then clears all eight
 * numbers through setLed. turnOnAllLeds writes only to the buzzer file.
 */
package app.device;

import java.io.File;

import sysfs.SysfsWriter;

public class SysfsLedController implements LedController {
    /**
     * The buzzer file, written by both of the all-LED methods.
     */
    final String buzzerPath = "/sys/devices/platform/misc_power_en/buzz";
    String led4Path = "/sys/devices/platform/misc_power_en/uhf_led4";
    String led3Path = "/sys/devices/platform/misc_power_en/uhf_led3";
    String led2Path = "/sys/devices/platform/misc_power_en/uhf_led2";
    String led1Path = "/sys/devices/platform/misc_power_en/uhf_led1";
    String readLedPath = "/sys/devices/platform/misc_power_en/led_read";
    String sysLed2Path = "/sys/devices/platform/misc_power_en/sys_led2";
    String snifferLedPath = "/sys/devices/platform/misc_power_en/led_snifff";
    String gpio2Path = "/sys/devices/platform/misc_power_en/gpio2";

    /**
     * 打开状态灯
     */
    @Override
    public void turnOnStatusLed() {
    }

    /**
     * 打开扫描灯
     */
    @Override
    public void turnOnScanLed() {
    }

    /**
     * 关闭状态灯
     */
    @Override
    public void turnOffStatusLed() {
    }

    /**
     * 关闭所有灯
     */
    @Override
    public void turnOffAllLeds() {
        // The buzzer is switched off first, then each numbered output in turn.
        SysfsWriter.write(new File(buzzerPath), "0", false);
        for (int num = 1; num <= 8; num++) {
            setLed(num, false);
        }
    }

    /**
     * 设置指定序号灯的开关
     * @param num [1~8]
     */
    @Override
    public void setLed(int num, boolean isOn) {
        String value = isOn ? "1" : "0";
        // Numbers outside 1 to 8 fall through the switch and write nothing.
        switch (num){
            case 1:
                // Numbers 1 to 4 map to the uhf_led files in reverse: 1 goes to uhf_led4 and 4
                // goes to uhf_led1.
                SysfsWriter.write(new File(led4Path), value, false);
                break;
            case 2:
                SysfsWriter.write(new File(led3Path), value, false);
                break;
            case 3:
                SysfsWriter.write(new File(led2Path), value, false);
                break;
            case 4:
                SysfsWriter.write(new File(led1Path), value, false);
                break;
            case 5:
                // Numbers 5 to 8 map to gpio2, the sniffer LED, sys_led2 and the read LED, in that
                // order.
                SysfsWriter.write(new File(gpio2Path), value, false);
                break;
            case 6:
                SysfsWriter.write(new File(snifferLedPath), value, false);
                break;
            case 7:
                SysfsWriter.write(new File(sysLed2Path), value, false);
                break;
            case 8:
                SysfsWriter.write(new File(readLedPath), value, false);
                break;
        }
    }

    /**
     * 关闭扫描灯
     */
    @Override
    public void turnOffScanLed() {
    }

    /**
     * 打开所有灯
     */
    @Override
    public void turnOnAllLeds() {
        // Only the buzzer file is written; the numbered outputs are left untouched.
        SysfsWriter.write(new File(buzzerPath), "1", false);
    }
}
