// Stand-in for the org.kevoree.modeling.api library: turns an attribute value into the text that traces carry.
package org.kevoree.modeling.api.util

object AttConverter {
    fun convFlatAtt(value: Any?): String? = value?.toString()
}
