// Stand-in for the LineColorPicker library (uz.shift.colorpicker), which is not served on Maven
// Central: the listener its strip reports a picked colour to.
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
