/*
 * A plain stand-in for the GPIO input state of the rscja device SDK
 * (com.rscja.deviceapi.entity.GpioInputState), which drives the GPIO pins of a handheld device this
 * machine lacks; the package registry does not serve that SDK. It holds what the app's code gives
 * it: the input's name and its level.
 */
package com.rscja.deviceapi.entity;

public class GpioInputState {
    private final String name;
    private final int state;

    public GpioInputState(String name, int state) {
        this.name = name;
        this.state = state;
    }
}
