/*
 * Supplies the behaviour that all model elements share: containment bookkeeping, building and
 * resolving paths, queries, read-only flags, equality, traces, visiting and listener registration.
 * Each implementing class declares the state fields. The methods here read and write those fields
 * and call back into the class's own visit, visitAttributes, reflexiveMutator, findByID and
 * internalGetKey. Paths are built upward through eContainer and resolved downward through
 * findByID, one refName[key] step at a time. Containment changes go through setEContainer, which
 * runs the stored removal command. Plain links are recorded as inbound references, so an element
 * being deleted can notify whoever points at it.
 */
package pcm.container

import java.util.HashMap
import java.util.WeakHashMap
import kotlin.jvm.internal.Ref
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.events.ModelElementListener
import org.kevoree.modeling.api.trace.ModelRemoveTrace
import org.kevoree.modeling.api.trace.ModelSetTrace
import org.kevoree.modeling.api.trace.ModelTrace
import org.kevoree.modeling.api.util.ActionType
import org.kevoree.modeling.api.util.ModelVisitor
import pcm.util.Constants

/**
 * Weak keys: an element's listener list goes away once nothing else keeps the element reachable.
 */
private val elementListeners = WeakHashMap<KMFContainer, MutableList<ModelElementListener>>()
private val treeListeners = WeakHashMap<KMFContainer, MutableList<ModelElementListener>>()

/**
 * The element operations shared by every model class; each class holds the state declared here.
 */
interface KMFContainerImpl : KMFContainer {
    // Null on a root; isRoot reads this field, not is_root.
    var internal_eContainer: KMFContainer?
    var internal_containmentRefName: String?
    var internal_unsetCmd: RemoveFromContainerCommand?
    var internal_readOnlyElem: Boolean
    // Once true, setRecursiveReadOnly returns at once, so the subtree is walked only the first
    // time.
    var internal_recursive_readOnlyElem: Boolean
    // Maps each element that points here to the names of its references doing so;
    // advertiseInboundRefs walks this map.
    var internal_inboundReferences: HashMap<KMFContainer, MutableSet<String>>
    // Set first thing in delete, so removal commands aimed at this element and notifications to it
    // as a holder are skipped while it is torn down.
    var internal_deleteInProgress: Boolean
    var internal_is_deleted: Boolean
    var is_root: Boolean
    // The id setters clear both caches. path() below computes the path fresh each time without
    // reading path_cache.
    var path_cache: String?
    var key_cache: String?

    override fun eContainer(): KMFContainer? = internal_eContainer

    override fun getRefInParent(): String? = internal_containmentRefName

    override fun isRoot(): Boolean = internal_eContainer == null

    override fun isDeleted(): Boolean = internal_is_deleted

    /**
     * Attaching to another container, or to another reference of the same one, first runs the
     * command that removes this element from where it was.
     */
    fun setEContainer(container: KMFContainer?, unsetCmd: RemoveFromContainerCommand?, refNameInParent: String?) {
        // The command is taken and the field cleared before running it. Running it makes the old
        // container reset its field, which calls back into setEContainer(null, null, null) on this
        // element; with the field already null, that nested call runs nothing again.
        val previousCmd = internal_unsetCmd
        internal_unsetCmd = null
        // Only runs when attaching to a non-null container that differs by identity or by
        // reference name. Detaching with null just drops the command. Example: moving a Value from
        // cell X to cell Y first sets X's interpretation to null.
        if (container != null && previousCmd != null && (internal_eContainer !== container || internal_containmentRefName != refNameInParent)) {
            previousCmd.run()
        }
        // Assigned only after the removal, because the re-entrant detach above clears these same
        // fields.
        internal_eContainer = container
        internal_unsetCmd = unsetCmd
        internal_containmentRefName = refNameInParent
    }

    /**
     * The chain of refName[key] from the root, joined by "/"; the root's own path is "".
     */
    override fun path(): String {
        // A root, or any element without a container, has the path "".
        val container = eContainer() ?: return ""
        val parentPath = container.path()
        // Example: if the parent's path is "p[x]" and this element sits under reference "q" with
        // key "y", the result is "p[x]/q[y]".
        val step = getRefInParent() + "[" + internalGetKey() + "]"
        return if (parentPath == "") step else "$parentPath/$step"
    }

    override fun findByPath(query: String): KMFContainer? {
        var current: KMFContainer = this
        // Empty steps are dropped, so "" or "/" returns this element. Each step is split at its
        // first '[' into a reference name and a key, and a step that finds nothing makes the whole
        // lookup return null.
        for (step in query.split('/').filter { it != "" }) {
            current = current.findByID(step.substringBefore('['), step.substringAfter('[').removeSuffix("]")) ?: return null
        }
        return current
    }

