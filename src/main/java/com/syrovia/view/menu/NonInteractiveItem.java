/*
 * Base for display-only rows: every instance reports itself as neither clickable nor enabled.
 */
package com.syrovia.view.menu;

public abstract class NonInteractiveItem extends MenuItem2 {
	
	public NonInteractiveItem(Object name, Object icon) {
		super(name, icon);
	}

	@Override
	protected boolean isClickable() {
		return false;
	}
	
	@Override
	protected boolean isEnabled() {
		return false;
	}
}
