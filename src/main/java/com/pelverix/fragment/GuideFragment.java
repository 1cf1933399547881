/*
 * Shows one page of the first-run guide, chosen by the "index" argument read in onCreate. Pages 0
 * to 2 each get their own background colour and bottom image. Page 3 hides the bottom image and
 * shows an OK button, which opens the main activity and closes the one holding this fragment.
 */
package com.pelverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.core.sdk.core.BaseFragment;
import com.pelverix.R;
import com.pelverix.activity.MainActivity;

import roboguice.inject.InjectView;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    @InjectView(R.id.fg_guide_iv_top)
    ImageView topImage;
    @InjectView(R.id.fg_guide_iv_bottom)
    ImageView bottomImage;
    @InjectView(R.id.fg_guide_btn_ok)
    Button okButton;

    /**
     * Guide page number, 0 to 3; any other value leaves the layout's own colours and images.
     */
    int index=0;

    @Override
    protected int getContentView()
    {
        return R.layout.fg_guide;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle arg=getArguments();
        // Bundle.getInt returns 0 when the key is absent, so a missing index shows the first page.
        index=arg.getInt("index");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(index==0)
        {
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.col_guide_1));
            bottomImage.setBackgroundResource(R.drawable.guide_bottom_1);
        }else if(index==1)
        {
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.col_guide_2));
            bottomImage.setBackgroundResource(R.drawable.guide_bottom_2);
        }else if(index==2)
        {
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.col_guide_3));
            bottomImage.setBackgroundResource(R.drawable.guide_bottom_3);
        }else if(index==3)
        {
            // The last page replaces its bottom image with the OK button, the only way out that
            // this fragment offers.
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.col_guide_4));
            bottomImage.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The host activity is finished after starting the main activity, so going back does not
        // return to the guide.
        Intent intent= MainActivity.createIntent(getActivity().getApplicationContext());
        startActivity(intent);
        getActivity().finish();
    }
}
