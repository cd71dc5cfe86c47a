/*
 * Checks how the pcm types relate to each other: cells refer to features without containing them
 * and contain their interpretation. Deletion clears references and empties containers accordingly.
 * Plain values carry their value into traces and equality, and the value types that have no
 * members are told apart only by their type. Matrices come from buildMatrix, and the single values
 * are built on the spot with fixed ids.
 */
package pcm

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.kevoree.modeling.api.trace.ModelAddTrace
import org.kevoree.modeling.api.trace.ModelSetTrace
import pcm.impl.FeatureImpl
import pcm.impl.IntegerValueImpl
import pcm.impl.MultipleImpl
import pcm.impl.NotApplicableImpl
import pcm.impl.NotAvailableImpl
import pcm.impl.RealValueImpl
import pcm.impl.StringValueImpl
import pcm.impl.VersionImpl
import pcm.util.Constants

class ModelTest {

    @Test
    fun aDeletedFeatureLeavesItsGroupAndTheCellsThatReferToIt() {
        val matrix = buildMatrix()
        val cell = matrix.findByPath("products[p]/values[c]") as Cell
        val group = matrix.findFeaturesByID("g") as FeatureGroup
        // Deleting the feature both clears the cell's reference to it and removes the feature from
        // its group.
        cell.feature!!.delete()
        assertNull(cell.feature)
        assertTrue(group.subFeatures.isEmpty())
    }

    @Test
    fun aDeletedCellTakesItsInterpretationAlong() {
        val matrix = buildMatrix()
        val cell = matrix.findByPath("products[p]/values[c]") as Cell
        val interpretation = cell.interpretation!!
        // The interpretation is contained by the cell, so it is deleted too. The feature
        // reference, which does not contain, is simply cleared.
        cell.delete()
        assertTrue(interpretation.isDeleted())
        assertNull(cell.feature)
        assertTrue(matrix.findProductsByID("p")!!.values.isEmpty())
    }

    @Test
    fun aCellRefersToItsFeatureWithoutContainingIt() {
        val a = buildMatrix()
        val b = buildMatrix()
        val cell = a.findByPath("products[p]/values[c]") as Cell
        // The target path starts at the matrix's features, not under the cell, because the cell
        // refers to the feature without containing it.
        assertTrue(cell.toTraces(false, true).contains(ModelAddTrace("products[p]/values[c]", Constants.ref_feature, "features[g]/subFeatures[f]", null)))
        val other = FeatureImpl().apply { generated_KMF_ID = "f2" }
        b.addFeatures(other)
        val cellB = b.findByPath("products[p]/values[c]") as Cell
        val former = cellB.feature!!
        cellB.feature = other
        assertFalse(cell.modelEquals(cellB))
        // Deleting the feature that was replaced must leave the new reference in place.
        former.delete()
        assertSame(other, cellB.feature)
    }

    @Test
    fun aPlainValueCarriesItsValueIntoTracesAndEquality() {
        val integer = IntegerValueImpl().withValue(8).withGenerated_KMF_ID("v")
        // The value is reported as the text "8". The path is empty because the integer has no
        // container.
        assertEquals(ModelSetTrace("", Constants.att_value, null, "8", null), integer.toTraces(true, false).first())
        assertTrue(integer.modelEquals(IntegerValueImpl().withValue(8).withGenerated_KMF_ID("v")))
        assertFalse(integer.modelEquals(IntegerValueImpl().withValue(9).withGenerated_KMF_ID("v")))
        assertFalse(RealValueImpl().withValue(1.5).withGenerated_KMF_ID("v").modelEquals(RealValueImpl().withValue(2.5).withGenerated_KMF_ID("v")))
        assertFalse(StringValueImpl().withValue("x").withGenerated_KMF_ID("v").modelEquals(StringValueImpl().withValue("y").withGenerated_KMF_ID("v")))
    }

    @Test
    fun theMemberlessValuesDifferOnlyByType() {
        val notApplicable = NotApplicableImpl().withGenerated_KMF_ID("v")
        assertTrue(notApplicable.modelEquals(NotApplicableImpl().withGenerated_KMF_ID("v")))
        // Same id and no other attributes, yet the types differ, so the elements compare unequal.
        assertFalse(notApplicable.modelEquals(NotAvailableImpl().withGenerated_KMF_ID("v")))
        assertFalse(NotAvailableImpl().withGenerated_KMF_ID("v").modelEquals(VersionImpl().withGenerated_KMF_ID("v")))
        val multiple = MultipleImpl().addSubvalues(notApplicable).addSubvalues(VersionImpl().withGenerated_KMF_ID("w"))
        // The renamed Version is re-filed inside the Multiple under "w2".
        multiple.findSubvaluesByID("w")!!.generated_KMF_ID = "w2"
        assertEquals(setOf("v", "w2"), multiple.subvalues.map { it.internalGetKey() }.toSet())
    }
}
