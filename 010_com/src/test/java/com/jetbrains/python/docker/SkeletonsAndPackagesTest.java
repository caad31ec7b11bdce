package com.jetbrains.python.docker;

import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.python.packaging.PyPackage;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorFactory;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;
import com.intellij.util.PathMappingSettings;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The skeletons of a Docker interpreter are generated into a volume and come here, with the interpreter's library sources, as
 * archives of containers; its packages (and a compose interpreter's) are listed by the packaging helper run in a container.
 */
class SkeletonsAndPackagesTest {
  @TempDir
  static Path ourDir;
  private static PyDockerFixture ourFixture;

  @BeforeAll
  static void start() throws Exception {
    ourFixture = new PyDockerFixture(ourDir);
  }

  @AfterAll
  static void stop() throws Exception {
    ourFixture.close();
  }

  @Test
  void skeletonsAndSourcesComeOutOfContainers() throws Exception {
    // an interpreter whose import path is one small library folder
    Path lib = Files.createDirectories(ourDir.resolve("interpreter/lib"));
    Files.writeString(lib.resolve("greeting.py"), "def hello():\n    return 'hi'\n");
    Path site = Files.createDirectories(ourDir.resolve("interpreter/site"));
    Files.writeString(site.resolve("sitecustomize.py"), "import importlib, inspect, zipfile, os, sys\nsys.path[:] = [p for p in sys.path if p.startswith(" +
                                                        "'" + lib + "')]\n");
    Path python = ourDir.resolve("interpreter/python");
    Files.writeString(python, "#!/bin/sh\nPYTHONPATH=" + site + ":" + lib + " exec " + PyDockerFixture.PYTHON + " \"$@\"\n");
    assertTrue(python.toFile().setExecutable(true));
    Sdk sdk = ourFixture.dockerSdk(python.toString());
    Path skeletons = ourDir.resolve("skeletons");
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    PySkeletonGenerator generator =
      PyRemoteSkeletonGeneratorFactory.getInstance(data).createRemoteSkeletonGenerator(ourFixture.project, null, sdk, skeletons.toString());
    assertInstanceOf(PyDockerSkeletonGenerator.class, generator);

    assertTrue(generator.generateSkeleton("math", "(built-in)"));
    generator.finishSkeletonsGeneration();
    generator.refreshGeneratedSkeletons();

    assertTrue(Files.readString(skeletons.resolve("math.py")).contains("# module math"));
    Path sources = Path.of(PySdkUtil.getRemoteSourcesLocalPath(sdk.getHomePath()));
    List<PathMappingSettings.PathMapping> mappings = data.getPathMappings().getPathMappings();
    assertEquals(1, mappings.size(), mappings.toString());
    assertEquals(lib.toString(), mappings.get(0).getRemoteRoot());
    assertEquals("def hello():\n    return 'hi'\n", Files.readString(Path.of(mappings.get(0).getLocalRoot(), "greeting.py")));
    assertTrue(Path.of(mappings.get(0).getLocalRoot()).startsWith(sources));
  }

  @Test
  void packagesAreListedInAContainerAndInAComposeService() throws Exception {
    PyPackageManager manager = PyPackageManager.getInstance(ourFixture.dockerSdk());
    assertInstanceOf(com.jetbrains.python.docker.packaging.PyDockerPackageManager.class, manager);
    List<PyPackage> packages = manager.getPackages();
    assertTrue(packages.stream().anyMatch(p -> p.getName().equals("docker-compose")), String.valueOf(packages));

    Path compose = ourFixture.write("docker-compose.yml", "version: \"2.4\"\nservices:\n  app:\n    image: python-sdk\n");
    PyPackageManager composeManager = PyPackageManager.getInstance(ourFixture.composeSdk(compose, "app"));
    assertInstanceOf(com.jetbrains.python.docker.compose.packaging.PyDockerComposePackageManager.class, composeManager);
    assertEquals(packages.size(), composeManager.getPackages().size());
  }
}
