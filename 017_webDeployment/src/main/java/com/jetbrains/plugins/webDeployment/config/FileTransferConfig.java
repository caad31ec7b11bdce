package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.util.PasswordUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.jetbrains.plugins.webDeployment.WDBundle;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a server is reached: the access type, host, port, user and key (from the credentials holder), the root folder all deploy
 * paths are relative to, and the advanced options. The passwords of the old settings format are kept as read (encoded) in the
 * _serialized fields until the credential store takes them over.
 */
public class FileTransferConfig extends RemoteCredentialsVerifiableHolder {
  /** Why a connection is opened. */
  public enum Origin { Default, ForceRefresh }

  private AccessType myAccessType = AccessType.FTP;
  private String myRootFolder = "";
  private AdvancedOptionsConfig myAdvancedOptions = new AdvancedOptionsConfig();

  /**
   * readFrom fills these from the old attributes, but writeTo never writes them, so they last only
   * until the next save.
   */
  public String _serializedUserName;
  public String _serializedPassword;
  public String _serializedPassphrase;

  public FileTransferConfig() {
  }

  /** Signs in as the credentials do (host, port, user, how). */
  public FileTransferConfig(@NotNull RemoteCredentialsVerifiableHolder credentials) {
    copyFrom(credentials);
  }

  @NotNull
  public AccessType getAccessType() {
    return myAccessType;
  }

  public void setAccessType(@NotNull AccessType accessType) {
    myAccessType = accessType;
  }

  /** The server's root: a remote path, or for a mounted or local server the local folder. */
  @NotNull
  public String getRootFolder() {
    return myRootFolder;
  }

  public void setRootFolder(@Nullable String rootFolder) {
    myRootFolder = StringUtil.notNullize(rootFolder);
  }

  @NotNull
  public AdvancedOptionsConfig getAdvancedOptions() {
    return myAdvancedOptions;
  }

  public void setAdvancedOptions(@NotNull AdvancedOptionsConfig advancedOptions) {
    myAdvancedOptions = advancedOptions;
  }

  /**
   * The checks that need no connection: for FTP, FTPS and SFTP the host, port and (SFTP) key are checked without reading the
   * key; a mounted folder must be given. Null when nothing is wrong.
   */
  @Nullable
  public String validateFast() {
    if (myAccessType.isRemote()) {
      try {
        // Only the message is returned and the field name is dropped. A timeout is reported by its
        // message instead of being thrown.
        ErrorMessageAndField error = verify(myAccessType == AccessType.SFTP, myAccessType.getTitle(), true, 0, false);
        return error == null ? null : error.getMessage();
      }
      catch (TimeoutException e) {
        return e.getMessage();
      }
    }
    // LOCAL gets no check because nothing is transferred.
    if (myAccessType == AccessType.MOUNT) {
      if (StringUtil.isEmptyOrSpaces(myRootFolder)) return WDBundle.message("folder.is.not.specified");
      // A path that is a file, or does not exist, fails here.
      if (!new File(myRootFolder).isDirectory()) return WDBundle.message("folder.does.not.exist", myRootFolder);
    }
    return null;
  }

  void writeTo(Element element) {
    element.setAttribute("accessType", myAccessType.name());
    if (getHost() != null) element.setAttribute("host", getHost());
    element.setAttribute("port", String.valueOf(getPort()));
    element.setAttribute("rootFolder", myRootFolder);
    if (getUserName() != null) element.setAttribute("username", getUserName());
    element.setAttribute("authType", getAuthType().name());
    if (getPrivateKeyFile() != null) element.setAttribute("privateKey", getPrivateKeyFile());
    Element options = new Element("advancedOptions");
    myAdvancedOptions.writeTo(options);
    element.addContent(options);
  }

  void readFrom(Element element) {
    String accessType = element.getAttributeValue("accessType");
    // The access type must be read before the port, because a missing port falls back to this
    // type's default (FTP 21, SFTP 22, mounted folder 0).
    if (accessType != null) myAccessType = AccessType.valueOf(accessType);
    setHost(element.getAttributeValue("host"));
    String port = element.getAttributeValue("port");
    setPort(port == null ? myAccessType.getDefaultPort() : Integer.parseInt(port));
    setRootFolder(element.getAttributeValue("rootFolder"));
    setUserName(element.getAttributeValue("username"));
    String authType = element.getAttributeValue("authType");
    // A missing authType leaves the current one.
    if (authType != null) setAuthType(AuthType.valueOf(authType));
    setPrivateKeyFile(element.getAttributeValue("privateKey"));
    // The user name is read twice: once into the holder, and once kept raw for the move to the
    // credential store.
    _serializedUserName = element.getAttributeValue("username");
    _serializedPassword = element.getAttributeValue("password");
    _serializedPassphrase = element.getAttributeValue("passphrase");
    Element options = element.getChild("advancedOptions");
    if (options != null) myAdvancedOptions.readFrom(options);
  }

  /** The encoded form the old settings format keeps a password in. */
  public static String encodePassword(@Nullable String password) {
    return PasswordUtil.encodePassword(password);
  }

  @Override
  public FileTransferConfig clone() {
    FileTransferConfig clone = (FileTransferConfig)super.clone();
    // The advanced options are copied so the clone's options can change without touching this
    // config's.
    clone.myAdvancedOptions = myAdvancedOptions.clone();
    return clone;
  }
}
