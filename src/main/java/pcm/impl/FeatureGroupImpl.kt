/*
 * Models a group that holds a name, a generated identifier and a keyed set of contained
 * AbstractFeature children. Children live in a concurrent map keyed by each child's
 * internalGetKey. Adding a child makes this group its container, with a
 * RemoveFromContainerCommand, and records an inbound reference; removing a child undoes both. The
 * identifier setter clears the cached key and path, then asks the previous parent to re-index this
 * element through reflexiveMutator RENEW_INDEX, a branch this class also handles for its own
 * children. Most lifecycle, listener, path, comparison and trace calls are passed straight to
 * KMFContainerImpl.
 */
package pcm.impl

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.AbstractFeature
import pcm.FeatureGroup
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class FeatureGroupImpl : KMFContainerImpl, FeatureGroup {

    /**
     * Deletes the children first while internal_deleteInProgress is set, then tells inbound
     * referrers about the removal, drops those references, runs the unset command and finally
     * marks this element deleted.
     */
    override fun delete() {
        this.internal_deleteInProgress = true
        // The getter builds a new list from the map values, so the loop walks a snapshot even if
        // deleting a child changes _subFeatures.
        val subFeatures = this.subFeatures
        subFeatures.forEach {
            el ->
            el.delete()
        }

        advertiseInboundRefs(ActionType.REMOVE, this);//remove Container on inbound reference
        this.internal_inboundReferences.clear()
        // The command is only present when a container registered one through setEContainer, as
        // doAddSubFeatures and internal_subFeatures do for their children.
        if (this.internal_unsetCmd != null) {
            internal_unsetCmd!!.run();
        }
        this.internal_is_deleted = true
    }

    override fun withName(p: String): FeatureGroup {
        this.name = p
        return this
    }

    /**
     * The read-only check runs before the comparison, so even an unchanged value throws on a
     * read-only element.
     */
    override var name: String? = Constants.STRING_DEFAULTVAL
        set(newVal: String?) {
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if(newVal != this.name){
                field = newVal
            }
        }

    override fun withGenerated_KMF_ID(p: String): FeatureGroup {
        this.generated_KMF_ID = p
        return this
    }

    /**
     * The default joins hashCode and the current milliseconds as text; for example, hash 42 and
     * time 1000 give "421000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(newVal: String?) {
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (newVal != this.generated_KMF_ID) {
                // The old key must be read before the caches are cleared, because the parent's map
                // still stores this element under it and RENEW_INDEX needs it to find the entry.
                val oldId = internalGetKey()
                val previousParent = this.eContainer()
                val previousRefNameInParent = this.getRefInParent()

                // Without clearing key_cache, internalGetKey would keep returning the old
                // identifier.
                this.path_cache = null
                this.key_cache = null

                field = newVal

                if (previousParent != null) {
                    // The parent moves its entry from oldId to this element's new key; see the
                    // RENEW_INDEX branch of reflexiveMutator.
                    previousParent.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
                }
            }
        }

    /**
     * Holds the children by key; ConcurrentHashMap accepts neither null keys nor null values, and
     * its iteration order does not follow insertion order.
     */
    val _subFeatures: MutableMap<String, AbstractFeature> = ConcurrentHashMap<String, AbstractFeature>()

    /**
     * Each read returns a fresh copy, so changing the returned list does not change the group.
     */
    override var subFeatures: List<AbstractFeature>
        get() = _subFeatures.values.toList()
        set(newVal: List<AbstractFeature>){
            if (this.isReadOnly()) {
                throw Exception(Constants.READ_ONLY_EXCEPTION)
            }
            if (newVal == null) {
                throw IllegalArgumentException(Constants.LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION)
            }
            this.internal_subFeatures(newVal, true, true)
        }

    fun internal_subFeatures(subFeaturesP: List<pcm.AbstractFeature>, setOpposite: Boolean, fireEvents: Boolean) {
        if (_subFeatures.values != subFeaturesP) {
            // The held elements are detached and the map emptied before the loop. An element
            // without a key throws midway and leaves only the elements before it. With duplicate
            // keys, the later element replaces the earlier one.
            removeAllSubFeatures()
            subFeaturesP.forEach{ el ->
                val elKey = el.internalGetKey() ?: throw Exception(Constants.ELEMENT_HAS_NO_KEY_IN_COLLECTION)
                _subFeatures.put(elKey,el);

                (el as KMFContainerImpl).addInboundReference(this, Constants.ref_subFeatures);
                el.setEContainer(this,RemoveFromContainerCommand(this, ActionType.REMOVE,Constants.ref_subFeatures,el),Constants.ref_subFeatures);
            }
        }
    }

    /**
     * Rejects null and empty keys. A child whose key is already present is ignored without error,
     * even if it is a different object.
     */
    private fun doAddSubFeatures(subFeaturesP: pcm.AbstractFeature) {
        val _key_ = subFeaturesP.internalGetKey()
        if (_key_ == null || _key_ == "") {
            throw Exception(Constants.EMPTY_KEY)
        }
        if (!_subFeatures.containsKey(_key_)) {
            _subFeatures.put(_key_,subFeaturesP);
            (subFeaturesP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.REMOVE, Constants.ref_subFeatures, subFeaturesP), Constants.ref_subFeatures);
            subFeaturesP.addInboundReference(this, Constants.ref_subFeatures);
        }
    }

    override fun addSubFeatures(subFeaturesP: AbstractFeature): FeatureGroup {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        doAddSubFeatures(subFeaturesP)
        return this
    }

    override fun addAllSubFeatures(subFeaturesP: List<AbstractFeature>): FeatureGroup {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Children are added one at a time, so an element with an empty key throws partway and
        // leaves the earlier elements added.
        subFeaturesP.forEach{el -> doAddSubFeatures(el) }
        return this
    }

    override fun removeSubFeatures(subFeaturesP: AbstractFeature): FeatureGroup {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        // Lookup is by key only, so an argument that merely shares a held child's key removes that
        // entry, while the container and inbound-reference reset is applied to the argument rather
        // than to the held object.
        if (_subFeatures.size != 0 && _subFeatures.containsKey(subFeaturesP.internalGetKey())) {

            _subFeatures.remove(subFeaturesP.internalGetKey());


            (subFeaturesP as KMFContainerImpl).removeInboundReference(this, Constants.ref_subFeatures);
            subFeaturesP.setEContainer(null, null, null);
        }
        return this
    }

    /**
     * Children are detached, with their container and inbound reference cleared, but they are not
     * deleted.
     */
    override fun removeAllSubFeatures(): FeatureGroup {
        if (this.isReadOnly()) {
            throw Exception(Constants.READ_ONLY_EXCEPTION)
        }
        this.subFeatures.forEach{el ->
            (el as KMFContainerImpl).removeInboundReference(this, Constants.ref_subFeatures);
            el.setEContainer(null, null, null);
        }
        _subFeatures.clear()
        return this
    }



    /**
     * Generic entry point used by the framework, for example by RENEW_INDEX from a child's
     * identifier setter. The attribute branches ignore mutationType and turn a non-String value
     * into null. setOpposite and fireEvents are not read here.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?,
                                  setOpposite: Boolean, fireEvents: Boolean) {
        if (refName.equals(Constants.att_name)) {
            name = value as? String
        } else if (refName.equals(Constants.att_generated_KMF_ID)) {
            generated_KMF_ID = value as? String
        } else if (refName.equals(Constants.ref_subFeatures)) {
            if (mutationType == ActionType.ADD) {
                // Goes through the public add and remove methods, so the read-only check also
                // applies to reflexive changes.
                addSubFeatures(value as pcm.AbstractFeature)
            } else if (mutationType == ActionType.ADD_ALL) {
                addAllSubFeatures(value as List<pcm.AbstractFeature>)
            } else if (mutationType == ActionType.REMOVE) {
                removeSubFeatures(value as pcm.AbstractFeature)
            } else if (mutationType == ActionType.REMOVE_ALL) {
                removeAllSubFeatures()
            } else if (mutationType == ActionType.RENEW_INDEX) {
                // Here value is the child's old key. Example: a child's identifier changes from
                // "a" to "b"; its setter sends RENEW_INDEX with "a", and the map {"a"→child}
                // becomes {"b"→child}.
                if (_subFeatures.size != 0 && _subFeatures.containsKey(value)) {
                    val obj = _subFeatures[value]!!
                    val objNewKey = obj.internalGetKey() ?: throw Exception("Key newed to null " + obj)
                    _subFeatures.remove(value)
                    _subFeatures.put(objNewKey,obj)
                }
            } else {
                throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType);
            }
        } else {
            throw Exception("Can not reflexively " + mutationType + " for " + refName + " on " + this);
        }
    }
    /**
     * State read and written by the KMFContainerImpl methods that this class delegates to;
     * setEContainer fills the container, ref name and unset command.
     */
    override var internal_eContainer: org.kevoree.modeling.api.KMFContainer? = null

    override var internal_containmentRefName: String? = null

    override var internal_unsetCmd: RemoveFromContainerCommand? = null

    override var internal_readOnlyElem: Boolean = false

    override var internal_recursive_readOnlyElem: Boolean = false

    /**
     * Records, for each referring element, the reference names through which it points here;
     * delete advertises REMOVE to these and then clears them.
     */
    override var internal_inboundReferences: java.util.HashMap<org.kevoree.modeling.api.KMFContainer, kotlin.collections.MutableSet<kotlin.String>> = java.util.HashMap<org.kevoree.modeling.api.KMFContainer, kotlin.collections.MutableSet<kotlin.String>>()

    override var internal_deleteInProgress: Boolean = false

    override var internal_is_deleted: Boolean = false

    override var is_root: Boolean = false

    override var path_cache: String? = null

    override var key_cache: String? = null

    /**
     * Caches generated_KMF_ID on first use; the identifier setter resets the cache so that the
     * next call picks up the new value.
     */
    override fun internalGetKey(): String? {
        if (key_cache != null) {
            return key_cache
        } else {
            key_cache = this.generated_KMF_ID
            return key_cache
        }
    }

    override fun findSubFeaturesByID(key: String): AbstractFeature? {
        return _subFeatures[key];
    }


    /**
     * Only the subFeatures relation can be searched; any other relation name returns null rather
     * than throwing.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        if (relationName.equals(Constants.ref_subFeatures)) {
            return this.findSubFeaturesByID(idP);
        } else {
            return null;
        }
    }

    /**
     * Only contained references are visited, and only when containedReference is true;
     * nonContainedReference is passed down to children but selects nothing at this level.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean,
                       nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            var openRef = visitor.beginVisitRef(Constants.ref_subFeatures, Constants.pcm_AbstractFeature);
            // The children are visited only if the visitor accepts the reference, but endVisitRef
            // is called either way, so every beginVisitRef is matched.
            if (openRef) {
                // Each key is looked up again, so a child removed concurrently during the walk is
                // passed to internal_visit as null.
                _subFeatures.keys.forEach{ key ->
                    this.internal_visit(visitor, _subFeatures[key], recursive,
                        containedReference, nonContainedReference, Constants.ref_subFeatures)
                }
            }
            visitor.endVisitRef(Constants.ref_subFeatures)
        }
        visitor.endVisitElem(this)
    }


    /**
     * Visits name first and then generated_KMF_ID, each tagged with its attribute constant.
     */
    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(this.name, Constants.att_name, this)
        visitor.visit(this.generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }


    override fun metaClassName(): String {
        return Constants.pcm_FeatureGroup
    }

    /**
     * From here on, each override forwards to KMFContainerImpl through an explicit super call and
     * adds no behaviour of its own.
     */
    override fun isDeleted(): Boolean {
        return super<KMFContainerImpl>.isDeleted()
    }

    override fun eContainer(): KMFContainer? {
        return super<KMFContainerImpl>.eContainer()
    }

    override fun addInboundReference(path: KMFContainer, refName: String) {
        super<KMFContainerImpl>.addInboundReference(path, refName)
    }

    override fun removeInboundReference(path: KMFContainer, refName: String) {
        super<KMFContainerImpl>.removeInboundReference(path, refName)
    }

    override fun advertiseInboundRefs(action: ActionType, value: Any?) {
        super<KMFContainerImpl>.advertiseInboundRefs(action, value)
    }

    override fun setRecursiveReadOnly() {
        super<KMFContainerImpl>.setRecursiveReadOnly()
    }

    override fun setInternalReadOnly() {
        super<KMFContainerImpl>.setInternalReadOnly()
    }

    override fun setInternalRecursiveReadOnly() {
        super<KMFContainerImpl>.setInternalRecursiveReadOnly()
    }

    override fun getRefInParent(): String? {
        return super<KMFContainerImpl>.getRefInParent()
    }

    override fun isReadOnly(): Boolean {
        return super<KMFContainerImpl>.isReadOnly()
    }

    override fun isRecursiveReadOnly(): Boolean {
        return super<KMFContainerImpl>.isRecursiveReadOnly()
    }

    /**
     * Called with all three arguments null when a child is detached, and with this group and a
     * RemoveFromContainerCommand when a child is added.
     */
    override fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?,
                               refNameInParent: String?) {
        super<KMFContainerImpl>.setEContainer(container, unsetCmd, refNameInParent)
    }

    override fun select(query: String): List<KMFContainer> {
        return super<KMFContainerImpl>.select(query)
    }

    override fun addModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelElementListener(lst)
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelElementListener(lst)
    }

    override fun removeAllModelElementListeners() {
        super<KMFContainerImpl>.removeAllModelElementListeners()
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.addModelTreeListener(lst)
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        super<KMFContainerImpl>.removeModelTreeListener(lst)
    }

    override fun removeAllModelTreeListeners() {
        super<KMFContainerImpl>.removeAllModelTreeListeners()
    }

    override fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean,
                                containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        super<KMFContainerImpl>.internal_visit(visitor, internalElem, recursive, containedReference,
            nonContainedReference, refName)
    }

    override fun isRoot(): Boolean {
        return super<KMFContainerImpl>.isRoot()
    }

    override fun path(): String {
        return super<KMFContainerImpl>.path()
    }

    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.modelEquals(similarObj)
    }

    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        return super<KMFContainerImpl>.deepModelEquals(similarObj)
    }

    override fun findByPath(query: String): KMFContainer? {
        return super<KMFContainerImpl>.findByPath(query)
    }

    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean,
                              onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.createTraces(similarObj, isInter, isMerge, onlyReferences, onlyAttributes)
    }

    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        return super<KMFContainerImpl>.toTraces(attributes, references)
    }

    override fun visitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitNotContained(visitor)
    }

    override fun visitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitContained(visitor)
    }

    override fun visitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.visitReferences(visitor)
    }

    override fun deepVisitNotContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitNotContained(visitor)
    }

    override fun deepVisitContained(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitContained(visitor)
    }

    override fun deepVisitReferences(visitor: ModelVisitor) {
        super<KMFContainerImpl>.deepVisitReferences(visitor)
    }

}
