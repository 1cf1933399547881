package com.pelverix.core.wdiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelverix.base.SupperApplication;
import com.pelverix.core.NotDownloadExceptionHandler;
import com.pelverix.core.PageInfo;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.UserActionListener;
import com.pelverix.core.old.YLShowable;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.task.BookOpenInitTask;
import com.pelverix.task.FontThemeLoadTask;
import com.pelverix.util.PathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import roboguice.RoboGuice;

/**
 * The reading view fed by BookOpenInitTask, as BookReadingActivityNew feeds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SupperApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleReaderViewTest {

    private Context context;
    private Throwable error;
    private int turns;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        FontThemeLoadTask.initThemes();
    }

    private Book writeBook(String name) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            sb.append("第").append(i).append("段，床前明月光，疑是地上霜。\n");
        }
        File file = new File(PathUtil.getDefaultDir() + name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(sb.toString().getBytes("GBK"));
        out.close();
        Book book = new Book();
        book.setBookID(name);
        book.setBookURL("http://bookhub.example/books/" + name);
        book.setBookFormat("txt");
        return book;
    }

    private SimpleReaderView openInView(Book book, boolean restore) throws Exception {
        SimpleReaderView view = new SimpleReaderView(context);
        view.setUserActionListener(new UserActionListener() {
            public void onNextPage() {
                turns++;
            }

            public void onPrePage() {
                turns--;
            }

            public void onCenterClick() {
            }

            public void onPageLoaded() {
            }
        }, new NotDownloadExceptionHandler() {
            public boolean handleException(Throwable e) {
                error = e;
                return false;
            }
        });
        view.setHelper(new BookOpenInitTask(context, book, ReaderStyle.createDefault(), null, restore).openBook());
        view.loadCurPageInfoByFirst();
        return view;
    }

    @Test
    public void pagesTurnForwardAndBack() throws Exception {
        SimpleReaderView view = openInView(writeBook("view-turn.txt"), false);
        PageInfo first = view.getCurPageInfo();
        assertTrue(first.getText().startsWith("　　第1段"));

        view.loadNextPageInfoByTTSHelper(false);
        PageInfo second = view.getCurPageInfo();
        view.loadNextPageInfoByTTSHelper(false);
        PageInfo third = view.getCurPageInfo();
        assertTrue(join(view.getHelper().getCurrentShowables())
                .startsWith(first.getText() + second.getText() + third.getText()));
        assertEquals(2, turns);

        view.loadPrePageInfo();
        assertEquals(second.getText(), view.getCurPageInfo().getText());
        view.loadPrePageInfo();
        assertEquals(first.getText(), view.getCurPageInfo().getText());
        assertEquals(0, turns);
        assertNull(error);
    }

    private static String join(java.util.List<YLShowable> showables) {
        StringBuilder sb = new StringBuilder();
        for (YLShowable s : showables) {
            sb.append(s.getText());
        }
        return sb.toString();
    }

    @Test
    public void savedRecordReopensOnTheSamePage() throws Exception {
        Book book = writeBook("view-record.txt");
        SimpleReaderView view = openInView(book, false);
        for (int i = 0; i < 4; i++) {
            view.loadNextPageInfoByTTSHelper(false);
        }
        String shown = view.getCurPageInfo().getText();
        RoboGuice.getInjector(context).getInstance(ReadRecordDao.class).saveRecord(view.getCurrentReaderRecord());

        assertEquals(shown, openInView(book, true).getCurPageInfo().getText());
        assertNull(error);
    }
}
