package com.torrolin.storymaker;

import uz.shift.colorpicker.OnColorChangedListener;

/**
 * The editors' colour-strip listener: it is the strip's own OnColorChangedListener.
 */
public interface ColorChangeListener extends OnColorChangedListener {
}
