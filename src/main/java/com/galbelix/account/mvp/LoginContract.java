package com.galbelix.account.mvp;

import android.content.Context;

public interface LoginContract {

    /**
     * showLoading is what the presenter calls to show loading; dismissLoading hides it.
     */
    interface View2 {
        void showLoading();

        void dismissLoading();

        Context getContext();
    }
}
