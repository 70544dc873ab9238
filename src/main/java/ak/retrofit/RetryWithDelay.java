/*
 * RxJava retryWhen handler that resubscribes the upstream after a fixed delay for each error until
 * the error count passes maxRetries, then passes the error downstream. Without arguments it allows
 * 3 retries 3000 ms apart.
 */
package ak.retrofit;

import im.utils.Log;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

    /**
     * 尝试次数
     */
    private int maxRetries = 3;
    /**
     * 重试的间隔
     */
    private int delayMillis = 3000;
    /**
     * 错误发生次数
     */
    private int retryCount = 0;

    public RetryWithDelay(final int maxRetries, final int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    public RetryWithDelay() {
    }
    @Override
    public Observable<?> apply(Observable<? extends Throwable> throwableObservable) throws Exception {
        // retryCount lives in the instance and is never reset, so errors are counted across every
        // use of the same instance. With maxRetries 3, the fourth error ends retrying.
        return throwableObservable.flatMap(new Function<Throwable, Observable<?>>() {
            //该方法的入参即上游被觉察到的Exception。
            @Override
            public Observable<?> apply(Throwable throwable) {
                //如果重复尝试次数不足最大尝试次数，类似递归效果，不停尝试上层方法，直到尝试次数超越最大限制就不尝试了。
                if (++retryCount <= maxRetries) {
                    Log.w("RetryWithDelay", "get error, it will try after " + delayMillis + " millisecond, retry count " + retryCount);
                    //delayMillis毫秒后发射数据，触发重新订阅上游。
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                //如果重试次数超过最大限制，就不再尝试了。
                //Observable.error把throwable传给下游，结束重试。
                return Observable.error(throwable);
            }
        });
    }
}
