// Stand-in for the host IDE's remote-SDK plug-in (beside stubs/: it uses web deployment's types): uploads helper folders into a
// remote interpreter's helpers folder over SFTP: the content of each root goes into the helpers folder (single files by their
// relative paths when given), files the filter or the exclusions leave out are not sent, files already there with the same size are
// not sent again (unless uploading on a snapshot update); a first upload goes as one archive unpacked there by the interpreter
// when the archive copy is enabled.
package com.jetbrains.plugins.remotesdk;

import com.google.common.base.Predicate;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.SshTransportException;
import com.jetbrains.plugins.webDeployment.config.ExcludedPath;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.Selectors;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Subclasses choose whether the archive copy is on, which paths are excluded and which files pass
 * the filter. An upload error reaches onUploadError before the returned future fails.
 */
public abstract class RemoteUpload extends RemoteTransfer {
  private static final String ARCHIVE = "helpers.zip";
  private final String myTitle;
  private final Collection<String> myHelpersPaths;
  private boolean myUploadOnSnapshot;
  private Map<String, String> myRelativePathsMap;

  protected RemoteUpload(RemoteSdkCredentials credentials, Project project, Component parent, String title, boolean cancellable,
                         boolean isModal, Collection<String> helpersPaths) {
    super(project, parent, credentials);
    myTitle = title;
    myHelpersPaths = helpersPaths;
  }

  /** Uploading for an update of the interpreter's snapshot: every file is sent again. */
  public void setUploadOnSnapshot(boolean uploadOnSnapshot) { myUploadOnSnapshot = uploadOnSnapshot; }

  /** The paths (files) to upload by their paths relative to the helpers folder; a path mapped to null is not sent. */
  public void setRelativePathsMap(Map<String, String> relativePathsMap) { myRelativePathsMap = relativePathsMap; }

  protected abstract boolean helpersArchiveCopyEnabled();

  protected abstract List<ExcludedPath> getExcludedHelpersPaths(Collection<String> roots);

  /** Takes a path relative to its root; false leaves it (and a folder's content) out. */
  protected abstract Predicate<String> createFileFilter();

  protected abstract void onUploadError(SshTransportException e);

  /** Uploads (on the calling thread); the future is done when the upload is, failed when it failed. */
  public Future<?> upload() {
    CompletableFuture<Object> result = new CompletableFuture<>();
    try {
      doUpload();
      result.complete(Boolean.TRUE);
    }
    catch (SshTransportException e) {
      onUploadError(e);
      result.completeExceptionally(e);
    }
    return result;
  }

  private void doUpload() throws SshTransportException {
    String helpersPath = getCredentials().getHelpersPath();
    // A missing or empty helpers folder fails before any file is collected or any connection is
    // opened.
    if (helpersPath == null || helpersPath.isEmpty()) throw new SshTransportException("No helpers folder is set for " + getCredentials().getInterpreterPath(), null);
    Map<File, String> files = collectFiles();
    CredentialsDeployable deployable = new CredentialsDeployable();
    getHelpersTransferConfig().createFileTransferConfig(deployable);
    RemoteConnection connection = null;
    try {
      connection = openConnection(myTitle, deployable, new ProgressIndicatorBase());
      FileObject remoteRoot = connection.resolveFile(helpersPath);
      // The archive is used only on a first upload of whole roots. A relative paths map sends its
      // files one by one, an existing helpers folder goes through the size check below, and with
      // no files there is nothing to pack.
      if (helpersArchiveCopyEnabled() && myRelativePathsMap == null && !remoteRoot.exists() && !files.isEmpty()) {
        uploadArchive(connection, remoteRoot, files);
        return;
      }
      for (Map.Entry<File, String> file : files.entrySet()) {
        FileObject target = remoteRoot.resolveFile(file.getValue());
        FileObject source = remoteRoot.getFileSystem().getFileSystemManager().toFileObject(file.getKey());
        // An equal size counts as already sent, so a file whose content changed but whose length
        // did not is skipped too, unless uploading on a snapshot update.
        if (!myUploadOnSnapshot && target.exists() && target.getContent().getSize() == file.getKey().length()) continue;
        // A file in a nested folder may need its parent created first.
        if (!target.getParent().exists()) target.getParent().createFolder();
        target.copyFrom(source, Selectors.SELECT_SELF);
      }
    }
    catch (FileSystemException e) {
      throw new SshTransportException("Cannot upload helpers to " + helpersPath + ": " + e.getMessage(), e);
    }
    finally {
      // This runs on success, on failure, and after the archive branch returns early.
      if (connection != null) connection.release();
    }
  }

