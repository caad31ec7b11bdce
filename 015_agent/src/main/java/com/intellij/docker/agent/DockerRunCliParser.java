package com.intellij.docker.agent;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.PortBinding;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.VolumesFrom;
import com.intellij.docker.agent.cli.CliParserBase;
import org.apache.commons.cli.Option;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;

/**
 * Reads "docker run" options into a create command: -p/--publish, -P/--publish-all, -e/--env, -v/--volume (a relative host path is
 * taken from the context folder), --name, --entrypoint, -w/--workdir, -u/--user, -l/--label, --link, -t/--tty, -i/--interactive,
 * -h/--hostname, --network, --volumes-from, --add-host, --privileged, --expose. Other options are not known and fail.
 */
public class DockerRunCliParser extends CliParserBase<CreateContainerCmd> {
  /**
   * Starts as the process's working directory, made absolute once; relative host paths of -v are
   * resolved against it.
   */
  private File myContextFolder = new File("").getAbsoluteFile();

  /**
   * Only -v values parsed after this call see the new folder.
   */
  public void setContextFolder(@NotNull File contextFolder) {
    myContextFolder = contextFolder;
  }

  @Override
  protected List<Handler<CreateContainerCmd>> createAllHandlers() {
    return Arrays.asList(
      handler("p", "publish", true, (cmd, value) -> {
        PortBinding binding = PortBinding.parse(value);
        // Reuses the Ports already on the host config and adds to it, so repeated -p options
        // accumulate instead of replacing each other.
        Ports ports = host(cmd).getPortBindings() == null ? new Ports() : host(cmd).getPortBindings();
        ports.add(binding);
        host(cmd).withPortBindings(ports);
      }),
      handler("P", "publish-all", false, (cmd, value) -> host(cmd).withPublishAllPorts(true)),
      handler("e", "env", true, (cmd, value) -> cmd.withEnv(append(cmd.getEnv(), value))),
      handler("v", "volume", true, (cmd, value) -> {
        Bind bind = Bind.parse(value);
        String path = bind.getPath();
        // Only a host path that starts with "." or contains "/" is made absolute; a bare word such
        // as "data" stays a named volume. With context /home/u/proj, "./src" becomes
        // /home/u/proj/src and "../x" becomes /home/u/x.
        if (!path.startsWith("/") && (path.startsWith(".") || path.contains("/"))) {
          bind = new Bind(new File(myContextFolder, path).toPath().normalize().toString(), bind.getVolume(), bind.getAccessMode());
        }
        // The existing binds are copied and the host config gets a new list, so repeated -v
        // options keep their order.
        List<Bind> binds = host(cmd).getBinds() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(host(cmd).getBinds()));
        binds.add(bind);
        host(cmd).withBinds(binds);
      }),
      handler(null, "name", true, (cmd, value) -> cmd.withName(value)),
      handler(null, "entrypoint", true, (cmd, value) -> cmd.withEntrypoint(value)),
      handler("w", "workdir", true, (cmd, value) -> cmd.withWorkingDir(value)),
      handler("u", "user", true, (cmd, value) -> cmd.withUser(value)),
      handler("l", "label", true, (cmd, value) -> {
        // Labels keep their insertion order and a repeated key takes the last value. The split is
        // at the first "=": "a=b=c" gives key "a" and value "b=c", and "a" alone gives an empty
        // value.
        Map<String, String> labels = cmd.getLabels() == null ? new LinkedHashMap<>() : new LinkedHashMap<>(cmd.getLabels());
        String[] parts = value.split("=", 2);
        labels.put(parts[0], parts.length > 1 ? parts[1] : "");
        cmd.withLabels(labels);
      }),
      handler(null, "link", true, (cmd, value) -> {
        List<Link> links = host(cmd).getLinks() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(host(cmd).getLinks()));
        // A link without an alias, such as "db", becomes "db:db", so the alias is the container
        // name.
        links.add(Link.parse(value.contains(":") ? value : value + ":" + value));
        host(cmd).withLinks(links);
      }),
      handler("t", "tty", false, (cmd, value) -> cmd.withTty(true)),
      handler("i", "interactive", false, (cmd, value) -> cmd.withStdinOpen(true).withAttachStdin(true)),
      handler("h", "hostname", true, (cmd, value) -> cmd.withHostName(value)),
      handler(null, "network", true, (cmd, value) -> host(cmd).withNetworkMode(value)),
      handler(null, "volumes-from", true, (cmd, value) -> {
        List<VolumesFrom> volumesFrom = host(cmd).getVolumesFrom() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(host(cmd).getVolumesFrom()));
        volumesFrom.add(VolumesFrom.parse(value));
        host(cmd).withVolumesFrom(volumesFrom);
      }),
      handler(null, "add-host", true, (cmd, value) -> host(cmd).withExtraHosts(append(host(cmd).getExtraHosts(), value))),
      handler(null, "privileged", false, (cmd, value) -> host(cmd).withPrivileged(true)),
      handler(null, "expose", true, (cmd, value) -> {
        List<ExposedPort> ports = cmd.getExposedPorts() == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(cmd.getExposedPorts()));
        // A port without a protocol is taken as TCP: "8080" becomes "8080/tcp", while "53/udp" is
        // kept.
        ports.add(ExposedPort.parse(value.contains("/") ? value : value + "/tcp"));
        cmd.withExposedPorts(ports);
      }));
  }

  /**
   * Creates the host config on first use, so every host-side option works on a command that has
   * none; all these options then share that one config.
   */
  private static HostConfig host(CreateContainerCmd cmd) {
    if (cmd.getHostConfig() == null) cmd.withHostConfig(HostConfig.newHostConfig());
    return cmd.getHostConfig();
  }

  /**
   * A null array counts as empty. The result is a new array with the value last, and the input
   * array is left unchanged.
   */
  private static String[] append(String[] array, String value) {
    List<String> result = array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    result.add(value);
    return result.toArray(new String[0]);
  }

  /**
   * The long name also serves as the option's description. A null short name gives a long-only
   * option, and a flag (hasValue false) has no value for its handler to read.
   */
  static <T> Handler<T> handler(String shortName, String longName, boolean hasValue, BiConsumer<T, String> apply) {
    return new Handler<T>(new Option(shortName, longName, hasValue, longName)) {
      @Override
      public void apply(@NotNull T target, String value) {
        apply.accept(target, value);
      }
    };
  }
}
