package com.syrovia.view.menu;

/**
 * How the rows of a menu group are drawn: full-width rectangles, inset rounded rectangles, or a
 * row's own drawing (grouped like Rectangle).
 */
public enum ItemMode {
    Rectangle,
    RoundedRectangle,
    Customize
}
