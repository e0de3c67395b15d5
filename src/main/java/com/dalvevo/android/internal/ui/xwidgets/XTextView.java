/*
 * Text view that renders any text it is given as HTML. When inflated from XML, it also loads a
 * regular or bold font file from the folder that CompressUtil names.
 */
package com.dalvevo.android.internal.ui.xwidgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvevo.android.R;
import com.dalvevo.android.storage.CompressUtil;

public class XTextView extends AppCompatTextView {

    public XTextView(Context context) {
        super(context);
        init(context, null);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public XTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null or empty text becomes an empty string. Anything else goes through toString first,
        // so styling already on a Spanned input is replaced by whatever its plain text parses to.
        super.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text.toString()), type);
    }

    private void init(Context context, AttributeSet attributeSet) {
        // Only XML inflation passes attributes, so views built in code keep the default typeface.
        if (attributeSet != null)
        try {
            // Reads the raw android:textStyle attribute; only bold alone picks the bold font, any
            // other value the regular one.
            int textStyle = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
            if (textStyle == Typeface.BOLD) {
                // The path is the storage folder plus a file name from string resources. If the
                // file cannot be loaded, createFromFile throws and the catch below leaves the
                // default typeface.
                String fontName = CompressUtil.getDefaultFolderPath(context) + getResources().getString(R.string.str_font_bold);
                super.setTypeface(Typeface.createFromFile(fontName));
            } else {
                String fontName = CompressUtil.getDefaultFolderPath(context) + getResources().getString(R.string.str_font_regular);
                super.setTypeface(Typeface.createFromFile(fontName));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
