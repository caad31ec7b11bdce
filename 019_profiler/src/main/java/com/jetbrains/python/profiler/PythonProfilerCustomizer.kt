package com.jetbrains.python.profiler

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.python.run.CommandLinePatcher

/**
 * Customizer is responsible for: parsing python statistics, creation
 * CommandLinePatcher and some interaction with ProfilerEditor
 */
interface PythonProfilerCustomizer {

    /**
     * Creates customized patcher
     * @return null if profiler does not require custom patcher
     */
    fun createCommandLinePatcher(): CommandLinePatcher?

    /**
     * If some post-processing of ProfileStats is needed, override this function.
     */
    fun postprocessProfile(project: Project, profile: ProfileStats)

    /**
     * Used for parsing python statistics.
     * @return null if parsing is failed
     */
    fun parseSample(name: String): Sample?

    companion object {
        // Every registered customizer is asked for a patcher when a profiled run starts; null
        // patchers are dropped.
        val EP_NAME = ExtensionPointName.create<PythonProfilerCustomizer>("com.jetbrains.python.profiler.PythonProfilerCustomizer")
    }

}
