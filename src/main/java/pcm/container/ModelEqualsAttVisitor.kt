/*
 * Uses the map as a toggle across two attribute walks: the first sighting of a name stores its
 * toString value, and an equal second value removes it.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelAttributeVisitor

class ModelEqualsAttVisitor(private val values: java.util.HashMap<String, String?>) : ModelAttributeVisitor {
    override fun visit(value: Any?, name: String, parent: KMFContainer) {
        if (values.containsKey(name)) {
            // A differing second value leaves the first entry in place, so the name stays in the
            // map as a mismatch.
            if (values[name] == value?.toString()) {
                values.remove(name)
            }
        } else {
            values.put(name, value?.toString())
        }
    }
}
