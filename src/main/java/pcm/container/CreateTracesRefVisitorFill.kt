/*
 * Adds one entry per visited reference, keyed as reference name, underscore, then the target's
 * path, and gives every entry the same payload.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelVisitor

class CreateTracesRefVisitorFill(private val values: java.util.HashMap<String, String?>, private val payload: String?) : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        val concatedKey: String = refNameInParent + "_" + elem.path()
        values.put(concatedKey, payload)
    }
}
