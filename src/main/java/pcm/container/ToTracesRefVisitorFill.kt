/*
 * Emits one add trace for each visited reference, from outer's path to the referenced element's
 * path under the reference name, without filtering any reference.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.trace.ModelAddTrace
import org.kevoree.modeling.api.util.ModelVisitor

class ToTracesRefVisitorFill(private val outer: KMFContainerImpl, private val traces: java.util.ArrayList<Any>) : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        traces.add(ModelAddTrace(outer.path(), refNameInParent, elem.path(), null))
    }
}
