/*
 * Models an element that owns a keyed collection of Value children, stored in a concurrent map
 * under each child's internal key. Adding or setting children records this element as their
 * container and as an inbound referrer, and removing them undoes both links. The id setter clears
 * the cached path and key, then asks the former parent to re-index this element under its new key.
 * reflexiveMutator routes generic ADD, REMOVE and RENEW_INDEX actions to the same methods, and
 * every mutator throws when the element is read-only.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Multiple
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class MultipleImpl : KMFContainerImpl, Multiple {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    override var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>> = HashMap<KMFContainer, MutableSet<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false

    override fun metaClassName(): String = Constants.pcm_Multiple

    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * Children are deleted first, then referrers are told of the removal, and only then does the
     * unset command detach this element from its parent; internal_is_deleted is set last.
     */
    override fun delete() {
        internal_deleteInProgress = true
        subvalues.forEach { el -> el.delete() }
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): Multiple {
        generated_KMF_ID = p;
        return this;
    }

    /**
     * The default id joins hashCode() and the current epoch milliseconds as strings, with no
     * separator between them.
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                // The old key is read before the caches are cleared, so the parent can still find
                // the entry stored under it; assigning an equal value changes nothing.
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                path_cache = null
                key_cache = null
                field = iP
                // If a parent exists but no reference name was recorded, the !! throws after the
                // new id is already stored.
                previousParent?.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
        }

    /**
     * Keys come from each child's internalGetKey(), which for a Value is whatever its own
     * implementation returns.
     */
    private val _subvalues: MutableMap<String, Value> = ConcurrentHashMap<String, Value>()

    /**
     * Returns the backing map itself, so callers see later changes to it.
     */
    fun get_subvalues(): Map<String, Value> {
        return _subvalues
    }

    override var subvalues: List<Value>
        get() {
            // Builds a fresh list on each read, in the map's iteration order rather than insertion
            // order.
            return _subvalues.values.toList()
        }
        set(subvaluesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (subvaluesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_subvalues(subvaluesP, true, true)
        }

    fun internal_subvalues(subvaluesP: List<Value>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_subvalues.values != subvaluesP) {
            // The held elements are detached and the map emptied before refilling, so an element
            // with a null key throws partway through and leaves only the elements put before it.
            removeAllSubvalues();
            subvaluesP.forEach { el ->
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _subvalues.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, Constants.ref_subvalues)
                    el.setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subvalues, el), Constants.ref_subvalues)
                }
            }
        }
    }

    /**
     * A null or empty key is rejected, and a child whose key is already present is ignored, so the
     * first child stored under a key wins; internal_subvalues instead overwrites the entry.
     */
    private fun doAddSubvalues(subvaluesP: Value) {
        val key = subvaluesP.internalGetKey()
        if (key == null || key == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_subvalues.containsKey(key)) {
            _subvalues.put(key, subvaluesP)
            (subvaluesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subvalues, subvaluesP), Constants.ref_subvalues)
            subvaluesP.addInboundReference(this, Constants.ref_subvalues)
        }
    }

    override fun addSubvalues(subvaluesP: Value): Multiple {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }

        doAddSubvalues(subvaluesP)

        return this
    }

    override fun addAllSubvalues(subvaluesP: List<Value>): Multiple {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Children are added one by one, so a keyless child partway through throws after the
        // earlier children are already attached.
        subvaluesP.forEach { el ->
            doAddSubvalues(el)
        }
        return this

    }

    override fun removeSubvalues(subvaluesP: Value): Multiple {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Removal is refused only when the map holds exactly two entries and the child's key is
        // one of them: with three children, one can be removed, leaving two.
        if (_subvalues.size == 2 && _subvalues.containsKey(subvaluesP.internalGetKey())) {
            throw UnsupportedOperationException("The list of subvaluesP must contain at least 2 element. Can not remove sizeof(subvaluesP)=" + _subvalues.size)
        } else {
            _subvalues.remove(subvaluesP.internalGetKey())
            (subvaluesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_subvalues)
            subvaluesP.setEContainer(null, null, null)
        }
        return this
    }

    override fun removeAllSubvalues(): Multiple {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Iterates the snapshot list from the getter, so detaching children cannot disturb the
        // loop, and the map is cleared only afterwards.
        subvalues.forEach { el ->
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subvalues)
            el.setEContainer(null, null, null)
        }
        _subvalues.clear()
        return this
    }

    /**
     * setOpposite and fireEvents are accepted but not read here; each branch calls the public
     * mutators, which repeat the read-only check.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if (refName == Constants.att_generated_KMF_ID) {
            this.generated_KMF_ID = value as? String;
        } else if (refName == Constants.ref_subvalues) {
            when (mutationType) {
                ActionType.ADD -> { this.addSubvalues(value as Value) }
                ActionType.ADD_ALL -> { this.addAllSubvalues(value as List<Value>) }
                ActionType.REMOVE -> { this.removeSubvalues(value as Value) }
                ActionType.REMOVE_ALL -> { this.removeAllSubvalues() }
                // The value is the child's old key. For example, if a child stored under "a" now
                // reports key "b", the "a" entry is removed and the same object is put under "b".
                // An old key that is not in the map is ignored.
                ActionType.RENEW_INDEX -> {
                    if (_subvalues.size != 0 && _subvalues.containsKey(value)) {
                        val obj = _subvalues.get(value)
                        val objNewKey = obj!!.internalGetKey()
                        if (objNewKey == null) {
                            throw Exception("Key newed to null " + obj);
                        } else {
                            _subvalues.remove(value)
                            _subvalues.put(objNewKey, obj)
                        }
                    }
                }
                else -> { throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType) }
            }
        } else {
            throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this)
        }

    }

    /**
     * The key is the generated id, cached until the id setter clears key_cache.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache;
        } else {
            key_cache = generated_KMF_ID;
            return key_cache;
        }
    }

    override fun findSubvaluesByID(key: String): Value? {
        return _subvalues.get(key)
    }

    /**
     * Only the subvalues relation is searchable; any other relation name returns null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName == Constants.ref_subvalues) {
            return this.findSubvaluesByID(idP)
        } else {
            return null;
        }
    }

    /**
     * Only the contained subvalues reference is visited; children go through internal_visit with
     * the same flags.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this);

        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_subvalues, Constants.pcm_Value)) {
                _subvalues.keys.forEach { key ->
                    internal_visit(visitor, _subvalues.get(key), recursive, containedReference, nonContainedReference, Constants.ref_subvalues)
                }
            }
            // endVisitRef is called even when beginVisitRef returned false and the children were
            // skipped.
            visitor.endVisitRef(Constants.ref_subvalues)
        }

        visitor.endVisitElem(this);
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // The generated id is the only attribute reported to attribute visitors.
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this);
    }

}
