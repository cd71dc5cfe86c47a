package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * @property var value: Int
 */
interface IntegerValue : KMFContainer,Value {
	 /**
	  * Nullable, so it may be unset; withValue accepts only a non-null Int.
	  */
	 public var value: Int?
	 public fun withValue(p: Int):pcm.IntegerValue
	
}
