/*
 * Declares a Value that may hold another, nullable, Value inside it.
 */
package pcm

interface Partial : org.kevoree.modeling.api.KMFContainer, pcm.Value {

    fun withValue(ref : pcm.Value) : Partial
    var value : pcm.Value?

}
