/*
 * Builds a tips panel entirely in code, on a nine-patch background. It stacks a black title bar, a
 * black message bar below it, and one horizontally centred button below that. Everything is laid
 * out in the constructor, and setClickListener attaches the button's handler afterwards.
 */
package cn.mibetia.gamecenter.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;
import cn.mibetia.gamecenter.util.DisplayUtil2;

/**
 * 提示框：标题、消息和一个按钮
 */
public class TipsDialog extends RelativeLayout {
	/**
	 * Fixed ids let the message bar and the button be placed BELOW their neighbours with
	 * RelativeLayout rules; each sibling named in a rule needs a distinct id.
	 */
	private int TITLE_LAYOUT_ID = 0x100;
	private int MESSAGE_LAYOUT_ID = 0x101;
	
	public TipsDialog(Context context, String title, String message, String clickText) {
		super(context);
		buildDialog(context, title, message, clickText);
	}
	
	private Button clickButton;
	
	/**
	 * The handler runs when the single button is clicked; none is set until this is called.
	 */
	public void setClickListener(OnClickListener listener) {
		clickButton.setOnClickListener(listener);
	}
	
	private void buildDialog(final Context context, String title, String message, String clickText) {
		this.setGravity(Gravity.CENTER);
		this.setBackgroundDrawable(BitmapLoader.loadDrawable(context, "ewangamecentersdk/ewan_tipsdialog_bg.9.png"));
		
		// The width is the display width minus 100 px, so a 480 px screen gives 380 px; the
		// context must be an Activity for this cast.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		this.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth() - 100, LayoutParams.WRAP_CONTENT));
		
		RelativeLayout titleLayout = new RelativeLayout(context);
		titleLayout.setId(TITLE_LAYOUT_ID);
		titleLayout.setBackgroundColor(Color.BLACK);
		// The title bar is 50 dp high, sits 8.5 dp below the top and is inset 7 dp on each side.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				DisplayUtil2.dipToPx(context, 50));
		lp.topMargin = DisplayUtil2.dipToPx(context, 8.5f);
		lp.leftMargin = DisplayUtil2.dipToPx(context, 7);
		lp.rightMargin = DisplayUtil2.dipToPx(context, 7);
		titleLayout.setLayoutParams(lp);
		this.addView(titleLayout);
		
		TextView titleTextView = new TextView(context);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.leftMargin = DisplayUtil2.dipToPx(context, 6);
		lp1.bottomMargin = DisplayUtil2.dipToPx(context, 10);
		// The title is vertically centred 6 dp from the left; its 10 dp bottom margin raises it
		// slightly within the bar.
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		titleTextView.setLayoutParams(lp1);
		titleTextView.setText(title);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(23);
		titleLayout.addView(titleTextView);
		
		RelativeLayout msgLayout = new RelativeLayout(context);
		msgLayout.setId(MESSAGE_LAYOUT_ID);
		msgLayout.setBackgroundColor(Color.BLACK);
		// The message bar is 40 dp high, sits 1 dp below the title bar and has the same side
		// insets, so a thin line of the background shows between the two bars.
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				DisplayUtil2.dipToPx(context, 40));
		lp2.topMargin = DisplayUtil2.dipToPx(context, 1);
		lp2.leftMargin = DisplayUtil2.dipToPx(context, 7);
		lp2.rightMargin = DisplayUtil2.dipToPx(context, 7);
		lp2.addRule(RelativeLayout.BELOW, titleLayout.getId());
		msgLayout.setLayoutParams(lp2);
		this.addView(msgLayout);
		
		TextView msgTextView = new TextView(context);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.leftMargin = DisplayUtil2.dipToPx(context, 8);
		lp3.bottomMargin = DisplayUtil2.dipToPx(context, 10);
		lp3.addRule(RelativeLayout.CENTER_VERTICAL);
		msgTextView.setLayoutParams(lp3);
		msgTextView.setText(message);
		msgTextView.setTextColor(Color.WHITE);
		msgTextView.setTextSize(20);
		msgLayout.addView(msgTextView);
		
		clickButton = new Button(context);
		clickButton.setText(clickText);
		clickButton.setTextSize(16);
		// The button is 150 dp wide, centred horizontally under the message bar, with 4 dp of
		// space above and below.
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(DisplayUtil2.dipToPx(context, 150), LayoutParams.WRAP_CONTENT);
		lp4.topMargin = DisplayUtil2.dipToPx(context, 4);
		lp4.bottomMargin = DisplayUtil2.dipToPx(context, 4);
		lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp4.addRule(RelativeLayout.BELOW, msgLayout.getId());
		clickButton.setLayoutParams(lp4);
		this.addView(clickButton);
	}
	
}
