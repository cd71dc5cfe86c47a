/*
 * Declares another memberless Value kind that carries no data beyond its type.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface NotAvailable : KMFContainer,Value {
	 
}
