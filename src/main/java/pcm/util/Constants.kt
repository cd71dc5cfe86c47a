package pcm.util

object Constants {
    /**
     * Ends with ": " so the caller appends the unknown type after it.
     */
    val UNKNOWN_MUTATION_TYPE_EXCEPTION = "Unknown mutation type: "

    val READ_ONLY_EXCEPTION = "This model is ReadOnly. Elements are not modifiable."

    val LIST_PARAMETER_OF_SET_IS_NULL_EXCEPTION = "The list in parameter of the setter cannot be null. Use removeAll to empty a collection."
    val ELEMENT_HAS_NO_KEY_IN_COLLECTION = "Cannot set the collection, because at least one element of it has no key!"
    val EMPTY_KEY = "Key empty : please set the attribute key before adding the object."
    val KMFQL_CONTAINED = "contained"

    /**
     * Defaults per type; numeric ones are zero of the exact Kotlin type, so they fit the field
     * without conversion.
     */
    val STRING_DEFAULTVAL = ""
    val INT_DEFAULTVAL = 0
    val BOOLEAN_DEFAULTVAL = false
    /**
     * Unlike the other defaults, this is not a zero value: an unset Char reads as 'a'.
     */
    val CHAR_DEFAULTVAL = 'a'
    val SHORT_DEFAULTVAL = 0.toShort()
    val LONG_DEFAULTVAL = 0.toLong()
    val DOUBLE_DEFAULTVAL = 0.toDouble()
    val FLOAT_DEFAULTVAL = 0.toFloat()
    val BYTE_DEFAULTVAL = 0.toByte()

    /**
     * Type names are package-qualified; Ref_ marks reference names, Att_ attribute names.
     */
    val pcm_DateValue = "pcm.DateValue"
    val pcm_NotApplicable = "pcm.NotApplicable"
    val pcm_NotAvailable = "pcm.NotAvailable"
    val Ref_products = "products"
    val pcm_Unit = "pcm.Unit"
    val java_lang_Double = "java.lang.Double"
    val Ref_subvalues = "subvalues"
    val pcm_Value = "pcm.Value"
    val pcm_Multiple = "pcm.Multiple"
    val java_lang_Integer = "java.lang.Integer"
    val pcm_Partial = "pcm.Partial"
    val Ref_interpretation = "interpretation"
    val Att_name = "name"
    val Ref_condition = "condition"
    val pcm_PCM = "pcm.PCM"
    val pcm_BooleanValue = "pcm.BooleanValue"
    val java_lang_Boolean = "java.lang.Boolean"
    val Att_content = "content"
    val Ref_feature = "feature"
    val java_lang_String = "java.lang.String"
    val pcm_Version = "pcm.Version"
    val Att_unit = "unit"
    val Ref_subFeatures = "subFeatures"
    val pcm_Cell = "pcm.Cell"
    val Ref_value = "value"
    val pcm_Feature = "pcm.Feature"
    val pcm_FeatureGroup = "pcm.FeatureGroup"
    val pcm_Product = "pcm.Product"
    val pcm_RealValue = "pcm.RealValue"
    /**
     * Same string as Ref_value; only the prefix tells attribute from reference.
     */
    val Att_value = "value"
    val pcm_Conditional = "pcm.Conditional"
    val pcm_Dimension = "pcm.Dimension"
    val pcm_StringValue = "pcm.StringValue"
    val Att_generated_KMF_ID = "generated_KMF_ID"
    val pcm_AbstractFeature = "pcm.AbstractFeature"
    val Ref_values = "values"
    val pcm_IntegerValue = "pcm.IntegerValue"
    val Ref_features = "features"
}
