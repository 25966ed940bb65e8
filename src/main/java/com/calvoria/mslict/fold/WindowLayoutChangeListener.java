/*
 * Receives window layout updates as a Consumer but does nothing with them, because accept has an
 * empty body.
 */
package com.calvoria.mslict.fold;

import androidx.core.util.Consumer;
import androidx.window.layout.WindowLayoutInfo;

public class WindowLayoutChangeListener implements Consumer<WindowLayoutInfo> {

    @Override
    public void accept(WindowLayoutInfo windowLayoutInfo) {
    }
}
