/*
 * Implements a model element holding one optional Double next to its generated id, on top of the
 * container behaviour of KMFContainerImpl. Both attributes refuse changes on a read-only element.
 * Only an id change clears the key and path caches and makes the former parent re-index the
 * element, because the key is built from the id alone. reflexiveMutator lets generic code set
 * either attribute by its name. visitAttributes reports both attributes, the value first.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.RealValue
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class RealValueImpl : KMFContainerImpl, RealValue {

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

    override fun delete() {
        internal_deleteInProgress = true
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // A null command is skipped, and the element is still marked deleted on the next line.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): RealValue {
        generated_KMF_ID = p
        return this
    }

    /**
     * The initializer bypasses the setter, so construction never hits the read-only check or asks
     * a parent to re-index. The default is hashCode() then the millisecond time, joined as text: a
     * hash of 7 at time 250 gives "7250".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (iP != field) {
                // The parent still files this element under the old key, so it is read first.
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                path_cache = null
                key_cache = null
                field = iP
                previousParent?.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
        }

    /**
     * The Double parameter is boxed into the nullable property, so this builder can set a value
     * but never clear one.
     */
    override fun withValue(p: Double): RealValue {
        value = p
        return this
    }

    /**
     * Unlike the id setter, this one has no equality test and touches no cache, since the cached
     * key does not depend on the value.
     */
    override var value: Double? = null
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            field = iP
        }

    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            // Anything that is not a Double, such as the Float 1.5f or the Int 2, yields null from
            // the safe cast and clears the attribute instead of being converted. this.value is
            // needed because the parameter shadows the property.
            Constants.att_value -> this.value = value as? Double
            Constants.att_generated_KMF_ID -> generated_KMF_ID = value as? String
            else -> throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    override fun internalGetKey(): String? {
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    override fun findByID(relationName: String, idP: String): KMFContainer? = null

    /**
     * The three flags are ignored, because this element has no references to walk.
     */
    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        visitor.visit(value, Constants.att_value, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String = Constants.pcm_RealValue
}
