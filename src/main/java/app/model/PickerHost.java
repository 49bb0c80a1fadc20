/*
 * A single callback with no arguments, so nothing is handed to the host with it.
 */
package app.model;

/**
 * The screen that hosts the image picker: told when the picked images are confirmed.
 */
public interface PickerHost {
    void onSelectionConfirmed();
}
