/*
 * Shows the item list cached by CacheManager two games per row, and opens GameDetailsActivity when
 * either cell is tapped. buildRows pairs consecutive items into GameRow objects and prefetches
 * every image into ImageCache. getView binds a GameRowView through a holder and gives each cell
 * its flat item index. onClick uses that index to look the item up in the list fetched again from
 * CacheManager. Each image callback compares the URL with the cell's tag, so an earlier request
 * cannot overwrite a newer icon.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.mibetia.gamecenter.activity.GameDetailsActivity;
import cn.mibetia.gamecenter.helper.CacheManager;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.model.CategoryItem;
import cn.mibetia.gamecenter.bean.GiftList;
import cn.mibetia.gamecenter.ui.GameListItemView;
import cn.mibetia.gamecenter.ui.GameRowView;
import cn.mibetia.gamecenter.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行显示两个游戏
 */
public class GameGridAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = GameGridAdapter.class.getSimpleName();

    Context context;

    private List<GameRow> rows;

    public GameGridAdapter(Context context) {
        this.context = context;
        buildRows();
    }

    @Override
    public int getCount() {
        // Reports zero rows while rows has not been built.
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GameRow row = rows.get(position);
        final GameViewHolder holder;
        // A view is created only when none is recycled or the recycled one has no tag, so both
        // cell click listeners are attached once per view.
        if (convertView == null || convertView.getTag() == null) {
            Logger.e(TAG, "game center list new view");
            GameRowView itemView = new GameRowView(context);
            convertView = itemView;
            holder = new GameViewHolder();
            holder.leftItem = itemView.getLeftItem();
            holder.rightItem = itemView.getRightItem();
            holder.leftItem.setOnClickListener(this);
            holder.rightItem.setOnClickListener(this);
            itemView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }
        // Cells hold flat item indexes, so row 3 gives left 6 and right 7, and onClick reads these
        // to find the game.
        holder.leftItem.setIndex(position * 2);
        holder.rightItem.setIndex((position * 2) + 1);

        // left
        {
            // The default image goes in first so a recycled cell does not keep showing the
            // previous game's icon while the new one loads.
            holder.leftItem.setIcon(
                    context,
                    ImageCache.getInstance().loadBitmap(
                            context,
                            "ewangamecentersdk/ewan_game_list_default_img.9.png"));
            // The tag is set to the expected URL before the request, and the callback draws only
            // if the tag still matches.
            holder.leftItem.setTag(row.getLeftGame().getImageUrl());
            // The game id, turned into a string, serves as the cache job id.
            ImageCache.getInstance().loadImage(context,
                    row.getLeftGame().getGameid() + "", row.getLeftGame().getImageUrl(),
                    new ImageCache.ImageLoadCallback() {

                        @Override
                        public void onImageLoaded(String jobid, String url,
                                                  Bitmap bitmap) {
                            // 防止乱序
                            if (holder.leftItem.getTag().equals(url)) {
                                holder.leftItem.setIcon(context, bitmap);
                            }
                        }
                    });
            holder.leftItem.getTitle().setText(row.getLeftGame().getName());
            holder.leftItem.getBrief().setText(
                    row.getLeftGame().getDescription());
            holder.leftItem.getStarLayout().setStar(row.getLeftGame().getScore());
            holder.leftItem.getTypeTv().setText(row.getLeftGame().getType());
            // 隐藏星星
            if (row.getLeftGame().getName().length() > 10) {
                holder.leftItem.getStarLayout().setVisibility(View.GONE);
            } else {
                holder.leftItem.getStarLayout().setVisibility(View.VISIBLE);
            }
        }

        // right
        {
            // Only the last row of an odd-sized list has no right game, and its hidden cell is
            // made visible again when the view is recycled for a full row.
            if (row.getRightGame() == null) {
                holder.rightItem.setVisibility(View.GONE);
            } else {
                holder.rightItem.setVisibility(View.VISIBLE);
                holder.rightItem.setIcon(
                        context,
                        ImageCache.getInstance().loadBitmap(
                                context,
                                "ewangamecentersdk/ewan_game_list_default_img.9.png"));
                holder.rightItem.setTag(row.getRightGame().getImageUrl());
                ImageCache.getInstance().loadImage(context,
                        row.getRightGame().getGameid() + "",
                        row.getRightGame().getImageUrl(), new ImageCache.ImageLoadCallback() {

                            @Override
                            public void onImageLoaded(String jobid,
                                                      String url, Bitmap bitmap) {
                                // 防止乱序
                                if (holder.rightItem.getTag().equals(url)) {
                                    holder.rightItem.setIcon(context, bitmap);
                                }
                            }
                        });
                holder.rightItem.getTitle().setText(row.getRightGame().getName());
                holder.rightItem.getBrief().setText(
                        row.getRightGame().getDescription());
                holder.rightItem.getStarLayout().setStar(row.getRightGame().getScore());
                holder.rightItem.getTypeTv().setText(row.getRightGame().getType());
                // 隐藏星星
                if (row.getRightGame().getName().length() > 10) {
                    holder.rightItem.getStarLayout().setVisibility(View.GONE);
                } else {
                    holder.rightItem.getStarLayout().setVisibility(View.VISIBLE);
                }
            }

        }
        return convertView;
    }

    public class GameViewHolder {
        public GameListItemView leftItem;
        public GameListItemView rightItem;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof GameListItemView) {
            int index = ((GameListItemView) v).getIndex();

            Logger.e(TAG, "click index = " + index);
            // The cell's index addresses the same flat item list that buildRows paired into rows.
            GiftList giftList = CacheManager.getInstance().getUpdateInfo(context);
            CategoryItem item = giftList.getItems().get(index);
            Intent intent = new Intent(context, GameDetailsActivity.class);
            // NEW_TASK lets startActivity work from a context that is not an Activity, and
            // CLEAR_TOP drops any activities above an existing details screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The selected game's id, image id and packet id travel as extras.
            intent.putExtra("ewan_game_id", item.getGameid());
            intent.putExtra("ewan_image_id", item.getImageId());
            intent.putExtra("ewan_packet_id",
                    item.getPacketid());
            context.startActivity(intent);

        }
    }

    public void onRefresh() {
    }

    /**
     * One displayed row: a left game that is always present and a right game that may be null.
     */
    public class GameRow {
        private CategoryItem leftGame;

        private CategoryItem rightGame;

        public GameRow(CategoryItem leftGame, CategoryItem rightGame) {
            this.leftGame = leftGame;
            this.rightGame = rightGame;
        }

        public CategoryItem getLeftGame() {
            return leftGame;
        }

        public CategoryItem getRightGame() {
            return rightGame;
        }
    }

    /**
     * Rebuilds rows from the cached list without notifying observers; for example, 5 items become
     * the pairs (0,1), (2,3) and (4,null).
     */
    public void buildRows() {
        GiftList giftList = CacheManager.getInstance().getUpdateInfo(context);
        List<CategoryItem> items = giftList.getItems();
        int count = items.size();

        rows = new ArrayList<GameRow>();
        CategoryItem left, right;
        // The index advances inside the body, by two for a full pair and by one for the trailing
        // single item.
        for (int i = 0; i < count; ) {
            left = giftList.getItems().get(i++);
            if (i < count) {
                right = giftList.getItems().get(i++);
                rows.add(new GameRow(left, right));
            } else {
                rows.add(new GameRow(left, null));
            }
        }

        // Prefetches every image with no callback, so later getView requests can be answered from
        // the cache.
        for (CategoryItem categoryItem : items) {
            ImageCache.getInstance().loadImage(context,
                    categoryItem.getGameid() + "", categoryItem.getImageUrl(), null);
        }

    }
}
