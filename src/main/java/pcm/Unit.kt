/*
 * Declares a value that pairs an optional unit string with a referenced Value; within this
 * package, the name Unit refers to this type rather than Kotlin's.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface Unit : KMFContainer, Value {
    var unit: String?
    fun withUnit(p: String) : pcm.Unit
    var value: Value?
    fun withValue(ref: pcm.Value) : pcm.Unit
}
