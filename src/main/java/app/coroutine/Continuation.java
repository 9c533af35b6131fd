/*
 * Declares a callback that is resumed with a result object and exposes its coroutine context.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
      CoroutineContext getContext();
   
      void resumeWith(Object result);
}
