package app.translate.rx;

/**
 * Observable that subscribes each observer to a publisher, forwarding its signals
 * and requesting {@link Long#MAX_VALUE} items up front.
 */
public final class SourceObservable extends ab.l_2 {

    final re.a_2 source;

    public SourceObservable(re.a_2 source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(ab.r_2 s) {
        source.a(new SourceObserver(s));
    }

    static final class SourceObserver implements ab.g_2, db.b_2 {

        final ab.r_2 downstream;

        re.c_2 upstream;

        SourceObserver(ab.r_2 downstream) {
            this.downstream = downstream;
        }

        @Override
        public void b(re.c_2 s) {
            // Accepts only the first subscription; a second one is rejected by the helper so
            // upstream is not replaced.
            if (sb.b_2.l(this.upstream, s)) {
                this.upstream = s;
                // The downstream receives onSubscribe before the request is made, so it can
                // dispose before any item arrives.
                downstream.onSubscribe(this);
                s.h(Long.MAX_VALUE);
            }
        }

        @Override
        public void dispose() {
            // Assumes a subscription arrived; disposing before that would dereference a null
            // upstream.
            upstream.cancel();
            upstream = sb.b_2.CANCELLED;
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
