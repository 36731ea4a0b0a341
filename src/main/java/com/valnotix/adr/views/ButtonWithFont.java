/*
 * Button that picks its typeface when it is constructed, from an asset under fonts/. It uses the
 * font_name attribute of the TextViewWithFont styleable when that attribute is given, and
 * otherwise the app-wide name in R.string.font, where the value default keeps the platform
 * typeface. Every constructor runs init, and the one without attributes goes straight to the
 * app-wide font.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.valnotix.adr.R;

public class ButtonWithFont extends Button {

    public String FONT;

    public ButtonWithFont(Context context) {
        super(context);
        init(null, context);
    }

    public ButtonWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
    }

    public ButtonWithFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, context);
    }

    private void init(AttributeSet attrs, Context context){
        // FONT is read first because every path that lacks font_name ends in useDefaultFont, which
        // needs it.
        FONT = getContext().getResources().getString(R.string.font);
        if (attrs!=null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextViewWithFont);
            String fontName = a.getString(R.styleable.TextViewWithFont_font_name);
            if (fontName!=null) {
                // For example, font_name Title.ttf loads the asset fonts/Title.ttf.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            } else {
                useDefaultFont();
            }
            // The TypedArray is recycled after its one attribute is read, on both branches.
            a.recycle();
        } else {
            useDefaultFont();
        }
    }

    private void useDefaultFont(){
        if(!FONT.equals("default")){
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + FONT);
            setTypeface(myTypeface);
        }
    }
}
