/*
 * RelativeLayout built only through the XML constructor; it takes a HomeModel via setModel, which
 * calls bind, and offers destroy for teardown.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valnotix.adr.models.HomeModel;

public class HomeView extends RelativeLayout {

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(HomeModel model) {
        bind();
    }

    private void bind() {
    }

    public void destroy() {
    }
}
