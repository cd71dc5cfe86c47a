package pcm

import pcm.impl.CellImpl
import pcm.impl.FeatureGroupImpl
import pcm.impl.FeatureImpl
import pcm.impl.IntegerValueImpl
import pcm.impl.PCMImpl
import pcm.impl.ProductImpl
import pcm.impl.UnitImpl

/**
 * A matrix with fixed keys: group g holds feature f; product p holds cell c, which refers to f and
 * is interpreted as Unit u holding IntegerValue i; product q is empty.
 */
fun buildMatrix(): PCM {
    val feature = FeatureImpl().apply { generated_KMF_ID = "f"; name = "RAM" }
    val group = FeatureGroupImpl().apply { generated_KMF_ID = "g"; name = "Hardware" }.addSubFeatures(feature)
    val value = UnitImpl().withGenerated_KMF_ID("u").withUnit("GB").withValue(IntegerValueImpl().withValue(8).withGenerated_KMF_ID("i"))
    val cell = CellImpl().withGenerated_KMF_ID("c").withContent("8 GB").withFeature(feature).withInterpretation(value)
    val p = ProductImpl().withGenerated_KMF_ID("p").withName("A").addValues(cell)
    val q = ProductImpl().withGenerated_KMF_ID("q").withName("B")
    return PCMImpl().withGenerated_KMF_ID("m").withName("Laptops").addFeatures(group).addProducts(p).addProducts(q)
}
