/*
 * Contributes one synthetic library per project, built from package directories in a shared global
 * TypeScript types directory. A package is chosen when its global JS library is named with the
 * "@types/" prefix and mapped to the project, and the related package names that a per-project
 * storage records for it are added too. If the directory is not valid in the virtual file system
 * yet, a single asynchronous refresh is requested and nothing is contributed until a later call.
 * The companion object creates these libraries. It deletes an earlier copy of a package and its
 * related directories on the dispatch thread, then moves the work to a pooled thread. There,
 * downloadUsingNpm or downloadByUrl fetches the files and ends in the callback from
 * getCreateLibraryCallback, and collectRelatedPackagesAndCreateLibrary records related packages
 * before invoking that same callback.
 */
package com.intellij.lang.javascript.library.download

import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterManager
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreter
import com.intellij.javascript.nodejs.interpreter.local.NodeJsLocalInterpreterManager
import com.intellij.lang.javascript.JSBundle
import com.intellij.lang.javascript.library.JSLibraryManager
import com.intellij.lang.javascript.library.ui.JSScriptingContextProvider
import com.intellij.lang.javascript.modules.PackageInstaller
import com.intellij.lang.typescript.library.download.TypeScriptDefinitionFilesDirectory
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsProvider
import com.intellij.openapi.roots.SyntheticLibrary
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.NavigatableWithText
import com.intellij.util.Consumer
import com.intellij.util.Function
import com.intellij.util.PathUtil
import com.intellij.util.ThrowableRunnable
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.download.DownloadableFileSetDescription
import com.intellij.webcore.libraries.ScriptingLibraryModel
import java.awt.Component
import java.io.File
import java.io.IOException
import javax.swing.Icon

/**
 * Supplies extra library roots to the platform through getAdditionalProjectLibraries; the only
 * state it keeps is the refresh flag below.
 */
class TypeScriptDefinitionFilesRootsProvider : AdditionalLibraryRootsProvider() {
  // Set once a refresh of the global types directory has been requested
  @Volatile
  private var refreshed = false
  override fun getAdditionalProjectLibraries(project: Project): Collection<SyntheticLibrary> {
    val libraryManager = JSLibraryManager.getInstance(project)
    val libTable = libraryManager.getLibraryTable(ScriptingLibraryModel.LibraryLevel.GLOBAL)
    val mappings = libraryManager.libraryMappings
    val fileNames = libTable.libraries.mapNotNull { library ->
      val name = library.name
      // Libraries with no name, without the prefix or not associated with this project are
      // skipped.
      if (name == null || !name.startsWith("@types/") || !mappings.isAssociatedWithProject(name)) {
        null
      }
      else {
        // Strips the prefix, so "@types/node" becomes the directory name "node".
        name.substring("@types/".length)
      }
    }
    if (fileNames.isEmpty()) return emptyList()

    val directory = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory() ?: return emptyList()
    if (!directory.isValid) {
      // The flag is never reset, so each provider instance requests at most one refresh; this call
      // still returns nothing.
      if (!refreshed) {
        startRefresh(directory, project)
      }
      return emptyList()
    }

    // A set, so a related package shared by several chosen packages becomes only one root.
    val result = ContainerUtil.newHashSet(fileNames)

    val storage = TypeScriptRelatedPackagesStorage.getStorage(project)
    if (storage != null) {
      for (name in fileNames) {
        result.addAll(storage.getRelatedPackageNames(directory, name))
      }
    }

    // Names without a matching child directory are dropped, because findChild yields null for
    // them.
    val files = result.mapNotNull { directory.findChild(it) }
    return if (files.isEmpty()) {
      emptyList()
    }
    else {
      // Wrapping gives the roots the "@types" presentation and the exclusion condition of
      // TypesSyntheticLibrary.
      val library = SyntheticLibrary.newImmutableLibrary(files)
      listOf(TypesSyntheticLibrary(library))
    }
  }

  private fun startRefresh(directory: VirtualFile, project: Project) {
    // Set before the refresh starts, so calls that arrive while it is running do not start another
    // one.
    refreshed = true
    // Marks the directory and its children dirty, so the recursive refresh re-reads them rather
    // than trusting cached state.
    VfsUtil.markDirty(true, true, directory)
    // Asynchronous and recursive; the closure built from the project is passed as the callback
    // that runs when the refresh has finished.
    LocalFileSystem.getInstance().refreshFiles(listOf(directory), true, true, TypeScriptDefinitionFilesRootsProviderStartRefreshClosure(project))
  }

  /**
   * Equality and hash code come only from the wrapped library, so two wrappers around equal
   * libraries count as the same library.
   */
  class TypesSyntheticLibrary(private val delegateLibrary: SyntheticLibrary) : SyntheticLibrary(), ItemPresentation, NavigatableWithText {

