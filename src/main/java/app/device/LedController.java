package app.device;

public interface LedController {
    /**
     * 打开状态灯
     */
    void turnOnStatusLed();

    /**
     * 打开扫描灯
     */
    void turnOnScanLed();

    /**
     * 关闭状态灯
     */
    void turnOffStatusLed();

    /**
     * 关闭所有灯
     */
    void turnOffAllLeds();

    /**
     * 设置指定序号灯的开关
     * @param num [1~8]
     */
    void setLed(int num, boolean isOn);

    /**
     * 关闭扫描灯
     */
    void turnOffScanLed();

    /**
     * 打开所有灯
     */
    void turnOnAllLeds();
}
