/*
 * Builds BookListPagerActivity for one category and reads the book lists on its pager pages 0, 1
 * and 2, including a second page loaded by a bottom refresh. BookServer.addBook adds books to the
 * stub server before the activity is built. fragment finds each page by its fragment pager tag,
 * and titles collects the Book titles of the AdapterItem rows. waitFor and settle come from the
 * base class.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.fragment.BookListFragment;
import com.pelverix.model.Book;
import com.pelverix.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookListPagerActivityTest extends StoreTestBase {

    @Test
    public void categoryTabsListTheirBooksAndPage() throws Exception {
        // 21 more paid books of this category, of 海边的灯塔's date: "newest" then runs to a second page of 25
        for (int i = 1; i <= 21; i++) {
            BookServer.addBook("1002", "90" + i, "灯塔续" + i);
        }
        Category category = new Category(1, "小说", "covers/cat1.png");
        BookListPagerActivity activity = Robolectric.buildActivity(BookListPagerActivity.class,
                BookListPagerActivity.newIntent(RuntimeEnvironment.getApplication(), category)).setup().get();
        // Pages 0 and 1 exist right after setup because ViewPager also keeps the page next to the
        // current one; page 2 is made only after setCurrentItem(2).
        final BookListFragment hot = fragment(activity, 0);
        waitFor(() -> titles(hot).size() > 0);
        assertEquals("[山间小记, 晨读札记, 旧城的雨, 小镇邮差]", titles(hot).toString());

        final BookListFragment newest = fragment(activity, 1);
        waitFor(() -> titles(newest).size() == 25);
        assertEquals("海边的灯塔", titles(newest).get(0));
        settle();
        ((PullToRefreshListView.OnRefreshListener) newest).onBottomRefresh();
        // 25 rows from the first page plus one from the second make 26, and index 25 is the only
        // book on that second page.
        waitFor(() -> titles(newest).size() == 26);
        assertEquals("小镇邮差", titles(newest).get(25));

        ((ViewPager) activity.findViewById(R.id.act_tabhost_viewpager)).setCurrentItem(2);
        final BookListFragment paid = fragment(activity, 2);
        waitFor(() -> titles(paid).size() > 0);
        // 22 is the 21 added books plus the one that is listed first.
        assertEquals(22, titles(paid).size());
        assertEquals("海边的灯塔", titles(paid).get(0));
    }

    static BookListFragment fragment(BookListPagerActivity activity, int position) {
        // Null while the page at position has not been made yet.
        return (BookListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.act_tabhost_viewpager + ":" + position);
    }

    static List<String> titles(BookListFragment fragment) {
        ListView list = fragment.getView().findViewById(R.id.fg_book_list_all_lv);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AdapterItem) {
                titles.add(((Book) ((AdapterItem<?, ?>) item).getData()).getBookTitle());
            }
        }
        return titles;
    }
}
