/*
 * Base for listener wrappers holding a delegate that is cleared, with the lifecycle reference,
 * when the observed lifecycle reaches ON_DESTROY.
 */
package com.dalnolor.library.billing;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

abstract class LifecycleWrappedListener<T> implements LifecycleObserver {
   private Lifecycle lifecycle;
   T listener;

   @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
   public void onDestroy() {
       this.lifecycle = null;
       this.listener = null;
   }
}
