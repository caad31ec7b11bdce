package com.intellij.javascript.jest;

import com.intellij.javascript.jest.scope.JestScopeKind;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterRef;
import com.intellij.openapi.util.io.FileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The settings of a Jest run: interpreter, working folder, config file, the scope and its test file and names. */
public final class JestRunSettings {
  /**
   * The settings are immutable: paths are kept '/'-separated, and the getters convert them to the
   * platform's separators.
   */
  private final NodeJsInterpreterRef myInterpreterRef;
  private final String myWorkingDir;
  private final String myConfigFilePath;
  private final JestScopeKind myScopeKind;
  private final String myTestFilePath;
  private final List<String> myTestNames;

  private JestRunSettings(@NotNull Builder builder) {
    myInterpreterRef = builder.myInterpreterRef;
    myWorkingDir = builder.myWorkingDir;
    myConfigFilePath = builder.myConfigFilePath;
    myScopeKind = builder.myScopeKind;
    myTestFilePath = builder.myTestFilePath;
    // Copying the list means later changes to the list given to setTestNames do not reach the
    // settings; wrapping it makes getTestNames read-only.
    myTestNames = Collections.unmodifiableList(new ArrayList<>(builder.myTestNames));
  }

  @NotNull
  public NodeJsInterpreterRef getInterpreterRef() {
    return myInterpreterRef;
  }

  @NotNull
  public String getWorkingDirSystemDependentPath() {
    // For example, a stored "C:/app" is returned as "C:\app" on Windows.
    return FileUtil.toSystemDependentName(myWorkingDir);
  }

  @NotNull
  public String getConfigFileSystemDependentPath() {
    return FileUtil.toSystemDependentName(myConfigFilePath);
  }

  @NotNull
  public JestScopeKind getScopeKind() {
    return myScopeKind;
  }

  @NotNull
  public String getTestFileSystemDependentPath() {
    return FileUtil.toSystemDependentName(myTestFilePath);
  }

  @NotNull
  public List<String> getTestNames() {
    return myTestNames;
  }

  /**
   * The builder starts from these values; it shares the read-only name list, and build copies it
   * again.
   */
  @NotNull
  public Builder toBuilder() {
    Builder builder = new Builder();
    builder.myInterpreterRef = myInterpreterRef;
    builder.myWorkingDir = myWorkingDir;
    builder.myConfigFilePath = myConfigFilePath;
    builder.myScopeKind = myScopeKind;
    builder.myTestFilePath = myTestFilePath;
    builder.myTestNames = myTestNames;
    return builder;
  }

  public static final class Builder {
    private NodeJsInterpreterRef myInterpreterRef = NodeJsInterpreterRef.createProjectRef();
    private String myWorkingDir = "";
    private String myConfigFilePath = "";
    private JestScopeKind myScopeKind = JestScopeKind.ALL;
    private String myTestFilePath = "";
    private List<String> myTestNames = Collections.emptyList();

    @NotNull
    public Builder setInterpreterRef(@NotNull NodeJsInterpreterRef interpreterRef) {
      myInterpreterRef = interpreterRef;
      return this;
    }

    @NotNull
    public Builder setWorkingDir(@NotNull String workingDir) {
      // "C:\app" is stored as "C:/app", so saved paths compare equal whatever separators they came
      // with.
      myWorkingDir = FileUtil.toSystemIndependentName(workingDir);
      return this;
    }

    @NotNull
    public Builder setConfigFilePath(@NotNull String configFilePath) {
      myConfigFilePath = FileUtil.toSystemIndependentName(configFilePath);
      return this;
    }

    @NotNull
    public Builder setScopeKind(@NotNull JestScopeKind scopeKind) {
      myScopeKind = scopeKind;
      return this;
    }

    @NotNull
    public Builder setTestFilePath(@NotNull String testFilePath) {
      myTestFilePath = FileUtil.toSystemIndependentName(testFilePath);
      return this;
    }

    @NotNull
    public Builder setTestNames(@NotNull List<String> testNames) {
      // The list is not copied here; build copies it.
      myTestNames = testNames;
      return this;
    }

    @NotNull
    public JestRunSettings build() {
      return new JestRunSettings(this);
    }
  }
}
