package app.device;

import com.rscja.deviceapi.entity.GpioInputState;

import java.util.List;

public interface GpioController {
    /**
     * 测试GPIO口电平
     */
    List<GpioInputState> inputStatus();

    /**
     * 打开GPIO1输出
     */
    boolean output1On();

    /**
     * 关闭GPIO1输出
     */
    boolean output1Off();

    /**
     * 打开GPIO2输出
     */
    boolean output2On();

    /**
     * 关闭GPIO2输出
     */
    boolean output2Off();

    /**
     * 打开GPIO3输出
     */
    boolean output3On();

    /**
     * 关闭GPIO3输出
     */
    boolean output3Off();

    /**
     * 打开GPIO4输出
     */
    boolean output4On();

    /**
     * 关闭GPIO4输出
     */
    boolean output4Off();

    /**
     * 打开WG_DATA0输出
     */
    boolean outputWgData0On();

    /**
     * 关闭WG_DATA0输出
     */
    boolean outputWgData0Off();

    /**
     * 打开WG_DATA1输出
     */
    boolean outputWgData1On();

    /**
     * 关闭WG_DATA1输出
     */
    boolean outputWgData1Off();
}
