package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.execution.wsl.WSLDistribution;
import com.intellij.execution.wsl.WSLUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreter;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.util.text.SemVer;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Node.js interpreter inside a Windows Subsystem for Linux distribution: {@code wsl://DISTRIBUTION/PATH}.
 */
public class WslNodeInterpreter extends NodeJsInterpreter {
  static final String PREFIX = "wsl://";

  private final String myDistributionId;
  private final String myInterpreterPath;

  public WslNodeInterpreter(@NotNull String distributionId, @NotNull String interpreterPath) {
    myDistributionId = distributionId;
    myInterpreterPath = interpreterPath;
  }

  @Nullable
  static WslNodeInterpreter parse(@NotNull String referenceName) {
    if (!referenceName.startsWith(PREFIX)) {
      return null;
    }
    String rest = referenceName.substring(PREFIX.length());
    int slash = rest.indexOf('/');
    // The path keeps its leading slash, so getReferenceName rebuilds the same string. No slash, or
    // an empty distribution, gives null.
    return slash <= 0 ? null : new WslNodeInterpreter(rest.substring(0, slash), rest.substring(slash));
  }

  @Nullable
  public WSLDistribution getDistribution() {
    // Null when no distribution has that id on this system; validate relies on it.
    return WSLUtil.getDistributionById(myDistributionId);
  }

  @NotNull
  public String getInterpreterPath() {
    return myInterpreterPath;
  }

  @NotNull
  @Override
  public String getReferenceName() {
    return PREFIX + myDistributionId + myInterpreterPath;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return myDistributionId + ": " + myInterpreterPath;
  }

  @NotNull
  @Override
  public NodeJsInterpreterType<? extends NodeJsInterpreter> getType() {
    return WslNodeInterpreterType.getInstance();
  }

  @Nullable
  @Override
  public String validate(@Nullable Project project) {
    // Only the distribution is checked, not whether the path inside it exists.
    return getDistribution() == null ? "WSL distribution " + myDistributionId + " not found" : null;
  }

  @Nullable
  @Override
  public Ref<SemVer> getCachedVersion() {
    // Per the base contract, null means "not fetched yet", and no fetch here ever fills it.
    return null;
  }

  @Override
  public void fetchVersion(@NotNull Consumer<? super SemVer> consumer) {
    // Hands null (version unknown) at once, on the calling thread.
    consumer.accept(null);
  }
}
