/*
 * Lifecycle-cleared wrapper with an untyped listener and no methods of its own.
 */
package com.dalnolor.library.billing;

class WrappedSkuDetailsResponseListener extends LifecycleWrappedListener<Object> {
}