  /** The local files to send, each with its path relative to the helpers folder. */
  private Map<File, String> collectFiles() {
    Map<File, String> files = new LinkedHashMap<>();
    if (myRelativePathsMap != null) {
      for (Map.Entry<String, String> path : myRelativePathsMap.entrySet()) {
        // Keys are local paths. Entries mapped to null are skipped, and so are keys that are not
        // existing files, folders included. Backslashes become '/' for the remote path, e.g.
        // "pydev\pydevconsole.py" becomes "pydev/pydevconsole.py".
        if (path.getValue() != null && new File(path.getKey()).isFile()) files.put(new File(path.getKey()), path.getValue().replace('\\', '/'));
      }
      return files;
    }
    List<String> excluded = new ArrayList<>();
    // Exclusions are compared by absolute path, so a relative excluded path is resolved against
    // the working folder.
    for (ExcludedPath path : getExcludedHelpersPaths(myHelpersPaths)) excluded.add(new File(path.getPath()).getAbsolutePath());
    Predicate<String> filter = createFileFilter();
    // The content of every root goes to the top of the helpers folder, not under the root's own
    // name.
    for (String root : myHelpersPaths) collect(new File(root), "", excluded, filter, files);
    return files;
  }

  private static void collect(File folder, String prefix, List<String> excluded, Predicate<String> filter, Map<File, String> files) {
    File[] children = folder.listFiles();
    // listFiles gives null for something that is not a readable folder, so such a root adds
    // nothing.
    if (children == null) return;
    for (File child : children) {
      String relative = prefix + child.getName();
      // An excluded or filtered-out folder is not descended into, so none of its content is sent.
      // The filter sees paths without a trailing slash, e.g. "pydev/sub".
      if (excluded.contains(child.getAbsolutePath()) || !filter.apply(relative)) continue;
      if (child.isDirectory()) collect(child, relative + "/", excluded, filter, files);
      else files.put(child, relative);
    }
  }

  /** Sends the files as one archive and unpacks it in the helpers folder with the remote interpreter. */
  private void uploadArchive(RemoteConnection connection, FileObject remoteRoot, Map<File, String> files) throws FileSystemException, SshTransportException {
    Path archive = null;
    try {
      archive = Files.createTempFile("helpers", ".zip");
      try (OutputStream out = Files.newOutputStream(archive); ZipOutputStream zip = new ZipOutputStream(out)) {
        for (Map.Entry<File, String> file : files.entrySet()) {
          zip.putNextEntry(new ZipEntry(file.getValue()));
          Files.copy(file.getKey().toPath(), zip);
          zip.closeEntry();
        }
      }
      // This branch runs only when the helpers folder does not exist yet, so it is created before
      // the copy.
      remoteRoot.createFolder();
      FileObject source = remoteRoot.getFileSystem().getFileSystemManager().toFileObject(archive.toFile());
      remoteRoot.resolveFile(ARCHIVE).copyFrom(source, Selectors.SELECT_SELF);
      // Python's zipfile module unpacks with the helpers folder as the work folder, so "." puts
      // each entry at its relative path.
      GeneralCommandLine unpack = new GeneralCommandLine(getCredentials().getInterpreterPath(), "-m", "zipfile", "-e", ARCHIVE, ".")
        .withWorkDirectory(getCredentials().getHelpersPath());
      ProcessOutput output = new CapturingProcessHandler(
        RemoteCredentialsUtil.processBuilder(RemoteCredentialsUtil.connectionBuilder(getCredentials()), unpack).start(), null,
        unpack.getCommandLineString()).runProcess();
      // The archive is deleted before the exit code is checked, so it is removed whether unpacking
      // worked or not.
      remoteRoot.resolveFile(ARCHIVE).delete();
      if (output.getExitCode() != 0) throw new SshTransportException("Cannot unpack the helpers: " + output.getStderr(), null);
    }
    catch (IOException e) {
      throw new SshTransportException("Cannot pack the helpers: " + e.getMessage(), e);
    }
    finally {
      if (archive != null) archive.toFile().delete();
    }
  }
}
