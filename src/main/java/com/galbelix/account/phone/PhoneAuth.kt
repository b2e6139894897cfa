/*
 * Wraps AccountApi's RxJava phone requests as suspend functions that resume with a Pair of a
 * success flag and a message. Each call subscribes on the IO scheduler and runs a status checker
 * in doOnNext that throws on any status other than 200. It then hands the outcome to a success or
 * error resumer bound to the caller's continuation. Failures therefore come back as a false result
 * instead of an exception, and cancelling the coroutine disposes the subscription.
 */
package com.galbelix.account.phone

import com.galbelix.account.api.AccountApi
import com.galbelix.commonbase.error.ApiException
import com.galbelix.commonbase.model.ModelBase
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object PhoneAuth {

    /**
     * isLogin selects the login-code endpoint; otherwise the plain phone-code endpoint is used. A
     * passing response resumes with (true, its msg).
     */
    suspend fun requestVerifyCode(phone: String, isLogin: Boolean): Pair<Boolean, String> {
        return suspendCancellableCoroutine {
            val disposable = (if (isLogin) {
                AccountApi.create().requestPhoneLoginCode(phone)
            } else {
                AccountApi.create().requestPhoneCode(phone)
            }).subscribeOn(Schedulers.io())
                .doOnNext(PhoneStatusChecker)
                .subscribe(
                    PhoneSuccessResumer(it),
                    PhoneErrorResumer(it)
                )
            // Without this, the request would keep running after the caller's coroutine is
            // cancelled.
            it.invokeOnCancellation { disposable.dispose() }
        }
    }

    // type 0 binds the phone, 1 checks it, anything else updates it
    suspend fun submitPhone(phone: String, code: String, type: Int): Pair<Boolean, String> {
        return suspendCancellableCoroutine {
            val disposable = (when (type) {
                0 -> AccountApi.create().bindPhone(phone, code)
                1 -> AccountApi.create().checkPhone(phone, code)
                else -> AccountApi.create().updatePhone(phone, code)
            }).subscribeOn(Schedulers.io())
                .doOnNext(BindStatusChecker)
                .subscribe(
                    LoginSuccessResumer(it),
                    LoginErrorResumer(it)
                )
            it.invokeOnCancellation { disposable.dispose() }
        }
    }

    // Turns a response with a non-200 status into an error
    private object PhoneStatusChecker : Consumer<Any> {
        override fun accept(t: Any) {
            // An exception thrown inside doOnNext is delivered to the subscriber's error consumer,
            // so a non-200 response never reaches the success resumer.
            checkStatus(t as ModelBase<Any>)
        }

        private fun checkStatus(base: ModelBase<Any>) {
            if (base.status != 200) {
                throw ApiException(ApiException.ApiErrorType.STATUS, "request status error status=${base.status}", base.url, base.msg)
            }
        }
    }

    private class PhoneSuccessResumer(
        private val continuation: CancellableContinuation<Pair<Boolean, String>>
    ) : Consumer<Any>{
        override fun accept(t: Any) {
            resumeWithSuccess(t as ModelBase<Any>)
        }

        private fun resumeWithSuccess(base: ModelBase<Any>) {
            // Only responses that passed the status check reach this point.
            continuation.resume(Pair(true, base.msg))
        }
    }

    private class PhoneErrorResumer(
        private val continuation: CancellableContinuation<Pair<Boolean, String>>
    ) : Consumer<Any> {

        override fun accept(t: Any) {
            resumeWithError(t as Throwable)
        }

        private fun resumeWithError(e: Throwable) {
            // Errors that are not an ApiException, such as a network failure, resume with (false,
            // ""). An ApiException resumes with its mServerMsg, or "" if that is null.
            continuation.resume(Pair(false, (e as? ApiException)?.mServerMsg ?: ""))
            e.printStackTrace()
        }
    }

    // Turns a response with a non-200 status into an error
    private object BindStatusChecker : Consumer<Any> {
        override fun accept(t: Any) {
            // Performs the same check as PhoneStatusChecker, but casts to ModelBase<String> for
            // the bind, check and update responses.
            checkStatus(t as ModelBase<String>)
        }

        private fun checkStatus(base: ModelBase<String>) {
            if (base.status != 200) {
                throw ApiException(ApiException.ApiErrorType.STATUS, "request status error status=${base.status}", base.url, base.msg)
            }
        }
    }

    private class LoginSuccessResumer(
        private val continuation: CancellableContinuation<Pair<Boolean, String>>
    ) : Consumer<Any>{
        override fun accept(t: Any) {
            resumeWithSuccess(t as ModelBase<String>)
        }

        private fun resumeWithSuccess(base: ModelBase<String>) {
            // The Pair has the same shape as in requestVerifyCode, so callers can handle both
            // results alike.
            continuation.resume(Pair(true, base.msg))
        }
    }

    private class LoginErrorResumer(
        private val continuation: CancellableContinuation<Pair<Boolean, String>>
    ) : Consumer<Any> {

        override fun accept(t: Any) {
            resumeWithError(t as Throwable)
        }

        private fun resumeWithError(e: Throwable) {
            // As in PhoneErrorResumer, the error becomes a false result rather than being
            // rethrown, and the stack trace is printed only after resuming.
            continuation.resume(Pair(false, (e as? ApiException)?.mServerMsg ?: ""))
            e.printStackTrace()
        }
    }

}