    override fun equals(other: Any?): Boolean {
      return other is TypesSyntheticLibrary && delegateLibrary == other.delegateLibrary
    }

    override fun hashCode(): Int {
      return delegateLibrary.hashCode()
    }

    /**
     * Navigation is switched off: navigate does nothing and every can-navigate check returns
     * false.
     */
    override fun navigate(requestFocus: Boolean) {
    }

    override fun canNavigate(): Boolean {
      return false
    }

    override fun getNavigateActionText(focusEditor: Boolean): String? {
      return null
    }

    override fun canNavigateToSource(): Boolean {
      return false
    }

    override fun getPresentableText(): String? {
      return "@types"
    }

    override fun getLocationString(): String? {
      return ""
    }

    override fun getIcon(unused: Boolean): Icon? {
      return null
    }

    /**
     * Roots come unchanged from the wrapped library.
     */
    override fun getSourceRoots(): Collection<VirtualFile> {
      return delegateLibrary.sourceRoots
    }

    /**
     * Each instance returns the same shared closure object as its exclusion condition.
     */
    override fun getExcludeFileCondition(): Condition<VirtualFile>? {
      return TypeScriptDefinitionFilesRootsProviderTypesSyntheticLibraryGetExcludeFileConditionClosure
    }
  }

  companion object LibraryCreator {

    fun downloadTypesLibrary(project: Project,
                             description: DownloadableFileSetDescription,
                             notificationAreaComponent: Component?,
                             onLibraryCreated: Runnable?) {
      // Must be called on the dispatch thread, because the deletion below runs a write action
      // synchronously. The modality state captured here lets later invokeLater calls run in the
      // same modal context.
      ApplicationManager.getApplication().assertIsDispatchThread()
      val modalityState = ModalityState.current()
      val projectInterpreter = NodeJsInterpreterManager.getInstance(project).interpreter
      // Uses the project interpreter when it is local; otherwise it falls back to the most
      // relevant detected local interpreter.
      val interpreter = projectInterpreter as? NodeJsLocalInterpreter ?: NodeJsLocalInterpreterManager.getInstance().detectMostRelevant()
      // The old package and its related directories are deleted before the download starts on the
      // pooled thread.
      removeExistingPackageAndRelatedDirectories(project, description)
      ApplicationManager.getApplication()
        .executeOnPooledThread(TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadTypesLibraryClosure(interpreter, description, project, onLibraryCreated, notificationAreaComponent, modalityState))
    }

    internal fun downloadUsingNpm(description: DownloadableFileSetDescription,
                                  project: Project,
                                  interpreter: NodeJsLocalInterpreter,
                                  onLibraryCreated: Runnable?,
                                  notificationAreaComponent: Component?,
                                  modalityState: ModalityState) {
      val globalTypesTopDirectory = TypeScriptDefinitionFilesDirectory.getGlobalTypesTopDirectory()
      val globalTypesTargetPath = globalTypesTopDirectory
      val file = File(globalTypesTargetPath)
      if (!createRequiredDirectories(file)) {
        val message = JSBundle.message("npm.modules.install.global.types.directory.error")
        val dialogTitle = JSBundle.message("npm.modules.install.global.types.dialog.title")
        logInstallingError(project, notificationAreaComponent, message, dialogTitle)
        return
      }
      val listener = TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadUsingNpmListenerClosure(project, notificationAreaComponent, description, onLibraryCreated)
      // The npm flag "--ignore-scripts" stops the package's lifecycle scripts from running during
      // install.
      val packageInstaller = PackageInstaller(project, interpreter, "@types/" + description.name, null, file, listener, "--ignore-scripts")
      ApplicationManager.getApplication().invokeLater(TypeScriptDefinitionFilesRootsProviderLibraryCreatorDownloadUsingNpmClosure(project, packageInstaller), modalityState)
    }

    /**
     * Deletes only when the types directory is valid and the package directory exists; with no
     * storage, nothing is deleted at all. Related directories are deleted first and the package
     * itself last, inside a write action, because virtual file deletion requires one.
     */
    private fun removeExistingPackageAndRelatedDirectories(project: Project, description: DownloadableFileSetDescription) {
      val typesDirectory = TypeScriptDefinitionFilesDirectory.getGlobalTypesDirectory()
      if (typesDirectory != null && typesDirectory.isValid) {
        val targetPackageDirectory = typesDirectory.findChild(description.name)
        if (targetPackageDirectory != null && targetPackageDirectory.isValid) {
          val storage = TypeScriptRelatedPackagesStorage.getStorage(project) ?: return
          val relatedPackageNames = storage.getRelatedPackageNames(typesDirectory, description.name)
          WriteAction.run(ThrowableRunnable<IOException> {
            relatedPackageNames.map { typesDirectory.findChild(it) }
              .filter { it != null && it.isValid }
              .forEach { it?.delete(null) }
            targetPackageDirectory.delete(null)
          })
        }
      }
    }

    /**
     * Collects related short package names from the installed package path. It stores them under
     * the package name only when there is at least one, then passes a single File for that path to
     * the creation callback and returns the model the callback produces.
     */
    fun collectRelatedPackagesAndCreateLibrary(project: Project,
                                               description: DownloadableFileSetDescription,
                                               globalTypesDirectory: VirtualFile,
                                               onLibraryCreated: Runnable?): ScriptingLibraryModel? {
      val callback = getCreateLibraryCallback(project, description, onLibraryCreated)
      val typesTargetPath = TypeScriptDefinitionFilesDirectory.getGlobalTypesTargetPath(description.name)

      val relatedPackages = TypeScriptRelatedPackagesCollector(File(typesTargetPath), globalTypesDirectory).collectShortPackageNames()

      if (relatedPackages.isNotEmpty()) {
        val storage = TypeScriptRelatedPackagesStorage.getStorage(project)
        storage?.writeData(globalTypesDirectory, description.name, relatedPackages)
      }
      val packageFile = File(typesTargetPath)
      return callback.`fun`(listOf(packageFile))
    }

    internal fun logInstallingError(project: Project, notificationAreaComponent: Component?, message: String, dialogTitle: String) {
      // The error dialog is parented to the given component when there is one, otherwise to the
      // project.
      if (notificationAreaComponent != null) {
        Messages.showErrorDialog(notificationAreaComponent, message, dialogTitle)
      }
      else {
        Messages.showErrorDialog(project, message, dialogTitle)
      }
    }

    /**
     * Existing directories are kept. For example, if the top directory exists but node_modules
     * does not, only node_modules is created; a failed creation returns false.
     */
    private fun createRequiredDirectories(file: File): Boolean {
      if (!file.exists() && !FileUtil.createDirectory(file)) return false
      val nodeModulesDir = File(file, "node_modules")
      if (!nodeModulesDir.exists() && !FileUtil.createDirectory(nodeModulesDir)) return false
      return true
    }

    internal fun downloadByUrl(description: DownloadableFileSetDescription,
                               project: Project,
                               onLibraryCreated: Runnable?,
                               notificationAreaComponent: Component?,
                               modalityState: ModalityState) {
      try {
        // Files without a download URL are skipped, and the LinkedHashSet below removes duplicate
        // URLs but keeps their order.
        val urls = description.files.mapNotNull { it.downloadUrl }
        val callback = getCreateLibraryCallback(project, description, onLibraryCreated)
        ApplicationManager.getApplication().invokeLater({
                                                          // Downloads on the dispatch thread into the
                                                          // package's target path, then gives the resulting
                                                          // files to the creation callback.
                                                          JSScriptingContextProvider.doDownload(project,
                                                                                                ContainerUtil.newArrayList(ContainerUtil.newLinkedHashSet(urls)),
                                                                                                "Downloading typings",
                                                                                                notificationAreaComponent,
                                                                                                Consumer<List<File>> { callback.`fun`(it) },
                                                                                                object : JSDownloadManager(
                                                                                                  TypeScriptDefinitionFilesDirectory.getGlobalTypesTargetPath(description.name),
                                                                                                  null
                                                                                                ) {
                                                                                                  // Falls back to the extension when the source has no file name
                                                                                                  override fun getResultFileName(extension: String,
                                                                                                                                name: Boolean): String {
                                                                                                    val source = actualSource
                                                                                                    // Takes the last segment of the source path; for
                                                                                                    // example, ".../index.d.ts" gives "index.d.ts".
                                                                                                    val fileName = PathUtil.getFileName(source)
                                                                                                    return if (fileName.isNotEmpty()) fileName else extension
                                                                                                  }
                                                                                                })
        }, modalityState)
      } catch (e: Exception) {
      }
    }

    /**
     * Both download routes and collectRelatedPackagesAndCreateLibrary share this callback, which
     * turns a list of downloaded files into a library model.
     */
    private fun getCreateLibraryCallback(project: Project,
                                         description: DownloadableFileSetDescription,
                                         onLibraryCreated: Runnable?): Function<List<File>, ScriptingLibraryModel> {
      return TypeScriptDefinitionFilesRootsProviderLibraryCreatorGetCreateLibraryCallbackClosure(description, project, onLibraryCreated)
    }

    internal fun getNameForLibrary(description: DownloadableFileSetDescription): String {
      // Joins the version and the name, so versionString "1.0" with name "node" gives "1.0/node".
      return description.versionString + "/" + description.name
    }
  }
}
