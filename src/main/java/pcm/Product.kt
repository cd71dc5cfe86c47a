/*
 * Declares a named container holding a list of cells, edited through methods returning Product for
 * chaining.
 */
package pcm

interface Product : org.kevoree.modeling.api.KMFContainer {

    fun withName(p : String) : Product
    var name : String?

    fun withGenerated_KMF_ID(p : String) : Product
    var generated_KMF_ID : String?

    fun addValues(values : pcm.Cell) : Product
    fun addAllValues(values : List<pcm.Cell>) : Product
    fun removeValues(values : pcm.Cell) : Product
    fun removeAllValues() : Product
    var values : List<pcm.Cell>
    /**
     * Returns null when no cell matches the key.
     */
    fun findValuesByID(key : String) : pcm.Cell?

}
