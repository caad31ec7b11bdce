// Stand-in for the host IDE's platform: the state spec of a persistent component class, with only the members the parts call.
package com.intellij.configurationStore

import com.intellij.openapi.components.State

/** The [State] annotation of the class, or null when it has none. */
fun getStateSpec(aClass: Class<*>): State? = aClass.getAnnotation(State::class.java)
