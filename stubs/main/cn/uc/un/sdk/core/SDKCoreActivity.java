/*
 * Stand-in for the UC SDK's core module, the maker's outside code that SDKActivity loads from
 * assets/sdkcore.jar. Written from its one caller: createContentView(Activity) hands back the
 * screen's root view under "layout" and its WebView under "webview".
 */
package cn.uc.un.sdk.core;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.HashMap;

public class SDKCoreActivity {

    public HashMap<String, Object> createContentView(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(activity);
        layout.addView(webView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadData("<html><body>SDK</body></html>", "text/html", "UTF-8");
        HashMap<String, Object> views = new HashMap<String, Object>();
        views.put("layout", layout);
        views.put("webview", webView);
        return views;
    }
}
