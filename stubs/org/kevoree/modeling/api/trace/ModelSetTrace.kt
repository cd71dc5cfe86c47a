// Stand-in for the org.kevoree.modeling.api library: sets an attribute (content) or a reference (objPath).
package org.kevoree.modeling.api.trace

data class ModelSetTrace(val srcPath: String, val refName: String, val objPath: String?, val content: String?, val typeName: String?) : ModelTrace
