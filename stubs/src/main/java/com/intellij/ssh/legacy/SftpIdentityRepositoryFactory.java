// Stand-in for the host IDE's SSH module: makes the repository of identities (an agent's keys) an SSH session signs in with.
package com.intellij.ssh.legacy;

import com.jcraft.jsch.IdentityRepository;
import com.jcraft.jsch.JSch;

public interface SftpIdentityRepositoryFactory {
  IdentityRepository create(JSch jsch);
}
