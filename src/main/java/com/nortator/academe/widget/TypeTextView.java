/*
 * Text view that applies a font loaded from the app's assets, named by a file attribute and an
 * optional directory attribute. Loaded typefaces go into a static map keyed by full asset path and
 * shared by all instances. Each path is therefore loaded once until clearCache drops the map.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.nortator.academe.R;

import java.util.HashMap;

public class TypeTextView extends AppCompatTextView {

    private static HashMap<String, Typeface> typefaceCache = null;

    /**
     * After clearing, the next instance that needs a font creates a new map and loads its font
     * again.
     */
    public static void clearCache() {
        if (typefaceCache != null) {
            typefaceCache.clear();
            typefaceCache = null;
        }
    }

    public TypeTextView(Context context) {
        this(context, null);
    }

    public TypeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypeTextView);
        String commonPath = a.getString(R.styleable.TypeTextView_fontDirectory);
        String assetPath = a.getString(R.styleable.TypeTextView_fontFile);
        a.recycle();

        // With no file attribute, the default typeface is kept and the cache is not touched. A
        // directory attribute alone is ignored.
        if (!TextUtils.isEmpty(assetPath)) {
            if (!TextUtils.isEmpty(commonPath)) {
                // For example, directory "fonts" and file "b.ttf" give "fonts/b.ttf".
                assetPath = commonPath + "/" + assetPath;
            }
            if (typefaceCache == null) {
                typefaceCache = new HashMap<>();
            }
            Typeface typeface = typefaceCache.get(assetPath);
            // A cache miss loads the font from assets and stores it, so later views with the same
            // path reuse it.
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                typefaceCache.put(assetPath, typeface);
            }
            if (typeface != null) {
                setTypeface(typeface);
            }
        }
    }
}
