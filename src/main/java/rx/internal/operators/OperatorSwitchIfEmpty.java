/*
 * Relays the source's items to the child. If the source completes without emitting anything, it
 * subscribes the child to an alternate Observable instead. A SerialSubscription holds whichever
 * upstream subscriber is active, so unsubscribing the child cancels it and switching replaces the
 * source. A ProducerArbiter carries the child's requests across the switch. Errors pass straight
 * through and never trigger the switch.
 */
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
        
        ParentSubscriber<T> parent = new ParentSubscriber<T>(
                child, ssub, arbiter, alternate);
        
        // Registered before child.add, so unsubscribing the child reaches the source subscriber.
        ssub.set(parent);

        child.add(ssub);
        // The child's requests go to the arbiter, which holds them until a producer is set.
        child.setProducer(arbiter);
        
        return parent;
    }
    
    // 订阅源，源为空完成时切换到备用 Observable
    static final class ParentSubscriber<T> extends Subscriber<T> {
        
        private final Subscriber<? super T> child;
        private final SerialSubscription ssub;
        private final ProducerArbiter arbiter;
        private final Observable<? extends T> alternate;
        
        // 源尚未发出任何元素
        private boolean empty;
        
        ParentSubscriber(Subscriber<? super T> child, SerialSubscription ssub, ProducerArbiter arbiter,
                Observable<? extends T> alternate) {
            this.child = child;
            this.ssub = ssub;
            this.arbiter = arbiter;
            this.alternate = alternate;
            this.empty = true;
        }
        
        @Override
        public void onNext(T v) {
            empty = false;
            child.onNext(v);
            // Lowers the arbiter's outstanding demand. When the source is empty nothing is
            // counted, so a request of 10 passes in full to the alternate.
            arbiter.produced(1);
        }
        
        @Override
        public void onError(Throwable e) {
            child.onError(e);
        }
        
        @Override
        public void onCompleted() {
            if (!empty) {
                child.onCompleted();
            } else 
                if (!child.isUnsubscribed()) {
                    subscribeToAlternate();
                }
        }
        
        @Override
        public void setProducer(Producer p) {
            arbiter.setProducer(p);
        }
        
        // 订阅备用 Observable
        private void subscribeToAlternate() {
            AlternateSubscriber<T> splice = new AlternateSubscriber<T>(child, 
                    arbiter);
            // Replacing the serial subscription unsubscribes the finished source subscriber.
            ssub.set(splice);
            // unsafeSubscribe avoids the SafeSubscriber wrapper, so events reach this splice
            // directly.
            alternate.unsafeSubscribe(splice);
        }
    }
    
    // 将备用 Observable 的事件原样转发给下游
    static final class AlternateSubscriber<T> extends Subscriber<T> {
        
        private final Subscriber<? super T> child;
        private final ProducerArbiter arbiter;
        
        AlternateSubscriber(Subscriber<? super T> child, ProducerArbiter arbiter) {
            this.child = child;
            this.arbiter = arbiter;
        }
        
        @Override
        public void onNext(T v) {
            child.onNext(v);
            arbiter.produced(1);
        }
        
        @Override
        public void onError(Throwable e) {
            child.onError(e);
        }
        
        @Override
        public void onCompleted() {
            child.onCompleted();
        }
        
        @Override
        public void setProducer(Producer p) {
            // The alternate's producer is set on the same arbiter, which hands it the child's
            // remaining requests.
            arbiter.setProducer(p);
        }
    }
}
