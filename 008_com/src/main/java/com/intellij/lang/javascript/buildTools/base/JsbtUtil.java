package com.intellij.lang.javascript.buildTools.base;

import com.intellij.util.execution.ParametersListUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class JsbtUtil {
  private JsbtUtil() {
  }

  /** Each name as it is written in a list of task names: quoted where it holds a space. */
  @NotNull
  public static List<String> encodeNames(@NotNull List<String> names) {
    List<String> result = new ArrayList<>(names.size());
    for (String name : names) {
      // Joining a one-name list quotes the name when needed. For example, my task becomes "my
      // task", while build stays build.
      result.add(ParametersListUtil.join(List.of(name)));
    }
    return result;
  }
}
