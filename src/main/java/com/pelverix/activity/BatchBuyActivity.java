/*
 * Screen for buying a run of online chapters of one book as a single order. On create it reads the
 * Book and an optional start chapter from the intent, then loads the batch options from the server
 * and the user's gold balance. updatePrices maps the options with IDs "0", "10", "40" and "100"
 * onto four radio buttons and their tag views, works out the selection, and shows chapter names
 * with a list price and a discounted price. The buy button checks the balance, runs BuyChapterTask
 * and returns RESULT_OK on success.
 */
package com.pelverix.activity;

import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseEvent;
import com.core.sdk.utils.ToastUtil;
import com.pelverix.R;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.UserCenterFragment;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.task.UserLoadTask;
import com.pelverix.task.online.BuyChapterTask;
import com.pelverix.task.online.GetBatchChapterConfigTask;
import com.pelverix.util.PathUtil;

import java.util.LinkedHashMap;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 批量购买
 */
public class BatchBuyActivity extends RechargeGoldCoinActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	@InjectView(R.id.act_book_buy_chapter_start)
	TextView chapterStartView;
	@InjectView(R.id.act_book_buy_chapter_end)
	TextView chapterEndView;
	@InjectView(R.id.act_book_buy_use_price_tv)
	TextView usePriceView;
	@InjectView(R.id.act_book_buy_use_price_tv_discount)
	TextView discountPriceView;
	@InjectView(R.id.act_buy_book_gold_num_tv)
	TextView goldNumView;
	@InjectView(R.id.act_buy_book_radio_group_layout)
	RadioGroup radioGroup;
	@InjectView(R.id.act_buy_book_buy_btn)
	Button buyButton;
	@InjectView(R.id.act_book_buy_auto_buy_check_box)
	CheckBox autoBuyCheckBox;

	@InjectView(R.id.act_buy_book_radio_button_0)
	RadioButton radioButton0;

	@InjectView(R.id.act_buy_book_radio_button_10)
	RadioButton radioButton10;

	@InjectView(R.id.act_buy_book_radio_button_40)
	RadioButton radioButton40;

	@InjectView(R.id.act_buy_book_radio_button_100)
	RadioButton radioButton100;

	@InjectView(R.id.act_buy_book_tag_layout_all)
	LinearLayout tagLayout;

	Book book=null;

	/**
	 * "-1" is sent to the server when the intent gives no start chapter.
	 */
	private String startChapterId = "-1";

    /**
     * Holds a radio button view ID; 0 means nothing has been picked yet, which makes updatePrices
     * choose a default.
     */
    private int checkedId = 0;

	/**
	 * Keyed by the string form of each option's ID, so only IDs whose string form is exactly "0",
	 * "10", "40" or "100" reach a radio button.
	 */
	LinkedHashMap<String, OnLineBatchChapterConfig> chapterConfigs = new LinkedHashMap<String, OnLineBatchChapterConfig>();

	OnLineBatchChapterConfig firstConfig = null;
	OnLineBatchChapterConfig selectedConfig = null;

	@Override
	protected int getContentView() {
		return R.layout.act_buy_book;
	}

	/**
	 * 创建Intent
	 */
	public static Intent createIntent(Context context, Book book) {
		Intent intent = new Intent(context, BatchBuyActivity.class);
		putSerializableData(intent, book);
		return intent;
	}

	public static Intent createIntentForChapter(Context context, Book book,String startChapterId) {
		Intent intent = new Intent(context, BatchBuyActivity.class);
		putSerializableData(intent, book);
		intent.putExtra("startChapterId", startChapterId);
		return intent;
	}

	@Override
	protected ActionBarMenu onActionBarCreate() {
		return new ActionBarMenu("书籍订单");
	}

	@Override
	protected void onGoBack() {
		// Tells the caller that no purchase was made when the user leaves this way.
		this.setResult(Activity.RESULT_CANCELED);
		super.onGoBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		book = (Book) getSerializableData();
		
		startChapterId = getIntent().getStringExtra("startChapterId");
		
		// createIntent puts no start chapter, so that path also falls back to "-1".
		if(startChapterId==null){
			startChapterId = "-1";
		}
		
		loadChapterConfigs(book.getBookID(), startChapterId);
		radioGroup.setOnCheckedChangeListener(this);
		buyButton.setOnClickListener(this);
		loadUser();
		// The saved flag is applied before the listener is attached, so this initial setChecked
		// does not write it back; later toggles save the per-book flag immediately.
		boolean isAutoBuy = PathUtil.isAutoBuy(book.getBookID());
		autoBuyCheckBox.setChecked(isAutoBuy);
		autoBuyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PathUtil.saveBuyFlag(book.getBookID(), isChecked);
			}
		});
	}

	final void loadUser() {
		new UserLoadTask(BatchBuyActivity.this, false) {
			@Override
			protected void onSuccess(User t) throws Exception {
				onUserLoaded((User) t);
			}

			@Override
			protected void onUserLoaded(User user) throws Exception {
				if (user != null) {
					// The balance is shown truncated to a whole number, so 12.7 shows as 12. The
					// shortage hint is added only when the balance is zero or below.
					String goldNumViewText = "可用金币数："+ (int) user.getAndroidGoldNum();
					if(user.getAndroidGoldNum()<=0.0f){
						goldNumViewText = goldNumViewText+"(金币不足,请先充值)";
					}
					goldNumView.setText(goldNumViewText);
				}
			}
		}.execute();
	}
	
	
    @Override
    public void executeEvent(BaseEvent eventInfo) {
    	super.executeEvent(eventInfo);
    	if(eventInfo.getWhat()== SettingService.whatEvent01){
    		// loadUser is posted to the UI thread so the task is created and started there,
    		// whichever thread delivers the event.
    		runOnUiThread(new Runnable() {
				public void run() {
					 loadUser();
				}
			});
    	}
    }

    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	// Kept so that updatePrices can read the choice. Also called when updatePrices itself
    	// checks a button.
    	this.checkedId = checkedId;
		updatePrices();
	}

	@Override
	public void onClick(View v) {
		if (v == buyButton) {
			buyChapter();
		} else {
			super.onClick(v);
		}
	}

	private void loadChapterConfigs(String bookID, String startChapterID) {
		new GetBatchChapterConfigTask(this, bookID, startChapterID) {

			@Override
			protected void onSuccess(Object t) throws Exception {
				List<OnLineBatchChapterConfig> cs = (List<OnLineBatchChapterConfig>) t;
				storeChapterConfigs(cs);
			}

			protected void storeChapterConfigs(
					List<OnLineBatchChapterConfig> cs) throws Exception {
				// Clearing first drops the options from any earlier load. A repeated ID keeps its
				// first position but takes the later value.
				chapterConfigs.clear();
				for (OnLineBatchChapterConfig c : cs) {
					chapterConfigs.put(String.valueOf(c.getID()), c);
				}

				updatePrices();
			}

			@Override
			protected void onException(Exception e) throws RuntimeException {
				super.onException(e);
			}
		}.execute();
	}

	private void buyChapter() {
		User user = SupperApplication.getCurrentUser();

		// Does nothing when no user is cached or when no option has been resolved yet, for example
		// before the options load.
		if (user != null&&selectedConfig!=null) {

			int buyType = (int) selectedConfig.getID();
			// An option whose ID is zero or below is sent as buy type 1, so the "0" option is
			// bought with type 1.
			if(buyType<=0){
				buyType=1;
			}
			int needCoinNum = (int) selectedConfig.getCoin();
			// The check uses the option's full coin value, not the discounted figure shown. For
			// example, 100 coins at 0.8 shows 80, but the check still requires 100.
			if (user.getAndroidGoldNum() < needCoinNum) {
				ToastUtil.show(BatchBuyActivity.this, "金币不足，请先充值");
			} else {
				showProgressDialog("处理中...");
				new BuyChapterTask(BatchBuyActivity.this, book,startChapterId, buyType,needCoinNum) {
					@Override
					protected void onSuccess(Object t) throws Exception {
						onBuySuccess((OnLineBuyResult) t);
					}

					protected void onBuySuccess(OnLineBuyResult result)
							throws Exception {
						// With a null result the screen stays open and no result is set; onFinally
						// still closes the dialog.
						if (result != null) {
							Intent intent = new Intent();
                            int chapterIndex = getChapterIndex();
							intent.putExtra("start_chapter_id_index",chapterIndex);
                            UserCenterFragment.sendLocationEvent(BatchBuyActivity.this,BatchBuyActivity.this.getLocation(), BaseActivity.findLocation(UserCenterFragment.class));
							BatchBuyActivity.this.setResult(Activity.RESULT_OK, intent);
							String msg = "购买成功!"+"实际扣除:"+result.getBuyCoin()+"金币";
							ToastUtil.show(getApplicationContext(), msg);
							finish();
						}
					}

					@Override
					protected void onException(Exception e) throws RuntimeException {
						if (e instanceof OperationCanceledException) {
							return;
						}

						super.onException(e);
					}

					@Override
					protected void onFinally() throws RuntimeException {
						// Runs after success or failure, so the progress dialog opened before
						// execute is always closed.
						BatchBuyActivity.this.closeProgressDialog();
					}
				}.execute();
			}
		}
	}

	final void updatePrices() {

		// With no options loaded, the option row is hidden and the selection and labels keep their
		// earlier values.
		if (chapterConfigs == null || chapterConfigs.size() == 0) {
			tagLayout.setVisibility(View.GONE);
			return;
		} else {
			tagLayout.setVisibility(View.VISIBLE);
		}

		LinkedHashMap<String, RadioButton> radioMaps = new LinkedHashMap<String, RadioButton>();

		radioMaps.put("0", radioButton0);
		radioMaps.put("10", radioButton10);
		radioMaps.put("40", radioButton40);
		radioMaps.put("100", radioButton100);

		// Tag views are matched to options by position, so tagLayout needs at least four children,
		// in the same order as the four keys below.
		View[] tagViews=new View[tagLayout.getChildCount()];

        for(int a=0;a<tagLayout.getChildCount();a++){
        	 tagViews[a]=tagLayout.getChildAt(a);
		}

		int child_index=0;
		for (String key : radioMaps.keySet()) {
			RadioButton tmpButton = radioMaps.get(key);
			OnLineBatchChapterConfig configTmp = chapterConfigs.get(key);
			if("0".equals(key)){
				// A "0" option that costs nothing is hidden even though it is offered. The
				// explicit increment keeps the tag index in step with the keys.
				if(configTmp!=null&&configTmp.getCoin()<=0){
					tmpButton.setVisibility(View.GONE);
					tagViews[child_index].setVisibility(View.GONE);
					child_index++;
					continue;
				}
			}
			if (!chapterConfigs.containsKey(key)) {
				tmpButton.setVisibility(View.GONE);
				tagViews[child_index].setVisibility(View.GONE);
			}else{
				tmpButton.setVisibility(View.VISIBLE);
				tagViews[child_index].setVisibility(View.VISIBLE);
			}

			child_index++;
		}

		int selId = 0;

		float dis=1.0f;

		// Each button has a fixed discount factor: 1.0 for "0", 0.9 for "10", 0.8 for "40" and 0.7
		// for "100".
		if(checkedId==R.id.act_buy_book_radio_button_0){
			selId = 0;
			// setChecked fires the RadioGroup listener, which stores the ID and runs updatePrices
			// once more; in that second pass the button is already checked, so the listener does
			// not fire again.
			radioMaps.get(selId + "").setChecked(true);
		}
		else if(checkedId==R.id.act_buy_book_radio_button_10){
			selId=10;
			radioMaps.get(selId + "").setChecked(true);
			dis=0.9f;
		}
		else if(checkedId==R.id.act_buy_book_radio_button_40){
			selId=40;
			dis=0.8f;
			radioMaps.get(selId + "").setChecked(true);
		}
		else if(checkedId==R.id.act_buy_book_radio_button_100){
			selId=100;
			dis=0.7f;
			radioMaps.get(selId + "").setChecked(true);
		}
		else {
			// With no choice yet, "10" is the default when it is offered, and "0" otherwise. That
			// button is also made visible even if the loop above hid it.
			if(chapterConfigs.containsKey("10")){
				selId=10;
				dis=0.9f;
			}else{
				selId=0;
			}

			radioMaps.get(selId + "").setChecked(true);
			radioMaps.get(selId + "").setVisibility(View.VISIBLE);
		}

		// Either lookup may miss when an option is not offered; the missing labels are then left blank.
		firstConfig = chapterConfigs.get("0");

		selectedConfig = chapterConfigs.get(selId + "");


		
		chapterStartView.setText(firstConfig != null ? firstConfig.getName() : "");
		if (selectedConfig == null) {
			chapterEndView.setText("");
			usePriceView.setText("");
			discountPriceView.setText("");
			return;
		}
		chapterEndView.setText(selectedConfig.getName());
		
		// The discounted price is cut to an int, so 95 coins at 0.9 gives 85.5, which shows as 85.
		int p0 = (int) (selectedConfig.getCoin() * dis);

		Paint pLine = usePriceView.getPaint();      
		// The flag is added to the flags already on the view, so the list price stays struck
		// through on every update.
		pLine.setFlags(pLine.getFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
		
		usePriceView.setText(" "+selectedConfig.getCoin()+"金币");
		discountPriceView.setText(p0 + "金币");
	}
}
