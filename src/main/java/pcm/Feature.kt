package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * Conceptual Feature interface, with no members of its own.
 */
interface Feature : KMFContainer,AbstractFeature {
	 
}
