/*
 * Generates Python skeletons for an SDK whose interpreter runs on a remote host, using credentials
 * resolved once in the constructor. Skeleton commands get an unbuffered flag and run over an SSH
 * connection that is checked first, with local paths mapped to remote ones. To download sources,
 * it starts the remote generator3.py helper in zip mode, writes the list of files to its stdin,
 * and waits for it to exit. It then downloads the single archive and extracts it into the local
 * folder. If any step of that zip route fails, the listed sources are copied one by one instead.
 */
package com.jetbrains.python.remote;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.util.io.ZipUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subclass of SkeletonGenerator that can manage remote interpreter targets.
 */
final class PyRemoteSkeletonGenerator extends PyRemoteSkeletonGeneratorWithRemoteSources {

  /**
   * Window passed through to the file transfers; may be null.
   */
  @Nullable private final Component myOwnerComponent;

  /**
   * Credentials resolved once and reused by every remote command, upload and transfer in this
   * class.
   */
  private final PyRemoteSdkCredentials myRemoteSdkData;

  PyRemoteSkeletonGenerator(@Nullable Project project, @Nullable Component ownerComponent, String skeletonsPath, Sdk sdk)
    throws ExecutionException {
    super(skeletonsPath, sdk, null, project);
    myOwnerComponent = ownerComponent;
    try {
      myRemoteSdkData = getRemoteSdkAdditionalData().getRemoteSdkCredentials(false);
    }
    catch (InterruptedException e) {
      // An interruption while resolving credentials is rethrown unchecked, so a generator is never
      // built without credentials.
      throw new RuntimeException("Couldn't get remote credentials", e);
    }
  }

  public void prepare() {
    // Blocks on the upload future; any failure, including interruption, is only logged, so callers
    // carry on with generation.
    final ListenableFuture<?> future = PyHelpersUpload.uploadAllHelpers(mySdk, myProject, null, myRemoteSdkData, false);

    try {
      future.get();
    }
    catch (Exception e) {
      LOG.error("Helpers upload failed", e);
    }
  }

