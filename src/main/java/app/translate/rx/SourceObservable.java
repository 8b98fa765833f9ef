/*
 * Adapts a Reactive Streams Publisher into an RxJava Observable using raw types. Each subscriber
 * gets its own SourceObserver. That observer passes onNext, onError and onComplete straight
 * through, and it is also the Disposable handed downstream, mapping dispose to cancelling the
 * upstream subscription.
 */
package app.translate.rx;

import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.subscriptions.SubscriptionHelper;

/**
 * Observable that subscribes each observer to a publisher, forwarding its signals
 * and requesting {@link Long#MAX_VALUE} items up front.
 */
public final class SourceObservable extends Observable {

    final Publisher source;

    public SourceObservable(Publisher source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(Observer s) {
        source.subscribe(new SourceObserver(s));
    }

    static final class SourceObserver implements FlowableSubscriber, Disposable {

        final Observer downstream;

        Subscription upstream;

        SourceObserver(Observer downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Subscription s) {
            // validate accepts only the first subscription. Upstream is set before
            // downstream.onSubscribe, so a dispose from inside that call has something to cancel.
            // The unbounded request comes last, so no item arrives before the downstream is ready.
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void dispose() {
            // After this, upstream holds the CANCELLED marker that isDisposed checks.
            upstream.cancel();
            upstream = SubscriptionHelper.CANCELLED;
        }

        @Override
        public boolean isDisposed() {
            return upstream == SubscriptionHelper.CANCELLED;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            downstream.onError(t);
        }

        @Override
        public void onNext(Object t) {
            downstream.onNext(t);
        }
    }
}
