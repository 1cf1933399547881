/*
 * Delivers the fetched list of EWanAdItem objects to the caller.
 */
package cn.mibetia.gamecenter.open;

import java.util.List;

/**
 * 广告数据回调，失败时为null
 */
public interface EWanPublicAdDataListener {

	void callback(List<EWanAdItem> list);

}
