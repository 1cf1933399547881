/*
 * Fetches the advert focus configuration for a client version with a GET to the GetFocusConfig
 * endpoint and decodes it with Gson into a Result wrapper. It returns the wrapped AdvertLocation
 * with the wrapper's version copied onto it. It returns null when there is no body, when the body
 * is "1", or when nothing decodes.
 */
package com.pelverix.http;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.model.AdvertLocation;
import com.pelverix.model.Result;

import java.lang.reflect.Type;

public class AdvertService extends HttpService {
    public static final String ADVERT_ID="10013";
    /**
     * Built once per instance so Gson can decode the generic Result<AdvertLocation> that
     * getFocusConfig needs.
     */
    private final Type focusConfigType = new TypeToken<Result<AdvertLocation>>() {
    }.getType();

    @Override
    protected <T> T get(String url, Type type) throws Exception {
        return super.get(url, type);
    }

    public AdvertLocation getFocusConfig(String version) throws Exception {
        String url = this.resolveServiceUrl("GetFocusConfig") + "?type=all_android&ver=" + version;
        // The body is fetched as plain text so it can be checked for "1" before parsing.
        String html = get(url, String.class);
        if (html == null || "1".equals(html.trim())) {
            return null;
        }
        Result<AdvertLocation> result = GsonUtil.getGson().fromJson(html, focusConfigType);
        if (result != null) {
            AdvertLocation focusConfig = result.getReturnJSON();
            if (focusConfig != null) {
                // The version sits on the wrapper, not on the payload, so it is copied across
                // before the wrapper is dropped.
                focusConfig.setVer(result.getVer());
            }
            return focusConfig;
        }
        return null;
    }

}
