/*
 * Builds the fixed set of reading themes and publishes them into ThemeManager's shared list and id
 * map; the task's own doWork does no loading and always returns true. initThemes clears the static
 * themeList and both ThemeManager collections, refills them with the built-in themes, then puts a
 * night theme with id "0" into the map only and adds a custom theme with id "1000" built from
 * saved preferences. Themes are found by id through the map, so a later entry with the same id
 * replaces an earlier one.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.utils.IOUtil;
import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ThemeManager;
import com.pelverix.model.FontTheme;
import com.pelverix.util.ShareRefrenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 主题加载任务<br>
 */
public class FontThemeLoadTask extends BaseRoboAsyncTask{

    /**默认颜色**/
    private static final String DEFAULT_TEXT_COLOR = "#331500";
    private static final String SOFT_TEXT_COLOR = "#737554";
    private static final String BROWN_TEXT_COLOR = "#4D2F2E";
    private static final String NIGHT_TEXT_COLOR = "#444444";

    /**
     * Static, so it is shared by all instances and survives between calls; initThemes rebuilds it
     * each time.
     */
    private static final List<FontTheme> themeList = new ArrayList<FontTheme>();

    @Override
    public Object doWork() throws Exception {
        return isThemeReady();
    }
    public FontThemeLoadTask(Context context) {
        super(context);
    }

    public Boolean isThemeReady() throws Exception{
        return true;
    }

    public static final void initThemes(){
        // Clearing all three collections first keeps a second call from appending a duplicate copy
        // of every theme.
        themeList.clear();
        ThemeManager.getThemeList().clear();
        ThemeManager.getThemeMap().clear();
        themeList.add(new FontTheme("1", "标准", "#331500", R.drawable.themebg_white, "#f5f5f5"));
        themeList.add(new FontTheme("54", "黄色", "#331500", R.drawable.themebg_yellow, "#F6EFD5"));
        // Ids "54" and "8" share the name "黄色"; they stay distinct because the map is keyed by id,
        // not name.
        themeList.add(new FontTheme("8", "黄色","#4D2F2E", R.drawable.themebg_lightyellow, "#dfdbc3"));
        themeList.add(new FontTheme("51", "huyan1","#414c41", R.drawable.themebg_huyan1, "#B5EECD"));
        themeList.add(new FontTheme("52", "huyan2","#000000", R.drawable.themebg_huyan2, "#A6BAA8"));
        themeList.add(new FontTheme("53", "huyan3","#331500", R.drawable.themebg_huyan3, "#DED2BC"));
        themeList.add(new FontTheme("2", "柔和", "#737554", R.drawable.themebg_lightyellow, "#dfdbc3"));
        themeList.add(new FontTheme("3", "怀旧", "#331500", R.drawable.themebg_old, "#efe2b6"));
        themeList.add(new FontTheme("10", "清新1", "#331500", R.drawable.themebg_d_1, "#fff8e5"));
        themeList.add(new FontTheme("11", "复古", "#331500", R.drawable.themebg_d_3, "#c1ad78"));
        themeList.add(new FontTheme("12", "复古2", "#331500", R.drawable.themebg_d_2, "#D5C09F"));
        themeList.add(new FontTheme("4", "N-4", "#331500", R.drawable.themebg_dn_1, "#dfdbc3"));
        themeList.add(new FontTheme("5", "N-5", "#331500", R.drawable.themebg_dn_2, "#efe2b6"));
        themeList.add(new FontTheme("7", "N-7", "#444444", R.drawable.themebg_stars_2, "#efe2b6"));

        ThemeManager.getThemeList().addAll(themeList);
        for(FontTheme theme:themeList){
            ThemeManager.getThemeMap().put(theme.getId(), theme);
        }
        // The night theme goes into the map but not the list, so it is reachable by id "0" yet
        // absent from the list of choices.
        ThemeManager.getThemeMap().put("0", new FontTheme("0", "夜间模式", NIGHT_TEXT_COLOR, R.drawable.themebg_dark, "#1b447a"));
        // The map was cleared above and no built-in id is "1000", so this check passes on every
        // call and the custom theme is rebuilt from the saved settings.
        if(!ThemeManager.getThemeMap().containsKey("1000")){
            FontTheme theme_custom=createCustomTheme();
            ThemeManager.getThemeMap().put(theme_custom.getId(), theme_custom);
        }
    }

    private static FontTheme createCustomTheme(){
        // Starts from the soft text colour and light-yellow background; saved settings then
        // override these defaults.
        FontTheme fontTheme=new FontTheme("1000", "自定义",SOFT_TEXT_COLOR, R.drawable.themebg_lightyellow, "#dfdbc3");
        String t_bgLocalPath= ShareRefrenceUtil.getBgLocalPath();
        int t_bgTextColor=ShareRefrenceUtil.getBgTextColor();
        // A saved background is used only when its path is non-null and the file still exists;
        // otherwise the default drawable stays.
        if(t_bgLocalPath!=null&& IOUtil.fileExist(t_bgLocalPath)){
            fontTheme.setBgLocalPath(t_bgLocalPath);
        }
        // A stored colour of 0 counts as unset, so the default soft colour is kept.
        if(t_bgTextColor!=0){
            fontTheme.setTextColor(t_bgTextColor);
        }
        return fontTheme;
    }

}
