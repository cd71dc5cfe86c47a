/*
 * Compares the visited object's attributes with a map filled earlier, flattening each value with
 * AttConverter. When isInter is true it emits a set trace for each attribute that matches the map,
 * and when false for each attribute that differs from it.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.trace.ModelSetTrace
import org.kevoree.modeling.api.util.AttConverter
import org.kevoree.modeling.api.util.ModelAttributeVisitor

class CreateTracesAttVisitor(private val outer: KMFContainerImpl, private val values: java.util.HashMap<String, String?>, private val traces: java.util.ArrayList<Any>, private val isInter: Boolean) : ModelAttributeVisitor {
    override fun visit(value: Any?, name: String, parent: KMFContainer) {
        val attVal2: String? = AttConverter.convFlatAtt(value)
        // A missing key also reads as null, so a null attribute matches a name the map never held;
        // each visited name is then removed.
        if (values[name] == attVal2) {
            if (isInter) {
                traces.add(ModelSetTrace(outer.path(), name, null, attVal2, null))
            }
        } else {
            if (!isInter) {
                traces.add(ModelSetTrace(outer.path(), name, null, attVal2, null))
            }
        }
        values.remove(name)
    }
}