    /**
     * Like findByPath, but a key may be "*" and a reference name may be Constants.KMFQL_CONTAINED.
     */
    override fun select(query: String): List<KMFContainer> {
        // Starts from this element. Each step replaces the selection with the matching direct
        // children of every selected element, because neither visit used below is deep.
        var selected: List<KMFContainer> = listOf(this)
        for (step in query.split('/').filter { it != "" }) {
            val refName = step.substringBefore('[')
            val key = step.substringAfter('[').removeSuffix("]")
            val next = ArrayList<KMFContainer>()
            val collector = object : ModelVisitor() {
                override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
                    // An element is kept when the reference name matches (or is the wildcard name)
                    // and the key matches (or is "*").
                    if ((refName == Constants.KMFQL_CONTAINED || refName == refNameInParent) && (key == "*" || key == elem.internalGetKey())) {
                        next.add(elem)
                    }
                }
            }
            for (elem in selected) {
                // The wildcard name only walks containment. A named step walks both contained and
                // plain references, so it can follow a link such as a cell's feature.
                if (refName == Constants.KMFQL_CONTAINED) elem.visitContained(collector) else elem.visitReferences(collector)
            }
            selected = next
        }
        return selected
    }

    // The parameter called path is the holder element. Each holder keeps a set of names, so adding
    // the same link twice changes nothing.
    fun addInboundReference(path: KMFContainer, refName: String) {
        internal_inboundReferences.getOrPut(path) { HashSet() }.add(refName)
    }

    fun removeInboundReference(path: KMFContainer, refName: String) {
        val refNames = internal_inboundReferences[path] ?: return
        refNames.remove(refName)
        // A holder with no names left is removed, so the map only lists elements that still point
        // here.
        if (refNames.isEmpty()) {
            internal_inboundReferences.remove(path)
        }
    }

    /**
     * Applies action with value to every reference that points here, except from holders that are
     * being deleted themselves.
     */
    fun advertiseInboundRefs(action: ActionType, value: Any?) {
        // Both the map and each name set are copied. The mutator called on the holder changes this
        // map (a cell setting feature to null calls removeInboundReference here), which would
        // break a live iteration.
        for ((holder, refNames) in HashMap(internal_inboundReferences)) {
            // Every holder is cast to KMFContainerImpl, so all holders are expected to implement
            // it.
            if (!(holder as KMFContainerImpl).internal_deleteInProgress) {
                for (refName in refNames.toList()) {
                    // From delete this is REMOVE with the deleted element as the value, which
                    // makes a cell clear its feature, for example.
                    holder.reflexiveMutator(action, refName, value, false, false)
                }
            }
        }
    }

    override fun isReadOnly(): Boolean = internal_readOnlyElem

    override fun isRecursiveReadOnly(): Boolean = internal_recursive_readOnlyElem

    fun setInternalReadOnly() {
        internal_readOnlyElem = true
    }

    fun setInternalRecursiveReadOnly() {
        internal_recursive_readOnlyElem = true
    }

    override fun setRecursiveReadOnly() {
        if (internal_recursive_readOnlyElem) {
            return
        }
        // Both flags are set before the descent, so an element reached again during the visit
        // already reports read-only.
        setInternalRecursiveReadOnly()
        setInternalReadOnly()
        deepVisitContained(SetRecursiveReadOnlyRecVisitor())
    }

    override fun modelEquals(similarObj: KMFContainer?): Boolean {
        // Elements of different meta classes are never equal, and null never is.
        if (similarObj == null || similarObj.metaClassName() != metaClassName()) {
            return false
        }
        val values = HashMap<String, String?>()
        val attVisitor = ModelEqualsAttVisitor(values)
        // Both elements feed the same map through one visitor; equality depends on that map being
        // empty after both visits.
        visitAttributes(attVisitor)
        similarObj.visitAttributes(attVisitor)
        if (values.isNotEmpty()) {
            return false
        }
        // References are compared the same way, with a fresh visitor over the same, now empty,
        // map.
        val refVisitor = ModelEqualsRefVisitor(null, values)
        visitReferences(refVisitor)
        similarObj.visitReferences(refVisitor)
        return values.isEmpty()
    }

    /**
     * Each contained element is compared with the one at its path under similarObj's root.
     */
    override fun deepModelEquals(similarObj: KMFContainer?): Boolean {
        if (!modelEquals(similarObj)) {
            return false
        }
        // modelEquals returned true, which rules out null, so the !! cannot fail here.
        var finalRoot: KMFContainer = similarObj!!
        while (finalRoot.eContainer() != null) {
            finalRoot = finalRoot.eContainer()!!
        }
        val resultTest = Ref.BooleanRef()
        resultTest.element = true
        // The visitor gets a mutable flag that it can turn false, and the root of the other model
        // to look paths up in.
        deepVisitContained(DeepModelEqualsObjVisitor(resultTest, finalRoot))
        return resultTest.element
    }

    /**
     * The traces that turn this element into similarObj or, with isInter, the ones both share. A
     * merge only adds: attributes and references that similarObj lacks are then kept.
     */
    override fun createTraces(similarObj: KMFContainer?, isInter: Boolean, isMerge: Boolean, onlyReferences: Boolean, onlyAttributes: Boolean): List<ModelTrace> {
        // Collected as Any and filtered down to ModelTrace on return.
        val traces = ArrayList<Any>()
        val values = HashMap<String, String?>()
        if (!onlyReferences) {
            visitAttributes(CreateTracesAttVisitorFill(values))
            similarObj?.visitAttributes(CreateTracesAttVisitor(this, values, traces, isInter))
            if (!isInter && !isMerge) {
                // Without isInter or isMerge, each attribute name still left in the map becomes a
                // trace that sets that attribute to null on this path.
                values.keys.forEach { name -> traces.add(ModelSetTrace(path(), name, null, null, null)) }
            }
            values.clear()
        }
        if (!onlyAttributes) {
            visitReferences(CreateTracesRefVisitorFill(values, "present"))
            similarObj?.visitReferences(CreateTracesRefVisitor(this, values, traces, isInter))
            if (!isInter && !isMerge) {
                // Each leftover key is split at its first '_' into the reference name and the
                // target key of the removal trace.
                values.keys.forEach { key -> traces.add(ModelRemoveTrace(path(), key.substringBefore('_'), key.substringAfter('_'))) }
            }
        }
        return traces.filterIsInstance<ModelTrace>()
    }

    override fun toTraces(attributes: Boolean, references: Boolean): List<ModelTrace> {
        val traces = ArrayList<Any>()
        if (attributes) {
            visitAttributes(ToTracesAttVisitorFill(this, traces))
        }
        if (references) {
            visitReferences(ToTracesRefVisitorFill(this, traces))
        }
        return traces.filterIsInstance<ModelTrace>()
    }

    /**
     * Visits one element reached through refName, then, when recursive, what it references, unless
     * the visitor stopped the visit or skipped that element's children.
     */
    fun internal_visit(visitor: ModelVisitor, internalElem: KMFContainer?, recursive: Boolean, containedReference: Boolean, nonContainedReference: Boolean, refName: String) {
        // A null element or a stopped visit does nothing, not even the visitor callback.
        if (internalElem == null || visitor.visitStopped) {
            return
        }
        // Reset before every element, so a skip requested for a previous element does not carry
        // over.
        visitor.visitChildren = true
        visitor.visit(internalElem, refName, this)
        if (recursive && visitor.visitChildren && !visitor.visitStopped) {
            // Recursion goes through the child's own visit with the same flags, so deep visits
            // keep to the kind of reference they started with.
            internalElem.visit(visitor, recursive, containedReference, nonContainedReference)
        }
    }

    // The six visit entry points differ only in the three flags: deep or not, contained,
    // non-contained.
    override fun visitContained(visitor: ModelVisitor) = visit(visitor, false, true, false)

    override fun visitNotContained(visitor: ModelVisitor) = visit(visitor, false, false, true)

    override fun visitReferences(visitor: ModelVisitor) = visit(visitor, false, true, true)

    override fun deepVisitContained(visitor: ModelVisitor) = visit(visitor, true, true, false)

    override fun deepVisitNotContained(visitor: ModelVisitor) = visit(visitor, true, false, true)

    override fun deepVisitReferences(visitor: ModelVisitor) = visit(visitor, true, true, true)

    /**
     * Listeners are kept per element; the mutators fire no events to them.
     */
    override fun addModelElementListener(lst: ModelElementListener) {
        elementListeners.getOrPut(this) { ArrayList() }.add(lst)
    }

    override fun removeModelElementListener(lst: ModelElementListener) {
        elementListeners[this]?.remove(lst)
    }

    override fun removeAllModelElementListeners() {
        // Drops the whole list for this element.
        elementListeners.remove(this)
    }

    override fun addModelTreeListener(lst: ModelElementListener) {
        treeListeners.getOrPut(this) { ArrayList() }.add(lst)
    }

    override fun removeModelTreeListener(lst: ModelElementListener) {
        treeListeners[this]?.remove(lst)
    }

    override fun removeAllModelTreeListeners() {
        treeListeners.remove(this)
    }
}
