package com.intellij.lang.javascript.library.download

import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.lang.javascript.JSBundle
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.lang.javascript.modules.PackageInstaller
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ex.ProjectRootManagerEx
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.EmptyRunnable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.Function
import com.intellij.util.download.DownloadableFileSetDescription
import com.intellij.webcore.libraries.ScriptingLibraryModel
import com.intellij.webcore.packaging.PackageManagementService
import java.awt.Component
import java.io.File

/** After the types folder is refreshed: the project's roots change (its additional libraries are asked again). */
class TypeScriptDefinitionFilesRootsProviderStartRefreshClosure(private val project: Project) : Runnable {
  override fun run() {
    // Posted to the event dispatch thread, where the write action below may be taken. The project
    // can be disposed before this runs, hence the check.
    ApplicationManager.getApplication().invokeLater {
      if (!project.isDisposed) {
        WriteAction.run<RuntimeException> {
          // A roots change with no edits of its own (the empty runnable), so that the project's
          // roots are computed again.
          ProjectRootManagerEx.getInstanceEx(project).makeRootsChange(EmptyRunnable.getInstance(), false, true)
        }
      }
    }
  }
}

/** The "@types" library leaves out what is no declaration file (package.json, read-me files, ...). */
object TypeScriptDefinitionFilesRootsProviderTypesSyntheticLibraryGetExcludeFileConditionClosure : Condition<VirtualFile> {
  /**
   * Directories are never excluded, so files below them can still be reached. Every other file not
   * ending in ".d.ts" is left out.
   */
  override fun value(file: VirtualFile): Boolean = !file.isDirectory && !file.name.endsWith(".d.ts")
}

/** Downloads with npm where there is a local Node interpreter, else the description's files by URL. */
class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadTypesLibraryClosure(private val interpreter: NodeJsLocalInterpreter?,
                                                                                     private val description: DownloadableFileSetDescription,
                                                                                     private val project: Project,
                                                                                     private val onLibraryCreated: Runnable?,
                                                                                     private val notificationAreaComponent: Component?,
                                                                                     private val modalityState: ModalityState) : Runnable {
  /**
   * A null interpreter means there is no local Node, so the files are fetched by URL instead.
   */
  override fun run() {
    if (interpreter != null) {
      TypeScriptDefinitionFilesRootsProvider.downloadUsingNpm(description, project, interpreter, onLibraryCreated, notificationAreaComponent, modalityState)
    }
    else {
      TypeScriptDefinitionFilesRootsProvider.downloadByUrl(description, project, onLibraryCreated, notificationAreaComponent, modalityState)
    }
  }
}

/** When npm has installed the package: its library (with the related packages) is made; a failure is shown. */
class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadUsingNpmListenerClosure(private val project: Project,
                                                                                         private val notificationAreaComponent: Component?,
                                                                                         private val description: DownloadableFileSetDescription,
                                                                                         private val onLibraryCreated: Runnable?) : PackageManagementService.Listener {
  /**
   * Nothing is done when the install starts; only its end matters here.
   */
  override fun operationStarted(packageName: String?) {
  }

  override fun operationFinished(packageName: String?, errorDescription: PackageManagementService.ErrorDescription?) {
    // The result is handled on the event dispatch thread and dropped if the project was disposed
    // meanwhile.
    ApplicationManager.getApplication().invokeLater {
      if (project.isDisposed) return@invokeLater
      val typesDirectory = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory()
      // A missing global types folder counts as a failure even when npm reports none, because the
      // library is built from that folder.
      if (errorDescription != null || typesDirectory == null) {
        // npm's own message is shown when there is one; the bundle text covers the missing-folder
        // case.
        TypeScriptDefinitionFilesRootsProvider.logInstallingError(project, notificationAreaComponent,
                                                                  errorDescription?.message ?: JSBundle.message("npm.modules.install.global.types.directory.error"),
                                                                  JSBundle.message("npm.modules.install.global.types.dialog.title"))
      }
      else {
        TypeScriptDefinitionFilesRootsProvider.collectRelatedPackagesAndCreateLibrary(project, description, typesDirectory, onLibraryCreated)
      }
    }
  }
}

/** Starts the install unless the project has gone. */
class TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadUsingNpmClosure(private val project: Project,
                                                                                 private val packageInstaller: PackageInstaller) : Runnable {
  override fun run() {
    // The project may have been closed between scheduling and running.
    if (!project.isDisposed) packageInstaller.run()
  }
}

/**
 * Makes the downloaded files the global library "@types/NAME" associated with the project (replacing one of that name) and
 * tells the caller.
 */
class TypeScriptDefinitionFilesRootsProviderLibraryCreatorGetCreateLibraryCallbackClosure(private val description: DownloadableFileSetDescription,
                                                                                         private val project: Project,
                                                                                         private val onLibraryCreated: Runnable?) : Function<List<File>, ScriptingLibraryModel> {
  override fun `fun`(files: List<File>): ScriptingLibraryModel? {
    // Files with no virtual file are dropped. When none are left, no library is made and the
    // callback is not run.
    val roots = files.mapNotNull { LocalFileSystem.getInstance().refreshAndFindFileByIoFile(it) }
    if (roots.isEmpty()) return null
    val name = "@types/" + description.name
    val libraryManager = JSLibraryManager.getInstance(project)
    // Any library of the same name is removed first, so the new one replaces it. Creating,
    // associating and committing all happen in this one write action.
    val library = WriteAction.compute<ScriptingLibraryModel, RuntimeException> {
      libraryManager.getLibraryByName(name)?.let { libraryManager.removeLibrary(it) }
      val created = libraryManager.createLibrary(name, roots.toTypedArray(), VirtualFile.EMPTY_ARRAY, arrayOf(),
                                                 ScriptingLibraryModel.LibraryLevel.GLOBAL, false)
      libraryManager.libraryMappings.associate(null, name)
      libraryManager.commitChanges()
      created
    }
    // Called outside the write action and only once the library has been committed.
    onLibraryCreated?.run()
    return library
  }
}
