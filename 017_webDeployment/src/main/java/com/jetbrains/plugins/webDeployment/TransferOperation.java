package com.jetbrains.plugins.webDeployment;

import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.Selectors;
import org.jetbrains.annotations.NotNull;

/**
 * One step of a transfer on a server: copy a file up, create a folder, delete, move (or upload where there is nothing to
 * move), download.
 */
public abstract class TransferOperation {
  public abstract String getProgressText(ExecutionContext context);

  /**
   * Defaults to the progress text.
   */
  public String getDetailedText(ExecutionContext context) {
    return getProgressText(context);
  }

  /**
   * Counters in the context record what the step did.
   */
  public abstract void execute(ExecutionContext context) throws FileSystemException;

  @NotNull
  public abstract String getErrorMessage(ExecutionContext context, @NotNull String message);

  /** Follows a local folder (or file) that moved while the operation waited: its local paths below it move along. */
  public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
  }

  /** The path, moved along when it is the moved file or lies below it; else unchanged. */
  public static String updateOnParentMove(@NotNull String path, @NotNull FileObject from, @NotNull FileObject to, boolean caseSensitive) {
    // "/p/a/x.txt" with a move from "/p/a" to "/q/b" gives "/q/b/x.txt"; the moved path itself
    // gives "/q/b".
    String fromPath = DeploymentPathUtils.toSystemIndependent(from.getName().getPath());
    String p = DeploymentPathUtils.toSystemIndependent(path);
    // An unaffected path is returned exactly as given, backslashes included.
    if (!DeploymentPathUtils.isAncestor(fromPath, p, caseSensitive)) return path;
    return DeploymentPathUtils.join(DeploymentPathUtils.toSystemIndependent(to.getName().getPath()), p.substring(fromPath.length()));
  }

  /** True when the timestamps differ by no more than the accuracy (in milliseconds). */
  public static boolean areTimestampsEqual(long timestamp1, long timestamp2, double accuracy) {
    // With an accuracy of 2000, times 1000 and 2999 are equal; 1000 and 3001 are not.
    return Math.abs(timestamp1 - timestamp2) <= accuracy;
  }

  static void ensureParentExists(@NotNull FileObject file) throws FileSystemException {
    FileObject parent = file.getParent();
    // createFolder also makes missing ancestors, so one call covers the whole chain.
    if (parent != null && !parent.exists()) parent.createFolder();
  }

  /** Uploads a local file; an up-to-date copy (same size, same time) is left alone unless up-to-date files are overwritten. */
  public static class Copy extends TransferOperation {
    private FileObject mySource;
    private final WebServerConfig.RemotePath myTarget;
    /**
     * Set only by the file-target constructor; when set, the connection is not asked for the
     * target.
     */
    private FileObject myTargetFile;

    public Copy(@NotNull FileObject source, @NotNull WebServerConfig.RemotePath target) {
      mySource = source;
      myTarget = target;
    }

    /** Copies the file (a folder: with its content) to the target file, which may be on either side (as remote SDK transfers do). */
    public Copy(@NotNull FileObject source, @NotNull FileObject target) {
      // The target's own path becomes the RemotePath for texts and getTarget; execute uses the
      // file itself.
      this(source, new WebServerConfig.RemotePath(target.getName().getPath()));
      myTargetFile = target;
    }

    public FileObject getSource() { return mySource; }
    public WebServerConfig.RemotePath getTarget() { return myTarget; }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("uploading.0", mySource.getName().getBaseName());
    }

    @Override
    public String getDetailedText(ExecutionContext context) {
      return WDBundle.message("upload.0.to.1", mySource.getName().getPath(), context.getServer().getPresentablePath(myTarget));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject target = myTargetFile != null ? myTargetFile : context.findRemoteFile(myTarget);
      // Checked first, since the up-to-date test reads the source's size and time.
      if (!mySource.exists()) throw new CustomFileSystemException(WDBundle.message("local.file.0.does.not.exist", mySource.getName().getPath()));
      // Read before copying, to be set on the target afterwards.
      long localTime = mySource.getContent().getLastModifiedTime();
      // Skipped only when all hold: overwrite-all is off, the target is a file of equal size, and
      // the times differ by at most both accuracies added (1000 + 2000 allows 3000 ms).
      if (target.exists() && !context.getConfig().isOverwriteAll() && target.getType() == FileType.FILE &&
          target.getContent().getSize() == mySource.getContent().getSize() &&
          areTimestampsEqual(localTime, target.getContent().getLastModifiedTime(),
                             mySource.getFileSystem().getLastModTimeAccuracy() + target.getFileSystem().getLastModTimeAccuracy())) {
        context.incCounter("transfer.details.up.to.date");
        return;
      }
      ensureParentExists(target);
      // Only a copy to an explicit target file takes a folder's whole content; to a server path
      // only the item itself goes, as the walk adds each child separately.
      target.copyFrom(mySource, myTargetFile != null && mySource.getType() == FileType.FOLDER ? Selectors.SELECT_ALL : Selectors.SELECT_SELF);
      if (context.getConfig().isPreserveTimestamps()) {
        try {
          // A server that cannot set times does not fail the upload; it is only counted.
          target.getContent().setLastModifiedTime(localTime);
        }
        catch (FileSystemException e) {
          context.incCounter("transfer.details.timestamp.not.kept");
        }
      }
      // Refreshed so the stored revision reads the target's new time, not a cached one.
      target.refresh();
      context.incCounter("transfer.details.uploaded");
      // Only a real upload records a revision; an up-to-date skip records none.
      context.storeRevision(mySource, target);
    }

    @NotNull
    @Override
    public String getErrorMessage(ExecutionContext context, @NotNull String message) {
      return WDBundle.message("upload.failed", mySource.getName().getPath(), message);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) throws FileSystemException {
      String moved = updateOnParentMove(mySource.getName().getPath(), sourceFrom, sourceTo, true);
      // Only a source below the moved folder is resolved again.
      if (!moved.equals(mySource.getName().getPath())) mySource = DeploymentPathUtils.getLocalFile(moved);
    }
  }

  /**
   * Creates the remote folder when missing; anything already at the path is left and not counted.
   */
  public static class CreateFolder extends TransferOperation {
    private final WebServerConfig.RemotePath myTarget;

    public CreateFolder(@NotNull WebServerConfig.RemotePath target) {
      myTarget = target;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("creating.folder.0", context.getServer().getPresentablePath(myTarget));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject target = context.findRemoteFile(myTarget);
      if (!target.exists()) {
        target.createFolder();
        context.incCounter("transfer.details.folders.created");
      }
    }

    @NotNull
    @Override
    public String getErrorMessage(ExecutionContext context, @NotNull String message) {
      return WDBundle.message("create.folder.failed", myTarget.path, message);
    }
  }

  /** Deletes a file or folder (with its content); a missing one is an error unless missing ones are ignored. */
  public static class Delete extends TransferOperation {
    private final WebServerConfig.RemotePath myTarget;
    private final boolean myDirectory;
    private final boolean myIgnoreMissing;

    public Delete(@NotNull WebServerConfig.RemotePath target, boolean isDirectory, boolean ignoreMissing) {
      myTarget = target;
      myDirectory = isDirectory;
      myIgnoreMissing = ignoreMissing;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("deleting.0", context.getServer().getPresentablePath(myTarget));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject target = context.findRemoteFile(myTarget);
      // A missing target counts as done when missing ones are ignored, and nothing is counted.
      if (!target.exists()) {
        if (myIgnoreMissing) return;
        throw new CustomFileSystemException(WDBundle.message("remote.file.0.does.not.exist", myTarget.path));
      }
      // delete alone would not remove a folder with content; deleteAll removes it and everything
      // below.
      if (myDirectory) target.deleteAll(); else target.delete();
      context.incCounter("transfer.details.deleted");
    }

    @NotNull
    @Override
    public String getErrorMessage(ExecutionContext context, @NotNull String message) {
      return WDBundle.message("delete.failed", myTarget.path, message);
    }
  }

  /**
   * Moves the remote file or folder to its new path; where the old one is not on the server, uploads the local one from its new
   * local path instead.
   */
  public static class RemoteMoveOrUpload extends TransferOperation {
    private String myNewLocalPath;
    private final WebServerConfig.RemotePath myOldTarget;
    private final WebServerConfig.RemotePath myNewTarget;
    private final boolean myDirectory;

    public RemoteMoveOrUpload(@NotNull String newLocalPath, @NotNull WebServerConfig.RemotePath oldTarget,
                              @NotNull WebServerConfig.RemotePath newTarget, boolean isDirectory) {
      myNewLocalPath = newLocalPath;
      myOldTarget = oldTarget;
      myNewTarget = newTarget;
      myDirectory = isDirectory;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("moving.0.to.1", myOldTarget.path, myNewTarget.path);
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject oldFile = context.findRemoteFile(myOldTarget);
      FileObject newFile = context.findRemoteFile(myNewTarget);
      // The new parent is made before either branch, so both the move and the upload find it.
      ensureParentExists(newFile);
      // A server-side move avoids a new upload; the upload runs only when the old path is gone.
      if (oldFile.exists()) {
        oldFile.moveTo(newFile);
        context.incCounter("transfer.details.moved");
        return;
      }
      FileObject local = DeploymentPathUtils.getLocalFile(myNewLocalPath);
      if (local == null || !local.exists()) throw new CustomFileSystemException(WDBundle.message("local.file.0.does.not.exist", myNewLocalPath));
      // A folder is uploaded with all its content.
      newFile.copyFrom(local, myDirectory ? Selectors.SELECT_ALL : Selectors.SELECT_SELF);
      context.incCounter("transfer.details.uploaded");
    }

    @NotNull
    @Override
    public String getErrorMessage(ExecutionContext context, @NotNull String message) {
      return WDBundle.message("move.failed", myOldTarget.path, myNewTarget.path, message);
    }

    @Override
    public void onLocalMove(FileObject sourceFrom, FileObject sourceTo) {
      // Only the local path follows the move; the remote paths stay.
      myNewLocalPath = updateOnParentMove(myNewLocalPath, sourceFrom, sourceTo, true);
    }
  }

  /** Downloads a remote file (or folder, with its content) to a local path. */
  public static class Download extends TransferOperation {
    private final WebServerConfig.RemotePath mySource;
    private final FileObject myTarget;

    public Download(@NotNull WebServerConfig.RemotePath source, @NotNull FileObject target) {
      mySource = source;
      myTarget = target;
    }

    @Override
    public String getProgressText(ExecutionContext context) {
      return WDBundle.message("downloading.0", context.getServer().getPresentablePath(mySource));
    }

    @Override
    public void execute(ExecutionContext context) throws FileSystemException {
      FileObject source = context.findRemoteFile(mySource);
      if (!source.exists()) throw new CustomFileSystemException(WDBundle.message("remote.file.0.does.not.exist", mySource.path));
      // The local parent is made first; a folder is copied whole.
      ensureParentExists(myTarget);
      myTarget.copyFrom(source, source.getType() == FileType.FOLDER ? Selectors.SELECT_ALL : Selectors.SELECT_SELF);
      // Refreshed so the local file's state matches the new content before it is read for the
      // revision.
      myTarget.refresh();
      context.incCounter("transfer.details.downloaded");
      // Only a file stores a revision; a folder has no content to record.
      if (source.getType() == FileType.FILE) context.storeRevision(myTarget, source);
    }

    @NotNull
    @Override
    public String getErrorMessage(ExecutionContext context, @NotNull String message) {
      return WDBundle.message("download.failed", mySource.path, message);
    }
  }
}
