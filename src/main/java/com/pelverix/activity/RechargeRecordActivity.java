/*
 * Shows the user's recharge history. Creation attaches an empty adapter to the list and starts a
 * single load task, whose results are appended to that adapter. An OperationCanceledException from
 * the task closes the screen, while other exceptions go to the task's default handling.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.LogUtil;
import com.pelverix.R;
import com.pelverix.adapter.RechargeRecordAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.model.RechargeRecord;
import com.pelverix.task.RechargeRecordLoadTask;

import java.util.List;

import roboguice.inject.InjectView;

public class RechargeRecordActivity extends SupperActivity {

    @InjectView(R.id.act_goldcoin_rechargerecord_listview)
    ListView listView;

    RechargeRecordAdapter adapter = null;

    @Override
    protected int getContentView() {
        return R.layout.act_goldcoin_rechargerecord;
    }

    public static Intent createIntent(Context context){
        Intent intent =new Intent(context,RechargeRecordActivity.class);
        return intent;
    }


    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("充值记录");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RechargeRecordAdapter(this);
        listView.setAdapter(adapter);
        loadRecords();
    }

    private void loadRecords(){
        new RechargeRecordLoadTask(this){
            @Override
            protected void onSuccess(Object t) throws Exception {
                showRecords((List<RechargeRecord>)t);
            }

            protected void showRecords(List<RechargeRecord> list) throws Exception {
                // A null or empty result leaves the list empty and only logs. Items are appended
                // rather than replacing earlier ones, which holds because loading happens once in
                // onCreate.
                if(list!=null&&list.size()!=0){
                    for(RechargeRecord r : list){
                        adapter.addItem(r,null);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    LogUtil.d(tag,"size == 0");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Cancellation closes the screen instead of showing an empty list. The type check
                // also matches subclasses of OperationCanceledException.
                if(e instanceof OperationCanceledException){
                    finish();
                }else{
                    super.onException(e);
                }
            }
        }.execute();
    }
}
