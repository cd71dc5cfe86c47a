/*
 * Sets both read-only flags on each visited element, but skips the children of an element that is
 * already recursively read-only.
 */
package pcm.container

import org.kevoree.modeling.api.KMFContainer
import org.kevoree.modeling.api.util.ModelVisitor

class SetRecursiveReadOnlyRecVisitor() : ModelVisitor() {

    override fun visit(elem: KMFContainer, refNameInParent: String, parent: KMFContainer) {
        if(elem.isRecursiveReadOnly()){
            this.noChildrenVisit()
        } else {
            (elem as KMFContainerImpl).setInternalRecursiveReadOnly()
            elem.setInternalReadOnly()
        }
    }

}
