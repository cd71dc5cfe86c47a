package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * Conceptual FeatureGroup interface. Conceptual interface is built from: subFeatures
 * @property var subFeatures: AbstractFeature list
 */
interface FeatureGroup : KMFContainer,AbstractFeature {
	 /**
	  * FeatureGroup is itself an AbstractFeature, so groups can nest inside other groups.
	  */
	 public var subFeatures: List<pcm.AbstractFeature>
	 	//addAll for vars
	 public fun addAllSubFeatures(subFeatures: List<pcm.AbstractFeature>):pcm.FeatureGroup
	 public fun addSubFeatures(subFeatures: pcm.AbstractFeature):pcm.FeatureGroup
	 	//removeAll for vars
	 public fun removeAllSubFeatures():pcm.FeatureGroup
	 public fun removeSubFeatures(subFeatures: pcm.AbstractFeature):pcm.FeatureGroup
	 
	 /**
	  * Nullable: callers must handle a key that matches nothing.
	  */
	 public fun findSubFeaturesByID(key: String):pcm.AbstractFeature?
}
