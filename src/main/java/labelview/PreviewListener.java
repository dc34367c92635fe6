package labelview;

/**
 * Receives the print previews of a label. LabelParam keeps none (setPreviewListener drops it,
 * getPreviewListener gives null), so this is only the type of that setting.
 */
public interface PreviewListener {
}
