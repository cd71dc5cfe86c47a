// Stand-in for the org.kevoree.modeling.api library: called once for each attribute of an element.
package org.kevoree.modeling.api.util

import org.kevoree.modeling.api.KMFContainer

interface ModelAttributeVisitor {
    fun visit(value: Any?, name: String, parent: KMFContainer)
}
