/*
 * RelativeLayout built only through the XML attribute constructor; setModel accepts an AgendaModel
 * and calls bind without storing the model.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valnotix.adr.models.AgendaModel;

public class AgendaView extends RelativeLayout {

    public AgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModel(AgendaModel model) {
        bind();
    }

    private void bind() {
    }
}
