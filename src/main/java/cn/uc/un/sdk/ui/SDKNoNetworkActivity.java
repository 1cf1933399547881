/*
 * Shows a no-network screen whose layout is built by the core class that SDKActivity loads from
 * sdkcore.jar and stores in the static coreClass field. onCreate calls the core's
 * createNoNetWorkLayout through reflection and closes the activity when the class is not yet set
 * or yields no map, so it is only useful after SDKActivity has loaded the core.
 */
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

	/** The core class that SDKActivity loaded from sdkcore.jar; null until it has. */
	static Class coreClass = null;
	private RelativeLayout noNetworkLayout = null;


	private HashMap loadNoNetworkLayout()
	{
		// Same reflection pattern as SDKActivity: a new instance of the core class is made and
		// given this activity; the caught reflection errors are logged and give null.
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
			// Without the core, or a layout from it, the screen closes.
			HashMap resultMap = coreClass == null ? null : loadNoNetworkLayout();
			if (resultMap == null) {
				finish();
				return;
			}
			// The map value under this key must be a RelativeLayout, or the cast throws.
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
