/*
 * Lists every download task from DownloadTaskManager and turns a tap on each row's button into a
 * pause, resume, install or open action, chosen by the task's current state. loadData takes a
 * snapshot of the task list when the adapter is built and again whenever it is called. getView
 * binds a recycled GameManagerItemView through an AppViewHolder. The adapter itself is the click
 * listener for every row button, and it finds the task from the index stored on that button. Icons
 * load asynchronously, so each callback first checks that the holder still shows the same task.
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.mibetia.gamecenter.helper.AppOperations;
import cn.mibetia.gamecenter.helper.DownloadTaskManager;
import cn.mibetia.gamecenter.helper.ImageCache;
import cn.mibetia.gamecenter.model.DownloadTask2;
import cn.mibetia.gamecenter.ui.GameManagerItemView;
import cn.mibetia.gamecenter.ui.SwitchButton;
import cn.mibetia.gamecenter.util.AppUtils;
import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.FormatUtils;

import java.util.List;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener{

	private final String TAG = AppListAdapter.class.getSimpleName();
	
	/**
	 * Action id passed to AppActionListener when an installed task could not be opened.
	 */
	public static final int CLICK_ACTION = 256;

	private Context context;
	
	private List<DownloadTask2> appList;
	
	/**
	 * May be null; in that case an open that fails has no further effect.
	 */
	private AppActionListener listener;

	public AppListAdapter(Context context){
		this.context = context;
		loadData();
	}

	public void setEventListener(AppActionListener listener){
		this.listener = listener;
	}

	/**
	 * Replaces appList with the manager's current list without notifying observers, so a visible
	 * list redraws only after notifyDataSetChanged.
	 */
	public void loadData(){
		appList = DownloadTaskManager.getInstance(context).getAllTasks();
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 缓存holder
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DownloadTask2 task = appList.get(position);
		final AppViewHolder holder;
		// A recycled view with no holder tag is treated like a missing one and rebuilt, and the
		// button listener is attached only here, once per view.
		if(convertView == null || convertView.getTag() == null){
			GameManagerItemView itemView = new GameManagerItemView(context);
			convertView = itemView;
			holder = new AppViewHolder();
			holder.icon = itemView.getIcon();
			holder.apkInfoLayout = itemView.getApkInfoLayout();
			holder.buttonLayout = itemView.getButtonLayout();
			holder.downloadInfoLayout = itemView.getDownloadInfoLayout();
			holder.buttonLayout.getTextImageButton().setOnClickListener(this);
			
			itemView.setTag(holder);
		}else{
			holder = (AppViewHolder) convertView.getTag();
		}
		// Rebound on every call because a recycled button may still carry an older row's index,
		// and onClick looks the task up by this index.
		holder.buttonLayout.getTextImageButton().setIndex(position);
		// Records which task this view now shows, so the image callbacks below can drop a bitmap
		// that arrives after the row was rebound to another task.
		holder.task = task;
		// Persistent tasks split by state: downloaded or installed ones show the APK info block,
		// and every other state shows the progress block.
		if(task.isPersistent()){
			if(task.getState() == DownloadTask2.STATE_DOWNLOADED || task.getState() == DownloadTask2.STATE_INSTALLED){
				holder.downloadInfoLayout.setVisibility(View.GONE);
				holder.apkInfoLayout.setVisibility(View.VISIBLE);
				holder.apkInfoLayout.getAppname().setText(task.getName());
				holder.apkInfoLayout.getAppversion().setText("版本: "
                        + task.getVersion());
				holder.apkInfoLayout.getAppsize().setText("大小: "
                        + FormatUtils.formatSize(task.getTotalSize()));
				if(task.getState() == DownloadTask2.STATE_DOWNLOADED){
                    holder.buttonLayout.getTextImageButton().setText("安装");
                }else{
                    holder.buttonLayout.getTextImageButton().setText("打开");
                }
				// Package info is parsed from the downloaded file once and stored on the task, so
				// later binds skip the file read.
				if(task.getAppInfo() == null){
					task.setAppInfo(AppUtils.getApkInfo(context, task.getFilePath()));
				}
                if(task.getAppInfo() == null){// 无法获取包信息，就用网络图片
                    // The icon URL serves as both the job id and the address.
                    ImageCache.getInstance().loadImage(context,
                            task.getIconUrl() , task.getIconUrl(),
                            new ImageCache.ImageLoadCallback() {

                                @Override
                                public void onImageLoaded(String jobid,
                                                          String url, Bitmap bitmap) {
                                    if(holder.task == task){
                                        holder.icon.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }else{
                    holder.icon.setImageDrawable(task.getAppInfo().icon);

                }
			}else{
				holder.apkInfoLayout.setVisibility(View.GONE);
				holder.downloadInfoLayout.setVisibility(View.VISIBLE);
				holder.downloadInfoLayout.getAppname().setText(task.getName());
				// A total of zero or less means the size is unknown, so an error label replaces
				// the "downloaded/total" text.
				if(task.getTotalSize() > 0){
					holder.downloadInfoLayout
					.getSize().setText(FormatUtils.formatSize(task.getDownloadedSize()) + "/" + FormatUtils.formatSize(task.getTotalSize()));
				}else {// 文件大小未知
					holder.downloadInfoLayout
					.getSize().setText("网络错误");
				}
				float result = task.getDownloadedFraction();
				// The fraction is scaled to the bar's own maximum; for example, 0.25 with a max of
				// 100 gives progress 25.
				holder.downloadInfoLayout.getProgressBar().setProgress((int) (result * holder.downloadInfoLayout.getProgressBar().getMax()));
				// Any other non-finished state, such as paused, shows the resume icon instead of
				// pause.
				if(task.getState() == DownloadTask2.STATE_DOWNLOADING){
					holder.downloadInfoLayout.getDownloadState().setText("下载中");
					holder.buttonLayout.getTextImageButton()
					.setImageDrawable(BitmapLoader.getDrawable(context,
							"ewangamecentersdk/ewan_button_state_pause.png"));
				}else{
					holder.downloadInfoLayout.getDownloadState().setText("暂停中");
					holder.buttonLayout.getTextImageButton().setImageDrawable(BitmapLoader.getDrawable(context,
							"ewangamecentersdk/ewan_button_state_download.png"));
				}
				ImageCache.getInstance().loadImage(context,
                        task.getIconUrl() , task.getIconUrl(),
                        new ImageCache.ImageLoadCallback() {

                            @Override
                            public void onImageLoaded(String jobid,
                                                      String url, Bitmap bitmap) {
                                if(holder.task == task){
                                    holder.icon.setImageBitmap(bitmap);
                                }
                            }
                        });
			}
		}else{
			// Non-persistent tasks are described from their stored app info (icon, label, version)
			// rather than from the task's own name and version.
			holder.downloadInfoLayout.setVisibility(View.GONE);
			holder.apkInfoLayout.setVisibility(View.VISIBLE);
			holder.icon.setImageDrawable(task.getAppInfo().icon);
			holder.apkInfoLayout.getAppname().setText(task.getAppInfo().label);
			holder.apkInfoLayout.getAppversion().setText("版本: "
                    + task.getAppInfo().version);
			holder.apkInfoLayout.getAppsize().setText("大小: "
                    + FormatUtils.formatSize(task.getTotalSize()));
			if(task.getState() == DownloadTask2.STATE_DOWNLOADED){
                holder.buttonLayout.getTextImageButton().setText("安装");
            }else{
                holder.buttonLayout.getTextImageButton().setText("打开");
            }
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the two state-button types carry a row index; clicks from any other view are
		// ignored.
		if(v instanceof SwitchButton.TextStateButton || v instanceof SwitchButton.ImageStateButton){
			int index = 0;
			if(v instanceof SwitchButton.TextStateButton){
				index = ((SwitchButton.TextStateButton)v).getIndex();
			}else{
				index = ((SwitchButton.ImageStateButton)v).getIndex();
			}
			// The index is the position bound in getView, so it addresses appList as it stood at
			// the last bind.
			DownloadTask2 task = appList.get(index);
			switch (task.getState()) {
			case DownloadTask2.STATE_DOWNLOADING:
				AppOperations.pauseDownload(context, task);
				break;
			case DownloadTask2.STATE_PAUSED:
				AppOperations.addDownloadTask(context, task);
				break;
			case DownloadTask2.STATE_DOWNLOADED:
				AppOperations.installApp(context, task);
				break;
			case DownloadTask2.STATE_INSTALLED:
				// The listener hears only about an installed app that openApp reports it could not
				// open, and it receives CLICK_ACTION, the index and the task.
				if(!AppOperations.openApp(context, task) && listener != null){
					listener.onItemAction(CLICK_ACTION, index, task);
				}
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Caches one row's sub-views together with the task the row currently displays.
	 */
	public class AppViewHolder{
		public ImageView icon;
		public GameManagerItemView.ButtonLayout buttonLayout;
		public GameManagerItemView.ApkInfoLayout apkInfoLayout;
		public GameManagerItemView.DownloadInfoLayout downloadInfoLayout;
		public DownloadTask2 task;
	}
	
	public interface AppActionListener{
		/**
		 * 列表项点击操作的回调
		 * @param actionId
		 * @param position 在列表中的位置
		 */
		public void onItemAction(int actionId, int position, DownloadTask2 task);
	}

}
