package com.syrovia.view.ios;

/**
 * Types shared by the iOS-style views.
 */
public final class IOSStyleView {
    private IOSStyleView() {
    }

    /**
     * What caused a change: a tap on a segment, or the previous / next button of a stepper.
     */
    public enum OnChangeType {
        UIClick,
        UIPrev,
        UINext
    }
}
