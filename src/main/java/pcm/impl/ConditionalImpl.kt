/*
 * Models a conditional element that holds two contained references, value and condition, each to a
 * pcm.Value, plus a string identifier. The public setters check the read-only flag and then
 * delegate to internal_value or internal_condition. Those detach the old child, attach the new one
 * with a container link and a removal command, and move the inbound-reference bookkeeping across.
 * reflexiveMutator lets generic model code drive the same setters by reference name, and this
 * element calls its parent's reflexiveMutator with RENEW_INDEX when its own ID changes. delete
 * clears both children, notifies inbound referrers and then runs the stored unset command.
 */
package pcm.impl

import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

class ConditionalImpl : pcm.container.KMFContainerImpl, pcm.Conditional {
    override var internal_eContainer: org.kevoree.modeling.api.KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: pcm.container.RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Maps each element that points at this one to the set of reference names it uses; delete
     * advertises REMOVE to these entries and then empties the map.
     */
    override var internal_inboundReferences: java.util.HashMap<org.kevoree.modeling.api.KMFContainer, MutableSet<String>> = java.util.HashMap<org.kevoree.modeling.api.KMFContainer, MutableSet<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false

    /**
     * Steps run in this order: flag the delete as in progress, drop both children through the
     * public setters so they are detached, notify referrers, clear the map, run the unset command,
     * and only then mark the element deleted. Because the setters check isReadOnly, a read-only
     * element throws at its first non-null child.
     */
    override fun delete() {
        internal_deleteInProgress = true
        var oldValue = value
        if (oldValue != null) {
            (oldValue as pcm.container.KMFContainerImpl).removeInboundReference(this, pcm.util.Constants.ref_value)
            value = null
        }
        var oldCondition = condition
        if (oldCondition != null) {
            (oldCondition as pcm.container.KMFContainerImpl).removeInboundReference(this, pcm.util.Constants.ref_condition)
            condition = null
        }

        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // The stored removal command runs only when one was set; without it the element is still
        // flagged deleted but nothing else is run.
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run()
        }
        internal_is_deleted = true
    }

    override var is_root: Boolean = false
    override var path_cache: String? = null
    override var key_cache: String? = null
    override fun withGenerated_KMF_ID(p: String): pcm.Conditional {
        generated_KMF_ID = p
        return this
    }

    /**
     * Default ID joins the hash code and the current millisecond time as text, e.g. hash code 42
     * at time 1000 gives "421000". The setter does nothing when the new ID equals the old one.
     */
    override var generated_KMF_ID: String? = "" + hashCode() + java.util.Date().time
        set(iP) {
            if (isReadOnly()) {
                throw Exception(pcm.util.Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                // The old key must be read before key_cache is cleared, since internalGetKey
                // returns the cached key; afterwards it would return the new ID and the parent
                // could not re-index the old entry.
                val oldId = internalGetKey()
                var kmf_previousParent = eContainer()
                var kmf_previousRefNameInParent = getRefInParent()
                path_cache = null
                key_cache = null
                field = iP
                if (kmf_previousParent != null) {
                    // The !! assumes that an element with a container always has a reference name
                    // in it.
                    kmf_previousParent.reflexiveMutator(ActionType.RENEW_INDEX, kmf_previousRefNameInParent!!, oldId, false, false)
                }
            }
        }
    private var backingCondition: pcm.Value? = null

    override var condition: pcm.Value?
        get() = backingCondition
        set(conditionP) {
            if (isReadOnly()) {
                throw Exception(pcm.util.Constants.READ_ONLY_EXCEPTION)
            }
            internal_condition(conditionP, true, true)
        }

    /**
     * Returns without change when the new child equals the current one. The old child loses its
     * container, and the new one gets this element as container plus a removal command built from
     * SET on ref_condition with a null value.
     */
    fun internal_condition(conditionP: pcm.Value?, setOpposite: Boolean, fireEvents: Boolean) {
        if (backingCondition != conditionP) {
            var oldCondition = backingCondition
            if (oldCondition != null) {
                (oldCondition as pcm.container.KMFContainerImpl).setEContainer(null, null, null)
            }
            if (conditionP != null) {
                (conditionP as pcm.container.KMFContainerImpl).setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.SET, pcm.util.Constants.ref_condition, null), pcm.util.Constants.ref_condition)
            }
            // The new value gains an inbound reference here, and the current one loses its own.
            if (conditionP != null) {
                (conditionP as pcm.container.KMFContainerImpl).addInboundReference(this, pcm.util.Constants.ref_condition)
            }
            // backingCondition still holds the old child at this point, so the assignment below
            // must stay last or the new child would lose its inbound reference.
            if (backingCondition != null) {
                (backingCondition as pcm.container.KMFContainerImpl).removeInboundReference(this, pcm.util.Constants.ref_condition)
            }
            backingCondition = conditionP
        }
    }

    /**
     * Goes through the public setter, so the read-only check applies, and returns this element for
     * chaining.
     */
    override fun withCondition(ref: pcm.Value): pcm.Conditional {
        condition = ref
        return this
    }

    private var backingValue: pcm.Value? = null

    override var value: pcm.Value?
        get() = backingValue
        set(valueP) {
            if (isReadOnly()) {
                throw Exception(pcm.util.Constants.READ_ONLY_EXCEPTION)
            }
            internal_value(valueP, true, true)
        }

    /**
     * Follows the same steps as internal_condition, but for ref_value: equal input returns early,
     * the old child is detached before the field is reassigned last.
     */
    fun internal_value(valueP: pcm.Value?, setOpposite: Boolean, fireEvents: Boolean) {
        if (backingValue != valueP) {
            var oldValue = backingValue
            if (oldValue != null) {
                (oldValue as pcm.container.KMFContainerImpl).setEContainer(null, null, null)
            }
            if (valueP != null) {
                (valueP as pcm.container.KMFContainerImpl).setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.SET, pcm.util.Constants.ref_value, null), pcm.util.Constants.ref_value)
            }
            if (valueP != null) {
                (valueP as pcm.container.KMFContainerImpl).addInboundReference(this, pcm.util.Constants.ref_value)
            }
            if (backingValue != null) {
                (backingValue as pcm.container.KMFContainerImpl).removeInboundReference(this, pcm.util.Constants.ref_value)
            }
            backingValue = valueP
        }
    }

    override fun withValue(ref: pcm.Value): pcm.Conditional {
        value = ref
        return this
    }

    /**
     * Dispatches on refName. For both references, SET and ADD assign the given object, REMOVE
     * assigns null, RENEW_INDEX leaves the reference unchanged, and any other type throws. Because
     * of the as? casts, a non-Value argument assigns null, and a non-String ID sets the ID to
     * null.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if (refName == pcm.util.Constants.att_generated_KMF_ID) {
            generated_KMF_ID = value as? String
        } else {
            if (refName == pcm.util.Constants.ref_value) {
                if (mutationType == ActionType.SET) {
                    this.value = value as? pcm.Value
                } else {
                    if (mutationType == ActionType.REMOVE) {
                        this.value = null;
                    } else {
                        if (mutationType == ActionType.ADD) {
                            this.value = value as? pcm.Value
                        } else if (mutationType == ActionType.RENEW_INDEX) {

                        } else {
                            throw Exception(pcm.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType.toString())
                        }
                    }
                }
            } else {
                if (refName == pcm.util.Constants.ref_condition) {
                    if (mutationType == ActionType.SET) {
                        this.condition = value as? pcm.Value
                    } else {
                        if (mutationType == ActionType.REMOVE) {
                            this.condition = null;
                        } else {
                            if (mutationType == ActionType.ADD) {
                                this.condition = value as? pcm.Value
                            } else if (mutationType == ActionType.RENEW_INDEX) {

                            } else {
                                throw Exception(pcm.util.Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType.toString())
                            }
                        }
                    }
                } else {
                    // Any name other than the ID attribute and the two references throws, naming
                    // the mutation, the reference and this element.
                    throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
                }
            }
        }
    }

    /**
     * Caches the ID as the key; the ID setter clears the cache. A null ID leaves the cache null,
     * so it is read again on each call.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    /**
     * Both references hold at most one child, so a lookup only compares idP with the current
     * child's key; an unknown relation, an empty reference or a different key gives null.
     */
    override fun findByID(relationName: String, idP: String): org.kevoree.modeling.api.KMFContainer? {
        if (relationName == pcm.util.Constants.ref_value) {
            var objFound = value
            if (objFound != null && objFound.internalGetKey() == idP) {
                return objFound
            }
            return null
        }
        if (relationName == pcm.util.Constants.ref_condition) {
            var objFound = condition
            if (objFound != null && objFound.internalGetKey() == idP) {
                return objFound
            }
            return null
        }
        return null
    }

    /**
     * Visits value before condition. endVisitRef is called even when beginVisitRef returns false.
     * When containedReference is false only the element begin and end are reported, since this
     * class has no non-contained references.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(pcm.util.Constants.ref_value, pcm.util.Constants.pcm_Value)) {
                internal_visit(visitor, value, recursive, containedReference, nonContainedReference, pcm.util.Constants.ref_value)
            }
            visitor.endVisitRef(pcm.util.Constants.ref_value)
            if (visitor.beginVisitRef(pcm.util.Constants.ref_condition, pcm.util.Constants.pcm_Value)) {
                internal_visit(visitor, condition, recursive, containedReference, nonContainedReference, pcm.util.Constants.ref_condition)
            }
            visitor.endVisitRef(pcm.util.Constants.ref_condition)
        }
        visitor.endVisitElem(this)
    }

    /**
     * The ID is the only attribute reported.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(generated_KMF_ID, pcm.util.Constants.att_generated_KMF_ID, this)
    }

    /**
     * Returns the class name constant for Conditional, the same for every instance.
     */
    override fun metaClassName(): String {
        return pcm.util.Constants.pcm_Conditional
    }
}
