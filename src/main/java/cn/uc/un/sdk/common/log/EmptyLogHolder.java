/*
 * Declares a package-private class with no members or behavior.
 */
package cn.uc.un.sdk.common.log;

class EmptyLogHolder {
}
