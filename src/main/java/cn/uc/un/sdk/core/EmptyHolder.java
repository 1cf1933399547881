/*
 * Package-private class with no members and no behavior.
 */
package cn.uc.un.sdk.core;

class EmptyHolder {}
