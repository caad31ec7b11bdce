package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.lang.javascript.buildTools.base.JsbtFileStructure;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The scripts of a package.json, each with its command line. */
public class NpmScriptsStructure extends JsbtFileStructure {
  private final Map<String, String> myCommandByScriptName;

  public NpmScriptsStructure(@NotNull VirtualFile packageJson, @NotNull Map<String, String> commandByScriptName) {
    super(packageJson);
    // A copy in the given order; later changes to the caller's map do not show, and the copy
    // cannot be changed.
    myCommandByScriptName = Collections.unmodifiableMap(new LinkedHashMap<>(commandByScriptName));
  }

  @NotNull
  @Override
  public List<String> getTaskNames() {
    // A new list on each call, so callers may change it.
    return new ArrayList<>(myCommandByScriptName.keySet());
  }

  @Nullable
  public String getScriptCommand(@NotNull String scriptName) {
    // Null for an unknown name. A script whose value was not a string gives "".
    return myCommandByScriptName.get(scriptName);
  }
}
