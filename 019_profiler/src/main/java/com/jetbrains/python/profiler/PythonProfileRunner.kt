/*
 * Runs Python run configurations under the profile executor. It starts the profiler helper in the
 * process and points it back at the IDE through a local server socket. doExecute saves all
 * documents and opens the socket. It builds the command-line patchers, starts the process, and
 * wraps the process, SDK and socket in a ProfileSession, whose content descriptor is what the
 * runner returns. The patchers are passed in this order: the profiler-server patcher, then the run
 * configuration itself, then patchers from the PythonProfilerCustomizer extensions.
 */
package com.jetbrains.python.profiler

import com.intellij.execution.configurations.ConfigurationInfoProvider
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParamsGroup
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.jetbrains.python.PythonHelper
import com.jetbrains.python.debugger.PyDebugRunner
import com.jetbrains.python.run.AbstractPythonRunConfiguration
import com.jetbrains.python.run.CommandLinePatcher
import com.jetbrains.python.run.PythonCommandLineState
import com.jetbrains.python.run.PythonRunner
import com.jetbrains.python.sdk.PySdkUtil
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor

class PythonProfileRunner : PythonRunner() {

    override fun getRunnerId(): String {
        return PYTHON_PROFILER_RUNNER
    }

    override fun doExecute(state: RunProfileState, environment: ExecutionEnvironment): RunContentDescriptor {
        // Saving first means the profiled process reads the text now in the editors rather than
        // older file contents.
        FileDocumentManager.getInstance().saveAllDocuments()

        // This cast throws ClassCastException for any state that is not a PythonCommandLineState.
        val pyState = state as PythonCommandLineState
        val serverSocket = PythonCommandLineState.createServerSocket()
        // This port is the one handed to the profiler helper as its connection argument.
        val serverLocalPort = serverSocket.localPort
        val executor = environment.executor
        val project = environment.project
        val runProfile = environment.runProfile
        val patchers = createCommandLinePatchers(project, pyState, runProfile, serverLocalPort)
        val result = pyState.execute(executor, *patchers)

        // sdk!! throws if the state has no SDK.
        val profileSession = ProfileSession(project,
                                            pyState.sdk!!,
                                            result,
                                            serverSocket,
                                            runProfile.name)
        return profileSession.getContentDescriptor()
    }

    /**
     * An AbstractPythonRunConfiguration is itself used as a patcher. Any other pairing gives null,
     * which stays in the patcher array.
     */
    private fun createRunConfigPatcher(state: RunProfileState, profile: RunProfile): CommandLinePatcher? {
        return if (state is PythonCommandLineState && profile is AbstractPythonRunConfiguration<*>)
            profile
        else
            null
    }

    private fun createCommandLinePatchers(project: Project, state: PythonCommandLineState, profile: RunProfile, serverLocalPort: Int): Array<CommandLinePatcher?> {
        // Extensions whose createCommandLinePatcher returns null are dropped; the rest go after
        // the two built-in patchers.
        val customizerPatchers = PythonProfilerCustomizer.EP_NAME.extensions.mapNotNull { it.createCommandLinePatcher() }

        return arrayOf(createProfileServerPatcher(project, serverLocalPort, state),
                       createRunConfigPatcher(state, profile)) + customizerPatchers
    }

    private fun createProfileServerPatcher(project: Project, serverLocalPort: Int, state: PythonCommandLineState): CommandLinePatcher {
        return object : CommandLinePatcher {
            override fun patchCommandLine(commandLine: GeneralCommandLine) {
                val parametersList = commandLine.parametersList
                // The command line must already have the GROUP_PROFILER parameter group; if it
                // does not, !! throws.
                val debugParams = parametersList.getParamsGroup(PythonCommandLineState.GROUP_PROFILER)!!

                fillProfileParameters(debugParams, commandLine, serverLocalPort)

                PythonSdkFlavor.initPythonPath(commandLine.environment, true, ArrayList())

                // Remote SDKs get PYCHARM_REMOTE_RUN=1 in the process environment.
                if (PySdkUtil.isRemote(state.sdk)) {
                    commandLine.environment.put("PYCHARM_REMOTE_RUN", "1")
                }

                PyDebugRunner.disableBuiltinBreakpoint(state.sdk, commandLine.environment)

                // A snapshot path is generated on every patch call and reaches the process through
                // PYCHARM_SNAPSHOT_PATH.
                val snapshotPath = generateSnapshotPath(project)
                commandLine.environment.put("PYCHARM_SNAPSHOT_PATH", snapshotPath)
            }
        }
    }

    private fun fillProfileParameters(debugParams: ParamsGroup, cmdLine: GeneralCommandLine, serverLocalPort: Int) {
        PythonHelper.PROFILER.addToGroup(debugParams, cmdLine)

        for (s in arrayOf("127.0.0.1", serverLocalPort.toString())) {
            debugParams.addParameter(s)
        }
    }

    /**
     * Only the profile executor combined with a Python run configuration is accepted.
     */
    override fun canRun(executorId: String, profile: RunProfile): Boolean {
        return executorId == ProfilerExecutor.PROFILE_EXECUTOR_ID && profile is AbstractPythonRunConfiguration<*>
    }

    /**
     * Each call returns a new, empty ProfileData.
     */
    override fun createConfigurationData(settingsProvider: ConfigurationInfoProvider): ProfileData {
        return ProfileData()
    }

    companion object {
        const val PYTHON_PROFILER_RUNNER = "PythonProfile"
    }

}
