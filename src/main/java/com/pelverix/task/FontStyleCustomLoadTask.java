/*
 * Scans the app's fonts directory on a background task and returns one FontStyle per file whose
 * lower-cased name ends in "ttf", in the order listFiles gives them. A missing directory, an
 * unreadable one or one with no entries gives an empty list instead of an error.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.FontStyle;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 加载自定义字体
 */
public class FontStyleCustomLoadTask extends BaseRoboAsyncTask{

    @Override
    public Object doWork() throws Exception {
        return loadCustomFontStyles();
    }
    public FontStyleCustomLoadTask(Context context) {
        super(context);
    }

    public List<FontStyle> loadCustomFontStyles() throws Exception{
        List<FontStyle> fontStyles=new ArrayList<FontStyle>();
        {
            String fontFolder=PathUtil.fontsDir;
            File fontDir=new File(fontFolder);
            if(!fontDir.exists()){
                return fontStyles;
            }
            // listFiles returns null when the path is not a directory or cannot be read, so both
            // null and zero entries end the scan.
            File[] fonts=fontDir.listFiles();
            if(fonts==null||fonts.length==0){
                return fontStyles;
            }
            for(File file:fonts){
                // Lower-casing first lets "Kai.TTF" match; the check has no dot, so a name like
                // "abcttf" also matches.
                String fontName=file.getName().toLowerCase(Locale.getDefault());
                if(fontName.endsWith("ttf")){
                    // For "Kai.TTF" the display name is "自定义kai" and the path becomes "[custom]"
                    // plus the absolute file path.
                    FontStyle fontStyle_temp=new FontStyle("自定义"+fontName.replace(".ttf",""), "[custom]"+file.getAbsolutePath());
                    fontStyles.add(fontStyle_temp);
                }
            }
        }
        return fontStyles;
    }

    @Override
    protected boolean shouldHandleError() {
        return false;
    }
}
