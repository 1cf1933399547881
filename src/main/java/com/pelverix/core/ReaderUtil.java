/*
 * Turns a ReaderStyle into a TextPaint and derives line metrics from the paint's FontMetrics.
 * Ascent is negative in Android metrics, so descent minus ascent is the full height of a line of
 * text; line height multiplies that height by the style's spacing. convertToTraditional shares one
 * lazily created ICU transliterator, guarded by the class lock.
 */
package com.pelverix.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.text.Transliterator;
import android.text.TextPaint;
import android.util.TypedValue;

import com.pelverix.model.FontTheme;
import com.pelverix.util.PathUtil;

import java.io.File;

/**
 * 排版与绘制的工具方法。
 */
public class ReaderUtil {

    /** 自定义字体的值为此前缀加绝对路径(FontStyleCustomLoadTask) */
    private static final String CUSTOM_FONT_PREFIX = "[custom]";

    private static Transliterator toTraditional = null;

    /**
     * 按风格建文字画笔:字号(sp)、粗体、字体文件、主题文字颜色。
     */
    public static TextPaint createTextPaint(ReaderStyle style, Context context) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is in sp, so it scales with the system font scale as well as screen density;
        // for example, 20sp at density 3 and scale 1 gives 60px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getFontSize(),
                context.getResources().getDisplayMetrics()));
        Typeface typeface = null;
        String fontFile = style.getFontFileName();
        if (fontFile != null && fontFile.startsWith(CUSTOM_FONT_PREFIX)) {
            fontFile = fontFile.substring(CUSTOM_FONT_PREFIX.length());
        }
        if (fontFile != null && fontFile.length() > 0) {
            File f = new File(fontFile);
            // A relative name is looked up under PathUtil.fontsDir; if the file is missing or
            // cannot be loaded, the default typeface stays in place.
            if (!f.isAbsolute()) {
                f = new File(PathUtil.fontsDir, fontFile);
            }
            if (f.exists()) {
                try {
                    typeface = Typeface.createFromFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setFakeBoldText(style.isBold());
        // getThemeId makes night mode pick the night theme; the text is black only when
        // ThemeManager holds no themes at all.
        FontTheme theme = ThemeManager.getTheme(style.getThemeId());
        paint.setColor(theme == null ? Color.BLACK : theme.getTextColor());
        return paint;
    }

    public static Paint.FontMetrics getFontMetrics(Paint paint) {
        return paint.getFontMetrics();
    }

    /**
     * 行顶到基线的距离。
     */
    public static float getFontHeight(Paint.FontMetrics fm) {
        // Ascent is negative, so it is negated and rounded up; for example, an ascent of -18.4
        // gives 19.
        return (float) Math.ceil(-fm.ascent);
    }

    /**
     * 两行基线之间的距离:文字高度乘行距倍数。
     */
    public static float getLineHeight(Paint.FontMetrics fm, float lineSpacing) {
        // With descent 5, ascent -19 and spacing 1.5, this gives (5 + 19) * 1.5 = 36.
        return (fm.descent - fm.ascent) * lineSpacing;
    }

    /**
     * 行顶到文字下缘的距离。
     */
    public static float getFontLeading(Paint.FontMetrics fm) {
        return fm.descent - fm.ascent;
    }

    /**
     * Synchronized because the shared Transliterator is created on first use, and every call goes
     * through that one instance.
     */
    public static synchronized String convertToTraditional(String text) {
        if (text == null) {
            return null;
        }
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Simplified-Traditional");
        }
        return toTraditional.transliterate(text);
    }
}
