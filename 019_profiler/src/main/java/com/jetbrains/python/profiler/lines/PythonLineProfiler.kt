/*
 * Profiler customizer that shows line-level profile results in the editor through the coverage UI.
 * After a profile is post-processed, it wraps the stats in a LineProfileSuite inside a
 * ProfileSuiteBundle and hands the bundle to the project's ProfileDataManager. The bundle draws
 * its line markers with ProfileLineMarkerRenderer. It parses no samples and supplies no
 * command-line patcher.
 */
package com.jetbrains.python.profiler.lines

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.LineMarkerRendererWithErrorStripe
import com.intellij.openapi.project.Project
import com.intellij.rt.coverage.data.LineData
import com.intellij.util.Function
import com.intellij.util.ui.UIUtil
import com.jetbrains.python.profiler.ProfileStats
import com.jetbrains.python.profiler.PythonProfilerCustomizer
import com.jetbrains.python.profiler.Sample
import java.util.TreeMap

class PythonLineProfiler : PythonProfilerCustomizer {
    override fun postprocessProfile(project: Project, profile: ProfileStats) {
        val profileDataManager = ProfileDataManager.getInstance(project)
        val coverageSuitesBundle = ProfileSuiteBundle(LineProfileSuite(profile))
        // The suite is built on the calling thread, while choosing the bundle runs on the UI
        // thread, deferred only when the caller is not already on it.
        UIUtil.invokeLaterIfNeeded(object : Runnable {
            override fun run() {
                profileDataManager.chooseSuitesBundle(coverageSuitesBundle)
            }
        })
    }

    class ProfileSuiteBundle(suite: LineProfileSuite) : CoverageSuitesBundle(suite) {
        var suite = suite


        override fun getLineMarkerRenderer(
            lineNumber: Int,
            className: String?,
            lines: TreeMap<Int, LineData>,
            coverageByTestApplicable: Boolean,
            coverageSuite: CoverageSuitesBundle,
            newToOldConverter: Function<Int, Int>,
            oldToNewConverter: Function<Int, Int>,
            subCoverageActive: Boolean
        ): LineMarkerRendererWithErrorStripe? {
            // Both line-number converters are passed on as null, so the renderer gets no mapping
            // between old and new line numbers.
            return ProfileLineMarkerRenderer.getRenderer(
                lineNumber,
                className,
                lines,
                coverageByTestApplicable,
                null, null, subCoverageActive
            )
        }

    }

    override fun parseSample(name: String): Sample? {
        return null
    }

    override fun createCommandLinePatcher(): Nothing? {
        return null
    }

}
