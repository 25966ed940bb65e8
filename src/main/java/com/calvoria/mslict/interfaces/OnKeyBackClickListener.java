/*
 * Callback interface for back-key presses; onKeyBack returns a boolean result.
 */
package com.calvoria.mslict.interfaces;

public interface OnKeyBackClickListener {
    boolean onKeyBack();
}
