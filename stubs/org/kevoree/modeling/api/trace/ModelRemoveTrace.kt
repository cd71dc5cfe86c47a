// Stand-in for the org.kevoree.modeling.api library: removes the element at objPath from a reference.
package org.kevoree.modeling.api.trace

data class ModelRemoveTrace(val srcPath: String, val refName: String, val objPath: String) : ModelTrace
