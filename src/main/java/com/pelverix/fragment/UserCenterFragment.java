/*
 * Builds a user-center screen: a list whose header shows the avatar, nickname and gold count,
 * followed by fixed menu rows and rows added from a remote online config. On view creation and on
 * every resume it loads the current user in a background task. showUser then either fills the
 * header and appends the exit-login rows, or resets the header to a logged-out state and removes
 * them. Header taps start login for a result, and list taps are routed by item type and item id to
 * other screens, web pages, game centers or logout. Framework messages and events trigger a
 * delayed login and a user refresh, and logins post a location event aimed at the batch-buy
 * screen.
 */
package com.pelverix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.gamecenter.open.EWanGameCenterSdk;
import cn.mibetia.gamecenter.open.EntryPositionType;
import cn.uc.un.sdk.SDKMain;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.core.BaseFragment;
import com.core.sdk.core.Location;
import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.core.UITask;
import com.core.sdk.extra.task.ImageLoadTask;
import com.core.sdk.ui.adapter.AdapterItem;
import com.core.sdk.ui.imageview.CircleImageView;
import com.core.sdk.utils.ScreenUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.activity.BatchBuyActivity;
import com.pelverix.activity.BookListActivity;
import com.pelverix.activity.BookSyncListActivity;
import com.pelverix.activity.LoginActivity;
import com.pelverix.activity.RechargeGoldCoinActivity;
import com.pelverix.activity.RechargeRecordActivity;
import com.pelverix.activity.SettingActivity;
import com.pelverix.activity.WebViewActivity;
import com.pelverix.adapter.UserCenterItemAdapter;
import com.pelverix.base.SuperFragment;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.exception.UserNeverLoginedException;
import com.pelverix.http.HttpService;
import com.pelverix.model.UmengOnLineConfigItem;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.model.UserCenterItem;
import com.pelverix.service.SettingService;
import com.pelverix.task.UmengOnLineConfigLoadTask;
import com.pelverix.task.UpdateProgressTask;
import com.pelverix.task.UserLoadTask;
import com.pelverix.task.UserLoginTask;
import com.pelverix.task.UserLogoutTask;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserCenterFragment extends SuperFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Injected from the layout. The header and adapter are attached in onViewCreated, so the list
     * is empty before then.
     */
    @InjectView(R.id.fg_user_center_list_view)
    ListView listView;

    /**
     * Assigned in initHeaderView. They stay null until onViewCreated runs, so showUser must not
     * run before that.
     */
    CircleImageView headView;
    TextView loginText, goldNumText;

    /**
     * Injected. handleUserEvent still checks it for null before use.
     */
    @Inject
    UserDao userDao;

    /**
     * Shared by onClick, logout and onActivityResult. onActivityResult reacts only to results that
     * come back with this code.
     */
    private final int loginRequestCode = 1;

    UserCenterItemAdapter itemAdapter = null;

    /**
     * The bitmap currently shown in headView. It is recycled before being replaced and when the
     * view is destroyed.
     */
    Bitmap headBitmap = null;

    /**
     * Guards loadUser so that overlapping calls, such as onViewCreated followed by onResume, start
     * only one UserLoadTask. The task's onFinally clears it.
     */
    boolean userLoading = false;

    @Override
    protected int getContentView() {
        return R.layout.fg_user_center;
    }

    @Override
    protected ActionBarMenu onActionBarCreate() {
        ActionBarMenu menu = new ActionBarMenu("个人中心");
        List<ActionBarMenu.ItemView> list = new ArrayList<>();
        // The menu holds a single item. onActionBarClick finds it again as child item view 0.
        ActionBarMenu.ItemView itemView = new ActionBarMenu.ItemView(this.createSettingIconView());
        itemView.setClickable(true);
        list.add(itemView);
        menu.setItems(list);
        return menu;
    }

    @Override
    public void onActionBarClick(View v) {
        super.onActionBarClick(v);
        // Views are compared by identity. Index 0 is the settings icon made below, and a tap on
        // the bar's own icon view opens the game center at the navigation-bar entry position.
        if (v == getActionBarMenu().getChildItemView(0)) {
            Intent newIntent = SettingActivity.newIntent(this.getActivity());
            this.startActivity(newIntent);
        } else if (v == this.getActionBarMenu().getIconView()) {
            String productId = "YOUR_EWAN_PRODUCT_ID";
            EWanGameCenterSdk.entryGameCenter(getActivity(), productId,
                    EntryPositionType.NavigationBar);
        }
    }

    private ImageView createSettingIconView() {
        ImageView imageView = new ImageView(this.getActivity());
        // 40 dp converted to pixels sets the icon width, and the height follows the parent. The
        // padding on the next line is in raw pixels, not dp.
        int dp45 = ScreenUtil.dip2px(getActivity(), 40);
        imageView.setPadding(10, 10, -20, 10);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dp45,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.ic_user_center_setting);
        return imageView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters. The header is added before setAdapter, which older ListView versions
        // require, and menu items are added afterwards. loadUser runs last because showUser writes
        // to the header views that initHeaderView assigns.
        this.listView.setOnItemClickListener(this);
        this.itemAdapter = new UserCenterItemAdapter(this.getActivity());
        this.initHeaderView();
        this.listView.setAdapter(this.itemAdapter);
        this.initMenuItems();
        this.expandActionBarLayout();
        this.loadUser();
    }

    private void initHeaderView() {
        // Inflated with a null parent, so the root usually has no layout params and a new
        // AbsListView.LayoutParams is created. The 90 dp height is applied either way.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_center_header, null);
        AbsListView.LayoutParams lparams = (AbsListView.LayoutParams) headerView.getLayoutParams();
        int height = ScreenUtil.dip2px(this.getActivity(), 90);
        if (lparams == null) {
            lparams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        } else {
            lparams.height = height;
        }
        headerView.setLayoutParams(lparams);
        headView = (CircleImageView) headerView.findViewById(R.id.fg_usre_center_head_view);
        loginText = (TextView) headerView.findViewById(R.id.fg_user_center_click_login);
        goldNumText = (TextView) headerView.findViewById(R.id.fg_user_center_gold_num);
        headView.setOnClickListener(this);
        loginText.setOnClickListener(this);
        this.listView.addHeaderView(headerView);
    }

    private void initMenuItems() {
        // The ids 101 to 105 are what onItemClick switches on, so they must stay in step with it.
        // The second argument to addItem is always null here.
        this.itemAdapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_chrage, R.drawable.arrow_right_black, "金币充值", 101), null);
        this.itemAdapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_recharge, R.drawable.arrow_right_black, "充值记录", 102), null);
        // A separator row. onItemClick ignores taps on it.
        this.itemAdapter.addItem(UserCenterItem.getEmptyLineItem(), null);
        this.itemAdapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_upload, R.drawable.arrow_right_black, "我的上传", 103), null);
        this.itemAdapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_collect, R.drawable.arrow_right_black, "我的收藏", 104), null);
        this.itemAdapter.addItem(new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_sync, R.drawable.arrow_right_black, "我的同步", 105), null);
        // Config rows arrive asynchronously and are appended after these fixed rows.
        loadUmengConfig();
    }

    /**
     * Scans for an existing exit_login row and adds the separator plus the exit row only if none
     * is found. This keeps repeated showUser calls from duplicating them.
     */
    final void addExitLoginItems() {
        boolean isAdded = false;
        for (AdapterItem<UserCenterItem, Void> adapterItem : this.itemAdapter.getItems()) {
            if (adapterItem.getData().getItemType() == UserCenterItem.Item_Type.exit_login) {
                isAdded = true;
                break;
            }
        }
        if (!isAdded) {
            this.itemAdapter.addItem(UserCenterItem.getEmptyLineItemForExitLogin(), null);
            this.itemAdapter.addItem(UserCenterItem.getExitLoginItem(), null);
            this.itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes both the exit row and its separator, which is recognised by an extraType equal to
     * the exit_login ordinal. The return value tells loadUmengConfig whether the rows were present
     * and need to be appended again.
     */
    final boolean removeExitLoginItems() {
        boolean removed = false;
        for (AdapterItem<UserCenterItem, Void> adapterItem : this.itemAdapter.getItems()) {
            if (adapterItem.getData().getItemType() == UserCenterItem.Item_Type.exit_login || adapterItem.getData().getExtraType() == UserCenterItem.Item_Type.exit_login.ordinal()) {
                this.itemAdapter.delItem(adapterItem);
                removed = true;
            }
        }
        if (removed) {
            this.itemAdapter.notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so that logins or recharges done in other screens show up. The
        // userLoading flag prevents a second load while the one from onViewCreated is still
        // running.
        this.loadUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the login screen started with loginRequestCode count. If a user is
        // already set, it is shown and progress is synced without a dialog; otherwise the user is
        // loaded again.
        if (resultCode == Activity.RESULT_OK && requestCode == this.loginRequestCode) {
            // The login screen is expected to have set the current user already. A null here falls
            // back to a full reload.
            User user = SupperApplication.getCurrentUser();
            if (user != null) {
                syncProgress(false);
                this.showUser(user);
            } else {
                this.loadUser();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts header rows, so the header count is subtracted to get the adapter
        // index. For example, with one header, position 1 maps to index 0 (gold recharge), and a
        // tap on the header itself gives -1 and returns.
        int realIndex = position - this.listView.getHeaderViewsCount();
        if (realIndex < 0 || realIndex >= this.itemAdapter.getCount()) {
            return;
        }
        AdapterItem<UserCenterItem, Void> adapterItem = this.itemAdapter.getItem(realIndex);
        UserCenterItem userCenterItem = adapterItem.getData();
        if (userCenterItem.getItemType() == UserCenterItem.Item_Type.empty_line || userCenterItem.getItemType() == UserCenterItem.Item_Type.none) {
            return;
        }
        // The exit row is matched by type, not by id.
        if (userCenterItem.getItemType() == UserCenterItem.Item_Type.exit_login) {
            this.logout();
            return;
        }
        // These ids must match those given in initMenuItems and in addConfigItems.
        if (userCenterItem.getItemId() == 101) {
            Intent intent = new Intent(this.getActivity(), RechargeGoldCoinActivity.class);
            this.startActivity(intent);
        } else if (userCenterItem.getItemId() == 102) {
            Intent intent = RechargeRecordActivity.createIntent(this.getActivity());
            this.startActivity(intent);
        } else if (userCenterItem.getItemId() == 103) {
            Intent intent = BookListActivity.uploadsIntent(this.getActivity());
            this.startActivity(intent);
        } else if (userCenterItem.getItemId() == 104) {
            Intent intent = BookListActivity.favoritesIntent(this.getActivity());
            this.startActivity(intent);
        } else if (userCenterItem.getItemId() == 105) {
            Intent intent = BookSyncListActivity.newIntent(this.getActivity());
            this.startActivity(intent);
        } else if (userCenterItem.getItemId() == 106) {
            String title = "每日一荐";
            String url = "http://activity.bookapp.example/dayrecommend/today";
            if (url != null && url.trim().length() > 0) {
                Intent intent = WebViewActivity.createIntent(this.getActivity(), title, url, false);
                this.startActivity(intent);
            }
        } else if (userCenterItem.getItemId() == 107) {
        } else if (userCenterItem.getItemId() == 108) {
            // 游戏频道
            int channelType = userCenterItem.getGameChannel();
            // The channel comes from the config's game status. Value 2 initialises SDKMain and
            // then loads its main info, while 1 and any other value open the EWan game center at
            // the bookrack entry position.
            switch (channelType) {
                case 1:
                    String productId = "YOUR_EWAN_PRODUCT_ID";
                    EWanGameCenterSdk.entryGameCenter(getActivity(), productId,
                            EntryPositionType.Bookrack);
                    break;
                case 2:
                    SDKMain.init(getActivity());
                    SDKMain.loadMainInfo();
                    break;
                default:
                    String defaultProductId = "YOUR_EWAN_PRODUCT_ID";
                    EWanGameCenterSdk.entryGameCenter(getActivity(), defaultProductId,
                            EntryPositionType.Bookrack);
            }

        } else if (userCenterItem.getItemId() == 109) {
            // The am object is copied onto the item from the config. A missing object or a blank
            // URL makes the tap do nothing.
            String url = userCenterItem.getAm() != null ? userCenterItem.getAm().getUrl() : null;
            if (url != null && url.trim().length() > 0) {
                String title = "赢取大礼包";
                Intent intent = WebViewActivity.createIntent(this.getActivity(), title, url, true);
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Login starts only when nobody is logged in, so a logged-in user tapping the header or
        // name gets no response.
        if (v == this.headView || v == this.loginText) {
            User user = SupperApplication.getCurrentUser();
            if (user == null) {
                Intent intent = LoginActivity.createIntent(this.getActivity());
                this.startActivityForResult(intent, this.loginRequestCode);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The image is cleared before recycling so the view never draws a recycled bitmap.
        this.headView.setImageBitmap(null);
        this.recycleHeadBitmap();
    }

    /**
     * Accepts a null or already-recycled bitmap and always clears the field afterwards.
     */
    final void recycleHeadBitmap() {
        if (this.headBitmap != null && !this.headBitmap.isRecycled()) {
            this.headBitmap.recycle();
        }
        this.headBitmap = null;
    }

    private void loadUser() {
        if (!this.userLoading) {
            this.userLoading = true;

            UserLoadTask task = new UserLoadTask(this.getActivity(), false) {

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // UserNeverLoginedException is the expected outcome when nobody has logged in,
                    // so only other failures are logged.
                    if (!(e instanceof UserNeverLoginedException)) {
                        LogUtil.e(tag, "LoadUserException:", e);
                    }
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    // Runs on success and failure alike and shows whatever current user exists
                    // afterwards. A null user gives the logged-out header. The flag is cleared
                    // only after the header is updated.
                    showUser(SupperApplication.getCurrentUser());
                    userLoading = false;
                }
            };

            task.execute();
        }
    }

    private void showUser(User user) {
        // The logged-out state shows the default icon and the "click to log in" text, and removes
        // the exit rows.
        if (user == null) {
            this.goldNumText.setVisibility(View.GONE);
            this.headView.setImageBitmap(null);
            this.headView.setImageResource(R.drawable.ic_user_default);
            recycleHeadBitmap();
            this.loginText.setText("点击登录");
            this.removeExitLoginItems();
        } else {
            this.addExitLoginItems();
            // 显示金币
            goldNumText.setVisibility(View.VISIBLE);
            // The gold value is cast to int, so any fractional part is dropped: 12.9 is shown as
            // "金币:12".
            String goldText = "金币:" + (int) user.getAndroidGoldNum();
            goldNumText.setText(goldText);
            // 显示昵称
            this.loginText.setText(user.getNickName() == null ? "" : user.getNickName().trim());
            // 加载头像
            String url = user.getUserIconURL();
            // Only a non-blank icon URL is passed through HttpService.resolveServiceUrl. A null or
            // blank URL is handed to the image task unchanged, together with a local cover path.
            if (url != null && url.trim().length() > 0) {
                url = HttpService.resolveServiceUrl(url);
            }
            String path = PathUtil.getUserCoverPath(user);
            ImageLoadTask task = new ImageLoadTask(this.getActivity(), url, path) {

                @Override
                protected void onSuccess(Bitmap bitmap) throws Exception {
                    // The new bitmap is set first, then the old one is recycled, then the new one
                    // is stored. This order keeps the view from ever holding a recycled bitmap.
                    headView.setImageBitmap(bitmap);
                    recycleHeadBitmap();
                    headBitmap = bitmap;
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // On failure the view falls back to the default icon and drops the previously
                    // held bitmap.
                    headView.setImageBitmap(null);
                    headView.setImageResource(R.drawable.ic_user_default);
                    recycleHeadBitmap();
                }
            };
            task.execute();
        }
    }

    private void loadUmengConfig() {

        UmengOnLineConfigLoadTask task = new UmengOnLineConfigLoadTask(this.getActivity()) {

            @Override
            protected void onSuccess(UmengOnLineConfigItem myConfig) throws Exception {
                addConfigItems(myConfig);
            }

            protected void addConfigItems(UmengOnLineConfigItem myConfig) throws Exception {
                if (myConfig != null) {
                    // A single separator is added when at least one config row will follow it.
                    if (myConfig.getRecommendStatus() == 1 || myConfig.getAm() != null || myConfig.getGameStatus() != 0) {
                        itemAdapter.addItem(UserCenterItem.getEmptyLineItem(), null);
                    }
                    if (myConfig.getRecommendStatus() == 1) {
                        UserCenterItem item = new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_mi_ri_yi_jian, R.drawable.arrow_right_black, "每日一荐", 106);
                        itemAdapter.addItem(item, null);
                    }
                    if (myConfig.getAm() != null) {
                        UserCenterItem item = new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_da_li_bao, R.drawable.arrow_right_black, "赢取大礼包", 109);
                        item.setAm(myConfig.getAm());
                        itemAdapter.addItem(item, null);
                    }
                    // A non-zero game status both enables the game row and becomes the channel
                    // value that onItemClick switches on.
                    if (myConfig.getGameStatus() != 0) {
                        UserCenterItem item = new UserCenterItem(UserCenterItem.Item_Type.normal, R.drawable.ic_user_game, R.drawable.arrow_right_black, "游戏中心", 108);
                        itemAdapter.addItem(item, null);
                        item.setGameChannel(myConfig.getGameStatus());
                    }
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Runs whether or not the config loaded. If showUser already appended the exit
                // rows, they are removed and appended again so they stay below the config rows.
                // For example, exit rows added before the config arrived end up after the 106, 109
                // and 108 rows.
                super.onFinally();
                boolean res = removeExitLoginItems();
                if (res) {
                    addExitLoginItems();
                }
                itemAdapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }

    private void logout() {
        UserLogoutTask logoutTask = new UserLogoutTask(this.getActivity()) {

            @Override
            protected void onSuccess(Object res) throws Exception {
                // The task result is cast to Boolean. Only true records the "login_out" analytics
                // event.
                onLogoutResult((Boolean) res);
            }

            protected void onLogoutResult(Boolean res) throws Exception {
                if (res) {
                    MobclickAgent.onEvent(UserCenterFragment.this.getActivity(), "login_out");
                }
                // The login screen opens whatever the logout result was. Its result comes back
                // through onActivityResult under loginRequestCode.
                Intent intent = LoginActivity.createIntent(UserCenterFragment.this.getActivity());
                UserCenterFragment.this.startActivityForResult(intent, loginRequestCode);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Refreshes the header from whatever current user remains after logout.
                showUser(SupperApplication.getCurrentUser());
            }
        };
        logoutTask.execute();
    }


    @Override
    public void executeMessage(Message msg) {
        super.executeMessage(msg);
        // A delayed message can arrive after the view is gone, and loginUser would then touch
        // destroyed views.
        if (this.viewDestroyed) return;
        // Messages with this code carry the uid and pwd strings that scheduleAutoLogin put into
        // the bundle.
        if (msg.what == SettingService.whatEvent18) {
            Bundle data = msg.getData();
            if (data != null) {
                this.loginUser(data.getString("uid"), data.getString("pwd"));
            }
        }
    }

    @Override
    public void executeEvent(BaseEvent msg) {
        super.executeEvent(msg);
        if (msg != null && msg.getWhat() == SettingService.whatEvent17) {
            this.handleUserEvent(msg);
        }
    }

    private void handleUserEvent(BaseEvent msg) {
        try {
            // The user id is read from the event extras and looked up locally. The current user is
            // replaced only when a match is found, otherwise the existing one is shown again.
            String user_id = msg.getExtra().get("user_id");
            User user = null;
            if (userDao != null) {
                user = userDao.getUser(user_id);
            }
            if (user != null) {
                SupperApplication.setCurrentUser(user);
            }
            // The header update and the location event are posted to run on the UI thread through
            // postRunOnUi.
            UITask uiTask = new UITask() {
                @Override
                public void run() {
                    showUser(SupperApplication.getCurrentUser());
                    sendLocationEvent(UserCenterFragment.this, UserCenterFragment.this.getLocation(), BaseFragment.findLocation(BatchBuyActivity.class));
                }
            };
            this.postRunOnUi(uiTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a message to this fragment after 5000 ms. executeMessage then calls loginUser with the
     * same uid and pwd.
     */
    private void scheduleAutoLogin(String uid, String pwd) {
        Message msg = new Message();
        msg.what = SettingService.whatEvent18;
        Bundle data = new Bundle();
        data.putString("uid", uid);
        data.putString("pwd", pwd);
        msg.setData(data);
        this.sendMessageDelayed(msg, 5 * 1000);
    }

    private void loginUser(String uid, String pwd) {
        UserLoginTask task = new UserLoginTask(this.getActivity(), uid, pwd) {

            @Override
            protected void onSuccess(Object user) throws Exception {
                onLoginResult((User) user);
            }

            protected void onLoginResult(User user) throws Exception {
                // The header shows the user the login task returned. The batch-buy screen is then
                // told through a location event.
                showUser(user);
                sendLocationEvent(UserCenterFragment.this, UserCenterFragment.this.getLocation(), BaseFragment.findLocation(BatchBuyActivity.class));
            }
        };
        task.execute();
    }

    /**
     * Static, so any MessageSendListener can use it. It builds an event from the receiver location
     * to the target, tags it with whatEvent01, and sends it through the given sender.
     */
    public static void sendLocationEvent(MessageSendListener sender, Location receiverLocation, Location target) {
        BaseEvent event = new BaseEvent(receiverLocation, target);
        event.setWhat(SettingService.whatEvent01);
        sender.sendEvent(event);
    }

    /**
     * 将阅读的进度上传到服务器
     */
    private void syncProgress(boolean showProgressDialog) {
        // onActivityResult passes false, so a sync after login runs without a visible dialog.
        if (showProgressDialog) {
            this.showProgressDialog("同步中...");
        }
        UpdateProgressTask task = new UpdateProgressTask(this.getActivity()) {

            @Override
            protected void onSuccess(List<UpdateProgressParam> paramList) throws Exception {
                onProgressUpdate(paramList);
            }

            protected void onProgressUpdate(List<UpdateProgressParam> paramList) throws Exception {

            }

            @Override
            protected boolean shouldHandleError() {
                return false;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Called on every outcome, including when no dialog was shown.
                UserCenterFragment.this.closeProgressDialog();
            }
        };
        task.execute();
    }
}
