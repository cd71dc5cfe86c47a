/*
 * Implements a product element in a containment model that owns a set of cells, each held in a
 * concurrent map under the cell's key. Adding cells makes this product their container and
 * registers it as an inbound referrer; removing them undoes both. When the product's own
 * identifier changes, its cached key and path are cleared and its parent is asked to re-index it
 * under the new key. The reflexiveMutator method gives generic, name-based access to the same
 * setters and collection operations. The visit methods expose the cells and the two attributes to
 * model visitors.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Cell
import pcm.Product
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class ProductImpl : KMFContainerImpl, Product {

    override var internal_eContainer: KMFContainer? = null

    override var internal_containmentRefName: String? = null

    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false

    override var internal_recursive_readOnlyElem: Boolean = false

    override var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>> = HashMap()

    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false

    override var path_cache: String? = null

    override var key_cache: String? = null

    /**
     * Raises the in-progress flag first, then deletes every contained cell, tells each inbound
     * referrer to remove this element, runs the stored unset command to detach from the parent,
     * and only then marks the element as deleted.
     */
    override fun delete() {
        internal_deleteInProgress = true
        this.values.forEach { el ->
            el.delete()
        }

        advertiseInboundRefs(org.kevoree.modeling.api.util.ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withName(p: String): pcm.Product {
        this.name = p
        return this
    }

    /**
     * Every write is refused while the element is read-only; a value equal to the current one
     * leaves the field untouched.
     */
    override var name: String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                field = iP
            }
        }



    override fun withGenerated_KMF_ID(p: String): pcm.Product {
        this.generated_KMF_ID = p
        return this
    }

    /**
     * The default identifier joins the hash code and the current time in milliseconds as text, so
     * hash 12345 at time 1000 gives "123451000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (iP != field) {
                //KEY CHANGE CASE
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                // Both caches are cleared so the next key or path lookup is rebuilt from the new
                // identifier.
                path_cache = null
                key_cache = null

                field = iP
                // A parentless product has no index to update; otherwise the parent receives the
                // old key and moves the entry under the new one.
                if (previousParent != null) {
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }


    /**
     * Cells are indexed by their key, so at most one cell per key is held.
     */
    val _values : MutableMap<String,Cell> = ConcurrentHashMap<String,Cell>()
    override var values : List<Cell>
        get() {
            // Returns a new list on each read, in the map's iteration order, so changing it does
            // not change the product.
            return _values.values.toList()
        }
        set(valuesP) {
            if (isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (valuesP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_values(valuesP, true, true)
        }


    fun internal_values(valuesP: List<Cell>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_values.values != valuesP) {
            // Existing cells are detached first; removeAllValues also applies the read-only check.
            removeAllValues()
            valuesP.forEach { el ->
                val elKey = el.internalGetKey()
                // A cell with no key stops the loop with an exception, and the cells already
                // placed stay in the product.
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                }
                _values.put(elKey, el)

                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_values)
                el.setEContainer(this, RemoveFromContainerCommand(this, org.kevoree.modeling.api.util.ActionType.REMOVE, Constants.ref_values, el), Constants.ref_values)
            }

        }
    }
    private fun doAddValues(valuesP: Cell) {
        val _key_ = valuesP.internalGetKey()
        // A null or empty key is rejected; a cell whose key is already present is skipped, so the
        // first cell stored under that key is kept.
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_values.containsKey(_key_)) {

            _values.put(_key_, valuesP)

            (valuesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, org.kevoree.modeling.api.util.ActionType.REMOVE, Constants.ref_values, valuesP), Constants.ref_values)
            valuesP.addInboundReference(this, Constants.ref_values)
        }
    }
    override fun addValues(valuesP: Cell) : Product {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddValues(valuesP)
        return this
    }

    override fun addAllValues(valuesP: List<Cell>) : Product {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        valuesP.forEach { el ->
            doAddValues(el)
        }
        return this
    }

    override fun removeValues(valuesP: Cell) : Product {
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Only a cell whose key is currently indexed is detached; any other cell leaves the
        // product unchanged.
        if (_values.size != 0 && _values.containsKey(valuesP.internalGetKey()!!)) {
            _values.remove(valuesP.internalGetKey()!!)
            (valuesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            valuesP.setEContainer(null, null, null)
        }
        return this
    }

    override fun removeAllValues() : pcm.Product{
        if (isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // The loop runs over a copied list, so it can detach every cell before the map is cleared
        // in one step.
        values.forEach { el ->
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_values)
            el.setEContainer(null, null, null)
        }
        _values.clear()
        return this
    }

    /**
     * Applies a change named by reference or attribute; for the two attributes the mutation type
     * is ignored, and a value that is not a String is stored as null.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            Constants.att_name -> {
                this.name = value as? String
            }
            Constants.att_generated_KMF_ID -> {
                this.generated_KMF_ID = value as? String
            }
            Constants.ref_values -> {
                when (mutationType) {
                ActionType.ADD -> {
                    this.addValues(value as Cell)
                }
                ActionType.ADD_ALL -> {
                    this.addAllValues(value as List<Cell>)
                }
                ActionType.REMOVE -> {
                    this.removeValues(value as Cell)
                }
                ActionType.REMOVE_ALL -> {
                    this.removeAllValues()
                }
                ActionType.RENEW_INDEX -> {
                    // Here the value is the cell's old key: if the cell is still indexed under it,
                    // it is stored again under its current key. A cell re-keyed from "a" to "b"
                    // loses entry "a" and gains entry "b".
                    if(_values.size != 0 && _values.containsKey(value)){
                        val obj = _values.get(value)!!
                        val objNewKey = obj.internalGetKey()
                        if (objNewKey == null) {
                            throw Exception("Key newed to null" + " " + obj)
                        }
                        _values.remove(value)
                        _values.put(objNewKey, obj)
                    }
                }
                else -> {
                    throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
                }
            }
            }
            else -> {
                throw Exception("Can not reflexively $mutationType for $refName on $this")
            }
        }
    }

    override fun internalGetKey(): String? {
        // The key is the identifier, cached until a change of identifier clears it.
        if (key_cache != null) {
            return key_cache
        }
        key_cache = generated_KMF_ID
        return key_cache
    }

    override fun findValuesByID(key: String): Cell? {
        return _values.get(key)
    }

    /**
     * Only the values relation can be searched; any other relation name gives null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName == Constants.ref_values) {
            return findValuesByID(idP)
        }
        return null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // The cells are walked only when the visitor accepts the reference, but endVisitRef is
            // called either way.
            if (visitor.beginVisitRef(Constants.ref_values, Constants.pcm_Cell)) {
                for (key in _values.keys) {
                    internal_visit(visitor, _values.get(key), recursive, containedReference, nonContainedReference, Constants.ref_values)
                }
            }
            visitor.endVisitRef(Constants.ref_values)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Reports the name first, then the identifier.
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String = Constants.pcm_Product

}
