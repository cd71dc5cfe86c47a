/*
 * Exercises the container behaviour that the generated pcm classes share: adding, moving and
 * replacing contained elements, key-based paths and queries, re-indexing after a key change,
 * deletion, read-only trees, equality and trace generation. Most tests start from buildMatrix,
 * whose fixed keys (products p and q, cell c, unit u, integer i, group g, feature f) make paths
 * predictable. Each test builds its own elements, so no state carries over between them.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.kevoree.modeling.api.trace.ModelAddTrace
import org.kevoree.modeling.api.trace.ModelRemoveTrace
import org.kevoree.modeling.api.trace.ModelSetTrace
import org.kevoree.modeling.api.util.ActionType
import pcm.impl.CellImpl
import pcm.impl.ConditionalImpl
import pcm.impl.FeatureGroupImpl
import pcm.impl.FeatureImpl
import pcm.impl.MultipleImpl
import pcm.impl.PCMImpl
import pcm.impl.PartialImpl
import pcm.impl.ProductImpl
import pcm.impl.UnitImpl
import pcm.util.Constants

class ContainerTest {

    /**
     * Compares keys as a set, so neither order nor repeated keys affect the assertions.
     */
    private fun keys(elements: List<org.kevoree.modeling.api.KMFContainer>) = elements.map { it.internalGetKey() }.toSet()

    @Test
    fun addingRefusesAnEmptyKeyAndIgnoresADuplicate() {
        val matrix = PCMImpl()
        // An empty key is refused with the EMPTY_KEY message before the product is added.
        val error = assertThrows<Exception> { matrix.addProducts(ProductImpl().withGenerated_KMF_ID("")) }
        assertEquals(Constants.EMPTY_KEY, error.message)
        val first = ProductImpl().withGenerated_KMF_ID("p")
        val duplicate = ProductImpl().withGenerated_KMF_ID("p")
        // The second product shares key "p", so adding it is skipped without an error: the list
        // keeps only the first, and the duplicate gets no container.
        matrix.addProducts(first).addProducts(duplicate)
        assertEquals(listOf(first), matrix.products)
        assertSame(matrix, first.eContainer())
        assertNull(duplicate.eContainer())
    }

    @Test
    fun pathFindByPathAndSelectFollowTheChainOfKeys() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        val unit = p.findValuesByID("c")!!.interpretation as pcm.Unit
        val integer = unit.value!!
        // The root's path is empty. Each level below it adds refName[key], joined by slashes.
        assertEquals("", matrix.path())
        assertEquals("products[p]/values[c]/interpretation[u]/value[i]", integer.path())
        assertSame(integer, matrix.findByPath(integer.path()))
        // A path given to a non-root element is resolved from that element.
        assertSame(unit, p.findByPath("values[c]/interpretation[u]"))
        assertNull(matrix.findByPath("products[x]/values[c]"))
        assertEquals(setOf("p", "q"), keys(matrix.select("products[*]")))
        // contained[*] matches the children of every containment relation, here the products p and
        // q and the feature group g.
        assertEquals(setOf("p", "q", "g"), keys(matrix.select("contained[*]")))
        assertEquals(listOf(integer), matrix.select("products[*]/values[c]/contained[*]/value[i]"))
        // feature is not a containment, yet select still follows it from the cell to f.
        assertEquals(setOf("f"), keys(matrix.select("products[p]/values[*]/feature[*]")))
    }

    @Test
    fun anElementAttachedElsewhereLeavesWhereItWas() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        // Adding p to a second matrix removes it from the first, so it is never held by two
        // containers.
        val other = PCMImpl().addProducts(p)
        assertNull(matrix.findProductsByID("p"))
        assertSame(other, p.eContainer())
        val value = UnitImpl()
        val partial = PartialImpl().withValue(value)
        val conditional = ConditionalImpl().withValue(value)
        assertNull(partial.value)
        // Moving the unit from value to condition of the same holder clears value and changes the
        // reference name that the unit reports.
        conditional.condition = value
        assertNull(conditional.value)
        assertEquals(Constants.ref_condition, value.getRefInParent())
    }

    @Test
    fun aReplacedValueNoLongerClearsItsHolderWhenDeleted() {
        val unit = UnitImpl().withValue(UnitImpl())
        val partial = PartialImpl().withValue(UnitImpl())
        val conditional = ConditionalImpl().withValue(UnitImpl()).withCondition(UnitImpl())
        // A lambda, so each call reads what the holders hold at that moment.
        val held = { listOf(unit.value, partial.value, conditional.value, conditional.condition) }
        val former = held()
        unit.value = UnitImpl(); partial.value = UnitImpl(); conditional.value = UnitImpl(); conditional.condition = UnitImpl()
        val current = held()
        // Deleting the replaced values must not reach back and clear their successors in the
        // holders.
        former.forEach { it!!.delete() }
        assertEquals(current, held())
    }

    @Test
    fun anElementDroppedByReplacingACollectionLeavesIt() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        val group = matrix.findFeaturesByID("g") as FeatureGroup
        val f = group.findSubFeaturesByID("f")!!
        val c = p.findValuesByID("c")!!
        val a = UnitImpl().withGenerated_KMF_ID("a")
        val multiple = MultipleImpl().addSubvalues(a).addSubvalues(UnitImpl()).addSubvalues(UnitImpl())
        // The replacements reuse the old keys. Any removal done by key alone would therefore hit
        // the new elements when the old ones are deleted on the following lines.
        matrix.products = listOf(ProductImpl().withGenerated_KMF_ID("p"))
        matrix.features = listOf(FeatureGroupImpl().withGenerated_KMF_ID("g"))
        group.subFeatures = listOf(FeatureImpl().withGenerated_KMF_ID("f"))
        p.values = listOf(CellImpl().withGenerated_KMF_ID("c"))
        multiple.subvalues = listOf(UnitImpl().withGenerated_KMF_ID("a"), UnitImpl(), UnitImpl())
        // Assigning a whole list detaches every former member, so none of them has a container
        // left.
        listOf(f, c, a, p, group).forEach { assertNull(it.eContainer()) }
        listOf(f, c, a).forEach { it.delete() }
        listOf(group.findSubFeaturesByID("f"), p.findValuesByID("c"), multiple.findSubvaluesByID("a")).forEach { assertNotNull(it) }
        listOf(p, group).forEach { it.delete() }
        assertEquals(listOf("p", "g"), listOf(matrix.products, matrix.features).map { it.single().internalGetKey() })
    }

    @Test
    fun aNewKeyIsFiledAgainByTheParentAndShowsInPaths() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        val cell = p.findValuesByID("c")!!
        // The parent re-files p under "p2", and the old key no longer finds it.
        p.generated_KMF_ID = "p2"
        assertSame(p, matrix.findProductsByID("p2"))
        assertNull(matrix.findProductsByID("p"))
        // The cell's path picks up the parent's new key.
        assertEquals("products[p2]/values[c]", cell.path())
        val group = matrix.findFeaturesByID("g") as FeatureGroup
        group.findSubFeaturesByID("f")!!.generated_KMF_ID = "f2"
        assertEquals(setOf("f2"), keys(group.subFeatures))
        // The second subvalue has a generated id, which gives the Multiple the two subvalues it
        // needs.
        val multiple = MultipleImpl().addSubvalues(UnitImpl().withGenerated_KMF_ID("a")).addSubvalues(UnitImpl())
        multiple.findSubvaluesByID("a")!!.generated_KMF_ID = "a2"
        assertNotNull(multiple.findSubvaluesByID("a2"))
    }

    @Test
    fun aDeletedElementLeavesItsHoldersAndTakesItsContentsAlong() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        val cell = p.findValuesByID("c")!!
        p.delete()
        // Deleting a product also deletes the cell that it contains.
        assertTrue(p.isDeleted() && cell.isDeleted())
        assertEquals(setOf("q"), keys(matrix.products))
        val multiple = MultipleImpl().addSubvalues(UnitImpl()).addSubvalues(UnitImpl())
        val partial = PartialImpl().withValue(multiple)
        multiple.delete()
        // A deleted value clears the single-valued reference that held it.
        assertNull(partial.value)
        assertTrue(multiple.subvalues.all { it.isDeleted() })
    }

    @Test
    fun aRecursivelyReadOnlyTreeRefusesChanges() {
        val matrix = buildMatrix()
        val unit = matrix.findByPath("products[p]/values[c]/interpretation[u]") as pcm.Unit
        matrix.setRecursiveReadOnly()
        assertTrue(unit.isReadOnly() && unit.isRecursiveReadOnly())
        // The setter refuses with READ_ONLY_EXCEPTION, and the unit keeps "GB".
        val error = assertThrows<Exception> { unit.unit = "MB" }
        assertEquals(Constants.READ_ONLY_EXCEPTION, error.message)
        assertThrows<Exception> { matrix.addProducts(ProductImpl()) }
        assertEquals("GB", unit.unit)
    }

    @Test
    fun equalityComparesAttributesAndReferencesThenTheWholeTree() {
        val a = buildMatrix()
        val b = buildMatrix()
        assertTrue(a.deepModelEquals(b))
        assertTrue(a.findProductsByID("p")!!.deepModelEquals(b.findProductsByID("p")))
        (b.findByPath("products[p]/values[c]/interpretation[u]") as pcm.Unit).unit = "MB"
        // modelEquals compares only the element's own attributes and references, so a change deep
        // in the tree is not seen. deepModelEquals does see it.
        assertTrue(a.modelEquals(b))
        assertFalse(a.deepModelEquals(b))
        assertFalse(a.findProductsByID("p")!!.deepModelEquals(b.findProductsByID("p")))
        b.removeProducts(b.findProductsByID("q")!!)
        assertFalse(a.modelEquals(b))
        // An element of another class never equals the matrix.
        assertFalse(a.modelEquals(ProductImpl().withGenerated_KMF_ID("m")))
    }

    @Test
    fun toTracesListsAttributesAndReferences() {
        val p = buildMatrix().findProductsByID("p")!!
        assertEquals(listOf(
            ModelSetTrace("products[p]", Constants.att_name, null, "A", null),
            ModelSetTrace("products[p]", Constants.att_generated_KMF_ID, null, "p", null),
            ModelAddTrace("products[p]", Constants.ref_values, "products[p]/values[c]", null)), p.toTraces(true, true))
    }

    @Test
    fun createTracesTurnsOneElementIntoAnother() {
        val matrix = buildMatrix()
        val p = matrix.findProductsByID("p")!!
        val q = matrix.findProductsByID("q")!!
        // Lists what would turn p into q: q's name and id, and the removal of p's cell, which q
        // lacks.
        assertEquals(listOf(
            ModelSetTrace("products[p]", Constants.att_name, null, "B", null),
            ModelSetTrace("products[p]", Constants.att_generated_KMF_ID, null, "q", null),
            ModelRemoveTrace("products[p]", Constants.ref_values, "products[p]/values[c]")), p.createTraces(q, false, false, false, false))
        assertEquals(listOf(ModelAddTrace("products[q]", Constants.ref_values, "products[p]/values[c]", null)), q.createTraces(p, false, false, true, false))
        // In merge mode the cell is not removed, and the attributes are skipped, so nothing
        // remains.
        assertEquals(emptyList<Any>(), p.createTraces(q, false, true, true, false))
        q.name = "A"
        // With isInter the matching name is listed, while the differing id is left out.
        assertEquals(listOf(ModelSetTrace("products[p]", Constants.att_name, null, "A", null)), p.createTraces(q, true, false, false, true))
    }

    @Test
    fun reflexiveMutatorRefusesUnknownNamesAndMutations() {
        val matrix = PCMImpl()
        val p = ProductImpl().withGenerated_KMF_ID("p")
        // ADD on a collection reference behaves like addProducts.
        matrix.reflexiveMutator(ActionType.ADD, Constants.ref_products, p, false, false)
        assertSame(p, matrix.findProductsByID("p"))
        val unknownName = assertThrows<Exception> { matrix.reflexiveMutator(ActionType.ADD, "colours", p, false, false) }
        assertTrue(unknownName.message!!.startsWith("Can not reflexively ADD for colours"))
        val unknownMutation = assertThrows<Exception> { matrix.reflexiveMutator(ActionType.SET, Constants.ref_products, p, false, false) }
        // SET is not accepted on the products collection, and its name is added to the message.
        assertEquals(Constants.UNKNOWN_MUTATION_TYPE_EXCEPTION + "SET", unknownMutation.message)
    }

    @Test
    fun aMultipleKeepsAtLeastTwoSubvalues() {
        val a = UnitImpl()
        val c = UnitImpl()
        val multiple = MultipleImpl().addSubvalues(a).addSubvalues(UnitImpl()).addSubvalues(c)
        multiple.removeSubvalues(c)
        assertNull(c.eContainer())
        // Removing a subvalue that would leave fewer than two throws, and the Multiple is left
        // unchanged.
        assertThrows<UnsupportedOperationException> { multiple.removeSubvalues(a) }
        assertEquals(2, multiple.subvalues.size)
    }
}
