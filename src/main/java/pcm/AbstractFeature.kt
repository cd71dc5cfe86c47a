package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * Common type of Feature and FeatureGroup, so a group may hold both.
 */
interface AbstractFeature : KMFContainer {
    var name: String?
    fun withName(p: String) : pcm.AbstractFeature
    var generated_KMF_ID: String?
    fun withGenerated_KMF_ID(p: String) : pcm.AbstractFeature
}
