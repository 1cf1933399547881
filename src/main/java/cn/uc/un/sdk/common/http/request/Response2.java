package cn.uc.un.sdk.common.http.request;

import org.json.JSONObject;

public class Response2 {

    private long id;//用来唯一标识请求

    private JSONObject state;//状态信息

    private JSONObject data;

    private String service;//服务号


    public JSONObject getData() {
        return data;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setService(String service) {
        this.service = service;
    }


    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getState() {
        return state;
    }

    public void setState(JSONObject state) {
        this.state = state;
    }

    /** The result data of the call, as UpdateChecker reads it. */
    public JSONObject getJsonResult() {
        return data;
    }

    /** The state of the call, as the log upload reads it. */
    public JSONObject getResponseJson() {
        return state;
    }
}
