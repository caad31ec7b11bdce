package com.jetbrains.plugins.webDeployment.config;

import com.intellij.remote.AuthType;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Checking a server's host, port, user and private key: the field blamed for each fault, and a key actually read.
 */
class CredentialsCheckTest {
  @TempDir Path myTemp;

  private static String field(String host, int port, AuthType auth, String key) throws Exception {
    // A null error means the values passed; otherwise the result is "FIELD: message".
    ErrorMessageAndField error = RemoteCredentialsVerifiableHolder.verify(true, "SFTP", false, 10000, host, port, auth, key);
    return error == null ? null : error.getField() + ": " + error.getMessage();
  }

  @Test
  void eachFaultBlamesItsField() throws Exception {
    assertEquals("HOST: SFTP host is not specified", field("", 22, AuthType.PASSWORD, null));
    assertEquals("PORT: SFTP port is invalid", field("my_host.example", 0, AuthType.PASSWORD, null));
    // A bare IPv6 address is refused; the bracketed form below passes.
    assertEquals("HOST: SFTP host is invalid: write an IPv6 address in square brackets", field("1::2:3", 22, AuthType.PASSWORD, null));
    assertEquals("HOST: SFTP host is invalid: it has characters a host name cannot have", field("hôte", 22, AuthType.PASSWORD, null));
    assertEquals("HOST: SFTP host is invalid", field("a b", 22, AuthType.PASSWORD, null));
    assertNull(field("[::1]", 22, AuthType.PASSWORD, null));
    assertEquals("PRIVATE_KEY_FILE: The private key file is not specified", field("127.0.0.1", 22, AuthType.KEY_PAIR, ""));
    FileTransferConfig config = new FileTransferConfig();
    config.setHost("127.0.0.1");
    config.setPort(21);
    // The user name is checked through FileTransferConfig.verify; String.valueOf makes a passing
    // check show as "null".
    assertEquals("USERNAME: The user name is not specified", String.valueOf(config.verify(false, "FTP", true, 0, true)));
  }

  @Test
  void theKeyFileIsReadWhenKeysAreChecked() throws Exception {
    Path missing = myTemp.resolve("missing");
    assertEquals("PRIVATE_KEY_FILE: Private key file " + missing + " is not found or cannot be read", field("127.0.0.1", 22, AuthType.KEY_PAIR, missing.toString()));
    Path garbage = Files.writeString(myTemp.resolve("garbage"), "not a key");
    // Only the field is checked, because the message for an unreadable key may vary.
    assertEquals("PRIVATE_KEY_FILE", field("127.0.0.1", 22, AuthType.KEY_PAIR, garbage.toString()).split(":")[0]);
    Path key = myTemp.resolve("id_rsa");
    // A real 2048-bit RSA key is written with JSch, so the check has a key it can read.
    KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(key.toString());
    assertNull(field("127.0.0.1", 22, AuthType.KEY_PAIR, key.toString()));
  }
}
