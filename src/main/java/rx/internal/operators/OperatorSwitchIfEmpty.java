package rx.internal.operators;

import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.internal.producers.ProducerArbiter;
import rx.subscriptions.SerialSubscription;

/**
 * 切换到另一个 {@link Observable} 当源可观察对象为空但未错误终止时。 
 */
public final class OperatorSwitchIfEmpty<T> implements Observable.Operator<T, T> {

    private final Observable<? extends T> alternate;

    public OperatorSwitchIfEmpty(Observable<? extends T> alternate) {
        this.alternate = alternate;
    }

    @Override
    public Subscriber<? super T> call(Subscriber<? super T> child) {
        SerialSubscription ssub = new SerialSubscription();
        ProducerArbiter arbiter = new ProducerArbiter();
        
        b<T> parent = new b<T>(
                child, ssub, arbiter, alternate);
        
        // The serial subscription first holds the source subscriber. Switching later replaces it,
        // which unsubscribes the source. Since the child owns ssub, unsubscribing the child
        // cancels whichever subscriber is current.
        ssub.set(parent);

        child.add(ssub);
        // The child's requests go to the arbiter, which passes them to the source and, after a
        // switch, to the alternate.
        child.setProducer(arbiter);
        
        return parent;
    }
    
    // 订阅源，源为空完成时切换到备用 Observable
    static final class b<T> extends Subscriber<T> {
        
        private final Subscriber<? super T> b;
        private final SerialSubscription c;
        private final ProducerArbiter d;
        private final Observable<? extends T> e;
        
        // 源尚未发出任何元素
        private boolean a;
        
        b(Subscriber<? super T> child, SerialSubscription ssub, ProducerArbiter arbiter,
                Observable<? extends T> alternate) {
            this.b = child;
            this.c = ssub;
            this.d = arbiter;
            this.e = alternate;
            this.a = true;
        }
        
        @Override
        public void onNext(T v) {
            a = false;
            b.onNext(v);
            // Counting each item keeps the arbiter's outstanding request count correct.
            d.produced(1);
        }
        
        @Override
        public void onError(Throwable e) {
            // Errors pass straight through. Only a completion with no items switches to the
            // alternate.
            b.onError(e);
        }
        
        @Override
        public void onCompleted() {
            if (!a) {
                b.onCompleted();
            } else 
                if (!b.isUnsubscribed()) {
                    a();
                }
        }
        
        @Override
        public void setProducer(Producer p) {
            d.setProducer(p);
        }
        
        // 订阅备用 Observable
        private void a() {
            a<T> splice = new a<T>(b, 
                    d);
            // The splice is registered before subscribing, so an unsubscribe during that
            // subscription still reaches it.
            c.set(splice);
            e.unsafeSubscribe(splice);
        }
    }
    
    // 将备用 Observable 的事件原样转发给下游
    static final class a<T> extends Subscriber<T> {
        
        private final Subscriber<? super T> b;
        private final ProducerArbiter a;
        
        a(Subscriber<? super T> child, ProducerArbiter arbiter) {
            this.b = child;
            this.a = arbiter;
        }
        
        @Override
        public void onNext(T v) {
            b.onNext(v);
            a.produced(1);
        }
        
        @Override
        public void onError(Throwable e) {
            b.onError(e);
        }
        
        @Override
        public void onCompleted() {
            b.onCompleted();
        }
        
        @Override
        public void setProducer(Producer p) {
            a.setProducer(p);
        }
    }
}
