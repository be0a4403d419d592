/*
 * Contract for components that handle a back press and return a boolean result.
 */
package com.elrilin.sharex.base;

public interface IOnBackPress {
     boolean OnBackPressed();
}
