/*
 * Declares a value kind holding an optional Double, also settable through a method that returns
 * the element type.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface RealValue : KMFContainer, Value {
    var value: Double?
    fun withValue(p: Double) : pcm.RealValue
}
