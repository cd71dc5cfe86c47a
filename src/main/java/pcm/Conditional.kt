/*
 * A Value that pairs a condition Value with a value Value, with chainable setters.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface Conditional : KMFContainer, Value {
    var condition: Value?
    fun withCondition(ref: pcm.Value) : pcm.Conditional
    var value: Value?
    fun withValue(ref: pcm.Value) : pcm.Conditional
}
