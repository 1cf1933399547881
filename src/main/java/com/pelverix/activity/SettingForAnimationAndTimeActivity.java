/*
 * Runs one list screen as either a page-turn animation picker or a screen protection time picker,
 * chosen by the action set by newAnimationIntent or newScreenProtectedTimeIntent. The same action
 * test picks both the title in onActionBarCreate and the options in setupItems. Tapping an option
 * sends the chosen UserCenterItemLine back in the "data" extra with RESULT_OK and closes the
 * screen.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.ui.listview.PullToRefreshListView;
import com.pelverix.R;
import com.pelverix.adapter.CommonRowItemAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.UserCenterItemLine;

import roboguice.inject.InjectView;

public class SettingForAnimationAndTimeActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    /**
     * Type tags stored in every option so the caller can tell which picker the returned item came
     * from.
     */
    public final static int TYPE_ANIMATION = 1;
    public final static int TYPE_SCREEN_PROTECTED_TIME = 2;
    private final static String ACTION_ANIMATION = "ACTION_ANIMATION";
    private final static String ACTION_SCREEN_PROTECTED_TIME = "ACTION_SCREEN_PROTECTED_TIME";


    public static Intent newAnimationIntent(Context context) {
        Intent intent = new Intent(context, SettingForAnimationAndTimeActivity.class);
        intent.setAction(ACTION_ANIMATION);
        return intent;
    }

    public static Intent newScreenProtectedTimeIntent(Context context) {
        Intent intent = new Intent(context, SettingForAnimationAndTimeActivity.class);
        intent.setAction(ACTION_SCREEN_PROTECTED_TIME);
        return intent;
    }


    @Override
    protected int getContentView() {
        return R.layout.act_font_style;
    }


    @InjectView(R.id.act_font_style_list_lv)
    PullToRefreshListView listView;

    CommonRowItemAdapter adapter = null;


    @Override
    protected ActionBarMenu onActionBarCreate() {
        // An intent with neither action gives an empty title.
        String title = "";
        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            title = "选择翻页动画";
        } else if (ACTION_SCREEN_PROTECTED_TIME.equals(getIntent().getAction())) {
            title = "选择屏幕保护时间";
        }
        return new ActionBarMenu(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupItems();

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    /**
     * An unknown action leaves the adapter empty, so the list shows nothing.
     */
    private void setupItems() {
        adapter = new CommonRowItemAdapter(this);

        if (ACTION_ANIMATION.equals(getIntent().getAction())) {
            adapter.addItem(new UserCenterItemLine(2, "3D", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(4, "左右平移", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(3, "左右滑动", TYPE_ANIMATION, false), null);
            adapter.addItem(new UserCenterItemLine(10, "无动画", TYPE_ANIMATION, false), null);
        } else if (ACTION_SCREEN_PROTECTED_TIME.equals(getIntent().getAction())) {
            // The first argument equals the minute count in each label: 2, 5 and 10.
            adapter.addItem(new UserCenterItemLine(2, "2分钟", TYPE_SCREEN_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(5, "5分钟", TYPE_SCREEN_PROTECTED_TIME, false), null);
            adapter.addItem(new UserCenterItemLine(10, "10分钟", TYPE_SCREEN_PROTECTED_TIME, false), null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, so they are subtracted to index the adapter; with
        // one header, a tap at position 1 gives dataId 0, the first option.
        int dataId = position - listView.getHeaderViewsCount();
        UserCenterItemLine itemLine = adapter.getItem(dataId).getData();

        Intent intent = new Intent();
        // The whole item is returned, so the caller reads both its id and its type tag from the
        // "data" extra.
        intent.putExtra("data", itemLine);
        setResult(Activity.RESULT_OK, intent);

        finish();

    }
}
