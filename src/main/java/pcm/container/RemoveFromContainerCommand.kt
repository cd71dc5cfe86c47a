package pcm.container

import org.kevoree.modeling.api.util.ActionType

/**
 * Kept by a contained element to leave its container: run() applies the removal to target. A target
 * that is itself being deleted is left as it is.
 */
class RemoveFromContainerCommand(private val target: KMFContainerImpl, private val mutationType: ActionType, private val refName: String, private val element: Any?) {
    fun run() {
        if (!target.internal_deleteInProgress) {
            target.reflexiveMutator(mutationType, refName, element, false, false)
        }
    }
}
