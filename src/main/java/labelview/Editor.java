package labelview;

/**
 * The screen a label is edited on. A LabelParam that has one (LabelParam.getEditor) belongs to a
 * label shown for editing, and its controls show their editing marks (selection frame) in
 * previews.
 */
public interface Editor {
}
