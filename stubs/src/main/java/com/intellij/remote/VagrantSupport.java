// Stand-in for the host IDE's Vagrant plug-in: runs the vagrant command in a Vagrant folder (here the host's stand-in of that
// command, stubs' vagrant/vagrant.py run by python3, unless the system property vagrant.executable names another), reads the
// machine's SSH sign-in from its ssh-config and the folders the Vagrantfile syncs (the Vagrant folder is /vagrant).
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.util.PathMappingSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VagrantSupport {
  /**
   * getInstance always returns this command-run support, never the null the IDE gives when its
   * Vagrant plug-in is not installed.
   */
  private static final VagrantSupport ourInstance = new CommandVagrantSupport();

  /** The Vagrant support of the host, or null when it has none. */
  public static VagrantSupport getInstance() { return ourInstance; }

  /** Brings the machine up ("vagrant up"). */
  public abstract void runVagrant(String vagrantFolder, String machineName) throws ExecutionException;

  /** The machine's SSH sign-in ("vagrant ssh-config"), or null when it cannot be had. */
  public abstract RemoteCredentials getCredentials(String vagrantFolder, String machineName);

  /** The folders of this machine the Vagrantfile syncs to the guest, or null when there is no Vagrantfile. */
  public abstract PathMappingSettings getMappedFolders(String vagrantFolder);

  private static final class CommandVagrantSupport extends VagrantSupport {
    private static final Pattern SYNCED_FOLDER = Pattern.compile("config\\.vm\\.synced_folder\\s+[\"']([^\"']+)[\"']\\s*,\\s*[\"']([^\"']+)[\"']");

    @Override
    public void runVagrant(String vagrantFolder, String machineName) throws ExecutionException {
      String output = run(vagrantFolder, "up", machineName);
      if (output == null) throw new ExecutionException("vagrant up failed in " + vagrantFolder);
    }

    @Override
    public RemoteCredentials getCredentials(String vagrantFolder, String machineName) {
      String output = run(vagrantFolder, "ssh-config", machineName);
      if (output == null) return null;
      RemoteCredentialsHolder credentials = new RemoteCredentialsHolder();
      credentials.setAuthType(AuthType.KEY_PAIR);
      for (String line : output.split("\n")) {
        String[] words = line.trim().split("\\s+", 2);
        if (words.length < 2) continue;
        String value = words[1].replace("\"", "");
        switch (words[0]) {
          case "HostName" -> credentials.setHost(value);
          case "Port" -> credentials.setPort(Integer.parseInt(value));
          case "User" -> credentials.setUserName(value);
          case "IdentityFile" -> credentials.setPrivateKeyFile(value);
          default -> { }
        }
      }
      return credentials;
    }

    @Override
    public PathMappingSettings getMappedFolders(String vagrantFolder) {
      Path vagrantfile = Path.of(vagrantFolder, "Vagrantfile");
      if (!Files.isRegularFile(vagrantfile)) return null;
      List<PathMappingSettings.PathMapping> mappings = new ArrayList<>();
      try {
        Matcher matcher = SYNCED_FOLDER.matcher(Files.readString(vagrantfile));
        while (matcher.find()) {
          mappings.add(new PathMappingSettings.PathMapping(Path.of(vagrantFolder).resolve(matcher.group(1)).normalize().toString(), matcher.group(2)));
        }
      }
      catch (IOException e) {
        return null;
      }
      mappings.add(new PathMappingSettings.PathMapping(Path.of(vagrantFolder).normalize().toString(), "/vagrant"));
      return new PathMappingSettings(mappings);
    }

    /** Runs the vagrant command in the folder; its output, or null when it failed. */
    private static String run(String vagrantFolder, String command, String machineName) {
      try {
        List<String> commandLine = new ArrayList<>(executable());
        commandLine.add(command);
        if (machineName != null && !machineName.isEmpty()) commandLine.add(machineName);
        Process process = new ProcessBuilder(commandLine).directory(new File(vagrantFolder)).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) return null;
        return output;
      }
      catch (IOException e) {
        return null;
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        return null;
      }
    }

    private static List<String> executable() throws IOException {
      String executable = System.getProperty("vagrant.executable");
      if (executable != null && !executable.isEmpty()) return List.of(executable);
      Path script = Files.createTempFile("vagrant", ".py");
      script.toFile().deleteOnExit();
      try (InputStream in = VagrantSupport.class.getResourceAsStream("/vagrant/vagrant.py")) {
        Files.copy(in, script, StandardCopyOption.REPLACE_EXISTING);
      }
      return List.of("python3", script.toString());
    }
  }
}
