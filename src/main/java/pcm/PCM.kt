/*
 * Declares a model container with a name, an ID string, and lists of products and features;
 * setters and list edits return PCM, so calls can be chained.
 */
package pcm

interface PCM : org.kevoree.modeling.api.KMFContainer {

    fun withName(p : String) : PCM
    var name : String?

    fun withGenerated_KMF_ID(p : String) : PCM
    var generated_KMF_ID : String?

    fun addProducts(products : Product) : PCM
    fun addAllProducts(products : List<Product>) : PCM
    fun removeProducts(products : Product) : PCM
    fun removeAllProducts() : PCM
    var products : List<Product>
    /**
     * Looks up by key string; null means no product matched.
     */
    fun findProductsByID(key : String) : Product?

    fun addFeatures(features : AbstractFeature) : PCM
    fun addAllFeatures(features : List<AbstractFeature>) : PCM
    fun removeFeatures(features : AbstractFeature) : PCM
    fun removeAllFeatures() : PCM
    var features : List<AbstractFeature>
    fun findFeaturesByID(key : String) : AbstractFeature?

}
