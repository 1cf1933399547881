/*
 * Binds a FileItem to an icon, its name, and either an arrow, a checkbox or an imported label.
 * Each bind looks up whether the file's built book id is among the activity's imported books. It
 * writes the result into the row's FileBrowserState, so other code reading the state sees the same
 * value the row shows. Selection is kept in that state, and the checkbox only mirrors it.
 */
package com.pelverix.holder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.sdk.ui.holder.BaseViewHolder;
import com.pelverix.R;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.model.FileItem;
import com.pelverix.task.BookImportTask;

import java.io.File;

/**
 * One entry of the file browser. A folder shows an arrow; a book file shows a checkbox for the
 * import, or "已导入" when its book id is among the activity's imported books.
 */
public class FileBrowserHolder extends BaseViewHolder<FileItem, FileBrowserState> {

    ImageView iconView;

    TextView nameView;

    CheckBox checkBox;

    TextView importedView;

    ImageView arrowView;

    public FileBrowserHolder(View itemView, Context context) {
        super(itemView, context);
    }

    @Override
    protected void onInitViews(View item_view) {
        iconView = find(R.id.item_file_browser_iv);
        nameView = find(R.id.item_file_browser_tv);
        checkBox = find(R.id.item_file_browser_cb);
        importedView = find(R.id.item_file_browser_imported);
        arrowView = find(R.id.item_file_browser_iv_right_arrow);
        // The row click toggles the selection, so the checkbox only shows it.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
    }

    @Override
    protected void onBindItem() {
        File file = getItem().getData().getFile();
        FileBrowserState state = getItem().getState();
        nameView.setText(file.getName());
        // Folders return early and leave their FileBrowserState untouched.
        if (file.isDirectory()) {
            iconView.setImageResource(R.drawable.shared_folder);
            arrowView.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            importedView.setVisibility(View.GONE);
            return;
        }
        // Matching is case-insensitive, so "BOOK.EPUB" gets the epub icon; every other extension
        // gets the text icon.
        String name = file.getName().toLowerCase();
        if (name.endsWith(".epub")) {
            iconView.setImageResource(R.drawable.shared_epub);
        } else if (name.endsWith(".pdf")) {
            iconView.setImageResource(R.drawable.cover_default_pdf);
        } else {
            iconView.setImageResource(R.drawable.shared_txt);
        }
        arrowView.setVisibility(View.GONE);
        // Checked again on every bind, so a refresh after an import switches the row to the
        // imported label.
        boolean imported = FileBrowserActivity.getImportedBookNames().containsKey(BookImportTask.buildBookId(file));
        state.setImported(imported);
        if (imported) {
            // Clearing the selection keeps a file that is already imported from being selected for
            // import again.
            state.setSelected(false);
            checkBox.setVisibility(View.GONE);
            importedView.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            // The checkbox only reflects the state, so the toggle must change the state and then
            // refresh the row.
            checkBox.setChecked(state.isSelected());
            importedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResetViews() {

    }

    @Override
    protected void onRecycleItem() {

    }

    @Override
    protected void onRefreshView() {
        // Refreshing rebinds fully, which also recomputes the imported status.
        onBindItem();
    }

    @Override
    protected void onDestroy() {
        iconView = null;
        nameView = null;
        checkBox = null;
        importedView = null;
        arrowView = null;
    }
}
