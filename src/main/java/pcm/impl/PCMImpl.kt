/*
 * Implements the PCM model element, which holds products and features in maps keyed by each
 * element's internalGetKey(). Adding an element stores it, makes this object its container with a
 * removal command, and records an inbound reference on it. Removing an element undoes those three
 * steps. Changing generated_KMF_ID clears the path and key caches and asks the parent to re-index
 * the old key through reflexiveMutator RENEW_INDEX, which this class also serves for its own
 * children. The public setters and add/remove methods throw when isReadOnly() is true, and
 * delete() cascades to the contained elements before detaching this element.
 */
package pcm.impl

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor

import pcm.AbstractFeature
import pcm.PCM
import pcm.Product
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class PCMImpl : KMFContainerImpl, PCM {
    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Maps each container that references this element to the names of the references it uses.
     * delete() advertises the removal to these containers and then empties the map.
     */
    override var internal_inboundReferences: java.util.HashMap<KMFContainer, MutableSet<String>> = java.util.HashMap<KMFContainer, MutableSet<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false
    /**
     * Cleared by the generated_KMF_ID setter, because a new id makes any cached path stale.
     */
    override var path_cache: String? = null
    /**
     * The flag is set before the children are deleted. The loops read the products and features
     * getters, which return copied lists, so a child that changes the maps while it is deleted
     * does not disturb the iteration.
     */
    override fun delete() {
        internal_deleteInProgress = true
        for (el in products) {
            el.delete()
        }
        for (el in features) {
            el.delete()
        }
        // Referrers are notified first and the map is then cleared. The unset command, which is
        // null for a detached or root element, then takes this element out of its parent before it
        // is marked deleted.
        this.advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }
    override fun withName(p: String): PCM {
        name = p
        return this
    }

    /**
     * Read-only elements reject any write. Assigning an equal value changes nothing.
     */
    override var name: String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (iP != field) {
                field = iP
            }
        }
    override fun withGenerated_KMF_ID(p: String): PCM {
        generated_KMF_ID = p
        return this
    }

    /**
     * The default id joins the hash code and the current epoch milliseconds as text; for example,
     * a hash of 42 at time 1000 gives "421000".
     */
    override var generated_KMF_ID: String? = "${hashCode()}${Date().time}"
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (iP != field) {
                // The old key is read before key_cache is cleared, because internalGetKey() would
                // otherwise return the new id. For example, if the parent maps "a" to this element
                // and the id becomes "b", the parent gets RENEW_INDEX with "a" and moves the entry
                // to "b".
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                path_cache = null
                key_cache = null
                field = iP
                if (previousParent != null) {
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }
    /**
     * ConcurrentHashMap keyed by each feature's key. The features getter copies the values in map
     * iteration order, not in insertion order.
     */
    val _features: MutableMap<String, AbstractFeature> = ConcurrentHashMap<String, AbstractFeature>()
    override var features: List<AbstractFeature>
        get() = _features.values.toList()
        set(featuresP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (featuresP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_features(featuresP, true, true)
        }
    /**
     * Replaces the whole collection. The held elements are detached and the map cleared before the
     * loop, so an element with a null key throws after the earlier elements are already stored and
     * attached. Unlike doAddFeatures, an empty-string key is accepted here.
     */
    fun internal_features(featuresP: List<AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_features.values != featuresP) {
            removeAllFeatures()
            for (el in featuresP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    // When two elements in the list share a key, the later one replaces the
                    // earlier one in the map.
                    _features.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, Constants.ref_features)
                    el.setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_features, el), Constants.ref_features)
                }
            }
        }
    }

    /**
     * Null and empty keys are rejected. An element whose key is already present is skipped
     * silently: it is neither stored nor attached, and the held element stays.
     */
    private fun doAddFeatures(featuresP: AbstractFeature) {
        val _key_ = featuresP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_features.containsKey(_key_)) {
            _features.put(_key_, featuresP)
            (featuresP as KMFContainerImpl).setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_features, featuresP), Constants.ref_features)
            featuresP.addInboundReference(this, Constants.ref_features)
        }
    }

    override fun addFeatures(featuresP: AbstractFeature): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        doAddFeatures(featuresP)
        return this
    }

    /**
     * Elements are added one by one, so an element with an empty key throws after the earlier
     * elements are already added.
     */
    override fun addAllFeatures(featuresP: List<AbstractFeature>): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        for (el in featuresP) {
            doAddFeatures(el)
        }
        return this
    }

    /**
     * The element is found by its current key. If the key is absent or the map is empty, nothing
     * changes.
     */
    override fun removeFeatures(featuresP: AbstractFeature): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        if (_features.size != 0) {
            if (_features.containsKey(featuresP.internalGetKey())) {
                _features.remove(featuresP.internalGetKey())
                (featuresP as KMFContainerImpl).removeInboundReference(this, Constants.ref_features)
                featuresP.setEContainer(null, null, null)
            }
        }
        return this
    }

    /**
     * Each held element is detached over a copied list, and the map is emptied only after that
     * loop.
     */
    override fun removeAllFeatures(): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        for (el in features) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_features)
            el.setEContainer(null, null, null)
        }
        _features.clear()
        return this
    }

    /**
     * Same structure as _features, keyed by each product's key.
     */
    val _products: MutableMap<String, Product> = ConcurrentHashMap<String, Product>()
    override var products: List<Product>
        get() = _products.values.toList()
        set(productsP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (productsP == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            internal_products(productsP, true, true)
        }
    /**
     * Same rules as internal_features: the held elements are detached and the map cleared first,
     * and a null key throws partway through.
     */
    fun internal_products(productsP: List<Product>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_products.values != productsP) {
            removeAllProducts()
            for (el in productsP) {
                val elKey = el.internalGetKey()
                if (elKey == null) {
                    throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                } else {
                    _products.put(elKey, el)
                    (el as KMFContainerImpl).addInboundReference(this, Constants.ref_products)
                    el.setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_products, el), Constants.ref_products)
                }
            }
        }
    }

    /**
     * Same rules as doAddFeatures: null or empty keys throw, and a key that is already present is
     * ignored.
     */
    private fun doAddProducts(productsP: Product) {
        val _key_ = productsP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_products.containsKey(_key_)) {
            _products.put(_key_, productsP)
            (productsP as KMFContainerImpl).setEContainer(this, pcm.container.RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_products, productsP), Constants.ref_products)
            productsP.addInboundReference(this, Constants.ref_products)
        }
    }

    override fun addProducts(productsP: Product): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        doAddProducts(productsP)
        return this
    }

    /**
     * Not atomic: an element with an empty key throws after the earlier products have been added.
     */
    override fun addAllProducts(productsP: List<Product>): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        for (el in productsP) {
            doAddProducts(el)
        }
        return this
    }

    /**
     * Matches by the product's current key. Nothing happens when the key is absent.
     */
    override fun removeProducts(productsP: Product): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        if (_products.size != 0) {
            if (_products.containsKey(productsP.internalGetKey())) {
                _products.remove(productsP.internalGetKey())
                (productsP as KMFContainerImpl).removeInboundReference(this, Constants.ref_products)
                productsP.setEContainer(null, null, null)
            }
        }
        return this
    }

    /**
     * Detaches every product over a copied list, then empties the map.
     */
    override fun removeAllProducts(): PCM {
        if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
        for (el in products) {
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_products)
            el.setEContainer(null, null, null)
        }
        _products.clear()
        return this
    }

    /**
     * Generic entry point that picks the attribute or reference by name. Attribute values go
     * through a safe cast, so a non-String value sets the attribute to null. For references, the
     * action type selects the add or remove method, and any other type throws.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        if (refName == Constants.att_name) {
            name = value as? String
        }else if (refName == Constants.att_generated_KMF_ID) {
            generated_KMF_ID = value as? String
        }else if (refName == Constants.ref_products) {
            if (mutationType == ActionType.ADD) {
                addProducts(value as Product)
            } else if (mutationType == ActionType.ADD_ALL) {
                addAllProducts(value as List<Product>)
            } else if (mutationType == ActionType.REMOVE) {
                removeProducts(value as Product)
            } else if (mutationType == ActionType.REMOVE_ALL) {
                removeAllProducts()
            } else if (mutationType == ActionType.RENEW_INDEX) {
                // For RENEW_INDEX, value is the child's old key. The entry moves to the key the
                // child now reports; for example, "a" mapped to p becomes "b" mapped to p once p's
                // id is "b". Unlike the other branches, this one does not check read-only.
                if (_products.size != 0) {
                    if (_products.containsKey(value)) {
                        val obj = _products.get(value)!!
                        val objNewKey = obj.internalGetKey()
                        if (objNewKey != null) {
                            _products.remove(value)
                            _products.put(objNewKey, obj)
                        } else {
                            throw Exception("Key newed to null $obj")
                        }
                    }
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
        }else if (refName == Constants.ref_features) {
            if (mutationType == ActionType.ADD) {
                addFeatures(value as AbstractFeature)
            } else if (mutationType == ActionType.ADD_ALL) {
                addAllFeatures(value as List<AbstractFeature>)
            } else if (mutationType == ActionType.REMOVE) {
                removeFeatures(value as AbstractFeature)
            } else if (mutationType == ActionType.REMOVE_ALL) {
                removeAllFeatures()
            } else if (mutationType == ActionType.RENEW_INDEX) {
                // Same re-indexing as for products: the entry stored under the old key is moved to
                // the feature's current key, and a null new key throws.
                if (_features.size != 0) {
                    if (_features.containsKey(value)) {
                        val obj = _features.get(value)!!
                        val objNewKey = obj.internalGetKey()
                        if (objNewKey != null) {
                            _features.remove(value)
                            _features.put(objNewKey, obj)
                        } else {
                            throw Exception("Key newed to null $obj")
                        }
                    }
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
        }else{
            // A name that is neither an attribute nor a reference of this class throws, unlike
            // findByID, which returns null.
            throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    /**
     * Filled lazily from generated_KMF_ID by internalGetKey(). The id setter resets it to null so
     * that the next call picks up the new id.
     */
    override var key_cache: String? = null
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        } else {
            key_cache = generated_KMF_ID
            return key_cache
        }
    }

    /**
     * Direct map lookup by key, which returns null when no product has that key.
     */
    override fun findProductsByID(key: String): Product? {
        return _products[key]
    }

    override fun findFeaturesByID(key: String): AbstractFeature? {
        return _features[key]
    }

    /**
     * Dispatches to the typed lookup by reference name. An unknown relation gives null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName == Constants.ref_products) {
            return findProductsByID(idP)
        }else if (relationName == Constants.ref_features) {
            return findFeaturesByID(idP)
        }else{
            return null
        }
    }

    /**
     * Visits products and then features, each between beginVisitRef and endVisitRef. endVisitRef
     * runs even when beginVisitRef returns false and the children are skipped. Each child is
     * fetched again by key during iteration.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            if (visitor.beginVisitRef(Constants.ref_products, Constants.pcm_Product)) {
                for (key in _products.keys) {
                    internal_visit(visitor, _products[key], recursive, containedReference, nonContainedReference, Constants.ref_products)
                }
            }
            visitor.endVisitRef(Constants.ref_products)
            if (visitor.beginVisitRef(Constants.ref_features, Constants.pcm_AbstractFeature)) {
                for (key in _features.keys) {
                    internal_visit(visitor, _features[key], recursive, containedReference, nonContainedReference, Constants.ref_features)
                }
            }
            visitor.endVisitRef(Constants.ref_features)
        }
        visitor.endVisitElem(this)
    }

    /**
     * Reports the two attributes, name and then id, with their names and this element as owner.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(name, Constants.att_name, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    /**
     * Names this element's metaclass, the same constant family that visit() uses for child types.
     */
    override fun metaClassName(): String {
        return Constants.pcm_PCM
    }
}
