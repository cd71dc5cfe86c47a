/*
 * Toggles one key per visited reference, built from the reference name and the target's path. The
 * first sighting stores payload and a second removes it, so references common to both walks cancel
 * out.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelVisitor

class ModelEqualsRefVisitor(private val payload: String?, private val values: java.util.HashMap<String, String?>) : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        val concatedKey: String = refNameInParent + "_" + elem.path()
        // containsKey is used, so a key stored with a null payload still counts as present.
        if (values.containsKey(concatedKey)) {
            values.remove(concatedKey)
        } else {
            values.put(concatedKey, payload)
        }
    }
}
