/*
 * Keeps one runtime entry per notebook, keyed by its original virtual file, and turns that entry
 * into a live Jupyter session on demand. For a file with no entry, getOrCreateSession guesses
 * connection parameters. For a file with an entry, it dispatches through a visitor, starting a
 * managed server when needed and storing the resulting settings back into the map. switchKernel
 * writes the new kernel spec into the notebook and replaces any existing entry with offline
 * settings that keep the previous connection parameters, so the next getOrCreateSession opens a
 * session with that kernel. Entries are disposed when switchKernel replaces them, when
 * clearRuntime removes them, and when the service is disposed.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ExecutionException
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSessionImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

class JupyterRuntimeServiceImpl(val project: Project) : JupyterRuntimeService, Disposable {

  /**
   * Each value is visited as offline settings, plain session settings or managed-server session
   * settings.
   */
  private val map: MutableMap<VirtualFile, JupyterNotebookRuntimeSettings> = mutableMapOf()

  override fun getSession(file: VirtualFile): JupyterNotebookSession? {
    // Managed-server entries are JupyterNotebookSessionSettings too; offline entries hold no
    // session, so they yield null.
    return (map[file.originalVirtualFile] as? JupyterNotebookSessionSettings)?.session
  }

  /**
   * Returns the stored session when it is usable; otherwise it creates one and stores the new
   * settings under the original file, so later calls reuse it.
   */
  override fun getOrCreateSession(file: JupyterVirtualFile): JupyterNotebookSession {
    val originalVirtualFile = file.originalVirtualFile
    val currentSettings = map[originalVirtualFile]
    return if (currentSettings == null) {
      val currentConnectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, file)
      if (currentConnectionParameters.managed) {
        // startManagedServer is called first, and createManagedServerSessionSettings then blocks
        // until that server reports its connection parameters.
        createManagedServerSessionSettings(JupyterServerService.getInstance(project).startManagedServer(), file).apply {
          map[originalVirtualFile] = this
        }.session
      }
      else {
        createSessionSettings(currentConnectionParameters, file).apply {
          map[originalVirtualFile] = this
        }.session
      }
    }
    else {
      currentSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterNotebookSession> {
        // Offline entries come from switchKernel, so the stored kernel spec name is passed as the
        // required kernel and overrides the notebook's own preference.
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterNotebookSession {
          val currentConnectionParameters = settings.connectionParameters
          val kernelName = settings.kernelSpec.name
          return if (currentConnectionParameters.managed) {
            // In the managed case, only the managed flag of the stored parameters is used; the
            // actual connection comes from a freshly started managed server.
            createManagedServerSessionSettings(JupyterServerService.getInstance(project).startManagedServer(), file, kernelName).apply {
              map[originalVirtualFile] = this
            }.session
          }
          else {
            createSessionSettings(currentConnectionParameters, file, kernelName).apply {
              map[originalVirtualFile] = this
            }.session
          }
        }

        override fun visit(settings: JupyterNotebookSessionSettings): JupyterNotebookSession = settings.session

        // The result depends on the managed server's current state: reuse it when started, fail
        // while starting, or start a new one otherwise.
        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterNotebookSession =
          settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<JupyterNotebookSession> {
            override fun visit(state: JupyterServerStopped): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            override fun visit(state: JupyterServerStarting): JupyterNotebookSession {
              // Throws instead of waiting, so callers must handle a server that is still coming
              // up.
              throw IllegalStateException("Jupyter Server is starting")
            }

            override fun visit(state: JupyterServerStarted): JupyterNotebookSession = settings.session

            // A finished server is handled like a stopped one, by starting a new managed server.
            override fun visit(state: JupyterServerFinished): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            // No kernel name is passed, so createSession falls back to the notebook's own kernel
            // choice.
            private fun startManagedServerAndGetSession(): JupyterNotebookSession {
              val managedSettings = createManagedServerSessionSettings(JupyterServerService.getInstance(project).startManagedServer(), file)
              map[originalVirtualFile] = managedSettings
              return managedSettings.session
            }
          })
      })
    }

  }

  override fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec) {
    getJupyterVirtualFileByOriginalVirtualFile(file)?.let { virtualFile ->
      virtualFile.notebook.kernelSpec = kernelSpec
      // Flushing persists the new kernel spec, so createSession's chooseKernelName can see it
      // later.
      virtualFile.flush()
    }
    val oldSettings = map[file]
    // With no entry, only the notebook metadata changes; the next getOrCreateSession guesses the
    // connection and reads the kernel from the notebook.
    if (oldSettings != null) {
      val connectionParameters = oldSettings.accept(
        object : JupyterNotebookRuntimeSettings.Visitor<JupyterConnectionParameters> {
          override fun visit(settings: JupyterNotebookOfflineSettings): JupyterConnectionParameters =
            settings.connectionParameters

          override fun visit(settings: JupyterNotebookSessionSettings): JupyterConnectionParameters =
            settings.session.jupyterServer.client.connectionParameters

          override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterConnectionParameters =
            settings.session.jupyterServer.client.connectionParameters
        }
      )
      val newSettings = JupyterNotebookOfflineSettings(connectionParameters, kernelSpec)
      // The old settings are disposed before the offline entry takes their place, and the old
      // session is not reused.
      oldSettings.dispose()
      map[file] = newSettings
    }
  }

  fun createSessionSettings(
    currentConnectionParameters: JupyterConnectionParameters,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String? = null,
  ): JupyterNotebookSessionSettings {
    val session = createSession(currentConnectionParameters, virtualFile, requiredKernelName)
    return JupyterNotebookSessionSettings(session)
  }

  fun createManagedServerSessionSettings(
    managedServer: JupyterServerExecution,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String? = null,
  ): ManagedJupyterServerNotebookSessionSettings {
    // get() blocks the calling thread until the managed server's connection future completes.
    val currentConnectionParameters = try {
      managedServer.connectionFuture.get()
    }
    catch (e: ExecutionException) {
      // Rethrows the underlying cause so callers see the server's own failure instead of the
      // ExecutionException wrapper.
      throw e.cause ?: e
    }
    val session = createSession(currentConnectionParameters, virtualFile, requiredKernelName)
    return ManagedJupyterServerNotebookSessionSettings(managedServer, session)
  }

  private fun createSession(
    currentConnectionParameters: JupyterConnectionParameters,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String?,
  ): JupyterNotebookSession {
    val preferredKernelName = virtualFile.notebook.chooseKernelName()
    // Example: a required name "python3" wins over the notebook's preference. With no required
    // name, the preference is used. If both are null, this throws IllegalStateException.
    val kernelName = requiredKernelName
                     ?: preferredKernelName ?: error("Kernel is not specified for $virtualFile")
    val server = JupyterServers.getInstance().getServer(currentConnectionParameters)
    // Kernel specs are refreshed before the session is requested from the server.
    server.updateKernelSpecs()
    // The notebook path sent to the server comes from calculateNotebookPathForFile applied to the
    // original file.
    val result = server.client.createSession(kernelName, calculateNotebookPathForFile(project, virtualFile.originalFile))
    return JupyterNotebookSessionImpl(
      currentConnectionParameters,
      kernelName,
      result.kernelId,
      result.sessionId
    )
  }

  override fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings? {
    return map[file.originalVirtualFile]
  }

  /**
   * Does nothing when no entry exists; otherwise it disposes the removed entry.
   */
  override fun clearRuntime(file: VirtualFile) {
    map.remove(file.originalVirtualFile)?.let { notebookSession ->
      notebookSession.dispose()
    }
  }

  override fun dispose() {
    // Disposes every entry but leaves them in the map.
    map.forEach { (_, session) -> session.dispose() }
  }

}
