/*
 * Holds fixed strings and values in one singleton: exception message texts, a default value for
 * each primitive type plus String, and the names of model types, references and attributes. Every
 * member is a read-only val, so all holders share the same values.
 */
package pcm.util

object Constants {
    /**
     * Ends with a colon and a space, so the offending type name can be appended directly after it.
     */
    val UNKNOWN_MUTATION_TYPE_EXCEPTION = "Unknown mutation type: "

    val READ_ONLY_EXCEPTION = "This model is ReadOnly. Elements are not modifiable."

    /**
     * These messages describe setter and key rules: a null list is rejected (removeAll empties a
     * collection instead), and elements must carry a key before being added.
     */
    val LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION = "The list in parameter of the setter cannot be null. Use removeAll to empty a collection."
    val ELEMENT_HAS_NO_KEY_IN_COLLECTION = "Cannot set the collection, because at least one element of it has no key!"
    val EMPTY_KEY = "Key empty : please set the attribute key before adding the object."
    val KMFQL_CONTAINED = "contained"

    /**
     * Defaults are empty, zero or false, except CHAR_DEFAULTVAL, which is the letter 'a' rather
     * than the zero character.
     */
    val STRING_DEFAULTVAL = ""
    val INT_DEFAULTVAL = 0
    val BOOLEAN_DEFAULTVAL = false
    val CHAR_DEFAULTVAL = 'a'
    /**
     * Conversions give each constant its own inferred type, so SHORT_DEFAULTVAL is a Short and
     * BYTE_DEFAULTVAL a Byte, not Int.
     */
    val SHORT_DEFAULTVAL = 0.toShort()
    val LONG_DEFAULTVAL = 0.toLong()
    val DOUBLE_DEFAULTVAL = 0.toDouble()
    val FLOAT_DEFAULTVAL = 0.toFloat()
    val BYTE_DEFAULTVAL = 0.toByte()

    /**
     * Type names are package-qualified; ref_ marks reference names, att_ attribute names.
     */
    val pcm_DateValue = "pcm.DateValue"
    val pcm_NotApplicable = "pcm.NotApplicable"
    val pcm_NotAvailable = "pcm.NotAvailable"
    val ref_products = "products"
    val pcm_Unit = "pcm.Unit"
    /**
     * The java_lang_ names are fully qualified JVM boxed types, used beside the pcm. model type
     * names.
     */
    val java_lang_Double = "java.lang.Double"
    val ref_subvalues = "subvalues"
    val pcm_Value = "pcm.Value"
    val pcm_Multiple = "pcm.Multiple"
    val java_lang_Integer = "java.lang.Integer"
    val pcm_Partial = "pcm.Partial"
    val ref_interpretation = "interpretation"
    val att_name = "name"
    val ref_condition = "condition"
    val pcm_PCM = "pcm.PCM"
    val pcm_BooleanValue = "pcm.BooleanValue"
    val java_lang_Boolean = "java.lang.Boolean"
    val att_content = "content"
    val ref_feature = "feature"
    val java_lang_String = "java.lang.String"
    val pcm_Version = "pcm.Version"
    val att_unit = "unit"
    val ref_subFeatures = "subFeatures"
    val pcm_Cell = "pcm.Cell"
    val ref_value = "value"
    val pcm_Feature = "pcm.Feature"
    val pcm_FeatureGroup = "pcm.FeatureGroup"
    val pcm_Product = "pcm.Product"
    val pcm_RealValue = "pcm.RealValue"
    /**
     * Same string as ref_value; only the prefix tells attribute from reference.
     */
    val att_value = "value"
    val pcm_Conditional = "pcm.Conditional"
    val pcm_Dimension = "pcm.Dimension"
    val pcm_StringValue = "pcm.StringValue"
    val att_generated_KMF_ID = "generated_KMF_ID"
    val pcm_AbstractFeature = "pcm.AbstractFeature"
    val ref_values = "values"
    val pcm_IntegerValue = "pcm.IntegerValue"
    val ref_features = "features"
}
