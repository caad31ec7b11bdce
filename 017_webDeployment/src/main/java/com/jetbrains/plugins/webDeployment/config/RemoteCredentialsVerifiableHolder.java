/*
 * Validates deployment connection settings: the host must parse as an ftp, sftp or ftps URI with a
 * host part, after which port, an optional user name and, for SFTP key-pair auth, the private key
 * file are checked. The instance method and the public static overload both delegate to one
 * private verify, which returns null when nothing is wrong or an ErrorMessageAndField naming the
 * failing field. Loading the key with JSch runs under a timeout. When the host does not parse, the
 * message is chosen by whether it looks like a bare IPv6 address or holds non-printable
 * characters.
 */
package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.intellij.remote.RemoteCredentialsHolder;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.ui.Util;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class RemoteCredentialsVerifiableHolder extends RemoteCredentialsHolder implements Cloneable {
  private static final Logger LOG = Logger.getInstance(RemoteCredentialsVerifiableHolder.class);

  @Nullable
  public ErrorMessageAndField verify(final boolean checkSftp, final String serverType, final boolean doNotValidateKeys,
                                     final long msTimeout, final boolean checkUsername) throws TimeoutException {
    return verify(checkSftp, serverType, doNotValidateKeys, msTimeout, checkUsername,
                  getHost(), getPort(), getUserName(), getAuthType(), getPrivateKeyFile());
  }

  @Nullable
  public static ErrorMessageAndField verify(boolean checkSftp, String serverType, boolean doNotValidateKeys, long msTimeout,
                                            String host, int port, AuthType authType, String privateKey) throws TimeoutException {
    // Skips the user name check and passes a null user name.
    return verify(checkSftp, serverType, doNotValidateKeys, msTimeout, false, host, port, null, authType, privateKey);
  }

  @Nullable
  private static ErrorMessageAndField verify(final boolean checkSftp, final String serverType, final boolean doNotValidateKeys,
                                             final long msTimeout, boolean checkUsername,
                                             String host, int port, String userName, AuthType authType, String privateKey)
    throws TimeoutException {

    // An empty host is reported before any parsing.
    if (StringUtil.isEmpty(host)) {
      return new ErrorMessageAndField(WDBundle.message("host.is.empty", serverType), "HOST");
    }

    // The '_' character is unsupported by common URI
    String patchedHost = host.replaceAll("_", "a");

    URI uri;
    if (!patchedHost.startsWith("[")) {
      uri = tryURI(patchedHost);
      if (uri == null || uri.getScheme() == null) {
        uri = tryURI("ftp://" + patchedHost);
      }
    }
    else {
      /*
        an IPv6 could be parsed as a weird FTP uri with scheme domain equals to IPv6 :(
       */
      uri = tryURI("ftp://" + patchedHost);
      if (uri == null || uri.getScheme() == null) {
        uri = tryURI(patchedHost);
      }
    }

    boolean ftpLikeScheme =
      uri != null && uri.getHost() != null
      && ("ftp".equalsIgnoreCase(uri.getScheme())
          || "sftp".equalsIgnoreCase(uri.getScheme())
          || "ftps".equalsIgnoreCase(uri.getScheme()));

    if (ftpLikeScheme) {
      // check the rest
      if (port <= 0) {
        return new ErrorMessageAndField(WDBundle.message("port.is.invalid", serverType), "PORT");
      }
      if (checkUsername && StringUtil.isEmpty(userName)) {
        return new ErrorMessageAndField(WDBundle.message("username.is.empty"), "USERNAME");
      }
      // Key checks apply only when checkSftp is set and key-pair auth is chosen; doNotValidateKeys
      // skips reading the file, and runWithTimeout may throw TimeoutException.
      if (checkSftp && authType == AuthType.KEY_PAIR) {
        if (StringUtil.isEmpty(privateKey)) {
          return new ErrorMessageAndField(WDBundle.message("private.key.empty"), "PRIVATE_KEY_FILE");
        }
        else if (!doNotValidateKeys) {
          return Util.runWithTimeout(msTimeout, () -> doSshSlowCheck(privateKey));
        }
      }
      return null; // nothing to complain on
    }
    // optimization: we could check for [:dec:]:[:dec:]...:[:dec:]
    if (host.contains(":")) {
      boolean mightBeIPv6 = true;
      for (int i = 0; i < host.length(); i++) {
        char ch = host.charAt(i);
        // Only digits, colons and brackets qualify, so "[::1]" gets the IPv6 hint while a host
        // with hex letters such as "fe80::1" falls to the later messages.
        if (!((ch >= '0' && ch <= '9') || ch == ':' || ch == '[' || ch == ']')) {
          mightBeIPv6 = false;
          break;
        }
      }
      if (mightBeIPv6) {
        return new ErrorMessageAndField(WDBundle.message("host.is.invalid.try.ip6", serverType), "HOST");
      }
    }
    // Non-ASCII letters, for example, make the host not printable ASCII and select the message
    // that suggests another type.
    if (!StringUtils.isAsciiPrintable(host)) {
      // weird chars in host name
      return new ErrorMessageAndField(WDBundle.message("host.is.invalid.try.type", serverType), "HOST");
    }
    return new ErrorMessageAndField(WDBundle.message("host.is.invalid", serverType), "HOST");
  }

  @Nullable
  private static ErrorMessageAndField doSshSlowCheck(String privateKey) {
    File privateKeyFile = new File(privateKey);
    // The path must name an existing regular file that can be read before JSch parses it.
    if (!privateKeyFile.isFile() || !privateKeyFile.canRead()) {
      return new ErrorMessageAndField(WDBundle.message("private.key.file.not.found", privateKey),
                                      "PRIVATE_KEY_FILE");
    }
    else {
      try {
        KeyPair keyPair = KeyPair.load(new JSch(), privateKey);
        // A null key pair or a JSchException both report an invalid key; the exception's message
        // is added when it is not blank, after being logged as a warning.
        return keyPair != null ? null
                               : new ErrorMessageAndField(WDBundle.message("invalid.keypair", privateKey),
                                                          "PRIVATE_KEY_FILE");
      }
      catch (JSchException e) {
        LOG.warn(e);
        String message = e.getMessage();
        if (StringUtil.isEmptyOrSpaces(message)) {
          return new ErrorMessageAndField(WDBundle.message("invalid.keypair", privateKey), "PRIVATE_KEY_FILE");
        }
        else {
          return new ErrorMessageAndField(
            WDBundle.message("invalid.keypair.massage", privateKey, message.trim()),
            "PRIVATE_KEY_FILE");
        }
      }
    }
  }

  /**
   * Returns null on a syntax error, logged at info level, so callers can try the other form of the
   * host.
   */
  private static URI tryURI(String maybeURI) {
    try {
      return new URI(maybeURI);
    }
    catch (URISyntaxException e) {
      LOG.info("Invalid URI " + maybeURI + ": " + e.getMessage());
      return null;
    }
  }

  @Override
  protected RemoteCredentialsVerifiableHolder clone() {
    try {
      return (RemoteCredentialsVerifiableHolder)super.clone();
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
