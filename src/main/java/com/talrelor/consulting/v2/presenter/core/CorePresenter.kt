/*
 * Deprecated attach/detach contract; T is contravariant, so it is only consumed.
 */
package com.talrelor.consulting.v2.presenter.core

@Deprecated("Implement a LifecycleObserver instead")
interface CorePresenter<in T> {
    fun attach(attache: T)
    fun detach()
}
