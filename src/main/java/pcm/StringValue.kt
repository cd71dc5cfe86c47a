/*
 * Declares a value kind holding optional text, also settable through a method that returns the
 * element type.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface StringValue : KMFContainer, Value {
    var value: String?
    fun withValue(p: String) : pcm.StringValue
}
