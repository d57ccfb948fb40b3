package base.lib.android.core.app.callback;

import rx.Observer;

/**
 * Observer of a single result: onNext is delivered as onSuccess and onCompleted as onComplete.
 * rx calls no onCompleted after onError.
 */
public interface ResultCallback<T> extends Observer<T> {

    default void onSuccess(T result) {
    }

    default void onComplete() {
    }

    @Override
    default void onNext(T result) {
        onSuccess(result);
    }

    @Override
    default void onCompleted() {
        onComplete();
    }
}
