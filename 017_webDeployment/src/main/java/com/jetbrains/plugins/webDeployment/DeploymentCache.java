package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerGroupingWrap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which servers suit a selection, remembered per selection (files or changes), options object and server choice until the
 * deployment settings change: actions ask it on every update.
 */
public class DeploymentCache {
  /**
   * A key is the options object by identity, the chooseServer flag, then the selection's elements
   * in order; list keys compare element by element.
   */
  private final Map<List<Object>, Collection<WebServerGroupingWrap>> myWraps = new ConcurrentHashMap<>();

  public DeploymentCache(@NotNull Project project) {
    // Connected with the project as parent, so the subscription ends with the project. Any
    // settings change drops every entry, since a cached answer may rest on any of them.
    project.getMessageBus().connect(project).subscribe(WebDeploymentTopics.DEPLOYMENT_CONFIG, new DeploymentConfigChangeListener() {
      @Override
      public void deploymentConfigChanged() {
        myWraps.clear();
      }

      @Override
      public void optionsChanged() {
        myWraps.clear();
      }

      @Override
      public void excludedPathsChanged() {
        myWraps.clear();
      }
    });
  }

  @NotNull
  public static DeploymentCache getInstance(@NotNull Project project) {
    return project.getService(DeploymentCache.class);
  }

  /**
   * The options object goes first and by identity, so an equal but different options object never
   * reuses an entry.
   */
  private static List<Object> key(PublishConfig config, boolean chooseServer, List<?> selection) {
    List<Object> key = new ArrayList<>();
    key.add(new IdentityKey(config));
    key.add(chooseServer);
    key.addAll(selection);
    return key;
  }

  /**
   * A change keys as before path, newline, after path, with "" for a missing side: a move of /a to
   * /b gives "/a\n/b", an added /b gives "\n/b".
   */
  private static List<String> paths(Change[] changes) {
    List<String> paths = new ArrayList<>();
    for (Change change : changes) {
      ContentRevision before = change.getBeforeRevision(), after = change.getAfterRevision();
      paths.add((before == null ? "" : before.getFile().getPath()) + "\n" + (after == null ? "" : after.getFile().getPath()));
    }
    return paths;
  }

  @Nullable
  public Collection<WebServerGroupingWrap> getSuitableWrapsForFiles(@NotNull PublishConfig config, boolean chooseServer, @NotNull VirtualFile[] roots) {
    // null when nothing is remembered for this exact options object, flag and roots.
    return myWraps.get(key(config, chooseServer, Arrays.asList(roots)));
  }

  public void setSuitableWrapsForFiles(@NotNull PublishConfig config, boolean chooseServer, @NotNull VirtualFile[] roots,
                                       @NotNull Collection<WebServerGroupingWrap> wraps) {
    myWraps.put(key(config, chooseServer, Arrays.asList(roots)), wraps);
  }

  @Nullable
  public Collection<WebServerGroupingWrap> getSuitableWrapsForChanges(@NotNull PublishConfig config, boolean chooseServer, @NotNull Change[] changes) {
    return myWraps.get(key(config, chooseServer, paths(changes)));
  }

  public void setSuitableWrapsForChanges(@NotNull PublishConfig config, boolean chooseServer, @NotNull Change[] changes,
                                         @NotNull Collection<WebServerGroupingWrap> wraps) {
    myWraps.put(key(config, chooseServer, paths(changes)), wraps);
  }

  /** Compares the options object it holds by identity (a changed options object is another). */
  private static final class IdentityKey {
    private final Object myObject;

    IdentityKey(Object object) {
      myObject = object;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof IdentityKey && ((IdentityKey)o).myObject == myObject;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(myObject);
    }
  }
}
