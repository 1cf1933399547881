/*
 * Tests the user centre's "my uploads" and "my favourites" lists, and deleting from the
 * favourites. Each test prepares the server through BookService calls, opens the row, and compares
 * the book titles taken from the list's adapter. In deleteFromMyFavourites, the first action bar
 * item is clicked twice: once before a row's checkbox is ticked and once after. The test then
 * waits for that book to leave the list and checks that the server reports one book.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.pelverix.R;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.books.BookServer;

/** My uploads and my favourites, from the user centre. */
@RunWith(RobolectricTestRunner.class)
public class UserBooksTest extends AccountJobsBase {

    /**
     * Waits until the list has more rows than headers and footers, that is, until at least one
     * book is loaded.
     */
    private BookListActivity openList(String row) throws Exception {
        clickRow(row);
        BookListActivity list = next(main, BookListActivity.class);
        ListView books = list.findViewById(R.id.fg_book_list_all_lv);
        await(() -> books.getCount() > books.getHeaderViewsCount() + books.getFooterViewsCount());
        return list;
    }

    private static List<String> titles(BookListActivity list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            // Each adapter item wraps a Book in getData().
            titles.add(((Book) list.adapter.getItem(i).getData()).getBookTitle());
        }
        return titles;
    }

    @Test
    public void myUploadsAndMyFavourites() throws Exception {
        String name = loggedInUser("secret");
        // 50 coins are given so that the 50-coin purchase below can go through.
        BookServer.giveCoins(name, 50);
        new BookService().buyBookWithGold("1002", name, "secret", 50);
        new BookService().checkPurchaseHistory("1003", name, "secret", 1);
        openUserCentre();
        assertEquals("[海边的灯塔]", titles(openList("我的上传")).toString());
        assertEquals("[四季短笺]", titles(openList("我的收藏")).toString());
    }

    @Test
    public void deleteFromMyFavourites() throws Exception {
        String name = loggedInUser("secret");
        new BookService().checkPurchaseHistory("1003", name, "secret", 1);
        new BookService().checkPurchaseHistory("1004", name, "secret", 1);
        openUserCentre();
        BookListActivity list = openList("我的收藏");
        assertEquals("[四季短笺, 晨读札记]", titles(list).toString());

        // The same action item is clicked before and after row 0's checkbox is ticked. After the
        // second click the list drops to the other book.
        View edit = list.getActionBarMenu().getChildItemView(0);
        edit.performClick();
        ListView books = list.findViewById(R.id.fg_book_list_all_lv);
        View row = list.adapter.getView(0, null, books);
        row.findViewById(R.id.item_book_list_cb).performClick();
        edit.performClick();
        await(() -> titles(list).toString().equals("[晨读札记]"));
        // The server's list of the user's books must shrink to one as well.
        assertEquals(1, new BookService().getMyBooks(name, "secret", 1).size());
    }
}
