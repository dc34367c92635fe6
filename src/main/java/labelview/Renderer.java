package labelview;

/**
 * Shows a label on screen (LabelParam.getRenderer): told when the label's look has changed, so it
 * draws it again.
 */
public interface Renderer {
    /**
     * A control of the label changed how it looks. May be called from any thread.
     */
    void invalidateLabel();
}
