package com.intellij.docker.agent;

import com.intellij.docker.agent.settings.DockerAgentContainerConfig;
import com.intellij.docker.agent.settings.DockerEnvVar;
import com.intellij.docker.agent.settings.DockerLabel;
import com.intellij.docker.agent.settings.DockerLink;
import com.intellij.docker.agent.settings.DockerPortBinding;
import com.intellij.docker.agent.settings.DockerVolumeBinding;

import java.io.File;

/**
 * What to deploy: the source (a Dockerfile or archive to build, or an image tag), the container's name and settings, a JSON file of
 * container settings and extra run and build options in the docker command line's form.
 */
public interface DockerAgentDeploymentConfig extends DockerAgentContainerConfig {
  /** A {@link DockerAgentSourceType} name. */
  String sourceType();

  /**
   * Read for a FILE source: the Dockerfile, or an archive when isFileArchive is true.
   */
  File getFile();

  /**
   * True means getFile is an archive of the build context rather than a Dockerfile.
   */
  boolean isFileArchive();

  File getCustomContextFolder();

  /**
   * Read for an IMAGE source: the image to find or pull.
   */
  String getImageTag();

  String getContainerName();

  String getJSON();

  String[] getCustomRunOptions();

  String[] getCustomBuildOptions();

  DockerEnvVar[] getBuildArgs();

  boolean isBuildImageOnly();

  boolean isCreateContainerOnly();

  /** Nothing set: a deployment config overrides what it has. */
  class Adapter implements DockerAgentDeploymentConfig {
    /**
     * The default is a FILE source with no file. A subclass that sets an image tag must also
     * override this to return IMAGE.
     */
    @Override
    public String sourceType() {
      // Returns the constant's name, since sourceType is matched against DockerAgentSourceType
      // names.
      return DockerAgentSourceType.FILE.name();
    }

    @Override
    public File getFile() {
      // Null means not set, here and in every getter below that returns an object.
      return null;
    }

    @Override
    public boolean isFileArchive() {
      return false;
    }

    @Override
    public File getCustomContextFolder() {
      return null;
    }

    @Override
    public String getImageTag() {
      return null;
    }

    @Override
    public String getContainerName() {
      return null;
    }

    @Override
    public String getJSON() {
      return null;
    }

    @Override
    public String[] getCustomRunOptions() {
      return null;
    }

    @Override
    public String[] getCustomBuildOptions() {
      return null;
    }

    @Override
    public DockerEnvVar[] getBuildArgs() {
      return null;
    }

    @Override
    public boolean isBuildImageOnly() {
      return false;
    }

    @Override
    public boolean isCreateContainerOnly() {
      return false;
    }

    @Override
    public String[] getEntrypoint() {
      return null;
    }

    @Override
    public String[] getCommand() {
      return null;
    }

    @Override
    public DockerPortBinding[] getPortBindings() {
      return null;
    }

    @Override
    public Boolean getPublishAllPorts() {
      return null;
    }

    @Override
    public DockerLink[] getLinks() {
      return null;
    }

    @Override
    public DockerVolumeBinding[] getVolumeBindings() {
      return null;
    }

    @Override
    public DockerEnvVar[] getEnvVars() {
      return null;
    }

    @Override
    public DockerLabel[] getLabels() {
      return null;
    }
  }
}
