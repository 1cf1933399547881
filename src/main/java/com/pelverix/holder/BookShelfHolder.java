/*
 * Renders one bookshelf cell for a Book, a BookGroup folder or an AdvertLocationItem. A Book whose
 * id is "DEFAULT" acts as the add-books tile. bindInfo fills the title, read or download status,
 * update flag and edit-mode checkbox. loadCover then picks a cover source: an existing local file,
 * a cache or old cover file moved into the book's cover path, a remote URL, or a default drawable
 * chosen by book type. Images come back through an ImageLoadTask tagged with a uuid, and its
 * callbacks compare that uuid with the holder's current item so late results for a rebound holder
 * are dropped. The holder owns the shown bitmap in coverBitmap and recycles it when it is replaced
 * or the item is recycled.
 */
package com.pelverix.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterEntity;
import com.core.sdk.ui.holder.BaseViewHolder;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.ImageUtil;
import com.core.sdk.utils.NumberUtil;
import com.core.sdk.utils.ScreenUtil;
import com.pelverix.R;
import com.pelverix.core.ReadRecord;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.AdvertLocationItem;
import com.pelverix.model.Book;
import com.pelverix.model.BookGroup;
import com.pelverix.task.ReadRecordAllListLoadTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.StringUtil;

import java.io.File;

public class BookShelfHolder extends BaseViewHolder<AdapterEntity,BookShelfStatus> {


    final String className = BookShelfHolder.class.getSimpleName();


    ImageView coverView;
    ;


    ProgressBar progressBar;
    CheckBox checkBox;

    /**
     * The bitmap coverView currently displays. It is recycled in onRecycleItem, on a failed load,
     * and when a newer bitmap replaces it.
     */
    Bitmap coverBitmap;

    TextView groupNameView;
    TextView titleView;       // 书名

    TextView stateView;        // 书状态
    ImageView updateFlagView;

    /**
     * A book with this id is the "add more books" tile rather than a real book.
     */
    private final static String defaultBookId = "DEFAULT";

    /**
     * Static: the first holder computes both values and every later holder reuses them.
     */
    private static int coverWidth = 0;
    private static int coverMargin = 0;


    public BookShelfHolder(View itemView, Context myContext) {
        super(itemView, myContext);
    }


    @Override
    protected void onInitViews(View itemView) {
        coverView = find(R.id.item_book_shelf_iv);
        progressBar = find(R.id.item_book_shelf_progress);
        checkBox = find(R.id.item_book_shelf_checked);
        groupNameView = find(R.id.item_book_shelf_group_name);
        titleView = find(R.id.item_book_shelf_title_and_author);
        stateView = find(R.id.item_book_shelf_read_state_and_download_status);
        updateFlagView = find(R.id.item_book_shelf_update_flag);
        if (coverWidth == 0) {

            int screen_width = ScreenUtil.getDisplayMetrics(getMyContext()).widthPixels;

            int col_size = BookShelfFragment.getColumnCount();
            int dp10 = 0;
            int spaceW = 0;
            // With dp10 and spaceW both 0, this is the screen width divided by the column count,
            // minus 50dp afterwards. Example at density 3 with a 1080px screen and 3 columns:
            // 360-150=210 wide and round(210*1.3)=273 high.
            coverWidth = (screen_width - spaceW - dp10 * (col_size - 1)) / col_size;
            coverMargin = ScreenUtil.dip2px(getMyContext(), 50);
            coverWidth = coverWidth - coverMargin;
        }

        int coverHeight = Math.round(coverWidth * 1.3f);

        ImageUtil.setLayoutParamsByPX(coverView, coverWidth, coverHeight);
    }

