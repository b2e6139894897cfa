/*
 * Holds binding variable id 1, named "viewmodel" in the mapper's table.
 */
package com.velberix.island.user;

public class ViewModelBindingIds {
    public static final int viewmodelId = 1;

}
