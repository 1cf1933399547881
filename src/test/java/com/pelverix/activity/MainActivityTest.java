/*
 * Checks startup and the main tabs against the stub book server. The splash screen loads the
 * config and then starts MainActivity with five tabs. The shelf tab shows a saved book. The store
 * tabs show sections, adverts, categories, specials and hot keys, and the hobby popup switches
 * section. The user centre lists a game item that, like its action bar icon, starts
 * GameCenterActivity. A separate test covers advert cells when views are reused. Static helpers
 * open a tab and read what the screen shows, by collecting visible texts or reading adapter items.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.adapter.FragmentAdvertLocationItemAdapter;
import com.core.sdk.utils.FileUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.http.BookService;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.UserCenterItem;
import com.pelverix.service.SettingService;
import com.pelverix.util.PathUtil;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.mibetia.gamecenter.activity.GameCenterActivity;
import roboguice.RoboGuice;
import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StoreTestBase {

    @Test
    public void splashLoadsTheConfigThenOpensMainActivityWithFiveTabs() throws Exception {
        BookServer.start();
        // Clearing the config first lets the wait below see it loaded again by GuideActivity.
        SupperApplication.setConfigInfo(null);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        waitFor(() -> SupperApplication.getConfigInfo() != null);
        assertEquals("d:50;d:30;d:20;r81", SupperApplication.getConfigInfo().getDownloadurlprefix());
        // Advances the main looper by 2000 ms so the splash screen's delayed start of MainActivity
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(guide.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The tab bar's visible labels, in order.
        assertEquals("[书架, 热门, 分类, 搜索, 我的]", texts(main.findViewById(R.id.core_sdk_tab_bar)).toString());
        assertTrue(tab(main, 0) instanceof BookShelfFragment);
    }

    @Test
    public void shelfTabShowsABookTakenFromTheStore() throws Exception {
        BookServer.start();
        Book book = new BookService().getBooksByIds("2001").get(0);
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(BookDao.class).saveBook(book);
        final GridView grid = open(0).findViewById(R.id.fg_book_shelf_gv);
        waitFor(() -> shelfTitles(grid).contains(book.getBookTitle()));
    }

    @Test
    public void storeTabsShowTheServersSectionsAdvertsCategoriesSpecialsAndHotKeys() throws Exception {
        BookServer.start();
        new File(PathUtil.getAdvSelfConfigPath()).delete(); // the adverts cached by an earlier test
        // Sets the remote parameter adv_get_channel to a JSON object that maps this build's
        // version code to "1"; the finally block clears it again.
        MobclickAgent.setConfigParamsForTest("adv_get_channel", "{\"" + SettingService.getVersionCodeOf(RuntimeEnvironment.getApplication()) + "\":\"1\"}");
        try {
            MainActivity main = open(1);
            final View screen = main.getWindow().getDecorView();
            waitFor(() -> texts(screen).containsAll(List.of("经典", "连载", "钟表匠", "雨夜面馆")));
            waitFor(() -> "雨夜面馆".equals(firstAdvert(tab(main, 1))));
            // Tapping the title opens a popup listing the hobby tags.
            tab(main, 1).getView().findViewById(R.id.fg_book_hot_new_top_menu_title_tv).performClick();
            settle();
            View hobbies = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("[经典, 温情, 连载]", texts(hobbies).toString());
            ((ListView) hobbies.findViewById(R.id.layout_hobby_list_lv)).performItemClick(null, 1, 0);
            waitFor(() -> texts(screen).containsAll(List.of("温情", "海边的灯塔", "四季短笺")));
            main.selectTab(2);
            waitFor(() -> texts(screen).containsAll(List.of("分类", "专题", "小说", "散文", "山与海", "连载精选")));
            main.selectTab(3);
            waitFor(() -> texts(screen).containsAll(List.of("热门搜索", "灯塔", "钟表匠", "四季", "山间")));
            waitFor(() -> "连载精选".equals(firstAdvert(tab(main, 3))));
        } finally {
            MobclickAgent.setConfigParamsForTest("adv_get_channel", null);
            // Puts the stored hobby tag back to 1, since the popup click changed it.
            ShareRefrenceUtil.setHobbyTagId(1);
        }
    }

    @Test
    public void aReusedAdvertCoverTakesTheHeightOfItsNewAdvert() throws Exception {
        FragmentAdvertLocationItemAdapter adapter = new FragmentAdvertLocationItemAdapter(RuntimeEnvironment.getApplication());
        // The first advert is 320 by 100 and the second 320 by 320.
        adapter.addItem(new AdvertLocationItem("bookid:2001", "covers/adv1.png", 1, 1, "wide", 320, 100), null);
        adapter.addItem(new AdvertLocationItem("bookid:2002", "covers/adv5.png", 1, 2, "square", 320, 320), null);
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        View cell = adapter.getView(0, null, grid);
        View cover = cell.findViewById(R.id.item_advert_location_item_iv);
        adapter.getView(1, cell, grid); // the grid hands the first cell back for the second advert
        // After the cell is reused for the square advert, the cover's width and height are equal,
        // so it did not keep the height of the wide advert.
        assertEquals(cover.getLayoutParams().width, cover.getLayoutParams().height);
    }

    /** The titles of the books in the shelf's grid. */
    static List<String> shelfTitles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        // Returns an empty list while the grid has no adapter, and skips entries whose data is not
        // a Book.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            Object entry = ((AdapterItem<?, ?>) grid.getAdapter().getItem(i)).getData();
            if (entry instanceof Book) {
                titles.add(((Book) entry).getBookTitle());
            }
        }
        return titles;
    }

    /** The title of the first advert in the fragment's advert grid, or null while it has none. */
    @SuppressWarnings("unchecked")
    static String firstAdvert(Fragment fragment) {
        GridView grid = fragment.getView().findViewById(R.id.layout_advert_location_item_gv);
        // Returns null rather than failing while the grid or its adapter is missing or empty, so
        // callers can poll with waitFor.
        if (grid == null || grid.getAdapter() == null || grid.getAdapter().getCount() == 0) {
            return null;
        }
        return ((AdapterItem<AdvertLocationItem, ?>) grid.getAdapter().getItem(0)).getData().getTitle();
    }

    @Test
    public void userCentreListsItsItemsAndItsGameItemAndIconOpenTheGameCentre() throws Exception {
        BookServer.start();
        // Writes a user-centre config stamped with the current time and this build's version, with
        // one item for the app's channel and gameStatus 1; the fragment then lists a last item
        // titled "游戏中心".
        FileUtil.saveTextToFilePath(PathUtil.getUmengUserCenterCfgPath(), "{\"lastUpdateTime\":" + System.currentTimeMillis()
                + ",\"versionId\":\"" + SettingService.getVersionCodeOf(RuntimeEnvironment.getApplication()) + "\",\"items\":[{\"channelId\":\"" + SupperApplication.getChannel() + "\",\"gameStatus\":1}]}");
        MainActivity main = open(4);
        final View screen = main.getWindow().getDecorView();
        waitFor(() -> texts(screen).containsAll(List.of("个人中心", "点击登录", "金币充值", "充值记录", "我的上传", "我的收藏")));

        UserCenterFragment fragment = (UserCenterFragment) tab(main, 4);
        final ListView list = fragment.getView().findViewById(R.id.fg_user_center_list_view);
        waitFor(() -> "游戏中心".equals(item(list, list.getAdapter().getCount() - 1).getText()));
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // start caused by the icon.
        assertEquals(GameCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        fragment.getActionBarMenu().getIconView().performClick();
        assertEquals(GameCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    static UserCenterItem item(ListView list, int position) {
        return ((AdapterItem<UserCenterItem, Void>) list.getAdapter().getItem(position)).getData();
    }

    /**
     * Builds MainActivity, switches to the tab, and calls settle() before returning it.
     */
    static MainActivity open(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.selectTab(tab);
        settle();
        return main;
    }

    static Fragment tab(MainActivity main, int index) {
        // Tab fragments are looked up by the tag "tab" followed by the index.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + index);
    }

    /** The texts the view shows, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not shown is skipped along with all its children, so only visible texts
        // are collected, depth first.
        if (!view.isShown()) {
            return;
        }
        // Texts are trimmed, and views whose trimmed text is empty are left out.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
