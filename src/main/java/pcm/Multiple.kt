package pcm

import org.kevoree.modeling.api.KMFContainer

/**
 * Conceptual Multiple interface. Conceptual interface is built from: subvalues
 * @property var subvalues: Value list
 */
interface Multiple : KMFContainer,Value {
	 /**
	  * Multiple is itself a Value, so subvalues may hold further Multiples.
	  */
	 public var subvalues: List<pcm.Value>
	 	//addAll for vars
	 public fun addAllSubvalues(subvalues: List<pcm.Value>):pcm.Multiple
	 public fun addSubvalues(subvalues: pcm.Value):pcm.Multiple
	 	//removeAll for vars
	 public fun removeAllSubvalues():pcm.Multiple
	 public fun removeSubvalues(subvalues: pcm.Value):pcm.Multiple
	 
	 /**
	  * Nullable: callers must handle an unmatched key.
	  */
	 public fun findSubvaluesByID(key: String):pcm.Value?
}
