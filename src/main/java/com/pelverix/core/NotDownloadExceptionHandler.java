/*
 * Lets the reading screen take over page-load errors and report whether it handled them.
 */
package com.pelverix.core;

/**
 * 阅读视图载入页面出错时交给阅读界面,如付费章节未购买(NotCanAutoDownloadException)。
 *
 * @return 是否已处理
 */
public interface NotDownloadExceptionHandler {

    boolean handleException(Throwable e);
}
