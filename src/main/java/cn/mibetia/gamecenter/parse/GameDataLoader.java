/*
 * Loader that fetches the next page of a game list and reports the outcome through its callback.
 */
package cn.mibetia.gamecenter.parse;

/**
 * 加载游戏列表的下一页
 */
public interface GameDataLoader {

	void loadData(LoadMoreCallback callback);

}
