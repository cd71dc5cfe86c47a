package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * One product's entry for a feature: the raw content and its interpretation as a Value.
 */
interface Cell : KMFContainer {
    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String) : pcm.Cell
    var content: String?
    fun withContent(p: String) : pcm.Cell
    var feature: pcm.Feature?
    fun withFeature(ref: pcm.Feature) : pcm.Cell
    var interpretation: pcm.Value?
    fun withInterpretation(ref: pcm.Value) : pcm.Cell
}
