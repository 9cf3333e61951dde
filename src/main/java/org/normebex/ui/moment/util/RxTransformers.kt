/*
 * Supplies reusable RxJava ObservableTransformer factories for use with compose: response-code
 * checking, IO-to-main-thread scheduling, a ten-second timeout and bounded retry. Each public
 * factory wraps a public apply function, which delegates to a private function that holds the
 * actual operator chain. The factories are JvmStatic, so Java callers can reach them without going
 * through the object instance.
 */
package org.normebex.ui.moment.util

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.normebex.messenger.LocaleController
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.ui.wallet.model.BaseResponse

object RxTransformers {

    fun <T> applyTimeout(observable: Observable<T>): ObservableSource<T> {
        return applyTimeoutWithError(observable)
    }

    fun <T> applyIoMainThread(observable: Observable<T>): ObservableSource<T> {
        return subscribeIoObserveMain(observable)
    }

    fun <T : BaseResponse> applyResponseCheck(observable: Observable<T>): ObservableSource<T> {
        return checkResponse(observable)
    }

    @JvmStatic
    fun <T : BaseResponse> responseCheckTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> applyResponseCheck(upstream) }
    }

    // Codes 0 and 100010 count as success; anything else is raised as an error
    private fun <T : BaseResponse> checkResponse(observable: Observable<T>): ObservableSource<T> {
        return observable.map { response ->
            when (response.e) {
                0, 100010 -> response
                // Code 100020 fails with the code itself as the error message instead of the
                // message from the server.
                100020 -> throw Throwable(response.e.toString())
                else -> throw Throwable(response.message)
            }
        }
    }

    @JvmStatic
    fun <T> ioMainTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> applyIoMainThread(upstream) }
    }

    /**
     * Upstream work runs on the IO scheduler, and emissions are delivered on the Android main
     * thread.
     */
    private fun <T> subscribeIoObserveMain(observable: Observable<T>): ObservableSource<T> {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun <T> timeoutTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> applyTimeout(upstream) }
    }

    /**
     * Applies the same IO and main-thread scheduling as subscribeIoObserveMain before the timeout.
     * If no item arrives within 10 seconds of subscribing or of the previous item, the stream
     * switches to an error carrying the localized WalletNetError text.
     */
    private fun <T> applyTimeoutWithError(observable: Observable<T>): ObservableSource<T> {
        return observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .timeout(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread(), Observable.error(Exception(LocaleController.getString("WalletNetError", R.string.WalletNetError))))
    }

    @JvmStatic
    fun <T> retryTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream -> retryOnFailure(upstream) }
    }

    // Resubscribes while fewer than three attempts have been made
    private fun <T> retryOnFailure(observable: Observable<T>): ObservableSource<T> {
        // The count starts at 1 on the first failure, so failures 1 and 2 trigger resubscription.
        // The third failure, with count 3, is passed downstream, and the error type is ignored.
        return observable.retry { retryCount, _ ->
            retryCount < 3
        }
    }
}
