package com.syrovia.view;

/**
 * Id used as a View.setTag key; it must be a real resource id. The values are taken from R.
 */
public final class TagKeyRes {
    public static final int dzview_setTagKey_itemBase = R.id.dzview_setTagKey_itemBase;
}
