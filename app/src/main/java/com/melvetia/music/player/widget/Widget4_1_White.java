/*
 * White widget variant that differs from WidgetParent only by its layout resource.
 */
package com.melvetia.music.player.widget;

import com.melvetia.music.player.R;

public class Widget4_1_White extends WidgetParent {
    @Override
    protected int getLayoutId() {
        return R.layout.widget_4_1_white;
    }
}
