package cn.mibetia.gamecenter.config;

/**
 * 控制数据加载更新UI的方式
 */
public class LoadMode {

	/** 初次加载最新数据 */
	public static final int LOAD_FIRST = 1;

	/** 加载更多的数据 */
	public static final int LOAD_MORE = 2;

	/** 重新刷新加载数据 */
	public static final int LOAD_REFRESH = 3;

}
