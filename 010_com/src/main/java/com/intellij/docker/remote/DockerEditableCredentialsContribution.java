package com.intellij.docker.remote;

/** A language's contribution for Docker credentials that the Docker credentials editors edit. */
public interface DockerEditableCredentialsContribution {
}
