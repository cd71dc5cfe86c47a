/*
 * CellImpl holds one product's entry: a content string, a plain feature reference and a contained
 * interpretation Value. Its setters keep the other side in step. Setting feature records the cell
 * as an inbound holder on the feature. Setting interpretation attaches the Value as a child, along
 * with a command that clears the field again if the Value moves elsewhere. reflexiveMutator is the
 * name-keyed entry used by those commands and by deleted elements. findByID, visit and
 * visitAttributes expose the two references and two attributes to the shared code in
 * KMFContainerImpl, and every setter throws while the element is read-only.
 */
package pcm.impl

import java.util.Date
import java.util.HashMap
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelAttributeVisitor
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.Cell
import pcm.Feature
import pcm.Value
import pcm.container.KMFContainerImpl
import pcm.container.RemoveFromContainerCommand
import pcm.util.Constants

class CellImpl : KMFContainerImpl, Cell {

    override var internal_eContainer: KMFContainer? = null
    override var internal_containmentRefName: String? = null
    override var internal_unsetCmd: RemoveFromContainerCommand? = null
    override var internal_readOnlyElem: Boolean = false
    override var internal_recursive_readOnlyElem: Boolean = false
    /**
     * Each cell starts with its own empty map of holders pointing at it.
     */
    override var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>> = HashMap<KMFContainer, MutableSet<String>>()
    override var internal_deleteInProgress: Boolean = false
    override var internal_is_deleted: Boolean = false
    override var is_root: Boolean = false
    override var path_cache: String? = null
    override var key_cache: String? = null

    /**
     * The interpretation is deleted with the cell; the feature is only no longer referenced.
     */
    override fun delete() {
        // Set first: deleting the interpretation runs its removal command, whose target is this
        // cell, and the command skips a target whose delete is in progress.
        internal_deleteInProgress = true
        interpretation?.delete()
        // Clearing through the setter also removes this cell from the feature's inbound holders.
        feature = null
        // Elements that point at this cell are told to drop it; the map is cleared afterwards.
        advertiseInboundRefs(ActionType.REMOVE, this)
        internal_inboundReferences.clear()
        // Leaving the container comes last, through the command stored when the cell was attached.
        internal_unsetCmd?.run()
        internal_is_deleted = true
    }

    override fun withGenerated_KMF_ID(p: String): Cell {
        generated_KMF_ID = p
        return this
    }

