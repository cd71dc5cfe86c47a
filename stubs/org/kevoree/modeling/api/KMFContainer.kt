// Stand-in for the org.kevoree.modeling.api library: the element operations that the pcm model calls.
package org.kevoree.modeling.api

import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

interface KMFContainer {
    fun eContainer(): KMFContainer?
    fun getRefInParent(): String?
    fun isRoot(): Boolean
    fun path(): String
    fun findByPath(query: String): KMFContainer?
    fun findByID(relationName: String, idP: String): KMFContainer?
    fun select(query: String): List<KMFContainer>
    fun internalGetKey(): String?
    fun metaClassName(): String
    fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean)
    fun delete()
    fun isDeleted(): Boolean
    fun isReadOnly(): Boolean
    fun isRecursiveReadOnly(): Boolean
    fun setRecursiveReadOnly()
    fun modelEquals(similarObj: KMFContainer?): Boolean
    fun deepModelEquals(similarObj: KMFContainer?): Boolean
    fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace>
    fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace>
    fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean)
    fun visitAttributes(visitor: ModelAttributeVisitor)
    fun visitContained(visitor: ModelVisitor)
    fun visitNotContained(visitor: ModelVisitor)
    fun visitReferences(visitor: ModelVisitor)
    fun deepVisitContained(visitor: ModelVisitor)
    fun deepVisitNotContained(visitor: ModelVisitor)
    fun deepVisitReferences(visitor: ModelVisitor)
    fun addModelElementListener(lst: ModelElementListener)
    fun removeModelElementListener(lst: ModelElementListener)
    fun removeAllModelElementListeners()
    fun addModelTreeListener(lst: ModelElementListener)
    fun removeModelTreeListener(lst: ModelElementListener)
    fun removeAllModelTreeListeners()
}
