package com.jetbrains.python.docker

import com.intellij.docker.remote.run.common.PathsBuilder
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remote.ExceptionFix
import com.intellij.remote.RemoteSdkException
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ExceptionUtil
import com.intellij.util.PathMappingSettings
import com.intellij.util.containers.hash.LinkedHashMap
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase
import com.jetbrains.python.remote.PyRemoteSourceItem
import com.jetbrains.python.sdk.InvalidSdkException
import com.jetbrains.python.sdk.PySdkUtil
import org.jetbrains.annotations.Contract
import java.io.File
import java.io.IOException

/**
 * Contains all common logic for generating skeletons of remote interpreters using Docker-based tools.
 */
abstract class PyDockerSkeletonGeneratorBase(
  protected val project: Project?,
  skeletonPath: String,
  /** The SDK the skeletons will be generated for. */
  protected val sdk: Sdk,
) : PyRemoteSkeletonGeneratorBase(skeletonPath, sdk, null) {
  protected val skeletonGenerationContainerLock: Any = Object()

  protected var skeletonGenerationContainer: RemoteDockerApplicationRuntime? = null

  /**
   * Name of the Docker volume containing sources of the Python packages
   * from remote interpreter as well as preventively generated skeleton stubs.
   */
  private var skeletonsVolumeName: String? = null

  /** Data of the SDK the skeletons will be generated for. */
  protected val remoteSdkAdditionalData: PyRemoteSdkAdditionalData
    get() = sdk.getSdkAdditionalData() as PyRemoteSdkAdditionalData

  /**
   * Downloads actual remote sources of the SDK and resets mappings accordingly.
   */
  override fun refreshGeneratedSkeletons() {
    val started = System.currentTimeMillis()
    try {
      val localSourcesPath = PySdkUtil.getRemoteSourcesLocalPath(sdk.homePath)
      val sources = listSources(sdk, "")
      for (source in sources) {
        // Local prefixes are assigned before any mapping is built, because addRootMappingTo and
        // localRelativePath both depend on them.
        source.localPrefix = source.generateRootFolderName()
      }
      val pathMappings = PathMappingSettings()
      val rootsBuilder = PathsBuilder.builder()
      for (source in sources) {
        source.addRootMappingTo(pathMappings, localSourcesPath)
        rootsBuilder.addPath(source.rootPath)
      }
      // Mappings are replaced before the download, so they are already updated even if a later
      // download fails and only gets logged.
      remoteSdkAdditionalData.pathMappings = pathMappings
      // Insertion order is kept so excluded paths reach doDownloadSources in the order the sources
      // were listed.
      val excludeRelativePaths: MutableMap<String, String> = LinkedHashMap()
      for (source in sources) {
        excludeRelativePaths[source.path] = source.localRelativePath
      }
      // Several sources may share one root; the builder collapses them so each root is downloaded
      // once, with the other sources' subpaths passed as exclusions.
      for (root in rootsBuilder.build()) {
        downloadSources(root, localSourcesPath, VolumesBuilder.builder(), excludeRelativePaths)
      }
      val volumesBuilder = VolumesBuilder.builder()
        .addBoundVolume(getRemoteSkeletonsPath(), skeletonsVolumeName!!, true)
      downloadSources(getRemoteSkeletonsPath(), skeletonsPath, volumesBuilder, null)
    }
    catch (e: InvalidSdkException) {
      LOG.info(e)
    }
    finally {
      // The volume is removed even when a download fails, so each refresh starts from a freshly
      // prepared volume; removal errors are only logged and never replace the original outcome.
      removeSkeletonsVolume()
    }
    val time = doneIn(started)
    LOG.info("Sources and skeletons are loaded in $time millis.")
  }

  /**
   * Path inside the container where the skeletons volume is mounted.
   */
  override fun getRemoteSkeletonsPath(): String = SKELETONS_CONTAINER_PATH

  private fun removeSkeletonsVolume() {
    skeletonsVolumeName?.let { volumeName ->
      try {
        val runtime = createDockerRuntime()
        runtime.executeAgentTask(
          Computable {
            runtime.agent.removeVolume(volumeName)
            // The agent task needs a return value; null signals there is no result.
            null
          }
        )
        skeletonsVolumeName = null
        LOG.debug("Docker volume \"$volumeName\" used for skeletons and remote sources removed")
      }
      catch (e: ServerRuntimeException) {
        LOG.debug("Error occurred while finish skeletons generation", e)
      }
      catch (e: RemoteSdkException) {
        LOG.debug("Error occurred while finish skeletons generation", e)
      }
    }
  }

  /** Returns an instance of [RemoteDockerRuntime] to run mutating Docker Agent tasks. */
  @Throws(ServerRuntimeException::class, RemoteSdkException::class)
  protected abstract fun createDockerRuntime(): RemoteDockerRuntime

  /**
   * Should return name of the Docker volume containing sources of the remote interpreter as well as preventively generated skeleton stubs.
   * @throws java.lang.IllegalStateException if home path of the SDK is not set
   */
  protected fun computeSkeletonsVolumeName(): String {
    val homePath = sdk.homePath
    if (homePath != null) {
      // The name depends only on the separator-normalized home path, so the same interpreter
      // reuses one volume whichever slash style it was configured with; distinct paths with equal
      // hash codes share a volume.
      val pathHash = FileUtil.toSystemIndependentName(homePath).hashCode()
      return "pycharm_skeletons_$pathHash"
    }
    else {
      throw IllegalStateException("Home path must not be null for SDK $sdk")
    }
  }

  /**
   * Downloads from Docker container all files and directories from path `srcRemotePath` to
   * output directory `targetLocalPath` using given `volumesBuilder`.
   *
   * @throws InvalidSdkException if the output directory can not be prepared or the download fails
   */
  @Throws(InvalidSdkException::class)
  private fun downloadSources(
    srcRemotePath: String,
    targetLocalPath: String,
    volumesBuilder: VolumesBuilder,
    excludeRelativePaths: Map<String, String>?,
  ) {
    try {
      val outputDirectory = ensureOutputDirectoryExists(targetLocalPath)
      doDownloadSources(srcRemotePath, outputDirectory, volumesBuilder, excludeRelativePaths)
    }
    catch (e: IOException) {
      throw InvalidSdkException("Failed to download remote sources " + srcRemotePath + " to local directory " + targetLocalPath, e)
    }
    catch (e: ServerRuntimeException) {
      throw InvalidSdkException("Failed to download remote sources " + srcRemotePath + " to local directory " + targetLocalPath, e)
    }
    catch (e: RemoteSdkException) {
      // The remote message is kept as is, since it is already meant for the user.
      throw InvalidSdkException(e.message, e)
    }
    // Runs only after a successful download, so the IDE sees new files without waiting for a file
    // watcher; the refresh is asynchronous and recursive.
    refreshDownloadedSources(targetLocalPath)
  }

  @Throws(IOException::class, ServerRuntimeException::class, RemoteSdkException::class)
  protected abstract fun doDownloadSources(
    srcRemotePath: String,
    targetLocalDir: File,
    volumesBuilder: VolumesBuilder,
    excludeRelativePaths: Map<String, String>?,
  )

  /**
   * @throws java.io.IOException if the output directory exists, but either it is not a directory or can not be created due to I/O errors
   */
  @Throws(IOException::class)
  private fun ensureOutputDirectoryExists(targetLocalPath: String): File {
    val outputDirectory = File(targetLocalPath)
    // An existing directory is reused without clearing, so files from earlier downloads stay
    // unless doDownloadSources removes them.
    if (outputDirectory.exists()) {
      if (!outputDirectory.isDirectory()) {
        throw IOException("Output path " + targetLocalPath + " exists but it is not a directory")
      }
    }
    else if (!outputDirectory.mkdirs()) {
      throw IOException("Failed to create output directories " + targetLocalPath)
    }
    return outputDirectory
  }

  protected fun getSkeletonsVolumeName(): String {
    // Yields the same name as computeSkeletonsVolumeName(), but throws NullPointerException
    // instead of IllegalStateException when the home path is null.
    return "pycharm_skeletons_" + FileUtil.toSystemIndependentName(sdk.homePath!!).hashCode()
  }

  @Throws(RemoteSdkException::class, ServerRuntimeException::class, IOException::class)
  protected fun prepareSkeletonsVolume(): String {
    // The volume is set up at most once per generator; later calls reuse the cached name until it
    // is reset.
    var skeletonsVolume = skeletonsVolumeName
    if (skeletonsVolume == null) {
      skeletonsVolume = setupSkeletonsVolume()
      skeletonsVolumeName = skeletonsVolume
    }
    return skeletonsVolume
  }

  @Throws(ExecutionException::class, ServerRuntimeException::class, IOException::class)
  protected abstract fun setupSkeletonsVolume(): String

  override fun finishSkeletonsGeneration() {
    // The field is cleared before removal inside the lock, so concurrent calls never remove the
    // same container twice.
    synchronized(skeletonGenerationContainerLock) {
      val container = skeletonGenerationContainer
      if (container != null) {
        skeletonGenerationContainer = null
        container.removeContainerWithVolumes()
      }
    }
  }

  companion object {
    const val BIN_TRUE_CMD: String = "/bin/true"
    const val SKELETONS_CONTAINER_PATH: String = "/opt/pycharm/skeletons"
    const val ROOT_USER: String = "root"

    /**
     * Rethrows the exception caught during generating skeletons on remote server as [InvalidSdkException].
     * Exceptions not caused by an [ExceptionFix] are additionally wrapped into [RegenerateSkeletonsException].
     */
    @Contract("_ -> fail")
    @JvmStatic
    @Throws(InvalidSdkException::class)
    fun propagateRecoverableException(e: Exception): InvalidSdkException {
      // Errors with an attached fix are surfaced as is, leaving the fix reachable for the user;
      // any other error is marked as regenerable by the nested RegenerateSkeletonsException.
      if (ExceptionUtil.causedBy(e, ExceptionFix::class.java)) {
        if (e is InvalidSdkException) {
          throw e
        }
        else {
          throw InvalidSdkException(e.message, e)
        }
      }
      else {
        // The returned type is never produced, as every branch throws; callers can write "throw
        // propagateRecoverableException(e)" to satisfy flow analysis.
        throw InvalidSdkException(e.message, RegenerateSkeletonsException(e.message, e))
      }
    }

    private fun refreshDownloadedSources(localPath: String) {
      val localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath)
      if (localSourcesFile != null) {
        localSourcesFile.refresh(true, true)
      }
    }
  }
}