    /**
     * Default id is the hash code's digits followed by the current time in milliseconds: hash 42
     * at time 1000 gives "421000".
     */
    override var generated_KMF_ID: String? = "" + hashCode() + Date().time
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (iP != field) {
                // The parent still files this element under the old key, so it is read first.
                val oldId = internalGetKey()
                val previousParent = eContainer()
                val previousRefNameInParent = getRefInParent()
                // Both caches are cleared before the new id is stored, so the next internalGetKey
                // returns the new id.
                path_cache = null
                key_cache = null
                field = iP
                // The parent is told with the old key so it can refile this element. The !! relies
                // on a reference name having been stored whenever a parent was.
                previousParent?.reflexiveMutator(ActionType.RENEW_INDEX, previousRefNameInParent!!, oldId, false, false)
            }
        }

    override fun withContent(p: String): Cell {
        content = p
        return this
    }

    override var content: String? = Constants.STRING_DEFAULTVAL
        set(iP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            field = iP
        }

    private var featureField: Feature? = null

    /**
     * Not contained: the feature only lists this cell among its inbound references, so that its
     * deletion sets this back to null.
     */
    override var feature: Feature?
        get() = featureField
        set(featureP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            // Reassigning the same feature does nothing, so the inbound holder set stays as it is.
            if (featureField != featureP) {
                (featureField as KMFContainerImpl?)?.removeInboundReference(this, Constants.ref_feature)
                (featureP as KMFContainerImpl?)?.addInboundReference(this, Constants.ref_feature)
                featureField = featureP
            }
        }

    override fun withFeature(ref: Feature): Cell {
        feature = ref
        return this
    }

    private var interpretationField: Value? = null

    /**
     * Contained: the old interpretation leaves this cell before the new one is attached.
     */
    override var interpretation: Value?
        get() = interpretationField
        set(interpretationP) {
            if (isReadOnly()) throw Exception(Constants.READ_ONLY_EXCEPTION)
            if (interpretationField != interpretationP) {
                // The old Value is detached with null, which drops its removal command without
                // running it.
                val oldInterpretation = interpretationField as KMFContainerImpl?
                oldInterpretation?.setEContainer(null, null, null)
                oldInterpretation?.removeInboundReference(this, Constants.ref_interpretation)
                // Attaching runs the new Value's previous removal first. If it was another cell's
                // interpretation, that cell's field becomes null before this one takes it.
                if (interpretationP != null) {
                    (interpretationP as KMFContainerImpl).setEContainer(this, RemoveFromContainerCommand(this, ActionType.SET, Constants.ref_interpretation, null), Constants.ref_interpretation)
                    interpretationP.addInboundReference(this, Constants.ref_interpretation)
                }
                // The field changes last, after both Values' container and holder records are
                // updated.
                interpretationField = interpretationP
            }
        }

    override fun withInterpretation(ref: Value): Cell {
        interpretation = ref
        return this
    }

    /**
     * For the two single references ADD behaves like SET and REMOVE clears the reference.
     */
    override fun reflexiveMutator(mutationType: ActionType, refName: String, value: Any?, setOpposite: Boolean, fireEvents: Boolean) {
        when (refName) {
            // as? turns a value of the wrong type into null instead of throwing.
            Constants.att_generated_KMF_ID -> generated_KMF_ID = value as? String
            Constants.att_content -> content = value as? String
            Constants.ref_feature -> when (mutationType) {
                // ADD is treated as SET because a cell holds only one feature.
                ActionType.SET, ActionType.ADD -> feature = value as? Feature
                ActionType.REMOVE -> feature = null
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
            Constants.ref_interpretation -> when (mutationType) {
                ActionType.SET, ActionType.ADD -> interpretation = value as? Value
                ActionType.REMOVE -> interpretation = null
                // A single reference keeps no index by key, so the RENEW_INDEX sent by the Value's
                // id setter needs no work.
                ActionType.RENEW_INDEX -> {}
                else -> throw Exception(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + mutationType)
            }
            else -> throw Exception("Can not reflexively $mutationType for $refName on $this")
        }
    }

    /**
     * The key is the id, cached until the id setter clears it.
     */
    override fun internalGetKey(): String? {
        if (key_cache == null) {
            key_cache = generated_KMF_ID
        }
        return key_cache
    }

    /**
     * A reference is returned only if its key equals idP: asking for key "x" while the
     * interpretation is keyed "y" gives null.
     */
    override fun findByID(relationName: String, idP: String): KMFContainer? {
        val objFound: KMFContainer? = when (relationName) {
            Constants.ref_feature -> feature
            Constants.ref_interpretation -> interpretation
            else -> null
        }
        return if (objFound != null && objFound.internalGetKey() == idP) objFound else null
    }

    override fun visit(visitor: ModelVisitor, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean) {
        visitor.beginVisitElem(this)
        if (containedReference) {
            // The interpretation is visited as contained and the feature as non-contained,
            // matching the flags. If beginVisitRef declines, the element is skipped but
            // endVisitRef is still called.
            if (visitor.beginVisitRef(Constants.ref_interpretation, Constants.pcm_Value)) {
                internal_visit(visitor, interpretation, recursive, containedReference, nonContainedReference, Constants.ref_interpretation)
            }
            visitor.endVisitRef(Constants.ref_interpretation)
        }
        if (nonContainedReference) {
            if (visitor.beginVisitRef(Constants.ref_feature, Constants.pcm_Feature)) {
                internal_visit(visitor, feature, recursive, containedReference, nonContainedReference, Constants.ref_feature)
            }
            visitor.endVisitRef(Constants.ref_feature)
        }
        visitor.endVisitElem(this)
    }

    override fun visitAttributes(visitor: ModelAttributeVisitor) {
        // Attributes are reported content first, then id.
        visitor.visit(content, Constants.att_content, this)
        visitor.visit(generated_KMF_ID, Constants.att_generated_KMF_ID, this)
    }

    override fun metaClassName(): String = Constants.pcm_Cell
}
