/*
 * Keeps settings as string key-value pairs in a HashMap that is serialized with the object. It
 * offers typed getters and setters for speed, speaker and push, and each getter falls back to a
 * default when its key is not present. Every write goes through setKeyValue, which rebuilds the
 * map if setExtra has set it to null.
 */
package com.pelverix.model;

import java.io.Serializable;
import java.util.HashMap;

public class ExtraConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, String> extra = new HashMap<String, String>();
	
	public static final String KEY_SPEED = "key_speed";
	
	public static final String KEY_SPEAKER = "key_speaker";
	
	public static final String KEY_PUSH_ENABLE="key_push_enable";

	public HashMap<String, String> getExtra() {
		return extra;
	}

	public void setExtra(HashMap<String, String> extra) {
		this.extra = extra;
	}
	
	public void setKeyValue(String key,String value){
		if(extra==null){
			this.extra=new HashMap<String, String>();
		}
		extra.put(key, value);
	}

	/**
	 * 获取朗读速度，默认50
	 */
	public int getSpeed(){
		if(extra!=null&&extra.containsKey(KEY_SPEED)){
			// Integer.valueOf throws NumberFormatException if the stored text is not an integer.
			return Integer.valueOf(extra.get(KEY_SPEED));
		}
		return 50;
	}
	/**
	 * 获取朗读发音人，默认xiaoyan
	 */
	public String getSpeaker(){
		if(extra!=null&&extra.containsKey(KEY_SPEAKER)){
			return extra.get(KEY_SPEAKER);
		}
		return "xiaoyan";
	}
	
	/**
	 * 设置朗读速度
	 */
	public void setSpeed(int speed){
		setKeyValue(KEY_SPEED, String.valueOf(speed));
		
	}
	
	/**
	 * 直接返回是否启用，默认true
	 */
	public boolean getPushEnable(){
		if(extra!=null&&extra.containsKey(KEY_PUSH_ENABLE)){
			// Boolean.valueOf returns true only for "true" in any letter case, so any other stored
			// text reads as false.
			return Boolean.valueOf(extra.get(KEY_PUSH_ENABLE));
		}
		return true;
	}
	
	
	/**
	 *  直接设置是否启用
	 */
	public void setPushEnable(boolean enable){
		setKeyValue(KEY_PUSH_ENABLE, String.valueOf(enable));
	}
}
