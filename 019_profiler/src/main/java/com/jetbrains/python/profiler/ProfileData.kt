/*
 * Runner settings with no state: reading and writing an element do nothing.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.RunnerSettings

import org.jdom.Element

class ProfileData: RunnerSettings {
    override fun readExternal(element: Element?) {
    }

    override fun writeExternal(element: Element?) {
    }
}
