package com.intellij.docker;

import com.intellij.docker.deploymentSource.DockerComposeDeploymentSourceType;
import com.intellij.docker.deploymentSource.DockerFileDeploymentSourceType;
import com.intellij.docker.registry.DockerAgentRepositoryConfigImpl;
import com.intellij.docker.registry.DockerRegistry;
import com.intellij.docker.registry.DockerRepositoryModel;
import com.intellij.docker.runtimes.ComposeDeploymentRuntime;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.RuntimeConfigurationWarning;
import com.intellij.remoteServer.runtime.deployment.DeploymentStatus;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules Docker deployments rest on: a container's status as the engine words it, the checks of a deployment's names, compose options and names, repositories. */
class DockerDeploymentRulesTest {
  @Test
  void containerStatusFollowsTheEnginesWording() {
    // The status follows the text's leading word: "Up" is deployed, "Exited" stopped, "Created"
    // created, "Restarting" deploying. The engine's text stays as the custom text.
    DockerDeploymentStatus up = DockerDeploymentStatus.newContainerStatus("Up 3 seconds");
    assertEquals(DeploymentStatus.DEPLOYED, up.getStatus());
    assertEquals("Up 3 seconds", up.getCustomText());
    DockerDeploymentStatus exited = DockerDeploymentStatus.newContainerStatus("Exited (1) 2 seconds ago");
    assertEquals(DockerDeploymentStatus.STOPPED.getStatus(), exited.getStatus());
    // Stopped and created containers can be started; a deployed one can't.
    assertTrue(DockerDeploymentStatus.canBeStarted(exited.getStatus()));
    assertEquals(DockerDeploymentStatus.CREATED.getStatus(), DockerDeploymentStatus.newContainerStatus("Created").getStatus());
    assertTrue(DockerDeploymentStatus.canBeStarted(DockerDeploymentStatus.CREATED.getStatus()));
    assertEquals(DeploymentStatus.DEPLOYING, DockerDeploymentStatus.newContainerStatus("Restarting (1) 1 second ago").getStatus());
    // With no text at all, the custom text is "Deployed".
    assertEquals("Deployed", DockerDeploymentStatus.newContainerStatus(null).getCustomText());
    assertFalse(DockerDeploymentStatus.canBeStarted(DeploymentStatus.DEPLOYED));
  }

  /**
   * Gives the exception the check throws, or null when the configuration passes; the check runs
   * with no project.
   */
  private static RuntimeConfigurationException check(DockerDeploymentConfiguration configuration) {
    try {
      new DockerFileDeploymentSourceType().checkDeploymentConfiguration(null, configuration);
      return null;
    }
    catch (RuntimeConfigurationException e) {
      return e;
    }
  }

  private static DockerDeploymentConfiguration dockerfile(String imageTag, String containerName) {
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setSourceFilePath("app/Dockerfile");
    configuration.setImageTag(imageTag);
    configuration.setContainerName(containerName);
    return configuration;
  }

  @Test
  void imageTagIsCheckedAndFixedToLowerCaseWithoutPunctuation() {
    assertNull(check(dockerfile("web:1", null)));
    // "Team/My App:v1" draws a warning whose quick action lowers the case and turns the space into
    // "_": "team/my_app:v1".
    DockerDeploymentConfiguration named = dockerfile("Team/My App:v1", null);
    RuntimeConfigurationException warning = check(named);
    assertTrue(warning instanceof RuntimeConfigurationWarning);
    warning.getQuickFix().run();
    assertEquals("team/my_app:v1", named.getImageTag());
    DockerDeploymentConfiguration emptyTag = dockerfile("app:", null);
    // A colon with an empty tag after it is dropped: "app:" becomes "app".
    check(emptyTag).getQuickFix().run();
    assertEquals("app", emptyTag.getImageTag());
  }

  @Test
  void containerNameAndDockerfileAreChecked() {
    assertNull(check(dockerfile(null, "web-1")));
    // The leading dash is dropped and the space replaced: "-web app" becomes "web_app".
    DockerDeploymentConfiguration spaced = dockerfile(null, "-web app");
    check(spaced).getQuickFix().run();
    assertEquals("web_app", spaced.getContainerName());
    // A name of dashes only leaves nothing to keep, so its warning offers no quick action.
    RuntimeConfigurationException unfixable = check(dockerfile(null, "--"));
    assertTrue(unfixable instanceof RuntimeConfigurationWarning);
    assertNull(unfixable.getQuickFix());
    // A configuration with no Dockerfile path is an error, not a warning.
    assertTrue(check(new DockerDeploymentConfiguration()) instanceof RuntimeConfigurationError);
  }

  @Test
  void composeProjectNameAndBuildOption() {
    // The compose project name is lowercased and keeps letters and digits only: "My App.v2" gives
    // "myappv2".
    assertEquals("myappv2", ComposeDeploymentRuntime.computeErasedProjectName("My App.v2"));
    DockerDeploymentConfiguration configuration = new DockerDeploymentConfiguration();
    configuration.setRunCliOptions("--build --remove-orphans");
    // "--build" among the run options forces a build; "--no-build" does not.
    assertTrue(new DockerComposeDeploymentSourceType().isForceBuild(configuration));
    configuration.setRunCliOptions("--no-build");
    assertFalse(new DockerComposeDeploymentSourceType().isForceBuild(configuration));
  }

  @Test
  void repositoryIsQualifiedByItsRegistry() {
    // The registry address ends in "/", and joining it to "team/app" doesn't double the slash.
    DockerRegistry registry = new DockerRegistry("registry.example:5000/", "user", "secret", null);
    DockerAgentRepositoryConfigImpl pushed = new DockerAgentRepositoryConfigImpl(new DockerRepositoryModel(registry, "team/app", ""));
    assertEquals("registry.example:5000/team/app", pushed.getQualifiedRepository());
    // An empty tag reads as null.
    assertNull(pushed.getTag());
    assertEquals("user", pushed.getAuthConfig().getUsername());
    // With no registry, the qualified tag is repository and tag: "app:2".
    assertEquals("app:2", new DockerAgentRepositoryConfigImpl(new DockerRepositoryModel(null, "app", "2")).getQualifiedTag());
  }
}
