/*
 * Models an element that holds at most one contained Value and a generated string identifier that
 * serves as its key. Assigning the value goes through internal_value, which moves container and
 * inbound-reference bookkeeping from the old Value to the new one. reflexiveMutator maps
 * name-based mutations onto the same setters. Changing the identifier clears the cached key and
 * path and asks the parent to reindex. Read-only elements reject both setters with an exception.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

import pcm.Partial
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class PartialImpl : KMFContainerImpl, Partial {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>> = HashMap<KMFContainer, MutableSet<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * Releases the Value through its setter before advertising removal to referrers. The inbound
     * map is cleared after that call, and the unset command, which detaches this element from its
     * parent, runs last.
     */
    override fun delete() {
        internal_deleteInProgress = true
        val oldval = value;
        if (oldval != null) {
            (oldval as KMFContainerImpl).removeInboundReference(this, Constants.ref_value);
            value = null
        }
        advertiseInboundRefs(ActionType.REMOVE, this);
        internal_inboundReferences.clear()
        if (internal_unsetCmd != null) {
            internal_unsetCmd!!.run();
        }
        internal_is_deleted = true;
    }


    override fun withGenerated_KMF_ID(p: String): Partial {
        generated_KMF_ID = p;
        return this
    }

    /**
     * The default identifier concatenates hashCode with the current millisecond time, so a hash of
     * 42 at time 1000 gives "421000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().getTime()
        set(iP:String?) {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        if (iP != field) {
            // The old key is read before the caches are cleared and the field changes, so the
            // parent can reindex this element from its previous key.
            val oldId = internalGetKey()
            var previousParent = eContainer();
            var previousRefNameInParent: String? = getRefInParent();
            path_cache = null
            key_cache = null
            field = iP
            if (previousParent != null) {
                previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false);
            }


        }   }

    private var valueField: Value? = null

    override var value: Value?
        get() = valueField
        set(valueP:Value?) {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        internal_value(valueP, true, true);
        }

    /**
     * The method does nothing when the new value equals the current one.
     */
    fun internal_value(valueP:Value?, setOpposite:Boolean, fireEvents:Boolean) {
        if (valueField != valueP) {
            val oldValue = valueField
            if (oldValue != null) {
                (oldValue as KMFContainerImpl).setEContainer(null, null, null);
            }
            // The new value gets this element as its container, plus a command that unsets
            // ref_value here when it is removed.
            if (valueP != null) {
                (valueP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_value, null), Constants.ref_value);
            }
            if (valueP != null) {
                (valueP as KMFContainerImpl).addInboundReference(this, Constants.ref_value);
            }
            // valueField still holds the old value at this point, so this drops the old value's
            // inbound reference before the field is overwritten.
            if (valueField != null) {
                (valueField as KMFContainerImpl).removeInboundReference(this, Constants.ref_value);
            }
            valueField = valueP
        }}

    override fun withValue(ref:Value):Partial {
        value = ref;
        return this
    }

    /**
     * The value is cast with as?, so an argument of the wrong type assigns null. REMOVE clears the
     * reference whatever value is passed, and ADD behaves like SET because there is only a single
     * slot. RENEW_INDEX changes nothing.
     */
    override fun reflexiveMutator(mutationType:ActionType, refName:String, value:Any?, setOpposite:Boolean, fireEvents:Boolean) {
    if (Constants.att_generated_KMF_ID.equals(refName)){
    this.generated_KMF_ID = value as? String
    } else if (Constants.ref_value.equals(refName)){
    if (mutationType == ActionType.SET){
    this.value = value as? Value
    } else if (mutationType == ActionType.REMOVE) {
    this.value = null;
    } else if (mutationType == ActionType.ADD) {
    this.value = value as? Value
    } else if (mutationType == ActionType.RENEW_INDEX) {
    } else {
    throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
    }
    } else {
    // Any reference name other than the identifier or ref_value is rejected.
    throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
    }
    }

    /**
     * The key is cached until the identifier setter resets key_cache.
     */
    override public fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    /**
     * The lookup returns the current value only when the relation is ref_value and the value's key
     * equals idP; otherwise it returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName.equals(Constants.ref_value)) { val objFound=value;
            if (objFound != null) {
                if (objFound.internalGetKey() == idP) {
                    return objFound
                } else {
                    return null
                } } else {
                return null
            } }
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // endVisitRef is still called when beginVisitRef declines. The whole reference is
            // skipped when containedReference is false.
            if (visitor.beginVisitRef(Constants.ref_value, Constants.pcm_Value)) {
                internal_visit(visitor, this.value, recursive, containedReference, nonContainedReference, Constants.ref_value);
            }
            visitor.endVisitRef(Constants.ref_value)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
    // The identifier is the only attribute reported to attribute visitors.
    visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String {
        return Constants.pcm_Partial
    }
}
