/*
 * Callbacks for a path picked within a category and for its selection turning on or off.
 */
package app.filter;

public interface PickerCallback {
    void onItemSelected(String category, String path);

    void onItemChanged(String category, String path, boolean isSelected);
}
