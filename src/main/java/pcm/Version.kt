/*
 * Declares a value kind that adds no properties beyond the inherited identifier.
 */
package pcm

import org.kevoree.modeling.api.KMFContainer

interface Version : KMFContainer, Value
