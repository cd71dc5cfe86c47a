// Stand-in for the org.kevoree.modeling.api library: the listener type that elements register.
package org.kevoree.modeling.api.events

interface ModelElementListener
