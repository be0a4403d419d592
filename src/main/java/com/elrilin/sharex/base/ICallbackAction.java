/*
 * Generic callback returning T, called either with no argument or with one of type A.
 */
package com.elrilin.sharex.base;

public interface ICallbackAction<T,A>{
    T execute();
    T execute(A arg0);
}
