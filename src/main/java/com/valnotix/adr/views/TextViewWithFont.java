package com.valnotix.adr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valnotix.adr.R;

/**
 * TextView typeface set only from R.string.font. XML attributes do not change the font.
 */
public class TextViewWithFont extends TextView {

    public String FONT;

    public TextViewWithFont(Context context) {
        super(context);
        init(null, context);
    }

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context){
        FONT = getContext().getResources().getString(R.string.font);
        useDefaultFont();
    }

    /**
     * The value "default" keeps the platform typeface. Any other value must name a file under
     * assets/fonts/.
     */
    private void useDefaultFont(){
        if(!FONT.equals("default")){
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + FONT);
            setTypeface(myTypeface);
        }
    }
}
