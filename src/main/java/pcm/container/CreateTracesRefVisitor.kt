/*
 * Checks the visited object's references against keys stored by CreateTracesRefVisitorFill. When
 * isInter is true it emits an add trace for each reference found in the map, and when false for
 * each reference the map lacks.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.trace.ModelAddTrace
import org.kevoree.modeling.api.util.ModelVisitor

class CreateTracesRefVisitor(private val outer: KMFContainerImpl, private val values: java.util.HashMap<String, String?>, private val traces: java.util.ArrayList<Any>, private val isInter: Boolean) : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        val concatedKey: String = refNameInParent + "_" + elem.path()
        // A key stored with a null payload reads the same as an absent one, so it takes the
        // not-found branch; every visited key is removed afterwards.
        if (values[concatedKey] != null) {
            if (isInter) {
                // same add
                traces.add(ModelAddTrace(outer.path(), refNameInParent, elem.path(), null))
            }
        } else {
            if (!isInter) {
                traces.add(ModelAddTrace(outer.path(), refNameInParent, elem.path(), null))
            }
        }
        values.remove(concatedKey)
    }
}
