/*
 * Emits one set trace for each visited attribute, rooted at outer's path and carrying the
 * flattened value. No comparison is made, so every attribute the walk reaches is recorded.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.trace.ModelSetTrace
import org.kevoree.modeling.api.util.AttConverter
import org.kevoree.modeling.api.util.ModelAttributeVisitor

class ToTracesAttVisitorFill(private val outer: KMFContainerImpl, private val traces: java.util.ArrayList<Any>) : ModelAttributeVisitor {

    override fun visit(value: Any?, name: String, parent: KMFContainer) {
        traces.add(ModelSetTrace(outer.path(), name, null, AttConverter.convFlatAtt(value), null))
    }
}
