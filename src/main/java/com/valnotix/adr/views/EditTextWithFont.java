/*
 * EditText that takes its typeface from an asset under fonts/. It reads the font_name attribute of
 * the TextViewWithFont styleable and falls back to the R.string.font name, where the value default
 * leaves the platform typeface in place.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.valnotix.adr.R;

public class EditTextWithFont extends EditText {
    public String FONT;

    public EditTextWithFont(Context context) {
        // This constructor does not call init, so FONT stays null and no custom font is applied.
        super(context);
    }

    public EditTextWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public EditTextWithFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This constructor also applies a custom font.
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context){
        FONT = getContext().getResources().getString(R.string.font);
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String fontName = a.getString(R.styleable.TextViewWithFont_font_name);
            if (fontName!=null) {
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } else {
                useDefaultFont();
            }
            // Recycled once the single attribute is read, whichever branch ran.
            a.recycle();
        } else {
            useDefaultFont();
        }
    }

    private void useDefaultFont(){
        // For example, an R.string.font value of Body.ttf loads fonts/Body.ttf, while default
        // skips loading.
        if(!FONT.equals("default")){
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + FONT);
            setTypeface(myTypeface);
        }
    }

}
