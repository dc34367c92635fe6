/*
 * Drives hardware I/O lines through the device API for the current model. Each output method calls
 * one DeviceAPI switch function with the model's device name and treats a return code of 0 as
 * success. inputStatus reads a single line from a system file chosen by model and SDK level,
 * parses it as an integer and builds a list of input states. readSysFile is the shared helper that
 * opens, reads and closes that file.
 */
package app.device;

import android.os.Build;
import android.util.Log;

import com.rscja.deviceapi.entity.GpioInputState;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.DeviceAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import config.DeviceModel;

public class DeviceGpioController implements GpioController {
    static String tag = "";
    /**
     * Set once in the constructor and used by every output method for the device name.
     */
    DeviceModel deviceApi;

    public DeviceGpioController() {
        try {
            // If getInstance throws ConfigurationException, the trace is printed and deviceApi
            // keeps its default value of null.
            deviceApi = DeviceModel.getInstance();
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
    }

    private String readSysFile(String path) {
        // Returned unchanged, as an empty string, when the file does not exist or opening it
        // fails.
        String value = "";
        InputStreamReader streamReader = null;
        FileInputStream fis = null;
        BufferedReader reader = null;

        try {
            final File file = new File(path);
            if (!file.exists())
                return value;

            fis = new FileInputStream(file);
            streamReader = new InputStreamReader(fis);
            reader = new BufferedReader(streamReader, 4096);
            // Only the first line is read; an empty file makes readLine return null, which the
            // caller treats the same as an empty value.
            value = reader.readLine();
        } catch (Exception e) {
            Log.i(tag, "" + e.getMessage());
        } finally {
            // All three layers are closed in one block, and any exception thrown while closing is
            // ignored.
            try {
                if (fis != null) {
                    fis.close();
                }

                if (streamReader != null) {
                    streamReader.close();
                }

                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        return value;
    }

    /**
     * 测试GPIO口电平
     */
    @Override
    public List<GpioInputState> inputStatus() {
        final String path;
        // The file path depends on the device model and, for the primary model, on whether the SDK
        // level is 26 or higher.
        if (DeviceModel.getModel().equals(DeviceModel.PRIMARY_MODEL)) {
            if(Build.VERSION.SDK_INT >= 26){
                Log.i(tag, Build.VERSION.SDK_INT + "");
                path = "";
            } else {
                path = "";
            }
        } else {
            path = "";
        }

        String value = readSysFile(path);
        // Returns null, rather than an empty list, when nothing could be read.
        if (null == value || value.isEmpty()) {
            return null;
        }

        // Non-numeric text makes parseInt throw NumberFormatException, which this method does not
        // catch.
        int status = Integer.parseInt(value);
        int[] gpioInputs = {};
        // The list always gets exactly four entries, in input order.
        List<GpioInputState> inputStates = new ArrayList<>();

        inputStates.add(new GpioInputState("", gpioInputs[0]));
        inputStates.add(new GpioInputState("", gpioInputs[1]));
        inputStates.add(new GpioInputState("", gpioInputs[2]));
        inputStates.add(new GpioInputState("", gpioInputs[3]));

        return inputStates;
    }

    /**
     * 打开GPIO1输出
     */
    @Override
    public boolean output1On() {
        // GPIO1 and GPIO2 map to the UHF output 3 and 4 calls; any nonzero return code is reported
        // as false.
        return DeviceAPI.a().A8UhfOutput3On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭GPIO1输出
     */
    @Override
    public boolean output1Off() {
        return DeviceAPI.a().A8UhfOutput3Off(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 打开GPIO2输出
     */
    @Override
    public boolean output2On() {
        return DeviceAPI.a().A8UhfOutput4On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭GPIO2输出
     */
    @Override
    public boolean output2Off() {
        return DeviceAPI.a().A8UhfOutput4Off(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 打开GPIO3输出
     */
    @Override
    public boolean output3On() {
        // GPIO3 and GPIO4 map to the opto-coupler 3 and 4 calls instead of the UHF output calls.
        return DeviceAPI.a().A4OptoCoupler3On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭GPIO3输出
     */
    @Override
    public boolean output3Off() {
        return DeviceAPI.a().A4OptoCoupler3Off(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 打开GPIO4输出
     */
    @Override
    public boolean output4On() {
        return DeviceAPI.a().A4OptoCoupler4On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭GPIO4输出
     */
    @Override
    public boolean output4Off() {
        return DeviceAPI.a().A4OptoCoupler4Off(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 打开WG_DATA0输出
     */
    @Override
    public boolean outputWgData0On() {
        // The Wiegand data lines have their own on and off calls per line, with the same rule that
        // a 0 return means success.
        return DeviceAPI.a().A4WgData0On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭WG_DATA0输出
     */
    @Override
    public boolean outputWgData0Off() {
        return DeviceAPI.a().A4WgData0Off(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 打开WG_DATA1输出
     */
    @Override
    public boolean outputWgData1On() {
        return DeviceAPI.a().A4WgData1On(deviceApi.getDeviceName()) == 0;
    }

    /**
     * 关闭WG_DATA1输出
     */
    @Override
    public boolean outputWgData1Off() {
        return DeviceAPI.a().A4WgData1Off(deviceApi.getDeviceName()) == 0;
    }
}
