// Stand-in for the org.kevoree.modeling.api library: the kinds of change that reflexiveMutator applies.
package org.kevoree.modeling.api.util

enum class ActionType {
    SET, ADD, ADD_ALL, REMOVE, REMOVE_ALL, RENEW_INDEX
}
