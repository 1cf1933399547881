/*
 * Builds a vertical block for comparing an app's two versions. A name line sits on top. Below it,
 * a "版本:" row shows old version, an arrow image, then new version, and a "大小:" row shows old size
 * then new size. Only the labels and the arrow are filled in here; callers set the name, version
 * and size text through the getters.
 */
package cn.mibetia.gamecenter.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.util.BitmapLoader;

public class VersionInfoView extends LinearLayout{
	
	private TextView nameTv,oldVersionTv,newVersionTv;
	private TextView oldsizeTv,newsizeTv;
	private LinearLayout line;

	public TextView getNameTv() {
		return nameTv;
	}
	public TextView getOldVersionTv() {
		return oldVersionTv;
	}
	public TextView getNewVersionTv() {
		return newVersionTv;
	}
	public TextView getOldsizeTv() {
		return oldsizeTv;
	}
	
	public LinearLayout getLine() {
		return line;
	}
	public TextView getNewsizeTv() {
		return newsizeTv;
	}
	public VersionInfoView(Context context) {
		super(context);
		setupViews(context);
	}
	
	private void setupViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		
		// One WRAP_CONTENT params instance is reused for this view and all its children, so
		// changing it would change every one of them at once.
		LayoutParams llParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(llParams);
		nameTv = new TextView(context);
		addView(nameTv);
		nameTv.setLayoutParams(llParams);
		nameTv.setTextSize(15);
		nameTv.setTextColor(Color.BLACK);
		
		LinearLayout versionLL = new LinearLayout(context);
		// Centring vertically lines the arrow image up with the 13sp text beside it; the size row
		// has no such gravity.
		versionLL.setGravity(Gravity.CENTER_VERTICAL);
		versionLL.setOrientation(LinearLayout.HORIZONTAL);
		versionLL.setLayoutParams(llParams);
		addView(versionLL);
		
		TextView tempTv = new TextView(context);
		tempTv.setLayoutParams(llParams);
		tempTv.setText("版本:");
		tempTv.setTextSize(13);
		versionLL.addView(tempTv);
		
		oldVersionTv = new TextView(context);
		oldVersionTv.setLayoutParams(llParams);
		oldVersionTv.setTextSize(13);
		versionLL.addView(oldVersionTv);
		
		ImageView imgView = new ImageView(context);
		imgView.setLayoutParams(llParams);
		imgView.setImageBitmap(BitmapLoader.loadBitmap(context,"ewangamecentersdk/ewan_to_version_img.png"));
		versionLL.addView(imgView);
		
		newVersionTv = new TextView(context);
		newVersionTv.setLayoutParams(llParams);
		newVersionTv.setTextSize(13);
		versionLL.addView(newVersionTv);
		
		LinearLayout sizeLL = new LinearLayout(context);
		sizeLL.setOrientation(LinearLayout.HORIZONTAL);
		sizeLL.setLayoutParams(llParams);
		addView(sizeLL);
		
		TextView sizeTv = new TextView(context);
		sizeTv.setText("大小:");
		sizeTv.setLayoutParams(llParams);
		sizeTv.setTextSize(13);
		sizeLL.addView(sizeTv);
		
		// Neither size view gets a text size, so both keep the TextView default instead of the 13
		// used in the version row.
		oldsizeTv = new TextView(context);
		oldsizeTv.setLayoutParams(llParams);
		sizeLL.addView(oldsizeTv);
		
		newsizeTv = new TextView(context);
		newsizeTv.setLayoutParams(llParams);
		sizeLL.addView(newsizeTv);
	}

}
