package com.intellij.docker.agent;

import com.github.dockerjava.api.command.CreateContainerCmd;
import com.github.dockerjava.api.model.Bind;
import com.github.dockerjava.api.model.ExposedPort;
import com.github.dockerjava.api.model.HostConfig;
import com.github.dockerjava.api.model.Link;
import com.github.dockerjava.api.model.Links;
import com.github.dockerjava.api.model.Ports;
import com.github.dockerjava.api.model.VolumesFrom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Moves the settings of a container (entrypoint, command, environment, binds, ports, links, labels, terminal flags, working folder,
 * user, volumes of other containers, extra hosts, network) from a source into a create command. A transfer copies what the source sets; a merge takes each value from the priority
 * source where it sets it, else from the base. The merge of a deploy adds up the lists (environment by name, binds, ports, links,
 * labels: the priority's entry wins); the merge of an update takes each list whole from the priority, as the editor gives it.
 */
public final class CreateContainerCmdValueTransfers {
  /**
   * Only static factories and helpers, so the class is never instantiated.
   */
  private CreateContainerCmdValueTransfers() {
  }

  /** The settings a transfer reads; null where not set. */
  public interface Source {
    String[] getEntrypoint();

    String[] getCmd();

    String[] getEnv();

    Bind[] getBinds();

    Ports getPortBindings();

    ExposedPort[] getExposedPorts();

    Link[] getLinks();

    Map<String, String> getLabels();

    Boolean getPublishAllPorts();

    Boolean getTty();

    Boolean getStdinOpen();

    Boolean getAttachStdin();

    String getWorkingDir();

    String getUser();

    /** The containers whose volumes it takes ("NAME[:ro]"). */
    default VolumesFrom[] getVolumesFrom() { return null; }

    /** Entries of its hosts file ("NAME:ADDRESS"). */
    default String[] getExtraHosts() { return null; }

    default String getNetworkMode() { return null; }
  }

  public static Transfer createContainerCmdValueTransfer(Function<Bind[], Bind[]> bindsMapper) {
    return new Transfer(bindsMapper);
  }

  public static Merge createMergeForDeploy(Function<Bind[], Bind[]> bindsMapper) {
    return new Merge(bindsMapper, true);
  }

  public static Merge createMergeForUpdate(Function<Bind[], Bind[]> bindsMapper) {
    return new Merge(bindsMapper, false);
  }

  /** A create command (or a kept configuration) read as a source. */
  public static Source of(CreateContainerCmd cmd) {
    return new Source() {
      private HostConfig host() {
        // A fresh host config, not attached to the command, so reading never adds a host config to
        // the command; its getters then give null.
        return cmd.getHostConfig() == null ? HostConfig.newHostConfig() : cmd.getHostConfig();
      }

      @Override
      public String[] getEntrypoint() {
        return cmd.getEntrypoint();
      }

      @Override
      public String[] getCmd() {
        return cmd.getCmd();
      }

      @Override
      public String[] getEnv() {
        return cmd.getEnv();
      }

      @Override
      public Bind[] getBinds() {
        return host().getBinds();
      }

      @Override
      public VolumesFrom[] getVolumesFrom() {
        return host().getVolumesFrom();
      }

      @Override
      public String[] getExtraHosts() {
        return host().getExtraHosts();
      }

      @Override
      public String getNetworkMode() {
        return host().getNetworkMode();
      }

      @Override
      public Ports getPortBindings() {
        return host().getPortBindings();
      }

      @Override
      public ExposedPort[] getExposedPorts() {
        return cmd.getExposedPorts();
      }

      @Override
      public Link[] getLinks() {
        return host().getLinks();
      }

      @Override
      public Map<String, String> getLabels() {
        return cmd.getLabels();
      }

      @Override
      public Boolean getPublishAllPorts() {
        return host().getPublishAllPorts();
      }

      @Override
      public Boolean getTty() {
        return cmd.isTty();
      }

      @Override
      public Boolean getStdinOpen() {
        return cmd.isStdinOpen();
      }

      @Override
      public Boolean getAttachStdin() {
        return cmd.isAttachStdin();
      }

      @Override
      public String getWorkingDir() {
        return cmd.getWorkingDir();
      }

      @Override
      public String getUser() {
        return cmd.getUser();
      }
    };
  }

  /** Copies what the source sets. */
  public static final class Transfer {
    private final Function<Bind[], Bind[]> myBindsMapper;

    private Transfer(Function<Bind[], Bind[]> bindsMapper) {
      myBindsMapper = bindsMapper;
    }

    public void transferFromTo(Source source, CreateContainerCmd target) {
      apply(source, target, myBindsMapper);
    }
  }

  /** Takes each value from the priority source where it sets it, else from the base. */
  public static final class Merge {
    private final Function<Bind[], Bind[]> myBindsMapper;
    private final boolean myAddLists;

    private Merge(Function<Bind[], Bind[]> bindsMapper, boolean addLists) {
      myBindsMapper = bindsMapper;
      myAddLists = addLists;
    }

    /**
     * Reads the base command through of, so a base without a host config counts as one with no
     * host settings.
     */
    public void mergeWithPriority(Source priority, CreateContainerCmd base, CreateContainerCmd target) {
      mergeWithPriority(priority, of(base), target);
    }

    public void mergeWithPriority(Source priority, Source base, CreateContainerCmd target) {
      // Built anew on each call over the two sources; nothing is copied until apply reads it.
      Source merged = new Source() {
        @Override
        public String[] getEntrypoint() {
          return first(priority.getEntrypoint(), base.getEntrypoint());
        }

        @Override
        public String[] getCmd() {
          return first(priority.getCmd(), base.getCmd());
        }

        @Override
        public String[] getEnv() {
          // For an update the priority's list is taken whole, even when it drops names the base
          // sets.
          if (!myAddLists) return first(priority.getEnv(), base.getEnv());
          Map<String, String> byName = new LinkedHashMap<>();
          // Base first, then priority, so a name in both keeps the base's position but takes the
          // priority's entry. Example: base ["A=1", "B=2"], priority ["B=3", "C"] gives ["A=1",
          // "B=3", "C"]. An entry without "=" is keyed by the whole entry, and a name repeated in
          // one list keeps its last entry.
          for (String[] env : Arrays.asList(base.getEnv(), priority.getEnv())) {
            if (env != null) for (String entry : env) byName.put(entry.split("=", 2)[0], entry);
          }
          // Null only when neither side sets an environment, so apply then leaves the target's
          // environment alone.
          return priority.getEnv() == null && base.getEnv() == null ? null : byName.values().toArray(new String[0]);
        }

        @Override
        public Bind[] getBinds() {
          return myAddLists ? add(base.getBinds(), priority.getBinds(), Bind[]::new) : first(priority.getBinds(), base.getBinds());
        }

        @Override
        public Ports getPortBindings() {
          Ports first = priority.getPortBindings(), second = base.getPortBindings();
          // With one side unset the other is returned as it is, not copied.
          if (!myAddLists || first == null || second == null) return first != null ? first : second;
          Ports result = new Ports();
          // A port the priority binds replaces all of the base's bindings for that port, not just
          // some. Example: base 80->8080 and 443->8443, priority 80->9090, gives 443->8443 and
          // 80->9090.
          second.getBindings().forEach((port, bindings) -> { if (!first.getBindings().containsKey(port)) bindAll(result, port, bindings); });
          first.getBindings().forEach((port, bindings) -> bindAll(result, port, bindings));
          return result;
        }

        @Override
        public ExposedPort[] getExposedPorts() {
          return myAddLists ? add(base.getExposedPorts(), priority.getExposedPorts(), ExposedPort[]::new)
                            : first(priority.getExposedPorts(), base.getExposedPorts());
        }

        @Override
        public Link[] getLinks() {
          return myAddLists ? add(base.getLinks(), priority.getLinks(), Link[]::new) : first(priority.getLinks(), base.getLinks());
        }

        @Override
        public Map<String, String> getLabels() {
          // Labels with the same key take the priority's value; the base's order comes first.
          if (!myAddLists || priority.getLabels() == null || base.getLabels() == null) return first(priority.getLabels(), base.getLabels());
          Map<String, String> labels = new LinkedHashMap<>(base.getLabels());
          labels.putAll(priority.getLabels());
          return labels;
        }

        @Override
        public Boolean getPublishAllPorts() {
          return first(priority.getPublishAllPorts(), base.getPublishAllPorts());
        }

        @Override
        public Boolean getTty() {
          return first(priority.getTty(), base.getTty());
        }

        @Override
        public Boolean getStdinOpen() {
          return first(priority.getStdinOpen(), base.getStdinOpen());
        }

        @Override
        public Boolean getAttachStdin() {
          return first(priority.getAttachStdin(), base.getAttachStdin());
        }

        @Override
        public String getWorkingDir() {
          return first(priority.getWorkingDir(), base.getWorkingDir());
        }

        @Override
        public String getUser() {
          return first(priority.getUser(), base.getUser());
        }

        @Override
        public VolumesFrom[] getVolumesFrom() {
          return myAddLists ? add(base.getVolumesFrom(), priority.getVolumesFrom(), VolumesFrom[]::new)
                            : first(priority.getVolumesFrom(), base.getVolumesFrom());
        }

        @Override
        public String[] getExtraHosts() {
          return myAddLists ? add(base.getExtraHosts(), priority.getExtraHosts(), String[]::new)
                            : first(priority.getExtraHosts(), base.getExtraHosts());
        }

        @Override
        public String getNetworkMode() {
          return first(priority.getNetworkMode(), base.getNetworkMode());
        }
      };
      // The binds mapper is applied after merging, so it sees the combined binds.
      apply(merged, target, myBindsMapper);
    }
  }

  /**
   * A port mapped to a null array of bindings adds nothing, so that port is left out of the
   * result.
   */
  private static void bindAll(Ports ports, ExposedPort port, Ports.Binding[] bindings) {
    if (bindings == null) return;
    for (Ports.Binding binding : bindings) ports.bind(port, binding);
  }

  private static <T> T first(T priority, T base) {
    return priority != null ? priority : base;
  }

  /**
   * The base's order is kept, including duplicates within it. Priority items are appended only
   * when not already present by equals. Example: [a, b] and [b, c] give [a, b, c]. With either
   * side null, the other is returned unchanged.
   */
  private static <T> T[] add(T[] base, T[] priority, java.util.function.IntFunction<T[]> newArray) {
    if (base == null || priority == null) return first(priority, base);
    List<T> result = new ArrayList<>(Arrays.asList(base));
    for (T item : priority) if (!result.contains(item)) result.add(item);
    return result.toArray(newArray.apply(0));
  }

  private static void apply(Source source, CreateContainerCmd target, Function<Bind[], Bind[]> bindsMapper) {
    // The target gets a host config before any host value is written, so the host setters below
    // always have one to write into.
    if (target.getHostConfig() == null) target.withHostConfig(HostConfig.newHostConfig());
    HostConfig host = target.getHostConfig();
    // Only values the source sets are written, so the target keeps whatever the source leaves
    // null.
    if (source.getEntrypoint() != null) target.withEntrypoint(source.getEntrypoint());
    if (source.getCmd() != null) target.withCmd(source.getCmd());
    if (source.getEnv() != null) target.withEnv(source.getEnv());
    // Binds go through the mapper on every transfer, including when a merge leaves them unchanged.
    if (source.getBinds() != null) host.withBinds(bindsMapper.apply(source.getBinds()));
    if (source.getPortBindings() != null) host.withPortBindings(source.getPortBindings());
    if (source.getExposedPorts() != null) target.withExposedPorts(source.getExposedPorts());
    if (source.getLinks() != null) host.withLinks(new Links(source.getLinks()).getLinks());
    if (source.getLabels() != null) target.withLabels(source.getLabels());
    if (source.getPublishAllPorts() != null) host.withPublishAllPorts(source.getPublishAllPorts());
    if (source.getTty() != null) target.withTty(source.getTty());
    if (source.getStdinOpen() != null) target.withStdinOpen(source.getStdinOpen());
    if (source.getAttachStdin() != null) target.withAttachStdin(source.getAttachStdin());
    if (source.getWorkingDir() != null) target.withWorkingDir(source.getWorkingDir());
    if (source.getUser() != null) target.withUser(source.getUser());
    if (source.getVolumesFrom() != null) host.withVolumesFrom(source.getVolumesFrom());
    if (source.getExtraHosts() != null) host.withExtraHosts(source.getExtraHosts());
    if (source.getNetworkMode() != null) host.withNetworkMode(source.getNetworkMode());
  }
}
