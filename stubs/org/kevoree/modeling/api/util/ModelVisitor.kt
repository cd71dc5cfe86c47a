// Stand-in for the org.kevoree.modeling.api library: called for each element reached through a reference.
package org.kevoree.modeling.api.util

import org.kevoree.modeling.api.KMFContainer

abstract class ModelVisitor {
    var visitStopped = false
    var visitChildren = true

    fun stopVisit() {
        visitStopped = true
    }

    fun noChildrenVisit() {
        visitChildren = false
    }

    open fun beginVisitElem(elem: KMFContainer) {}
    open fun endVisitElem(elem: KMFContainer) {}
    open fun beginVisitRef(refName: String, refType: String): Boolean = true
    open fun endVisitRef(refName: String) {}

    abstract fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer)
}
