// Stand-in for the org.kevoree.modeling.api library: one change to the element at a trace's srcPath.
package org.kevoree.modeling.api.trace

interface ModelTrace
