/*
 * Lists the game items reported by InstalledAppScanner, each with version and size text and one
 * state-driven button. The states run from prepared through downloading or paused to downloaded
 * and then installed. getView chooses the button's icon or text and its label from the item's
 * state. onClick maps the button's stored row index back to the GameItem and calls the matching
 * UpdateOperate action. Rows are disabled, so only the button inside each row reacts to taps.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.helper.InstalledAppScanner;
import cn.mibetia.gamecenter.helper.UpdateOperate;
import cn.mibetia.gamecenter.model.GameItem;
import cn.mibetia.gamecenter.ui.GameItemView;
import cn.mibetia.gamecenter.ui.SwitchButton;
import cn.mibetia.gamecenter.util.BitmapLoader;

import java.util.List;

public class UpdateListAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = UpdateListAdapter.class.getSimpleName();

    private Context context;

    private List<GameItem> updateList = null;

    private RelativeLayout.LayoutParams layoutParams;

    public UpdateListAdapter(Context context) {
        this.context = context;
        if (updateList == null) {
            updateList = InstalledAppScanner.getInstance(context).getGameItems(context);
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row reports itself disabled, so list item clicks never fire and only the embedded
     * button handles input.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return updateList == null ? 0 : updateList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing while the list is absent.
        return updateList == null ? null : updateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GameItem item = updateList.get(position);

        final UpdateViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {

            GameItemView itemView = new GameItemView(context);
            convertView = itemView;
            holder = new UpdateViewHolder();
            holder.icon = itemView.getIcon();
            holder.nameText = itemView.getUpdataInfo().getNameTv();
            holder.oldVersionText = itemView.getUpdataInfo().getOldVersionTv();
            holder.newVersionText = itemView.getUpdataInfo().getNewVersionTv();
            holder.oldSizeText = itemView.getUpdataInfo().getOldsizeTv();
            holder.newSizeText = itemView.getUpdataInfo().getNewsizeTv();
            holder.buttonLayout = itemView.getButtonLayout();
            holder.buttonLayout.getTextImageButton().setOnClickListener(this);

            itemView.setTag(holder);
        } else {
            holder = (UpdateViewHolder) convertView.getTag();
        }
        // Rebound on every call because recycled views keep the index of the row they showed
        // before.
        holder.buttonLayout.getTextImageButton().setIndex(position);

        holder.icon.setImageDrawable(item.getIcon());
        holder.nameText.setText(item.getAppName());
        holder.oldVersionText.setText(item.getInstalledVersion() + " ");
        holder.newVersionText.setText(" " + item.getNewVersion());

        // Update flag 2 shows the old size struck through beside the new size, and any other flag
        // hides the old size.
        if (item.getUpdateFlag() == 2) {
            holder.oldSizeText.setVisibility(View.VISIBLE);
            holder.oldSizeText.setText(item.getOldSize() + "M");
            // setFlags replaces the paint's whole flag set with the strike-through flag alone.
            holder.oldSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
        } else {
            holder.oldSizeText.setVisibility(View.GONE);
        }
        holder.newSizeText.setText(" " + item.getNewSize() + "M");

        switch (item.getState()) {
            case GameItem.STATE_DOWNLOADING:
                holder.buttonLayout
                        .getTextImageButton()
                        .setImageDrawable(
                                BitmapLoader.getDrawable(context,
                                        "ewangamecentersdk/ewan_button_state_pause.png"));
                // progress text
                if (item.getTotalSize() == 0 || item.getBackupTotalSize() == 0) {
                    // Either size being zero shows 0% and avoids a division by zero below.
                    holder.buttonLayout.getDownloadInfo().setText("0%");
                } else {
                    // The percentage is taken against the backup total and truncated, so 30 of 120
                    // gives 25.
                    int p = (int) ((item.getDownloadedSize() / (float) item
                            .getBackupTotalSize()) * 100);
                    holder.buttonLayout.getDownloadInfo().setText(p
                            + "%");
                }
                holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
                break;
            case GameItem.STATE_PAUSED:
                holder.buttonLayout
                        .getTextImageButton()
                        .setImageDrawable(
                                BitmapLoader
                                        .getDrawable(context,
                                                "ewangamecentersdk/ewan_button_state_download.png"));
                holder.buttonLayout.getDownloadInfo().setText(
                        "继续");
                holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
                break;
            case GameItem.STATE_DOWNLOADED:
                holder.buttonLayout.getTextImageButton().setImageDrawable(
                        BitmapLoader.getDrawable(context,
                                "ewangamecentersdk/ewan_button_state_install.png"));
                holder.buttonLayout.getDownloadInfo().setText("安装");
                holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
                break;
            case GameItem.STATE_INSTALLED:
                // Installed and prepared rows set button text, whereas the download states set an
                // icon.
                holder.buttonLayout.getTextImageButton().setText("打开");
                holder.buttonLayout.getDownloadInfo().setText("安装完成");
                holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
                break;
            case GameItem.STATE_PREPARED:
                holder.buttonLayout.getTextImageButton().setText("更新");
                holder.buttonLayout.getDownloadInfo().setVisibility(View.GONE);
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof SwitchButton.TextStateButton || v instanceof SwitchButton.ImageStateButton) {
            int index = 0;
            if (v instanceof SwitchButton.TextStateButton) {
                index = ((SwitchButton.TextStateButton) v).getIndex();
            } else {
                index = ((SwitchButton.ImageStateButton) v).getIndex();
            }
            GameItem item = updateList.get(index);
            switch (item.getState()) {
                // Tapping a downloading item calls cancelDownload, while paused and prepared items
                // both start the download.
                case GameItem.STATE_DOWNLOADING:
                    UpdateOperate.cancelDownload(context, item);
                    break;
                case GameItem.STATE_PAUSED:
                    UpdateOperate.startDownload(context, item);
                    break;
                case GameItem.STATE_DOWNLOADED:
                    UpdateOperate.installUpdate(context, item);
                    break;
                case GameItem.STATE_INSTALLED:
                    UpdateOperate.openPackage(context, item);
                    break;
                case GameItem.STATE_PREPARED:
                    UpdateOperate.startDownload(context, item);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Caches one row's sub-views so getView can rebind them without new lookups.
     */
    public class UpdateViewHolder {
        public ImageView icon;

        public GameItemView.ButtonLayout buttonLayout;

        public TextView nameText;// appname

        public TextView oldVersionText;

        public TextView newVersionText;

        public TextView oldSizeText;

        public TextView newSizeText;
    }

}
