package com.galbelix.account.mvp;

import android.content.Context;

public interface LoginContract {

    /**
     * onInterestChanged is what the presenter calls to show loading; dismissLoading hides it.
     */
    interface View2 {
        void onInterestChanged();

        void dismissLoading();

        Context getContext();
    }
}
