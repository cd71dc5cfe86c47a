/*
 * Models an element with a string key, a unit text attribute and one contained Value, built on
 * KMFContainerImpl's shared state. Every public setter first throws if the element is read-only;
 * changing the key clears the path and key caches and asks the parent to re-index this element
 * under its old key. Setting the value goes through internal_value, which moves containment and
 * inbound-reference records from the old Value to the new one. reflexiveMutator lets generic code
 * change attributes and the reference by name, visit and visitAttributes expose them to visitors,
 * and most KMFContainer members forward to the base implementation.
 */
package pcm.impl

import java.util.Date
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Unit
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class UnitImpl : KMFContainerImpl, Unit {

    // Initialize all local property
    override var generated_KMF_ID: String? = "" + this.hashCode() + Date().time
        set(newid) {
            // Checked before anything changes, so a read-only element keeps its key and caches
            // intact.
            if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            if (newid != field) {
                // Key, parent and reference name are captured before the caches are cleared,
                // because internalGetKey would otherwise return the new id and the parent could
                // not find the old entry.
                val oldKey = internalGetKey()
                val oldParent = eContainer()
                val oldRefNameInParent = getRefInParent()
                // Both caches depend on the key; clearing them makes the next internalGetKey and
                // path calls recompute from the new id.
                this.path_cache = null
                this.key_cache = null
                field = newid

                // the parent indexes this element by key, so it must re-index it
                if(oldParent != null){
                    // The old key identifies the stale index entry; the non-null assertion relies
                    // on a parent always having set a reference name along with itself.
                    oldParent.reflexiveMutator(
                        (ActionType.RENEW_INDEX),
                        oldRefNameInParent!!,
                        oldKey,
                        false,
                        false
                    )
                }

            }
        }

    /**
     * The setter only enforces read-only and skips equal values; no re-indexing is needed since
     * the key does not depend on this attribute.
     */
    override var unit: String? = Constants.STRING_DEFAULTVAL
        set(newunit) {
            if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            if (newunit != field) {

                field = newunit
            }
        }

 override var internal_eContainer: KMFContainer? = null
 override var internal_containmentRefName: String? = null
 override var internal_readOnlyElem: Boolean = false
 override var internal_recursive_readOnlyElem: Boolean = false
 /**
  * Maps each element that points at this one to the names of the references it uses; delete
  * advertises removal to them and then clears it.
  */
 override var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>> = HashMap()
 override var internal_deleteInProgress: Boolean = false
 override var is_root: Boolean = false
 override var path_cache: String? = null
 override var key_cache: String? = null
 override var internal_is_deleted: Boolean = false
 override var internal_unsetCmd: RemoveFromContainerCommand? = null


    /**
     * Backing storage for value; the getter reads it directly, and internal_value is the only
     * place that assigns it.
     */
    private var localvalue: Value? = null
    override var value: Value?
        get() { return this.localvalue }
        set(valueP) {
            // The read-only check lives only here, so callers of internal_value bypass it.
            if (isReadOnly()) { throw Exception(Constants.READ_ONLY_EXCEPTION) }
            internal_value(valueP, true, true) }

    /**
     * Does nothing when the new value equals the current one, so re-setting the same Value keeps
     * its container and inbound records unchanged.
     */
    fun internal_value(valueP: Value?, setOpposite: Boolean, fireEvents: Boolean) {
        if (localvalue != valueP) {
            // The old Value is detached first, so it no longer names this unit as its container.
            if (localvalue != null) {
                (localvalue as KMFContainerImpl).setEContainer(null,null,null)
            }
            // The command handed to the new Value records how to empty this slot: a SET of
            // ref_value to null on this unit.
            if (valueP != null) {
                (valueP as KMFContainerImpl).setEContainer(this, pcm.container.RemoveFromContainerCommand(this@UnitImpl, ActionType.SET, Constants.ref_value, null),Constants.ref_value)
            }

            if (valueP != null) {
                (valueP as KMFContainerImpl).addInboundReference(this,Constants.ref_value)
            }
            // The old value, replaced or cleared, stops listing this unit as an inbound referrer.
            if (localvalue != null) {
                (localvalue as KMFContainerImpl).removeInboundReference(this,Constants.ref_value)
            }
            // Assigned last, because the steps above still need the previous Value through
            // localvalue.
            this.localvalue = valueP

        }
    }


    override fun delete() {
        // Set first, before any reference is torn down.
        this.internal_deleteInProgress = true
        val oldvalue = this.localvalue
        // Clearing through the public setter throws if the element is read-only, so a read-only
        // unit that holds a Value cannot be deleted this way.
        if (oldvalue != null) {
            (oldvalue as KMFContainerImpl).removeInboundReference(this,Constants.ref_value)
            this.value = null
        }
        // Referrers are told about the removal while the inbound map is still filled; it is
        // cleared only afterwards.
        this.advertiseInboundRefs(ActionType.REMOVE, this)
        this.internal_inboundReferences.clear()
        // Runs only if a parent supplied a removal command when it took ownership; a root or
        // detached unit skips this.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    /**
     * Only the value relation is searchable; it matches when the contained Value's key equals idP,
     * otherwise, or for any other relation name, the result is null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        return if (relationName.equals(Constants.ref_value)) {
            val objFound = this.localvalue
            if (objFound != null && (objFound).internalGetKey().equals(idP)) { return objFound } else {null}
        } else {null}
    }

    /**
     * Attribute values are cast with as?, so a non-String argument sets the attribute to null
     * rather than throwing.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when(refName) {
            Constants.att_generated_KMF_ID -> {
                 this.generated_KMF_ID = value as? String
            }
            Constants.att_unit -> {
                 this.unit = value as? String
            }
            Constants.ref_value -> {
                when(mutationType) {
                    // SET and ADD both replace the single Value, REMOVE clears it whatever
                    // argument is passed, and RENEW_INDEX has nothing to re-index for a single
                    // reference.
                    ActionType.SET -> {this.value = value as? Value }
                    ActionType.REMOVE -> {this.value = null}
                    ActionType.ADD -> { this.value = value as? Value}
                    ActionType.RENEW_INDEX ->{}
                    else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                }
            }
            else -> throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this.toString())
        }
    }

    /**
     * The key is the generated id, cached until the id setter clears it; with a null id the cache
     * stays null and is recomputed on every call.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // The visitor may decline the reference, but endVisitRef is called either way to keep
            // begin and end calls paired.
            val visitRef: Boolean = visitor.beginVisitRef(Constants.ref_value,Constants.pcm_Value)
            if (visitRef) {
                // nonContainedReference is only passed along, since this element holds no
                // non-contained references of its own.
                internal_visit(visitor,this.localvalue,recursive,containedReference,nonContainedReference,Constants.ref_value)
            }
            visitor.endVisitRef(Constants.ref_value)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // The unit attribute is reported before the id.
        visitor.visit(unit, Constants.att_unit, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String { return Constants.pcm_Unit }

    // KMFContainer
        override fun isDeleted(): Boolean = super<KMFContainerImpl>.isDeleted()
    /**
     * These members forward to KMFContainerImpl through a qualified super, which selects that
     * supertype's implementation.
     */
    override fun findByPath(query: String): KMFContainer? = super<KMFContainerImpl>.findByPath(query)

    override fun select(query: String) = super<KMFContainerImpl>.select(query)

    override fun setRecursiveReadOnly() = super<KMFContainerImpl>.setRecursiveReadOnly()

    override fun setInternalReadOnly() = super<KMFContainerImpl>.setInternalReadOnly()

    override fun setInternalRecursiveReadOnly() = super<KMFContainerImpl>.setInternalRecursiveReadOnly()

    override fun path(): String = super<KMFContainerImpl>.path()
   
    override fun eContainer(): KMFContainer? = super<KMFContainerImpl>.eContainer()

    override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) = super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)

    override fun getRefInParent(): String? = super<KMFContainerImpl>.getRefInParent()

    override fun isReadOnly(): Boolean = super<KMFContainerImpl>.isReadOnly()

    override fun isRecursiveReadOnly(): Boolean = super<KMFContainerImpl>.isRecursiveReadOnly()

    override fun isRoot(): Boolean = super<KMFContainerImpl>.isRoot()

    /**
     * Called by internal_value and delete to keep the referrer map of a Value in step with which
     * unit holds it.
     */
    override fun addInboundReference(path: KMFContainer, refName: String) = super<KMFContainerImpl>.addInboundReference(path, refName)

    override fun removeInboundReference(path: KMFContainer, refName: String) = super<KMFContainerImpl>.removeInboundReference(path, refName)

    override fun advertiseInboundRefs(action: ActionType, value: Any?) = super<KMFContainerImpl>.advertiseInboundRefs(action, value)

    override fun addModelElementListener(lst: ModelElementListener) = super<KMFContainerImpl>.addModelElementListener(lst)

    override fun removeModelElementListener(lst: ModelElementListener) = super<KMFContainerImpl>.removeModelElementListener(lst)

    override fun removeAllModelElementListeners() = super<KMFContainerImpl>.removeAllModelElementListeners()

    override fun addModelTreeListener(lst: ModelElementListener) = super<KMFContainerImpl>.addModelTreeListener(lst)

    override fun removeModelTreeListener(lst: ModelElementListener) = super<KMFContainerImpl>.removeModelTreeListener(lst)

    override fun removeAllModelTreeListeners() = super<KMFContainerImpl>.removeAllModelTreeListeners()

    /**
     * Used by visit to descend into the contained Value.
     */
    override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) = super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference, nonContainedReference, refName)

    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean) = super<KMFContainerImpl>.createTraces(similarObj, isInter, isMerge, onlyReferences, onlyAttributes)

    override fun modelEquals(similarObj: KMFContainer?) = super<KMFContainerImpl>.modelEquals(similarObj)

    override fun deepModelEquals(similarObj: KMFContainer?) = super<KMFContainerImpl>.deepModelEquals(similarObj)

    override fun toTraces(attributes: Boolean, references: Boolean) = super<KMFContainerImpl>.toTraces(attributes, references)

    override fun visitContained(visitor: ModelVisitor) = super<KMFContainerImpl>.visitContained(visitor)

    override fun visitNotContained(visitor: ModelVisitor) = super<KMFContainerImpl>.visitNotContained(visitor)

    override fun visitReferences(visitor: ModelVisitor) = super<KMFContainerImpl>.visitReferences(visitor)

    override fun deepVisitContained(visitor: ModelVisitor) = super<KMFContainerImpl>.deepVisitContained(visitor)

    override fun deepVisitNotContained(visitor: ModelVisitor) = super<KMFContainerImpl>.deepVisitNotContained(visitor)

    override fun deepVisitReferences(visitor: ModelVisitor) = super<KMFContainerImpl>.deepVisitReferences(visitor)

    // with building
    override fun withGenerated_KMF_ID(p: String): Unit { 
        // Builders go through the setters, so read-only checks and re-indexing still apply; the
        // return type is pcm.Unit, which allows chaining.
        this.generated_KMF_ID = p;
        return this;
    }
    
    override fun withUnit(p: String): Unit { 
        this.unit = p;
        return this;
    }
    
    override fun withValue(ref: Value): Unit { 
        // The builder only accepts a non-null Value; clearing the reference needs the value
        // property or reflexiveMutator.
        this.value = ref;
        return this;
    }
    
}
