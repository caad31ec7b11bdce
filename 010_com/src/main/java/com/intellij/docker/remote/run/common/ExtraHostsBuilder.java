package com.intellij.docker.remote.run.common;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The extra entries of a container's hosts file ("name:address"), in the order added, each once. */
public class ExtraHostsBuilder {
  private final List<String> myExtraHosts = new ArrayList<>();

  private ExtraHostsBuilder() {
  }

  @NotNull
  public static ExtraHostsBuilder builder() {
    return new ExtraHostsBuilder();
  }

  @NotNull
  public ExtraHostsBuilder addExtraHosts(@NotNull List<String> extraHosts) {
    for (String extraHost : extraHosts) {
      if (!myExtraHosts.contains(extraHost)) myExtraHosts.add(extraHost);
    }
    return this;
  }

  @NotNull
  public String[] build() {
    return myExtraHosts.toArray(new String[0]);
  }
}
