package com.intellij.docker.agent;

import com.github.dockerjava.api.model.Bind;

/** Expands the host paths of volume bindings with the IDE's path mapper. */
public class VolumeMapper {
  private final DockerAgentPathMapper myPathMapper;

  public VolumeMapper(DockerAgentPathMapper pathMapper) {
    myPathMapper = pathMapper;
  }

  /**
   * Null stays null. Each Bind is rebuilt with all its settings and only the host path expanded,
   * in the same order; the input array is not changed.
   */
  public Bind[] expandPath(Bind[] binds) {
    if (binds == null) return null;
    Bind[] result = new Bind[binds.length];
    for (int i = 0; i < binds.length; i++) {
      Bind bind = binds[i];
      result[i] = new Bind(myPathMapper.expandPath(bind.getPath()), bind.getVolume(), bind.getAccessMode(), bind.getSecMode(),
                           bind.getNoCopy(), bind.getPropagationMode());
    }
    return result;
  }
}
