/*
 * Outcome of loading one more page: success, no further items, or an error.
 */
package cn.mibetia.gamecenter.parse;

/**
 * 加载下一页的结果
 */
public interface LoadMoreCallback {

	void onSuccess();

	void onEmpty();

	void onError();

}
