/*
 * Compares each visited element with the element at the same path under finalRoot; the first
 * mismatch clears the shared flag and stops the walk, otherwise the flag keeps its prior value.
 */
package pcm.container

import kotlin.jvm.internal.Ref
import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelVisitor

class DeepModelEqualsObjVisitor(private val resultTest: Ref.BooleanRef, private val finalRoot: KMFContainer) : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        val similarSubObj = finalRoot.findByPath(elem.path())
        if (!elem.modelEquals(similarSubObj)) {
            resultTest.element = false
            stopVisit()
        }
    }
}
