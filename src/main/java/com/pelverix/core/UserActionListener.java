/*
 * Callbacks from the reading view to the screen for page turns, centre taps and finished page
 * loads.
 */
package com.pelverix.core;

/**
 * 阅读视图把用户的翻页、点击中部和页面载入完成通知给阅读界面。
 */
public interface UserActionListener {

    void onNextPage();

    void onPrePage();

    void onCenterClick();

    void onPageLoaded();
}
