package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.Disposable;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Comparator;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Browses the folders of a server: lists the entries of the current folder (folders only when asked); the selection is the
 * entry chosen, else the current folder.
 */
public class ServerBrowserForm implements Disposable {
  private final Deployable myServer;
  private final boolean myFoldersOnly;
  private final FileTransferConfig.Origin myOrigin;
  private final JPanel myContentPane = new JPanel(new BorderLayout());
  private final JLabel myPathLabel = new JLabel();
  private final DefaultListModel<String> myEntries = new DefaultListModel<>();
  private final JList<String> myList = new JList<>(myEntries);
  private String myCurrentPath;
  private String myError;

  /**
   * @param foldersOnly only folders are listed
   * @param initialPath the folder shown first (null: the server's root)
   */
  public ServerBrowserForm(@NotNull Deployable server, boolean foldersOnly, @NotNull FileTransferConfig.Origin origin,
                           @Nullable String initialPath, @Nullable Object parentComponent, boolean showRoot) {
    myServer = server;
    myFoldersOnly = foldersOnly;
    myOrigin = origin;
    myContentPane.add(myPathLabel, BorderLayout.NORTH);
    myContentPane.add(new JScrollPane(myList), BorderLayout.CENTER);
    String root = server.computeWebServerConfig().getFileTransferConfig().getRootFolder();
    // initialPath wins. Otherwise the server's root folder is used, or "/" when that root is
    // empty.
    browse(initialPath != null ? initialPath : root.isEmpty() ? "/" : root);
  }

  /** Shows the folder's entries. */
  public void browse(@NotNull String path) {
    // The path and label are set before listing, so a failed listing still shows the folder tried,
    // with an empty list and getError set.
    myCurrentPath = path;
    myPathLabel.setText(path);
    myEntries.clear();
    myError = null;
    RemoteConnection connection = null;
    try {
      // A connection is opened for each listing and released in finally, even when resolving or
      // listing throws.
      connection = RemoteConnectionManager.getInstance().openConnection(ConnectionOwnerFactory.class, path, myServer, myOrigin, null, null);
      FileObject[] children = connection.resolveFile(path).getChildren();
      // Entries are sorted by base name in plain String order, so "B" comes before "a".
      Arrays.sort(children, Comparator.comparing(child -> child.getName().getBaseName()));
      for (FileObject child : children) {
        // In foldersOnly mode files are dropped. If getType throws, the listing stops with the
        // error, and entries added before it stay.
        if (!myFoldersOnly || child.getType() == FileType.FOLDER) myEntries.addElement(child.getName().getBaseName());
      }
    }
    catch (FileSystemException e) {
      myError = e.getMessage();
    }
    finally {
      if (connection != null) connection.release();
    }
  }

  /** Why the folder could not be listed, or null. */
  @Nullable
  public String getError() { return myError; }

  @NotNull
  public JPanel getContentPane() { return myContentPane; }

  /** The entry chosen (as a path below the current folder), else the current folder. */
  @Nullable
  public WebServerConfig.RemotePath getSelection() {
    if (myCurrentPath == null) return null;
    String entry = myList.getSelectedValue();
    if (entry == null) return new WebServerConfig.RemotePath(myCurrentPath);
    // Joins without doubling the slash. "/var/www" + "site" gives "/var/www/site", and "/" +
    // "site" gives "/site".
    return new WebServerConfig.RemotePath(myCurrentPath.endsWith("/") ? myCurrentPath + entry : myCurrentPath + "/" + entry);
  }

  /** Chooses the entry of the current folder. */
  public void select(@NotNull String entry) { myList.setSelectedValue(entry, false); }

  @Override
  public void dispose() {
  }
}
