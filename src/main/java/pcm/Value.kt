/*
 * Common supertype of every value kind shown here, each carrying an optional string identifier.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface Value : KMFContainer {
    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String) : pcm.Value
}
