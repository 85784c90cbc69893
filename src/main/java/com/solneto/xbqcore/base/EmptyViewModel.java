package com.solneto.xbqcore.base;

/**
 * For screens that need no view model of their own.
 */
public class EmptyViewModel extends BaseViewModel {
}
