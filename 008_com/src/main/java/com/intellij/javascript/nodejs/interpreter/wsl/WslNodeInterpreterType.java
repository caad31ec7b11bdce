package com.intellij.javascript.nodejs.interpreter.wsl;

import com.intellij.execution.wsl.WSLUtil;
import com.intellij.javascript.nodejs.interpreter.NodeJsInterpreterType;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interpreters inside WSL distributions, available where the system has WSL (Windows 10 and later).
 */
public class WslNodeInterpreterType extends NodeJsInterpreterType<WslNodeInterpreter> {
  private static final WslNodeInterpreterType INSTANCE = new WslNodeInterpreterType();

  /**
   * setInterpreters swaps in a whole new copy, and volatile makes readers on any thread see the
   * old list or the new one.
   */
  private volatile List<WslNodeInterpreter> myInterpreters = new ArrayList<>();

  @NotNull
  public static WslNodeInterpreterType getInstance() {
    return INSTANCE;
  }

  @NotNull
  @Override
  public String getName() {
    return "wsl";
  }

  @Override
  public boolean isAvailable() {
    return WSLUtil.isSystemCompatible();
  }

  @Nullable
  @Override
  public WslNodeInterpreter findByReferenceName(@NotNull String referenceName) {
    return WslNodeInterpreter.parse(referenceName);
  }

  @NotNull
  @Override
  public List<WslNodeInterpreter> getInterpreters() {
    return myInterpreters;
  }

  @Override
  public void setInterpreters(@NotNull List<WslNodeInterpreter> interpreters) {
    myInterpreters = new ArrayList<>(interpreters);
  }

  @Nullable
  @Override
  public WslNodeInterpreter showAddDialog(@NotNull Project project) {
    // Null: the add popup adds nothing for this type.
    return null;
  }
}