    @Override
    protected void onBindItem() {
        // Exceptions are printed rather than thrown so one bad item can't break the list. If
        // bindInfo throws, loadCover is skipped for this bind.
        try {
            bindInfo();
            loadCover();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {
        try {
            // The view is cleared before the bitmap is recycled, so it never draws a recycled
            // bitmap. recycleBitmap skips bitmaps that are already recycled, which makes repeated
            // calls harmless.
            coverView.setImageBitmap(null);
            recycleBitmap(this.coverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRefreshView() {
        try {
            bindInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        onRecycleItem();
        coverView = null;
        progressBar = null;
    }

    private void bindInfo() {

        // Holders are reused across all three data types, so the cover and update-flag visibility
        // are reset before type-specific binding.
        this.coverView.setVisibility(View.VISIBLE);

        this.updateFlagView.setVisibility(View.GONE);

        if (this.getItem().getData() instanceof Book) {
            Book book = getItemData();
            String shelfTitle = book.getBookTitle();
            boolean show = BookShelfFragment.hasUpdate(book);
            if (show) {
                this.updateFlagView.setVisibility(View.VISIBLE);
            } else {
                this.updateFlagView.setVisibility(View.GONE);
            }

            this.progressBar.setProgress(book.getProgressIndex());
            // The add-books tile gets an unchecked, hidden checkbox and the fixed label "添加更多书籍"
            // (add more books).
            if (defaultBookId.equals(book.getBookID())) {
                this.checkBox.setChecked(false);
                this.checkBox.setVisibility(View.GONE);
                this.titleView.setText("添加更多书籍");
            } else {

                bindCheckState();

                shelfTitle += "";
                // Removes each extension anywhere in the title, then appends the author. Example:
                // "Dune.epub" by "Herbert" shows "Dune-Herbert".
                shelfTitle = shelfTitle.replace(".epub", "").replace(".txt", "").replace(".pdf", "");

                String author = book.getBookAuthor();

                if (author != null && author.length() > 0) {
                    shelfTitle += ("-" + author);
                }

                this.titleView.setText(shelfTitle);
            }

            // Download status 1 shows "已下载" (downloaded). Any other real book shows "未下载" (not
            // downloaded), and the tile shows nothing.
            if (book.getDownloadStatus() == 1) {
                this.stateView.setText("已下载");
            } else if (!defaultBookId.equals(book.getBookID())) {
                this.stateView.setText("未下载");
            } else {
                this.stateView.setText("");
            }


            // For every real book this block then overwrites the download text. With no read
            // record, both branches leave it blank.
            if (!defaultBookId.equals(book.getBookID())) {
                ReadRecord readRecord = ReadRecordAllListLoadTask.getRecord(book.getBookID());
                if (readRecord == null) {
                    if (book.getBookFrom() == 0 || book.getBookFrom() == 3) {
                        this.stateView.setText("");
                    } else {
                        this.stateView.setText("");
                    }
                } else {
                    // Chapter form is used when the overall percent is 0 but there is chapter
                    // progress: pageIndex -1, a positive chapter percent, or chapter index above
                    // 0. Chapter indexes start at 0, so index 4 shows "已读至：第5章" (read to chapter
                    // 5). Otherwise it shows "已读 x%" with the percent formatted by NumberUtil.
                    if (readRecord.getReadPercent() == 0f && (readRecord.getPageIndex() == -1 || readRecord.getChapterPercent() > 0f || readRecord.getChapterIndex() > 0)) {
                        this.stateView.setText("已读至：第" + (readRecord.getChapterIndex() + 1) + "章");
                    } else {
                        float at = readRecord.getReadPercent();
                        at = NumberUtil.formatNumber(at);
                        this.stateView.setText("已读 " + at + "%");
                    }
                }
            }

            this.groupNameView.setVisibility(View.GONE);

        } else if (this.getItem().getData() instanceof BookGroup) {
            // Groups hide the group-name view, title the cell with the group name and show no
            // status.
            BookGroup group = (BookGroup) getItemData();
            this.groupNameView.setVisibility(View.GONE);
            this.groupNameView.setText("");

            bindCheckState();

            String groupName = group.getGroupName();

            this.titleView.setText(groupName);


            this.stateView.setText("");
        } else if (this.getItem().getData() instanceof AdvertLocationItem) {
            // Adverts never take part in selection, so the checkbox is hidden without consulting
            // the state.
            AdvertLocationItem item = getItemData();

            this.titleView.setText(item.getTitle());

            this.stateView.setText("");

            this.groupNameView.setVisibility(View.GONE);

            this.groupNameView.setText("");

            this.checkBox.setVisibility(View.GONE);

        }


    }

    /**
     * A null state hides the checkbox. Otherwise it is visible only in edit mode. The checked
     * value is copied from the state even while hidden, and no change listener is set here.
     */
    private void bindCheckState() {

        BookShelfStatus status = this.getItem().getState();
        if (status == null) {
            this.checkBox.setVisibility(View.GONE);
        } else {
            if (status.isEditMode()) {
                this.checkBox.setVisibility(View.VISIBLE);
            } else {
                this.checkBox.setVisibility(View.GONE);
            }

            this.checkBox.setChecked(status.isChecked());
        }
    }

    private void loadCover() {
        if (this.getItem().getData() instanceof Book) {
            Book book = getItemData();
            if (defaultBookId.equals(book.getBookID())) {
                coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
            } else {

                // The cover path is checked first, and when that file exists the image is loaded
                // from disk with a null URL.
                String savePath = PathUtil.getBookCoverPath(book);

                if (IOUtil.fileExist(savePath)) {// 使用本地封面
                    this.loadImage(book.getBookID(), null, savePath);
                } else {
                    String cachePath = PathUtil.getBookCachePath(book);
                    File cacheFile=new File(cachePath);
                    // A non-empty cache file is renamed into the cover path and loaded from there.
                    // If the rename fails, no load starts on this bind.
                    if(cacheFile.exists()&&cacheFile.length()>0){
                        File dstFile=new File(savePath);
                        if(cacheFile.renameTo(dstFile)){
                            this.loadImage(book.getBookID(), null, savePath);
                        }
                    }else {
                        String coverUrl=book.getBookCoverURL();
                        // A null or blank URL, or one ending in "null" compared in lower case,
                        // counts as missing and gets the type-based default cover.
                        if(coverUrl==null||coverUrl.trim().length()==0||StringUtil.toLowerSafe(coverUrl).endsWith("null")) {
                            setDefaultCover(book);
                        } else {
                            // The cover URL may be a local file path. If that file exists and can
                            // be moved into the cover path, it is loaded from there.
                            File coverUrlFile=new File(book.getBookCoverURL());
                            if(coverUrlFile.exists()&&coverUrlFile.renameTo(new File(savePath))){
                                this.loadImage(book.getBookID(), null, savePath);
                            }else{
                                // URLs containing "/.cover/" take the file-moving branch below.
                                // All others load through the generic cover URL.
                                boolean isFromApi=StringUtil.toLowerSafe(coverUrl).indexOf("/.cover/")>=0;
                                if(!isFromApi){
                                    // Imported books load only while their original cover path
                                    // still exists on disk. Otherwise they get the default cover.
                                    if(book.isImportedBook()) {
                                        if(IOUtil.fileExist(book.getBookCoverURL().trim())){
                                            try {
                                                // If getGenericBookCoverURL returns null or throws,
                                                // no load starts.
                                                coverUrl=book.getGenericBookCoverURL();
                                                if (coverUrl != null) {
                                                    this.loadImage(book.getBookID(), coverUrl, savePath);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }else {
                                            setDefaultCover(book);
                                        }
                                    }else{
                                        try {
                                            coverUrl=book.getGenericBookCoverURL();
                                            if (coverUrl != null) {
                                                this.loadImage(book.getBookID(), coverUrl, savePath);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }else{
                                    // 封面文件或封面缓存存在时，移到封面路径后再加载
                                    String coverSavePathTemp=PathUtil.getCoverPathForBook(book);
                                    // The source is either the cover URL's file or the path from
                                    // getCoverPathForBook. If neither exists, the default cover is
                                    // used.
                                    boolean coverFileEqualToOldCoverFile=coverUrlFile.exists()||(new File(coverSavePathTemp).exists());


                                    if(coverFileEqualToOldCoverFile){
                                        // The cover file is moved to the book's cover path,
                                        // where the next bind finds it.
                                        String savePathSafeTemp=PathUtil.getBookCoverPath(book);
                                        String srcPath=coverUrlFile.exists()?coverUrlFile.getAbsolutePath():
                                                (new File(coverSavePathTemp).exists()?new File(coverSavePathTemp).getAbsolutePath():null);
                                        boolean pathCanUse=true;
                                        // A rename is needed only when the source differs from the
                                        // target. When they are the same path it loads directly,
                                        // and a failed rename starts no load.
                                        if(srcPath!=null&&!srcPath.equals(savePathSafeTemp)){
                                            pathCanUse=new File(srcPath).renameTo(new File(savePathSafeTemp));
                                        }
                                        if(pathCanUse){
                                            this.loadImage(book.getBookID(), null, savePathSafeTemp);
                                        }
                                    }else{
                                        setDefaultCover(book);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.getItem().getData() instanceof BookGroup) {
            // Groups always use the fixed folder drawable.
            coverView.setImageResource(R.drawable.bookfolder);
        } else if (this.getItem().getData() instanceof AdvertLocationItem) {
            AdvertLocationItem item = getItemData();
            // An advert with a bundled drawable id skips the file and the network entirely.
            if (item.getImgResId() > 0) {
                coverView.setImageResource(item.getImgResId());
            } else {
                String savePath = PathUtil.getAdvertCoverPath(item);

                File file = new File(savePath);

                if (file.exists()) {
                    // A cached advert image older than four hours (1000*60*60*4 = 14,400,000 ms)
                    // is deleted before the load. The cover URL serves as both the uuid and the
                    // URL.
                    long last_cache_time = System.currentTimeMillis() - file.lastModified();
                    if (last_cache_time >= 1000 * 60 * 60 * 4) {
                        file.delete();
                    }
                }

                this.loadImage(item.getCoverUrl(), item.getCoverUrl(), savePath);
            }

        }
    }

    /**
     * uuid records which item the load was started for: the book id for books and the cover URL
     * for adverts. The callbacks compare it with the holder's current data.
     */
    private void loadImage(String uuid, String url, String savePath) {

        ImageLoadTask loadTask = new ImageLoadTask(getMyContext(), url, savePath) {
            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                // If the holder was rebound while loading, the uuid no longer matches and the
                // bitmap is recycled unused. Example: a load started for book A finishes after the
                // holder shows book B, so A's bitmap is dropped.
                if (getItemData() instanceof Book) {
                    Book book = getItemData();
                    if (!getUuid().equalsIgnoreCase(book.getBookID())) {// 如果uuid不一样，直接回收
                        BookShelfHolder.this.recycleBitmap(bitmap);
                        return;
                    }
                } else if (getItemData() instanceof AdvertLocationItem) {
                    AdvertLocationItem item = getItemData();
                    if (!getUuid().equalsIgnoreCase(item.getCoverUrl())) {// 如果uuid不一样，直接回收
                        BookShelfHolder.this.recycleBitmap(bitmap);
                        return;
                    }
                } else if (getItemData() instanceof BookGroup) {
                    // If the holder now shows a group, the folder drawable is used instead of the
                    // loaded bitmap.
                    coverView.setImageResource(R.drawable.bookfolder);
                    return;
                }
                // The new bitmap goes into the view before the old one is recycled, so the view
                // never refers to a recycled bitmap. The holder then takes ownership of the new
                // one.
                coverView.setImageBitmap(bitmap);
                if (BookShelfHolder.this.coverBitmap != null) {// 回收旧图
                    recycleBitmap(BookShelfHolder.this.coverBitmap);
                }
                BookShelfHolder.this.coverBitmap = bitmap;
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                e.printStackTrace();
                LogUtil.e(className, "this.url=" + getUrl() + ",savePath=" + getSavePath() + ",book coverImage load Exception:", e);
                Object data = BookShelfHolder.this.getItem().getData();
                // The same stale check as onSuccess, so a failure for an item no longer shown
                // doesn't touch the current cover.
                if ((data instanceof Book && !getUuid().equalsIgnoreCase(((Book) data).getBookID()))
                        || (data instanceof AdvertLocationItem && !getUuid().equalsIgnoreCase(((AdvertLocationItem) data).getCoverUrl()))) {
                    return;
                }
                // Clears the view before recycling the held bitmap. recycleBitmap's isRecycled
                // check keeps a later recycle of the same bitmap harmless.
                if (BookShelfHolder.this.coverBitmap != null) {
                    coverView.setImageBitmap(null);
                    BookShelfHolder.this.recycleBitmap(BookShelfHolder.this.coverBitmap);

                }
                try {
                    // The fallback depends on the current data type: a type default for books and
                    // the folder for groups. Adverts are left unchanged.
                    if (BookShelfHolder.this.getItem().getData() instanceof Book) {
                        Book book = (Book) BookShelfHolder.this.getItem().getData();
                        setDefaultCover(book);
                    } else if (BookShelfHolder.this.getItemData() instanceof AdvertLocationItem) {

                    } else if (BookShelfHolder.this.getItemData() instanceof BookGroup) {
                        coverView.setImageResource(R.drawable.bookfolder);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        loadTask.setUuid(uuid);
        // The shared cover width is passed to the task as the target image width.
        loadTask.setImageWidth(coverWidth);
        loadTask.execute();

    }

    /**
     * The add-books tile gets its own background. TXT, EPUB and PDF books get matching defaults,
     * and UNKNOW leaves the view as it is.
     */
    private void setDefaultCover(Book book) {
        if(defaultBookId.equals(book.getBookID())){
            coverView.setImageResource(R.drawable.bookshelf__add_book_view_bg);
        }else {
            if (book.getBookType() == Book.BookType.TXT) {
                coverView.setImageResource(R.drawable.cover_default_txt);
            } else if (book.getBookType() == Book.BookType.EPUB) {
                coverView.setImageResource(R.drawable.cover_default_epub);
            } else if (book.getBookType() == Book.BookType.PDF) {
                coverView.setImageResource(R.drawable.cover_default_pdf);
            } else if (book.getBookType() == Book.BookType.UNKNOW) {

            }
        }


    }

    /**
     * An unchecked cast whose type the caller's variable decides. A mismatch throws
     * ClassCastException at the call site, so callers test instanceof first.
     */
    final <T extends AdapterEntity> T getItemData() {
        return (T) this.getItem().getData();
    }

    /**
     * The null and isRecycled guards let several paths hand over the same bitmap without error.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
