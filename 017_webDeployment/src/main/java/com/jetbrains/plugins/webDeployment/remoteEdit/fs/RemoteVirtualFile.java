package com.jetbrains.plugins.webDeployment.remoteEdit.fs;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * A file of a server opened for editing: its content is kept here (saving the document writes it here), and the content last
 * downloaded or uploaded tells whether it changed.
 */
public class RemoteVirtualFile extends VirtualFile {
  private final Deployable myServer;
  private final WebServerConfig.RemotePath myRemotePath;
  private volatile byte[] myContent;
  private volatile byte[] myLastSyncedContent;
  /**
   * Volatile, so content written on one thread is seen by the uploads and checks of another.
   */
  private volatile long myTimeStamp = System.currentTimeMillis();

  public RemoteVirtualFile(@NotNull Deployable server, @NotNull WebServerConfig.RemotePath remotePath, @NotNull byte[] content) {
    myServer = server;
    myRemotePath = remotePath;
    // The given array is kept, not copied, as both the content and the synced content, so the
    // caller must not change it afterwards.
    myContent = content;
    myLastSyncedContent = content;
  }

  public Deployable getServer() { return myServer; }
  public WebServerConfig.RemotePath getRemotePath() { return myRemotePath; }

  @Override
  public String getName() {
    String path = myRemotePath.path;
    // The part after the last "/", e.g. "/var/www/index.php" gives "index.php"; a path without "/"
    // is returned whole.
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** Unique per server and path. */
  @Override
  public String getPath() {
    return "remote://" + myServer.getId() + myRemotePath.path;
  }

  @Override
  public String getPresentableUrl() {
    return myServer.getName() + ":" + myRemotePath.path;
  }

  @Override public boolean isDirectory() { return false; }
  @Override public boolean isValid() { return true; }
  @Override public VirtualFile getParent() { return null; }
  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }
  /**
   * Returns a copy, so callers cannot change the stored content.
   */
  @Override public byte[] contentsToByteArray() { return myContent.clone(); }
  @Override public long getTimeStamp() { return myTimeStamp; }
  @Override public long getLength() { return myContent.length; }

  @Override
  public void setBinaryContent(byte[] content, long newModificationStamp, long newTimeStamp, Object requestor) {
    myContent = content.clone();
    // A non-positive time stamp is replaced by the current time.
    myTimeStamp = newTimeStamp > 0 ? newTimeStamp : System.currentTimeMillis();
  }

  /** The content as last downloaded or uploaded. */
  @NotNull
  public byte[] getLastSyncedContent() {
    return myLastSyncedContent.clone();
  }

  /** The content (the document's text where it is open) now is what was last synced with the server. */
  public void markSynced(@NotNull byte[] content) {
    myLastSyncedContent = content.clone();
  }

  /** True when the content (the document's text, saved or not) differs from what was last synced. */
  public boolean isChanged() {
    Document document = FileDocumentManager.getInstance().getCachedDocument(this);
    // The open document's text is encoded with the file's charset, so unsaved edits count as
    // changes.
    byte[] current = document != null ? document.getText().getBytes(getCharset()) : myContent;
    return !Arrays.equals(current, myLastSyncedContent);
  }

  /** Puts the last synced content back in the document. */
  public void revert(@NotNull Document document) {
    // Decoded with the same charset that isChanged uses to encode, so after a revert the file no
    // longer counts as changed.
    document.setText(new String(myLastSyncedContent, getCharset()));
  }

  @Override
  public boolean equals(Object o) {
    // Equality follows the path, so two instances for the same server id and remote path are equal
    // whatever their content.
    return o instanceof RemoteVirtualFile && ((RemoteVirtualFile)o).getPath().equals(getPath());
  }

  @Override
  public int hashCode() {
    return getPath().hashCode();
  }
}
