// Stand-in for the org.kevoree.modeling.api library: adds the element at previousPath to a reference.
package org.kevoree.modeling.api.trace

data class ModelAddTrace(val srcPath: String, val refName: String, val previousPath: String?, val typeName: String?) : ModelTrace
