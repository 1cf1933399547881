package cn.mibetia.gamecenter.config;

/** 初始化数据的key值 */
public class InitKeys {
	/** 初始化信息的数据key值 */
	public final static String INIT_INFO_KEY = "init_info";
}
