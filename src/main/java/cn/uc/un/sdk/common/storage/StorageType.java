package cn.uc.un.sdk.common.storage;

/**
 * 存储类型枚举<br/>
 * <ul>
 * <dt>目前有2种存储方式：</dt>
 * <li>SDK自身内部</li>
 * <li>SD卡</li>
 * </ul>
 * <p/>
 * 
 * 
 */
public enum StorageType {
    /**
     * Add new values at the end so that the ordinals of existing values stay the same.
     */
    INTERNAL, SDCARD
}