  @Override
  protected ProcessOutput getProcessOutput(String homePath, @NotNull String[] commandLine, Map<String, String> extraEnv, int timeout)
    throws InvalidSdkException {
    // The interpreter is made unbuffered unless the home path names jython; see addUnbuffered.
    commandLine = addUnbuffered(homePath, commandLine);
    final PyRemoteSdkCredentials data = myRemoteSdkData;
    try {
      final PyRemotePathMapper pathMapper = createPathMappings(myProject, getRemoteSdkAdditionalData());
      final ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, myProject);
      // The connection is checked before the command is sent, and every RemoteSdkException from
      // these calls is turned into InvalidSdkException below.
      RemoteSdkSessionUtil.checkConnection(connectionBuilder, myProject);
      return PyRemoteProcessUtil.getProcessOutput(connectionBuilder, data, pathMapper, commandLine);
    }
    catch (RemoteSdkException e) {
      throw new InvalidSdkException(e.getMessage(), e);
    }
  }

  public void finishSkeletonsGeneration() {

  }

  /**
   * Starts a remote process with the same path mappings as getProcessOutput. A missing interpreter
   * manager means remote execution is unavailable, which is reported as an invalid SDK.
   */
  private ProcessHandler getProcessHandler(Project project, GeneralCommandLine commandLine) throws InvalidSdkException {
    final PyRemoteSdkCredentials remoteSdkData = myRemoteSdkData;
    final PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      try {
        assert mySdk.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalDataBase;
        return manager.startRemoteProcess(project, remoteSdkData, commandLine,
                                                  createPathMappings(project, (PyRemoteSdkAdditionalDataBase)mySdk.getSdkAdditionalData()));
      }
      catch (RemoteSdkException e) {
        throw new InvalidSdkException("Error running SDK");
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
    }
  }

  /**
   * Builds the command "<sdk home> <local generator3.py> -z <local skeletons path>". The helper
   * and skeleton paths are local and rely on the helper and skeleton path mappings when the
   * command starts remotely. The "Exe Options" group is added but left empty.
   */
  private GeneralCommandLine createZipSourcesCommandLine() {

    GeneralCommandLine cmd = new GeneralCommandLine(mySdk.getHomePath());
    final ParametersList parameters = cmd.getParametersList();
    parameters.addParamsGroup("Exe Options");

    final ParamsGroup exe_options = parameters.addParamsGroup("Script");
    exe_options.addParameters(PythonHelpersLocator.getHelperPath("generator3.py"),
                                      "-z", getSkeletonsPath());
    return cmd;
  }

  /**
   * Unpacks every entry of the downloaded archive into the local folder and logs how many names
   * the filter was asked about.
   */
  private static void extractSources(File arc, String localPath) throws IOException {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();

    indicator.setText("Extracting contents of " + arc.getPath());

    CountingFilenameFilter countingFilenameFilter = new CountingFilenameFilter();
    ZipUtil.extract(arc, new File(localPath), countingFilenameFilter);

    LOG.info("Extracted " + countingFilenameFilter.myCount + " files from skeletons zip");
  }

  /**
   * Feeds the zip helper's stdin one line per item as "<remote path> <archive path>", with a
   * leading slash stripped from the archive path. The list ends with a "-" line. For example, path
   * /usr/lib/py/os.py with archive path /os.py is sent as "/usr/lib/py/os.py os.py". Closing the
   * writer closes the process input, and write errors are only logged.
   */
  private static void sendSourcesToCompressList(@NotNull Collection<PyRemoteSourceItem> list, @NotNull ProcessHandler process) {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    PrintWriter w = new PrintWriter(process.getProcessInput());
    try {
      for (PyRemoteSourceItem sourceItem : list) {
        indicator.setText("Compressing " + sourceItem.getModule());
        String arcPath = sourceItem.getArcPath();
        arcPath = StringUtil.trimStart(arcPath, "/");
        w.println(sourceItem.getPath() + " " + arcPath);
      }
      w.println("-");
      w.flush();
    }
    catch (Exception e) {
      LOG.error(e);
    }
    finally {
      w.close();
    }
  }

  /**
   * Counts each name passed to accept and rejects none, so extraction keeps every entry.
   */
  private static class CountingFilenameFilter implements FilenameFilter {
    private int myCount = 0;

    @Override
    public boolean accept(File dir, String name) {
      myCount++;
      return true;
    }
  }

  @Nullable
  @Override
  protected String getRemoteSkeletonsPath() {
    String sdkHomePath = mySdk.getHomePath();
    // Fails fast when assertions are on, because the home path decides both the path style and the
    // skeleton location.
    assert sdkHomePath != null;

    // The path style (Unix or Windows) is detected from the SDK home path, and the skeletons
    // folder is derived from the remote helpers path plus that home.
    final RemoteFile remoteSkeletons = RemoteFile.detectSystemByPath(sdkHomePath).createRemoteFile(
      PythonSdkType.getSkeletonsPath(myRemoteSdkData.getHelpersPath(), sdkHomePath));
    return remoteSkeletons.getPath();
  }

  @Override
  protected void downloadSourcesToLocalFolder(@NotNull String localPath, @NotNull Collection<PyRemoteSourceItem> sourcesToDownload)
    throws InvalidSdkException {

    // Both refs are written from the listener. zipTransfer becomes true only on exit code 0, and
    // zipSourceItem is set when the helper reports the archive location.
    Ref<Boolean> zipTransfer = Ref.create(false);
    Ref<PyRemoteSourceItem> zipSourceItem = Ref.create(null);
    GeneralCommandLine cmd = createZipSourcesCommandLine();
    final long compressingStartedInNanos = System.nanoTime();
    ProcessHandler process = getProcessHandler(myProject, cmd);
    // Starts with no permits; the termination callback releases one, which ends the wait loop
    // below.
    final Semaphore semaphore = new Semaphore(0);
    StringBuilder output = new StringBuilder();

    process.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        String text = event.getText();
        output.append(text);
        // The helper reports its archive as "OK: <path>". For "OK: /tmp/x/src.zip", the item has
        // path /tmp/x/src.zip, root /tmp/x and size 0. The check applies to each output chunk as
        // it arrives.
        if (text.startsWith("OK: ")) {
          text = text.substring(4).trim();
          zipSourceItem.set(new PyRemoteSourceItem(text, new File(text).getParent(), 0));
        }
      }

      public void processTerminated(@NotNull ProcessEvent event) {
        LOG.info("Remote zip process terminated with exit code " + event.getExitCode());
        if (event.getExitCode() != 0) {
          zipTransfer.set(false);
        }
        else {
          zipTransfer.set(true);
        }
        semaphore.release(1);
      }
    });
    // The listener is attached before startNotify, so no output or termination event is missed.
    process.startNotify();
    LOG.info("Compressing " + sourcesToDownload.size() + " source files");
    sendSourcesToCompressList(sourcesToDownload, process);

    // After a short initial wait, the loop polls in 120-second slices and logs the elapsed time
    // until the process ends. An interruption marks the zip route as failed.
    process.waitFor(2000);
    try {
      while (!process.isProcessTerminated() && !semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
        long durationInMillis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - compressingStartedInNanos);
        LOG.info("Still compressing source files during " + StringUtil.formatDuration(durationInMillis) + "...");
      }
    }
    catch (InterruptedException e) {
      zipTransfer.set(false);
    }
    // If the helper exits with 0 but never prints an OK line, remoteZip is null here; the
    // resulting exception is caught below and forces the fallback.
    if (zipTransfer.get()) {
      try {
        PyRemoteSourceItem remoteZip = zipSourceItem.get();
        final String name = new File(remoteZip.getPath()).getName();
        final File zipFile = new File(localPath, name);
        // Removes any file with the archive's name from the local folder before downloading.
        FileUtil.delete(zipFile);
        LOG.info("Downloading zipped sources and localSourcesFile: " + remoteZip.getPath());
        transferSources(Lists.newArrayList(remoteZip), localPath);
        LOG.info("Extracting downloaded zipped sources and localSourcesFile: " + zipFile.getPath());
        extractSources(zipFile, localPath);
      }
      catch (Exception e) {
        LOG.warn(e);
        zipTransfer.set(false);
      }
    }

    // fall back to copying the sources one by one
    if (!zipTransfer.get()) {
      // The whole captured helper output is logged to explain why the archive was not used.
      LOG.warn("Problems with compressing sources:\n" + output.toString());
      try {
        transferSources(sourcesToDownload, localPath);
      }
      catch (Exception e) {
        // A failure of the one-by-one copy is only logged, so this method returns without sources
        // and without throwing.
        LOG.error("Can't copy sources ", e);
      }
    }
  }

  private void transferSources(@NotNull Collection<PyRemoteSourceItem> sources, @NotNull String localFolder) throws FileSystemException {
    PyHelpersDownload.transferSources(mySdk, myProject, myOwnerComponent, myRemoteSdkData, sources, localFolder);
  }
}
