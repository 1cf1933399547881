/*
 * Drives BookDetailsActivity against BookServer for books 1001 to 1004. The tests cover related
 * books and posting a comment, collecting and uncollecting, a free download, and a paid book that
 * first needs a recharge and is then bought. Each waitFor polls a view state that background tasks
 * change, such as a button's tag or text. The static helpers open, downloadButton, button and
 * items are also used by BatchBuyActivityTest.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.http.BookService;
import com.pelverix.model.Book;
import com.pelverix.model.Comments;
import com.pelverix.task.UserLoginTask;
import com.pelverix.util.PathUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;
import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest extends StoreTestBase {

    @Test
    public void detailsShowRelatedBooksAndAddedComment() throws Exception {
        BookDetailsActivity activity = open("1004");
        String user = login(activity);
        // Related books arrive from a background request, so the list starts empty.
        waitFor(() -> items(activity, R.id.act_book_detail_related_lv).size() > 0);
        assertEquals("山间小记", ((Book) items(activity, R.id.act_book_detail_related_lv).get(0)).getBookTitle());
        assertEquals("免费下载", downloadButton(activity).getText().toString());

        activity.findViewById(R.id.act_book_detail_radio_button_comments).performClick();
        activity.findViewById(R.id.tmp_act_book_detail_comments_start).performClick();
        // The comment form opens as the newest AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.act_book_detail_comments_et_content)).setText("写得真好");
        ((RatingBar) dialog.findViewById(R.id.act_book_detail_comments_rating_bar)).setRating(4);
        dialog.findViewById(R.id.act_book_detail_comments_btn_send).performClick();
        waitFor(() -> items(activity, R.id.act_book_detail_comments_list_view).size() > 0);
        Comments comment = (Comments) items(activity, R.id.act_book_detail_comments_list_view).get(0);
        assertEquals("写得真好", comment.getBookComments());
        // The 4 set on the rating bar comes back as 8, so the stored rating uses a scale twice
        // that of the bar.
        assertEquals(8, comment.getBookRating());
        assertEquals(user, comment.getBookCommentsByUserID());
    }

    @Test
    public void collectAndUncollect() throws Exception {
        BookDetailsActivity activity = open("1003");
        String user = login(activity);
        // The second action-bar item is the collect toggle. Its tag reads "1" when the book is
        // collected and "0" when it is not.
        final View collect = activity.getActionBarMenu().getChildItemView(1);
        activity.onActionBarClick(collect);
        waitFor(() -> "1".equals(collect.getTag()));
        // The server's list of the user's books, page 1, now starts with book 1003.
        assertEquals("四季短笺", new BookService().getMyBooks(user, "pw", 1).get(0).getBookTitle());

        activity.onActionBarClick(collect);
        waitFor(() -> "0".equals(collect.getTag()));
        assertEquals(0, new BookService().getMyBooks(user, "pw", 1).size());
    }

    @Test
    public void freeBookIsDownloadedToTheShelf() throws Exception {
        BookDetailsActivity activity = open("1001");
        waitFor(() -> "NOT_EXISTS".equals(downloadButton(activity).getTag()));
        downloadButton(activity).performClick();
        waitFor(() -> "点击打开".equals(downloadButton(activity).getText().toString()));
        // The download also stores the book row through the injected BookDao.
        assertNotNull(RoboGuice.getInjector(activity.getApplication()).getInstance(BookDao.class).getBookById("1001"));
        assertEquals(true, BookDetailsActivity.isBookDownloaded(activity.book));
    }

    @Test
    public void paidBookNeedsCoinsThenIsBoughtAndDownloaded() throws Exception {
        BookDetailsActivity activity = open("1002");
        String user = login(activity);
        waitFor(() -> "NOT_EXISTS".equals(downloadButton(activity).getTag()));
        // The price is 50, shown on the button.
        assertEquals("50金币", downloadButton(activity).getText().toString());

        downloadButton(activity).performClick();
        // The user has no coins yet. Confirming the purchase brings up a second dialog, whose
        // positive button reads 去充值.
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && button(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("去充值"));
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click start the recharge screen so the shadow has recorded it.
        settle();
        Intent recharge = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeGoldCoinActivity.class.getName(), recharge.getComponent().getClassName());

        // Exactly the price is given, so the purchase should leave 0 on both the server and the
        // local user.
        BookServer.giveCoins(user, 50);
        // Logs in again so the local user's balance includes the new coins.
        new UserLoginTask(activity, user, "pw").login();
        downloadButton(activity).performClick();
        button(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "点击打开".equals(downloadButton(activity).getText().toString()));
        assertEquals(0, BookServer.coins(user));
        assertEquals(0, (int) SupperApplication.getCurrentUser().getAndroidGoldNum());
        assertEquals(true, BookDetailsActivity.isBookDownloaded(activity.book));
    }

    static BookDetailsActivity open(String bookId) throws Exception {
        BookServer.start();
        // Reports 100000 free and available blocks under the download base path, so any free-space
        // check before a download sees room.
        ShadowStatFs.registerStats(PathUtil.basePath, 100000, 100000, 100000);
        return Robolectric.buildActivity(BookDetailsActivity.class,
                BookDetailsActivity.getIntentById(RuntimeEnvironment.getApplication(), bookId, "")).setup().get();
    }

    static TextView downloadButton(BookDetailsActivity activity) {
        return activity.findViewById(R.id.act_book_detail_download);
    }

    /**
     * Reads the button from whichever AlertDialog was shown last, so it follows each new dialog in
     * turn.
     */
    static Button button(int which) {
        return ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which);
    }

    /**
     * Reads the adapter, not the child views, so rows scrolled out of view still count. Only
     * AdapterItem rows are kept, each replaced by its data.
     */
    static List<Object> items(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AdapterItem) {
                items.add(((AdapterItem<?, ?>) item).getData());
            }
        }
        return items;
    }
}
