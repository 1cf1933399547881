/*
 * Opens BookListActivity through each of its intent factories against the stub BookServer, and
 * checks the listed book titles in order. open starts the server before building the activity.
 * waitFor, from the base class, polls until the first load has arrived. titles reads the adapter,
 * keeps only AdapterItem rows and takes the Book title of each row.
 */
package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.core.sdk.ui.adapter.AdapterItem;
import com.pelverix.R;
import com.pelverix.model.Book;
import com.pelverix.model.Special;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.server.books.BookServer;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest extends StoreTestBase {

    @Test
    public void seriesListsItsBooks() throws Exception {
        Special special = new Special();
        special.setSeriesID("s1");
        special.setSeriesName("山与海");
        BookListActivity activity = open(BookListActivity.specialIntent(RuntimeEnvironment.getApplication(), special));
        waitFor(() -> titles(activity).size() > 0);
        assertEquals("[山间小记, 海边的灯塔]", titles(activity).toString());
        // The series name given in the intent becomes the action bar title.
        assertEquals("山与海", activity.getActionBarMenu().getTitleView().getText().toString());
    }

    @Test
    public void keywordSearchListsMatchesAndPagesOnlyLongLists() throws Exception {
        // five matches: more than four, all on the first page
        BookListActivity activity = open(BookListActivity.searchIntent(RuntimeEnvironment.getApplication(), "编码"));
        waitFor(() -> titles(activity).size() > 0);
        assertEquals("[山间小记, 海边的灯塔, 晨读札记, 旧城的雨, 小镇邮差]", titles(activity).toString());
        // After these five matches a bottom refresh answers false; the test expects no further
        // paging for them.
        assertFalse(activity.onBottomRefresh());
    }

    @Test
    public void homeSectionMoreAndPartnerLists() throws Exception {
        BookListActivity more = open(BookListActivity.hotTypeIntent(RuntimeEnvironment.getApplication(), "new", "新书上架"));
        waitFor(() -> titles(more).size() > 0);
        assertEquals("[雨夜面馆, 四季短笺]", titles(more).toString());

        // The partner list is requested with an id and a title, and it lists one of the two new
        // books.
        BookListActivity partner = open(BookListActivity.partnerTypeIntent(RuntimeEnvironment.getApplication(), "partner01", "合作"));
        waitFor(() -> titles(partner).size() > 0);
        assertEquals("[雨夜面馆]", titles(partner).toString());
    }

    static BookListActivity open(Intent intent) throws Exception {
        // The server is started first, so it is up when the built activity requests its list.
        BookServer.start();
        return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
    }

    static List<String> titles(BookListActivity activity) {
        ListView list = activity.findViewById(R.id.fg_book_list_all_lv);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only AdapterItem rows hold books; any other row the adapter returns is left out of
            // the titles.
            if (item instanceof AdapterItem) {
                titles.add(((Book) ((AdapterItem<?, ?>) item).getData()).getBookTitle());
            }
        }
        return titles;
    }
}
