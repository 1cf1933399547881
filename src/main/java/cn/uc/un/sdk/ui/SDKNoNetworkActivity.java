package cn.uc.un.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
* 无网络提示Activity
* 
*/
public class SDKNoNetworkActivity extends Activity
{

	private static Class coreClass = null;
	private RelativeLayout noNetworkLayout = null;


	private HashMap loadNoNetworkLayout()
	{
		HashMap resultMap = null;
		try
		{
			Method method = coreClass.getDeclaredMethod("createNoNetWorkLayout",Activity.class);
			resultMap =  (HashMap) method.invoke(coreClass.newInstance(),this);
		}
		catch (InstantiationException e)
		{
			Log.e("initialException", e.getMessage());
		}
		catch (NoSuchMethodException e)
		{
			Log.e("initialException", e.getMessage());
		}
		catch (IllegalArgumentException e)
		{
			Log.e("initialException", e.getMessage());
		}
		catch (IllegalAccessException  e)
		{
			Log.e("initialException", e.getMessage());
		}	catch (InvocationTargetException e)
		{
			Log.e("initialException", "initialException");
		}
		return resultMap;
	}
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		{
			HashMap resultMap = loadNoNetworkLayout();
			noNetworkLayout = (RelativeLayout)(resultMap.get("noNetWorkLayout")); 
		}
		setContentView(noNetworkLayout);
	}

	
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

}
