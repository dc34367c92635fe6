package item;

import com.syrovia.ycjqgl.model.ITobacco;

import items.TobaccoItem;

/**
 * A plain tobacco row (no check box, no print button) whose tap the owner handles by overriding
 * onClick.
 */
public class TobaccoClickListener extends TobaccoItem {

    public TobaccoClickListener(ITobacco.Tobacco tobacco) {
        super(null, tobacco, false, false, null);
    }
}
