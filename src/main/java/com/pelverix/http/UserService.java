/*
 * Account operations built on the HttpService helpers. Login and reading-progress sync post to
 * service endpoints and unwrap the value inside the Result wrapper. The registration calls post
 * and read a plain-text reply, returning true on "success" and throwing for other replies. A
 * verification code can be fetched as an image or requested for a phone number.
 */
package com.pelverix.http;

import android.graphics.Bitmap;
import android.net.Uri;

import com.core.sdk.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.model.Result;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.User;
import com.pelverix.util.StringUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户服务
 */
public class UserService extends HttpService {

    /**
     * Built once per instance so that Gson keeps the generic arguments of Result when parsing.
     */
    private final Type userResultType=new TypeToken<Result<User>>(){}.getType();

    private final Type updateProgressResultType=new TypeToken<Result<List<UpdateProgressParam>>>(){}.getType();

    public User validateUser(String userName, String pwd) throws Exception {
        Map<String,String> rp=new HashMap<>();
        rp.put("BookStore_uID",userName);
        rp.put("BookStore_pWD",pwd);
        rp.put("clientVersion", CLIENT_VERSION);
        // clientVersion is also among the defaults with the same value, so validateUserBasic,
        // which omits it, sends identical parameters.
        Result<User> result0 =post(resolveServiceUrl("ValidateUser"), rp, userResultType);
        return result0.getReturnJSON();
    }

    public boolean registerForOpenId(String username,String nickname,String iconurl) throws Exception {
        Map<String,String> rp=new HashMap<>();
        rp.put("username",username);
        rp.put("nickname",nickname);
        rp.put("iconurl",iconurl);
        String registerRspStr=post(resolveServiceUrl("RegisterForOpenID"),rp,String.class);
        // Any non-null reply other than "error" (trimmed, case ignored) counts as success, so a
        // reply of "ok" returns true.
        return registerRspStr!=null&&!"error".equalsIgnoreCase(registerRspStr.trim());
    }

    public User validateUserBasic(String userName, String pwd) throws Exception {
        Map<String,String> rp=new HashMap<>();
        rp.put("BookStore_uID",userName);
        rp.put("BookStore_pWD",pwd);
        Result<User> result0 =post(resolveServiceUrl("ValidateUser"), rp, userResultType);
        return result0.getReturnJSON();
    }
    public List<UpdateProgressParam> updateProgress(List<UpdateProgressParam> params, String userID, String lastUpdateDate, String password) throws Exception {
        Map<String,String> rp=new HashMap<>();
        rp.put("userid",userID);
        rp.put("lastUpdateDate",lastUpdateDate);
        rp.put("password",password);
        rp.put("returnBookInfo","1");
        // The whole list travels as one JSON string in jsonData, and returnBookInfo "1" is sent
        // with it; the method returns the list from the server's Result.
        rp.put("jsonData",GsonUtil.getGson().toJson(params));
        Result<List<UpdateProgressParam>> result0 = post(resolveServiceUrl("UpdateProgress"), rp, updateProgressResultType);
        return result0.getReturnJSON();
    }

    public boolean registerAccount(String userName, String password, String eMail, String nickName, String yzm) throws Exception{
        String url = BASE_URL + "/CN/RegisterForAjax.aspx";
        Map<String, String> param = new HashMap<String, String>();
        param.put("username", userName);
        param.put("password", password);
        param.put("nickname", nickName);
        param.put("email", eMail);
        param.put("yzm", yzm);
        String regRtnStr = (String) post(url, param, String.class);
        // Checked in this order: "success" returns true; a reply starting with "error" throws with
        // the untrimmed reply; "yzm error" throws YZMErrorException; any other non-blank reply
        // throws with the trimmed text; a null or blank reply falls through to the fixed busy
        // message.
        if(regRtnStr != null && regRtnStr.trim().equalsIgnoreCase("success")){
            return true;
        }else if(regRtnStr != null && StringUtil.toLowerSafe(regRtnStr.trim()).startsWith("error")){
            throw new Exception(regRtnStr);
        }else if(regRtnStr != null && regRtnStr.trim().equalsIgnoreCase("yzm error")){
            throw new YZMErrorException("验证码输入错误，请重新输入!");
        }else if(regRtnStr != null && regRtnStr.trim().length() > 0){
            throw new Exception(regRtnStr.trim());
        }
        throw new Exception("服务器繁忙，请稍后再试!");
    }



    public Bitmap getVerifyCodeImage() throws Exception {
        String url =  BASE_URL + "/JpegImage.aspx";
        // Sent as a GET with the default parameters in the query string; turning the response into
        // a Bitmap is left to DefaultHandler.
        Bitmap bm = (Bitmap) get(url, Bitmap.class);
        return bm;
    }



    public boolean sendValidCode(String deviceID, String phoneNumber) throws Exception {
        String url = resolveServiceUrl("SendValidCode");
        StringBuffer sb = new StringBuffer(url);

        // The URL gets its own query here, so buildGetRequest then joins the default parameters
        // with "&".
        sb.append("?").append("tel=").append(Uri.encode(phoneNumber)).append("&").append("deviceID=").append(Uri.encode(deviceID));

        Result<HashMap<String, String>> rtn = get(sb.toString(),new TypeToken<Result<HashMap<String,String>>>(){}.getType()) ;
        if(rtn != null){
            HashMap<String, String> flag = rtn.getReturnJSON();
            if(flag != null && flag.size() != 0){
                String msg = flag.get("msg");
                // True only when the returned map holds a "msg" equal to "success" (trimmed, case
                // ignored); a null result or an empty map gives false.
                return msg != null && msg.trim().equalsIgnoreCase("success");
            }
        }
        return false;
    }


    public boolean registerByTel(String phoneNumber, String loginPassWord, String yzm) throws Exception {
        String url = resolveServiceUrl("RegisterByTel");
        Map<String, String> param = new HashMap<String, String>();
        param.put("tel", phoneNumber);
        param.put("password", loginPassWord);
        param.put("yzm", yzm);
        String regRtnStr = (String) post(url, param, String.class);
        if(regRtnStr != null && regRtnStr.trim().equalsIgnoreCase("success")){
            return true;
        }else if(regRtnStr != null && StringUtil.toLowerSafe(regRtnStr.trim().replace(" ","")).startsWith("telexists")){
            throw new Exception("该手机已注册");
        }else if(regRtnStr != null && regRtnStr.trim().equalsIgnoreCase("yzm error")){
            throw new YZMErrorException("验证码输入错误，请重新获取!");
        }else if(regRtnStr != null && regRtnStr.trim().length() > 0){
            throw new Exception(regRtnStr.trim());
        }
        throw new Exception("服务器繁忙，请稍后再试!");
    }


}
