/*
 * Declares a Value kind with no members, recognised only by its type.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface NotApplicable : KMFContainer,Value {
	 
}
