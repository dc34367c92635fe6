package com.syrovia.editor.label.manager;

/**
 * How a label view shows its label. In template mode a field whose content has not been filled
 * shows its field name (data-column name) instead of the template's sample content, so the user
 * sees which field is which.
 */
public class EnvironmentManager {
    protected final LabelParam param;

    public EnvironmentManager(LabelParam param) {
        this.param = param;
    }

    public void setTemplateMode(boolean templateMode) {
        param.setDisplayDataColumnName(templateMode);
    }

    public boolean isTemplateMode() {
        return param.isDisplayDataColumnName();
    }
}
