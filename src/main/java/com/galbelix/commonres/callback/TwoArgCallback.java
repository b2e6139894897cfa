/*
 * Callback taking two values of independently chosen types and returning nothing.
 */
package com.galbelix.commonres.callback;

public interface TwoArgCallback<T1, T2> {

    void accept(T1 arg1, T2 arg2);

}
