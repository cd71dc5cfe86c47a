// Builds a small product comparison matrix and prints it: run with `mvn -q -Pexample compile exec:java`.
import pcm.Cell
import pcm.Feature
import pcm.Value
import pcm.impl.CellImpl
import pcm.impl.FeatureGroupImpl
import pcm.impl.FeatureImpl
import pcm.impl.IntegerValueImpl
import pcm.impl.NotApplicableImpl
import pcm.impl.PCMImpl
import pcm.impl.ProductImpl
import pcm.impl.RealValueImpl
import pcm.impl.UnitImpl

/**
 * Each with* call goes through the matching property setter and returns the same cell, so the
 * chain leaves the feature as a plain reference and attaches the interpretation as a child of the
 * cell.
 */
fun cell(id: String, feature: Feature, content: String, interpretation: Value): Cell =
    CellImpl().withGenerated_KMF_ID(id).withFeature(feature).withContent(content).withInterpretation(interpretation)

/**
 * Unit is matched first and recurses into its wrapped value: a Unit holding IntegerValue 8 with
 * unit "GB" prints "Unit(IntegerValue(8), unit GB)". Any other Value falls back to its meta class
 * name, and null prints "none".
 */
fun describe(value: Value?): String = when (value) {
    is pcm.Unit -> "Unit(${describe(value.value)}, unit ${value.unit})"
    is pcm.IntegerValue -> "IntegerValue(${value.value})"
    is pcm.RealValue -> "RealValue(${value.value})"
    is pcm.NotApplicable -> "NotApplicable"
    else -> value?.metaClassName() ?: "none"
}

fun main() {
    val ram = FeatureImpl().apply { generated_KMF_ID = "ram"; name = "RAM" }
    val weight = FeatureImpl().apply { generated_KMF_ID = "weight"; name = "Weight (kg)" }
    // RAM sits inside the Hardware group, while weight is added straight to the matrix beside that
    // group.
    val hardware = FeatureGroupImpl().apply { generated_KMF_ID = "hardware"; name = "Hardware" }.addSubFeatures(ram)
    val matrix = PCMImpl().withName("Laptops").addFeatures(hardware).addFeatures(weight)

    // Cells are added to products, so a cell's path runs matrix, then product, then cell.
    val laptopA = ProductImpl().withGenerated_KMF_ID("a").withName("Laptop A")
        .addValues(cell("a-ram", ram, "8 GB", UnitImpl().withUnit("GB").withValue(IntegerValueImpl().withValue(8))))
        .addValues(cell("a-weight", weight, "1.5", RealValueImpl().withValue(1.5)))
    val laptopB = ProductImpl().withGenerated_KMF_ID("b").withName("Laptop B")
        .addValues(cell("b-ram", ram, "16 GB", UnitImpl().withUnit("GB").withValue(IntegerValueImpl().withValue(16))))
        .addValues(cell("b-weight", weight, "n/a", NotApplicableImpl()))
    matrix.addProducts(laptopA).addProducts(laptopB)

    println("${matrix.name}:")
    // Sorting by name fixes the print order to Laptop A, then Laptop B.
    for (product in matrix.products.sortedBy { it.name }) {
        println("  ${product.name}")
        // Cells are ordered by their feature's name, so "RAM" prints before "Weight (kg)".
        for (c in product.values.sortedBy { it.feature?.name }) {
            println("    ${c.feature?.name}: \"${c.content}\" -> ${describe(c.interpretation)}")
        }
    }
    // The !! throws if the product has no cell with that id. path() climbs up to the matrix, whose
    // own path is "".
    val path = laptopA.findValuesByID("a-ram")!!.path()
    println("path of Laptop A's RAM cell: $path")
    // findByPath follows the same steps back down from the matrix, so it returns the cell the path
    // came from, and that is what makes the cast hold.
    val found = matrix.findByPath(path) as Cell
    println("findByPath gives back: \"${found.content}\" for ${found.feature?.name}")
}
