/*
 * Lets a logged-in user buy gold coins. The pay type comes from the launching intent's "pay_type"
 * extra, falling back to alipay. updateFromIntent rebuilds the title, price tiers and tips from
 * it, both at creation and when a new intent arrives. Tapping a tier adds its bonus coins to its
 * base coins and, for Alipay only, starts a payment task. A "9000" result then records analytics,
 * adds the coins to the locally stored user and sends an event to the user center fragment. The
 * "more channel" view forwards the current intent to the pay type list.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.ui.gridview.ScrollbarGridView;
import com.core.sdk.utils.ToastUtil;
import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.adapter.RechargeAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.UserDao;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.RechargeItem;
import com.pelverix.model.User;
import com.pelverix.pay.PAY_TYPE;
import com.pelverix.pay.PayForAlipayTask;
import com.pelverix.service.SettingService;
import com.pelverix.task.CheckLoginTask;
import com.pelverix.util.ShareRefrenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

public class RechargeGoldCoinActivity extends SupperActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @InjectView(R.id.act_goldcoin_recharge_more_channel)
    View moreChannelView;

    @InjectView(R.id.act_goldcoin_recharge_lv)
    ScrollbarGridView rechargeListView;

    RechargeAdapter rechargeAdapter;

    @Inject
    UserDao userDao;

    @InjectView(R.id.act_goldcoin_recharge_tips)
    TextView tipsView;

    /**
     * Current pay type; replaced each time updateFromIntent reads an intent, and the only value
     * checkAndRecharge branches on.
     */
    private PAY_TYPE payType=PAY_TYPE.alipay;

    @Override
    protected int getContentView() {
        return R.layout.act_goldcoin_recharge;
    }


    public static Intent createIntent(Context context,PAY_TYPE payType){
        Intent intent =new Intent(context,RechargeGoldCoinActivity.class);
        // Stored as the enum name so parsePayType can map it back with an exact string comparison.
        intent.putExtra("pay_type",payType.name());
        return intent;
    }


    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("支付宝充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rechargeAdapter = new RechargeAdapter(this);
        rechargeListView.setAdapter(rechargeAdapter);
        rechargeListView.setOnItemClickListener(this);
        moreChannelView.setOnClickListener(this);

        // On a successful login check the only action is logging an analytics event.
        new CheckLoginTask(this){
            @Override
            protected void onSuccess(Object o) throws Exception {
                onLoginChecked((Void) o);
            }

            protected void onLoginChecked(Void t) throws Exception {
                logComingSoon(getContext());
            }
        }.execute();

        updateFromIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        updateFromIntent(intent);
    }

    private void updateFromIntent(Intent data){
        this.payType=parsePayType(data.getStringExtra("pay_type"));
        if(getActionBarMenu()!=null){
            if(getActionBarMenu().getTitleView()!=null){
                getActionBarMenu().getTitleView().setText(getPayTypeTitle(payType));
            }
        }

        // Cleared before refilling so a new intent replaces the tiers instead of appending to
        // them. A pay type outside the four listed would leave the grid empty.
        rechargeAdapter.clearItems();
        if(payType==PAY_TYPE.alipay
                ||payType==PAY_TYPE.wxpay
                || payType==PAY_TYPE.tenpay){
            // Alipay, WeChat and Tenpay share these six tiers; the SMS branch below has three
            // tiers whose last argument is 0.
            rechargeAdapter.addItem(new RechargeItem(600,6,0),null);
            rechargeAdapter.addItem(new RechargeItem(1200,12,50),null);
            rechargeAdapter.addItem(new RechargeItem(3000,30,200),null);
            rechargeAdapter.addItem(new RechargeItem(6000,60,500),null);
            rechargeAdapter.addItem(new RechargeItem(9800,98,1000),null);
            rechargeAdapter.addItem(new RechargeItem(19800,198,3000),null);
        }else if(payType==PAY_TYPE.msgpay){
            rechargeAdapter.addItem(new RechargeItem(300,6,0),null);
            rechargeAdapter.addItem(new RechargeItem(600,12,0),null);
            rechargeAdapter.addItem(new RechargeItem(1500,30,0),null);
        }
        rechargeAdapter.notifyDataSetChanged();
        tipsView.setText(getTipsText(payType));
    }


    /**
     * Null, blank and unrecognised names all fall back to alipay. Matching is exact and
     * case-sensitive, so "ALIPAY" or "unionpay" also end up as alipay through the final fallback.
     */
    private PAY_TYPE parsePayType(String payType){
        if(payType==null){
            return PAY_TYPE.alipay;
        }
        if(payType.trim().length()==0){
            return PAY_TYPE.alipay;
        }
        if(payType.equals(PAY_TYPE.alipay.name())){
            return PAY_TYPE.alipay;
        }
        if(payType.equals(PAY_TYPE.tenpay.name())){
            return PAY_TYPE.tenpay;
        }
        if(payType.equals(PAY_TYPE.wxpay.name())){
            return PAY_TYPE.wxpay;
        }
        if(payType.equals(PAY_TYPE.msgpay.name())){
            return PAY_TYPE.msgpay;
        }
        return PAY_TYPE.alipay;
    }

    /**
     * Prefixes "充值" with the channel name; for example wxpay gives "微信充值", and any unlisted type
     * gives the Alipay title.
     */
    private String getPayTypeTitle(PAY_TYPE payType){
        String rs = "";
        if(payType==PAY_TYPE.alipay){
            rs = "支付宝";
        }else if(payType==PAY_TYPE.tenpay){
            rs = "财付通";
        }else if(payType==PAY_TYPE.wxpay){
            rs = "微信";
        }else if(payType==PAY_TYPE.msgpay){
            rs = "短信";
        }else{
            rs = "支付宝";
        }
        rs+="充值";
        return rs;
    }

    private String getTipsText(PAY_TYPE payType){
        String rs = "";
        if(payType==PAY_TYPE.alipay){
            rs = getResources().getString(R.string.recharge_tips_alipay);
        }else if(payType==PAY_TYPE.tenpay){
            rs = getResources().getString(R.string.recharge_tips_tenpay);
        }else if(payType==PAY_TYPE.wxpay){
            rs = getResources().getString(R.string.recharge_tips_normal);
        }else if(payType==PAY_TYPE.msgpay){
            rs = getResources().getString(R.string.recharge_tips_sms);
        }else{
            rs = getResources().getString(R.string.recharge_tips_alipay);
        }
        return rs;
    }

    private void logComingSoon(Context context){
        MobclickAgent.onEvent(context,"recharge_comming");
    }

    @Override
    public void onClick(View v) {
        if(v==moreChannelView){
            // Reuses this activity's own intent, so its pay_type extra travels along with a "from"
            // extra naming this class; setClass retargets it at the list screen.
            Intent intent =getIntent();
            intent.putExtra("from",getClass().getName());
            intent.setClass(this,PayTypeListActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RechargeItem rechargeItem = (RechargeItem) rechargeAdapter.getItem(position).getData();

        float price = rechargeItem.getPrice();

        // Tiers with a zero or negative price are ignored without any message.
        if(price<=0){
            return;
        }

        int goldNum = rechargeItem.getGoldNum();

        // Bonus coins are included in the credited amount: a tier with 1200 gold and 50 bonus
        // credits 1250.
        checkAndRecharge(price,goldNum+rechargeItem.getGiveNum());

    }

    /**
     * Requires a current user with a non-blank ID. Only alipay starts a payment; the other pay
     * types return here without a message.
     */
    private void checkAndRecharge(float price, int goldNum){
        if(price<=0){
            return;
        }

        User user = SupperApplication.getCurrentUser();

        if(user==null){
            ToastUtil.show(this,"请先登录");
            return;
        }
        String userId = user.getUserID();
        if(userId==null||userId.trim().length()==0){
            ToastUtil.show(this,"用户ID为空");
            return;
        }

        if(payType==PAY_TYPE.alipay){
            startAlipayPay(price,goldNum, userId);
        }
    }

    /**
     * Runs three analytics events, then the local balance update, then the UI event, in that
     * order.
     */
    private void recordRechargeSuccess(float price, int goldNum, String userId){
        Map<String,String> map = new HashMap<>();
        map.put("price",String.valueOf(price));
        map.put("gold_num",String.valueOf(goldNum));
        map.put("channel_id",SupperApplication.getChannel());
        MobclickAgent.onEventValue(this,"recharge_success",map,1);
        // The event value counts whole currency units by truncation: a price of 6.5 counts 6, and
        // 0.5 truncates to 0 and is counted as 1.
        int intPrice = (int)price;
        int priceCount = intPrice>0?intPrice:1;

        Map<String,String> calMap = new HashMap<>();

        calMap.put("channel_id",SupperApplication.getChannel());
        calMap.put("hobby_tag_id",ShareRefrenceUtil.getHobbyTagId()+"");
        calMap.put("app_name_id",getPackageName());
        calMap.put("gold_num",String.valueOf(goldNum));
        MobclickAgent.onEventValue(this,"recharge_success_calc",calMap,priceCount);

        Map<String,String> calMap2 = new HashMap<>();

        calMap2.put("hobby_tag_id",ShareRefrenceUtil.getHobbyTagId()+"");
        calMap2.put("app_name_id",getPackageName());
        // The channel is prefixed to the event id so totals can be separated per channel.
        MobclickAgent.onEventValue(this,SupperApplication.getChannel()+"_recharge_calc",calMap2,priceCount);

        try{
            User user = userDao.getUser(userId);
            float ago = user.getAndroidGoldNum();
            // A negative stored balance is treated as zero before adding, so -3 plus 1250 becomes
            // 1250 rather than 1247.
            if(ago<0){
                ago=0;
            }
            ago=ago+ goldNum;
            user.setAndroidGoldNum(ago);
            userDao.saveUser(user);
            // The saved user becomes the current user so later reads see the new balance.
            SupperApplication.setCurrentUser(user);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Addressed from this screen to the UserCenterFragment location, marked with whatEvent17,
        // and carrying user_id and gold_num extras.
        BaseEvent baseEvent = new BaseEvent(getLocation(), findLocation(UserCenterFragment.class));
        baseEvent.setWhat(SettingService.whatEvent17);

        HashMap<String,String> eventMap = new HashMap<>();

        eventMap.put("user_id",userId);
        eventMap.put("gold_num",String.valueOf(goldNum));

        baseEvent.setExtra(eventMap);

        sendEvent(baseEvent);

    }

    private void startAlipayPay(float price, int goldNum, String userId){
        new PayForAlipayTask(this,price,goldNum, userId){
            @Override
            protected void onSuccess(Object s) throws Exception {
                sign((String)s);
            }

            // Follows the Alipay result status codes: "9000" means paid and "8000" means the
            // result is still being confirmed. Any other value, including null, ends in the
            // failure toast.
            protected void sign(String new_sign) throws Exception{
                if(new_sign!=null){
                    if("9000".equals(new_sign)){
                        ToastUtil.show(RechargeGoldCoinActivity.this,"支付成功");
                        // Uses the task's getters, so the recorded price, coins and user are those
                        // the payment was started with.
                        recordRechargeSuccess(getPrice(),getGoldNum(),getUserId());
                        return;
                    }
                    if("8000".equals(new_sign)){
                        ToastUtil.show(RechargeGoldCoinActivity.this,"支付结果确认中");
                        return;
                    }

                }
                ToastUtil.show(RechargeGoldCoinActivity.this,"支付失败");
            }
        }.execute();
    }



}
