/*
 * Lazily builds one shared holder for computation, IO and new-thread schedulers, taking each from
 * the RxJava plugin hook when it supplies one and otherwise creating a default. getInstance
 * publishes the first instance with compareAndSet, without locking, and io() passes the IO
 * scheduler through RxJavaHooks so installed hooks can replace it.
 */
package app.scheduler;

import java.util.concurrent.atomic.AtomicReference;

import rx.Scheduler;
import rx.internal.schedulers.SchedulerLifecycle;
import rx.plugins.RxJavaHooks;
import rx.plugins.RxJavaPlugins;
import rx.plugins.RxJavaSchedulersHook;

public final class Schedulers {
   private static final AtomicReference INSTANCE = new AtomicReference();
   private final Scheduler computationScheduler;
   private final Scheduler ioScheduler;
   private final Scheduler newThreadScheduler;

   /**
    * For each of the three schedulers, a non-null hook value wins; null falls back to the matching
    * factory.
    */
   private Schedulers() {
      RxJavaSchedulersHook hook = RxJavaPlugins.getInstance().getSchedulersHook();
      Scheduler c = hook.getComputationScheduler();
      if (c != null) {
         this.computationScheduler = c;
      } else {
         this.computationScheduler = RxJavaSchedulersHook.createComputationScheduler();
      }

      Scheduler io = hook.getIOScheduler();
      if (io != null) {
         this.ioScheduler = io;
      } else {
         this.ioScheduler = RxJavaSchedulersHook.createIoScheduler();
      }

      Scheduler nt = hook.getNewThreadScheduler();
      if (nt != null) {
         this.newThreadScheduler = nt;
      } else {
         this.newThreadScheduler = RxJavaSchedulersHook.createNewThreadScheduler();
      }
   }

   private static Schedulers getInstance() {
      // Loops until a published instance is found or this thread's instance is stored.
      while(true) {
         Schedulers current = (Schedulers)INSTANCE.get();
         if (current != null) {
            return current;
         }

         current = new Schedulers();
         if (INSTANCE.compareAndSet((Object)null, current)) {
            return current;
         }

         // Another thread won the race; release the schedulers created here
         current.shutdown2();
      }
   }

   public static Scheduler io() {
      return RxJavaHooks.onIOScheduler(getInstance().ioScheduler);
   }

   /**
    * Shuts down only the schedulers that implement SchedulerLifecycle; the others are left as they
    * are.
    */
   synchronized void shutdown2() {
      if (this.computationScheduler instanceof SchedulerLifecycle) {
         ((SchedulerLifecycle)this.computationScheduler).shutdown();
      }

      if (this.ioScheduler instanceof SchedulerLifecycle) {
         ((SchedulerLifecycle)this.ioScheduler).shutdown();
      }

      if (this.newThreadScheduler instanceof SchedulerLifecycle) {
         ((SchedulerLifecycle)this.newThreadScheduler).shutdown();
      }

   }
}
