/*
 * Stores each visited attribute's flattened value under its name, giving the map
 * CreateTracesAttVisitor later compares against.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.AttConverter
import org.kevoree.modeling.api.util.ModelAttributeVisitor

class CreateTracesAttVisitorFill(private val values: java.util.HashMap<String, String?>) : ModelAttributeVisitor {
    override fun visit(value: Any?, name: String, parent: KMFContainer) {
        values.put(name, AttConverter.convFlatAtt(value))
    }
}
