package com.intellij.docker.remoteDebug;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Joins a kind of run configuration (a remote debug one) to a container started before it: the ports the run needs, how they
 * bind back into the run configuration, and how the container's command is adjusted for the run (e.g. to start under a debugger).
 */
public abstract class RemoteServerRequestAdapterFactory {
  public static final ExtensionPointName<RemoteServerRequestAdapterFactory> EP_NAME =
    ExtensionPointName.create("com.intellij.docker.remoteServerRequestAdapterFactory");

  @Nullable
  public static RemoteServerRequestAdapterFactory findAdapterFactory(@NotNull RunConfiguration configuration) {
    // Extensions are asked in list order, and the first applicable one wins. Null when none
    // applies.
    for (RemoteServerRequestAdapterFactory factory : EP_NAME.getExtensionList()) {
      if (factory.isApplicable(configuration)) return factory;
    }
    return null;
  }

  public abstract boolean isApplicable(@NotNull RunConfiguration configuration);

  /** A new request with the ports the run configurations of this kind need. */
  @Nullable
  public abstract RemoteServerRequest createAdapter();

  /** Reads the request's ports from the run configuration. */
  public abstract void bind(@NotNull RemoteServerRequest request, @NotNull RunConfiguration configuration);

  /** The adjuster of the container's command, when this kind of run knows it. */
  @Nullable
  public CommandLineAdjuster recognizeCommandLine(@NotNull String command) {
    // By default this kind of run has no adjuster.
    return null;
  }

  /**
   * understandsRequest and canAdjust tell a caller whether adjust fits a request and a command.
   * adjust gives the new command, or null.
   */
  public interface CommandLineAdjuster {
    /** Leaves the command as it is. */
    CommandLineAdjuster NULL = new CommandLineAdjuster() {
      @Override
      public boolean understandsRequest(@NotNull RemoteServerRequest request) {
        return true;
      }

      @Override
      public boolean canAdjust(@NotNull String command) {
        return true;
      }

      @NotNull
      @Override
      public String adjust(@NotNull String command, @NotNull RemoteServerRequest request) {
        return command;
      }
    };

    boolean understandsRequest(@NotNull RemoteServerRequest request);

    boolean canAdjust(@NotNull String command);

    @Nullable
    String adjust(@NotNull String command, @NotNull RemoteServerRequest request);
  }
}
