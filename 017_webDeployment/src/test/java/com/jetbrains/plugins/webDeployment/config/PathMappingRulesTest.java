package com.jetbrains.plugins.webDeployment.config;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.jetbrains.plugins.webDeployment.DeploymentFixture;
import com.jetbrains.plugins.webDeployment.DeploymentPathUtils;

import java.nio.file.Path;
import java.util.List;

import org.apache.commons.vfs2.FileObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules transfers rest on: the nearest mapping of a local or remote path and where it maps to, exclusions, and names left out.
 */
class PathMappingRulesTest {
  @TempDir Path myTemp;
  private Project myProject;
  private PublishConfig myConfig;
  private WebServerConfig myServer;
  private String myBase;

  @BeforeEach
  void setUp() {
    myProject = DeploymentFixture.openProject(myTemp);
    myBase = myTemp.toString();
    // The root ends in a slash, yet mapped paths come out without a doubled slash, e.g.
    // /remote/site.
    myServer = DeploymentFixture.server("folder", AccessType.MOUNT, myBase + "/remote/");
    myConfig = PublishConfig.getInstance(myProject);
    // web maps to /site, web/api to the relative path api-v2, and docs to an empty deploy path.
    myConfig.setPathMappings(myServer.getId(), List.of(new DeploymentPathMapping(myBase + "/web", "/site", "/"),
                                                       new DeploymentPathMapping(myBase + "/web/api", "api-v2", ""),
                                                       new DeploymentPathMapping(myBase + "/docs", "", "/docs")));
    myConfig.setExcludedPaths(myServer.getId(), List.of(new ExcludedPath(true, myBase + "/web/tmp"), new ExcludedPath(false, myBase + "/remote/site/cache")));
  }

  @AfterEach
  void tearDown() {
    myProject.dispose();
  }

  private String deployPath(String local) {
    Pair<DeploymentPathMapping, Boolean> mapping = myConfig.getNearestMappingForLocal(myBase + local, false, true, false, myServer);
    // The temp base is stripped so the expected paths do not depend on it; with no mapping, the
    // flag tells an excluded path from an unmapped one.
    return mapping.first == null ? (mapping.second ? "excluded" : "none") : mapping.first.mapToDeployPath(myBase + local, myServer).path.substring(myBase.length());
  }

  @Test
  void aLocalPathMapsThroughItsNearestMapping() {
    assertEquals("/remote/site", deployPath("/web"));
    assertEquals("/remote/site/a/b.html", deployPath("/web/a/b.html"));
    // The nested mapping wins: /web/api/x.php goes to api-v2 under the root, not under /site.
    assertEquals("/remote/api-v2/x.php", deployPath("/web/api/x.php"));
    // Matching is by whole path segments, so /web/apix stays under /web.
    assertEquals("/remote/site/apix/y", deployPath("/web/apix/y"));
    assertEquals("none", deployPath("/webx"));
    // A mapping with an empty deploy path maps nothing.
    assertEquals("none", deployPath("/docs/readme"));
    assertEquals("excluded", deployPath("/web/tmp/z"));
    assertTrue(PublishConfig.isRemotePathExcluded(new WebServerConfig.RemotePath(myBase + "/remote/site/cache/1"), myServer, myConfig));
    // Remote exclusion also matches whole segments: cached is not inside cache.
    assertFalse(PublishConfig.isRemotePathExcluded(new WebServerConfig.RemotePath(myBase + "/remote/site/cached"), myServer, myConfig));
    assertTrue(myConfig.isConfigured(myServer, true));
    assertFalse(myConfig.isConfigured(DeploymentFixture.server("other", AccessType.FTP, "/"), false));
  }

  @Test
  void aRemotePathMapsBackToItsLocalPlace() throws Exception {
    Deployable server = Deployable.create(myServer);
    FileObject remote = DeploymentPathUtils.getLocalFile(myBase + "/remote/api-v2/x.php");
    Pair<DeploymentPathMapping, Boolean> mapping = myConfig.getNearestMappingDeploy2Local(remote, false, server);
    assertEquals(myBase + "/web/api/x.php", mapping.first.mapToLocalFile(remote, server).getName().getPath());
    // A remote path under an excluded folder gets no mapping back.
    assertNull(myConfig.getNearestMappingDeploy2Local(DeploymentPathUtils.getLocalFile(myBase + "/remote/site/cache/1"), false, server).first);
    FileObject root = DeploymentPathUtils.getLocalFile(myBase + "/remote");
    // Two mappings lie under /remote, site and api-v2; docs has no deploy path there.
    assertEquals(2, myConfig.getChildMappingsDeploy2Local(root, server).first.size());
  }

  @Test
  void theExcludeMaskMatchesWholeNames() {
    // Masks are separated by ";" and each must match the whole name.
    assertTrue(DeploymentPathUtils.isExcludedByMask(".git", ".svn;.git"));
    assertTrue(DeploymentPathUtils.isExcludedByMask("a.bak", "*.bak"));
    assertFalse(DeploymentPathUtils.isExcludedByMask("a.bak.txt", "*.bak"));
    assertFalse(DeploymentPathUtils.isExcludedByMask("x.git", ".git"));
    assertTrue(DeploymentPathUtils.isExcludedByMask("file1", "file?"));
  }
}
