package com.syrovia.view;

/**
 * Listener of a view's operation progress. The views that take one (menu items, segment and
 * separate views) do not support it and ignore it.
 */
public interface OpeProgressListener {
}
