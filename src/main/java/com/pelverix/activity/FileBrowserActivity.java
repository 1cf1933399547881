/*
 * Lets the user pick book files from local storage and import them, either by walking directories
 * down from a root path or by listing files that a background search reports one at a time. On
 * start, the names of already imported books are loaded into the static importedBookNames map, and
 * only then is the directory or search view filled. Tapping a file toggles its selection and
 * rebuilds selectedFiles and the count on the import button. The import button starts an import
 * task only when the static importing flag is clear; the task reports progress back through
 * MyHandler. After a successful import, the imported names are reloaded and every selection is
 * cleared.
 */
package com.pelverix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.dialog.LightProgressDialog;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.FileBrowserAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.db.BookDao;
import com.pelverix.holder.FileBrowserState;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookImportTaskNew;
import com.pelverix.task.FileBrowserTask;
import com.pelverix.task.LoadAlreadlyImportedBookList;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class FileBrowserActivity extends SupperActivity
        implements View.OnClickListener,
        AdapterView.OnItemClickListener
{

    @InjectView(R.id.act_file_browser_lv)
    ListView listView;

    @InjectView(R.id.act_file_browser_import_tv)
    TextView importButton;

    @InjectView(R.id.act_file_browser_cur_file_path_tv)
    TextView currentPathView;

    FileBrowserAdapter adapter = null;

    /**
     * The enum travels as its ordinal: DIR is 0, which browses directories, and FILE is 1, which
     * runs the file search.
     */
    public static enum BROWSER_MODE
    {
        DIR, FILE;
    }

    @Inject
    BookDao bookDao;

    volatile HashMap<String, String> importedBooks = new HashMap<String, String>();

    private AlertDialog progressDialog = null;

    volatile int gid = 0;

    private String rootPath = null;

    /**
     * Ordinal read from the intent's mode extra, 0 if absent; loadCurrentMode browses rootPath for
     * 0 and searches for any other value.
     */
    int mode = 0;

    /**
     * Static, so it is shared by every instance and by the static MyHandler; keys are book names,
     * and values put by MyHandler are null. Cleared in onDestroy.
     */
    static Map<String, String> importedBookNames = new HashMap<String, String>();

    /**
     * Static guard that makes startImport ignore a second request while an import runs; it is
     * reset in SelectedBookImport.onFinally and in onDestroy.
     */
    static boolean importing = false;

    public static Map<String, String> getImportedBookNames()
    {
        return importedBookNames;
    }

    /**
     * The mode is stored as its ordinal, so reordering BROWSER_MODE would change what onCreate
     * reads back.
     */
    public static Intent createIntent(Context context, BROWSER_MODE mode, int gid)
    {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("mode", mode.ordinal());
        intent.putExtra("gid", gid);
        return intent;
    }

    @Override
    protected int getContentView()
    {
        return R.layout.act_file_browser;
    }

    @Override
    public void onClick(View v)
    {
        if (v == importButton)
        {
            // The selection is rebuilt from the adapter right before the empty check, so the check
            // reflects the current taps even after a previous import cleared selectedFiles.
            collectSelectedFiles();
            if (selectedFiles.size() == 0)
            {
                ToastUtil.show(this, "请选择要导入的书籍!");
                return;
            }
            startImport();
        }
    }

    private void startImport()
    {
        if (importing)
        {
            return;
        }
        importing = true;
        // The task receives the same selectedFiles list that its onFinally later clears.
        new SelectedBookImport(this, this, selectedFiles, new MyHandler(this)).execute();
    }

    /**
     * Tells the shelf to reload, so the imported books show there.
     */
    final void onBooksImported()
    {
        switchToBookShelf();
        ToastUtil.show(this, "导入完成");
    }

    private void updateImportCount(int cnt)
    {
        importButton.setText("导入书架(" + cnt + ")");
    }

    /**
     * Only acts on a dialog already created by showImportDialog; if none exists, the message is
     * dropped. If the dialog was hidden, it is shown again.
     */
    public void updateProgressMessage(String text)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage(text);
            if (!progressDialog.isShowing())
            {
                progressDialog.show();
            }
        }
    }

    public void dismissProgressDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Creates the dialog on first use and reuses it afterwards, which is what lets
     * updateProgressMessage find it.
     */
    private void showImportDialog(String msg)
    {
        if (progressDialog == null)
        {
            progressDialog = LightProgressDialog.create(this, msg);
        }
        else
        {
            progressDialog.setMessage(msg);
        }
        if (!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    // lets the import task show this activity's own dialog
    static void showImportDialogOf(FileBrowserActivity activity, String msg)
    {
        activity.showImportDialog(msg);
    }

    @Override
    protected void onDestroy()
    {
        dismissProgressDialog();
        super.onDestroy();
        // Both static values outlive this instance; without the reset, the next browser would
        // start with importing stuck true or with stale names.
        importing = false;
        getImportedBookNames().clear();
        if (this.adapter != null)
        {
            this.adapter.destory();
        }
        importedBooks.clear();
        importedBooks = null;
    }

    @Override
    protected ActionBarMenu onActionBarCreate()
    {
        return new ActionBarMenu("导入本机书籍");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new FileBrowserAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        importButton.setOnClickListener(this);
        rootPath = PathUtil.basePath;
        // Drops the last character of basePath. The result is compared with getAbsolutePath() in
        // onKeyDown to stop navigation at the root, so it must match that form exactly.
        rootPath = rootPath.substring(0, rootPath.length() - 1);
        mode = getIntent().getIntExtra("mode", 0);
        gid = getIntent().getIntExtra("gid", 0);
        // The list is filled only after the imported names arrive, in
        // ImportedNamesLoad.onBookMapLoaded, which then calls loadCurrentMode.
        new ImportedNamesLoad(this, this).execute();
    }

    final void reloadImportedBooks()
    {
        new ImportedNamesRefresh(this, this).execute();
    }

    final void loadCurrentMode()
    {
        if (mode == 0) // 0-目录浏览
        {
            browseDirectory(new File(rootPath));
        }
        else
        // 1-搜索模式
        {
            // In search mode the path label is hidden; found files arrive through handler and are
            // inserted at the top of the list.
            currentPathView.setVisibility(View.GONE);
            new BookFileSearch(this, this, handler, rootPath).execute();
        }
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id)
    {
        FileItem item = adapter.getItem(position).getData();
        File file = item.getFile();
        if (file.isDirectory())
        {
            browseDirectory(file);
            return;
        }
        if (file.isFile())
        {
            FileBrowserState state = adapter.getItem(position).getState();
            // Taps on files already marked imported are ignored, so they can never enter
            // selectedFiles.
            if (state.isImported())
            { // 已经导入的书籍直接返回
                return;
            }
            state.setSelected(!state.isSelected());
            adapter.notifyDataSetChanged();
            // Rebuilt on every tap so that the button count matches the selected rows.
            collectSelectedFiles();
        }

    }

    /**
     * Rebuilt from the adapter by collectSelectedFiles and cleared after each import.
     */
    volatile List<File> selectedFiles = new ArrayList<File>();

    /**
     * Clears the list, scans every adapter item, keeps the files whose state is selected, then
     * writes the total into the button label; for example, three selected rows give "导入书架(3)".
     */
    private void collectSelectedFiles()
    {
        ArrayList<AdapterItem<FileItem, FileBrowserState>> items = adapter.getItems();
        selectedFiles.clear();
        Iterator<AdapterItem<FileItem, FileBrowserState>> it = items.iterator();
        while (it.hasNext())
        {
            AdapterItem<FileItem, FileBrowserState> item = it.next();
            if (item.getState().isSelected())
            {
                File file = item.getData().getFile();
                selectedFiles.add(file);
            }
        }
        updateImportCount(selectedFiles.size());
    }

    private File currentDir = null;

    /**
     * Replaces the list with one directory's contents. Directories are appended in listing order
     * and files are inserted at index 0, so files come first, in reverse order: the listing a.txt,
     * dir1, b.txt becomes b.txt, a.txt, dir1.
     */
    private void browseDirectory(File dir)
    {
        if (dir == null)
        {
            return;
        }
        adapter.clearItems();
        currentDir = dir;

        // listFiles returns null for an unreadable directory; the check below then leaves the list
        // empty, but the path label is still updated.
        File[] files = dir.listFiles(this.fileFilter);

        if (files != null && files.length > 0)
        {
            for (File file : files)
            {
                FileBrowserState state = new FileBrowserState();
                FileItem item = new FileItem(file);

                if (file.isDirectory())
                {
                    // A directory named AIReader, ignoring case and surrounding spaces, is never
                    // shown.
                    if (!file.getName().trim().equalsIgnoreCase("AIReader"))
                    {
                        adapter.addItem(item, state);
                    }
                }
                else if (file.isFile())
                {
                    adapter.addItem(0, item, state);
                }
            }
        }

        adapter.notifyDataSetChanged();
        currentPathView.setText(dir.getAbsolutePath());
    }

    private final FileFilter fileFilter = new ImportableFileFilter(this);

    /**
     * Holds the activity weakly so that a pending message does not keep a finished activity in
     * memory.
     */
    private static class MyHandler extends Handler
    {
        WeakReference<FileBrowserActivity> activityRef = null;

        public MyHandler(FileBrowserActivity activity)
        {
            activityRef = new WeakReference<FileBrowserActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                // msg.obj must be "text#name": "Step#a.txt" shows "Step" in the dialog and puts
                // key "a.txt" into importedBookNames. The label then shows arg1 minus arg2, for
                // example 5 minus 2 gives 3.
                String[] bookInfo = msg.obj.toString().split("#");
                activityRef.get().updateProgressMessage(bookInfo[0]);
                importedBookNames.put(bookInfo[1], null);
                activityRef.get().updateImportCount(msg.arg1 - msg.arg2);
            }
        }
    }

    /**
     * Used by the search handler; each found file goes to the top of the list with a fresh,
     * unselected state.
     */
    final void addFileItem(File file)
    {
        FileBrowserState state = new FileBrowserState();
        FileItem item = new FileItem(file);
        adapter.addItem(0, item, state);
        adapter.notifyDataSetChanged();
    }

    private final Handler handler = new FoundFileHandler(this);

    /**
     * Lowercases the name and strips spaces, rejects results longer than 32 characters, and
     * requires a .txt, .epub or .pdf ending. For example, "My Book.TXT" becomes "mybook.txt" and
     * passes the name checks.
     */
    public static boolean isImportable(File pathname)
    {
        String lowerUrl = pathname.getName().toLowerCase();
        lowerUrl = lowerUrl.replace(" ", "");
        if (lowerUrl.length() > 16 + 16)
        {
            return false;
        }
        boolean right = lowerUrl.endsWith(".txt") || lowerUrl.endsWith(".epub") || lowerUrl.endsWith(".pdf");
        // Files smaller than 10240 bytes are rejected whatever their extension.
        return pathname.length() < 10 * 1024 ? false : right;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            // Back moves to the parent directory unless there is no current directory, no parent,
            // or the current path equals rootPath, ignoring case; in those cases the default back
            // handling runs.
            if (currentDir != null && currentDir.getParentFile() != null
                    && !currentDir.getAbsolutePath().equalsIgnoreCase(rootPath))
            {
                browseDirectory(currentDir.getParentFile());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Import task for the selected files. onPreExecute shows the activity's own dialog; on success
     * it reloads the imported names and switches to the shelf; onFinally clears the flag and the
     * selection and dismisses the dialog.
     */
    static class SelectedBookImport extends BookImportTaskNew {

        final FileBrowserActivity activity;
        SelectedBookImport(FileBrowserActivity owner, Context context,
                List files, Handler handler) {
            super(context, files, handler);
            activity=owner;
        }


        @Override
        protected void onSuccess(Object t) throws Exception {
            onImportDone((Void) t);
        }

        @Override
        protected void onPreExecute() throws Exception {
            FileBrowserActivity.showImportDialogOf(activity, "正在处理，请稍候...");
        }
        protected void onImportDone(Void t) throws Exception {
            activity.reloadImportedBooks();
            activity.onBooksImported();

        }

        @Override
        protected void onFinally() throws RuntimeException {
            activity.importing = false;
            activity.selectedFiles.clear();
            activity.dismissProgressDialog();
        }
    }

    /**
     * Startup loader that replaces importedBookNames with the stored map, then fills the view, so
     * the first listing already knows what was imported.
     */
    static class ImportedNamesLoad extends LoadAlreadlyImportedBookList {

        final FileBrowserActivity activity;
        ImportedNamesLoad(FileBrowserActivity owner, Context context) {
            super(context);
            activity=owner;
        }

        @Override
        protected void onSuccess(Object t) throws Exception {
            onBookMapLoaded((Map<String, String>)t);
        }

        protected void onBookMapLoaded(Map<String, String> books) throws Exception {
            activity.importedBookNames.clear();
            if (books != null && books.size() > 0) {
                activity.importedBookNames.putAll(books);
            }
            activity.loadCurrentMode();
        }
    }

    /**
     * Post-import loader that replaces importedBookNames in the same way, but instead of
     * rebuilding the view it deselects every row and refreshes the adapter.
     */
    static class ImportedNamesRefresh extends LoadAlreadlyImportedBookList {

        final FileBrowserActivity activity;
        ImportedNamesRefresh(FileBrowserActivity owner, Context context) {
            super(context);
            activity=owner;
        }

        @Override
        protected void onSuccess(Object t) throws Exception {
            onBookMapLoaded((Map<String, String>)t);
        }

        protected void onBookMapLoaded(Map<String, String> books) throws Exception {
            activity.importedBookNames.clear();
            if (books != null && books.size() > 0) {
                activity.importedBookNames.putAll(books);
            }
            if (activity.adapter != null) {
                ArrayList<AdapterItem<FileItem, FileBrowserState>> temp = activity.adapter.getItems();
                if (temp != null && temp.size() > 0) {
                    Iterator<AdapterItem<FileItem, FileBrowserState>> tempIterator = temp.iterator();
                    while (tempIterator.hasNext()) {
                        tempIterator.next().getState().setSelected(false);
                    }
                }
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Search task that reports found paths to the handler it is given. It uses the base class's
     * progress dialog methods rather than the progressDialog field.
     */
    static class BookFileSearch extends FileBrowserTask {

        final FileBrowserActivity activity;
        BookFileSearch(FileBrowserActivity owner, Context context,
                Handler handler, String rootPath) {
            super(context, handler, rootPath);
            activity=owner;
        }

        @Override
        protected void onPreExecute() throws Exception {
            activity.showProgressDialog("加载中...");
        }

        @Override
        protected void onFinally() throws RuntimeException {
            activity.closeProgressDialog();
        }
    }

    /**
     * Acts only on messages whose what is 52394; their obj is a file path, which is logged and
     * added to the top of the list.
     */
    static class FoundFileHandler extends Handler {

        final FileBrowserActivity activity;
        FoundFileHandler(FileBrowserActivity owner) {
            activity=owner;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 52394) {
                String path = msg.obj.toString();
                LogUtil.e(activity.tag, path);
                File file = new File(path);
                activity.addFileItem(file);
            }
        }
    }

    /**
     * Directories always pass, so the user can navigate into them; files must pass isImportable.
     */
    static class ImportableFileFilter implements FileFilter{
        final FileBrowserActivity activity;
        ImportableFileFilter(FileBrowserActivity owner) {
            activity=owner;
        }

        @Override
        public boolean accept(File pathname) {
            if (pathname.isDirectory()) {
                return true;
            }
            return FileBrowserActivity.isImportable(pathname);
        }
    }

}
