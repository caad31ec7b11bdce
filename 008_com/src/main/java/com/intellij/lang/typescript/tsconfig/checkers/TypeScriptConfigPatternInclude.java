package com.intellij.lang.typescript.tsconfig.checkers;

import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.util.NotNullLazyValue;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A tsconfig with "include" patterns: it takes in the files they match (and those of its "files" list); a folder is taken in
 * where a pattern may match files below it.
 */
public final class TypeScriptConfigPatternInclude extends TypeScriptConfigIncludeBase {
  /**
   * Files and folders get separate expressions from the same include patterns, each compiled once
   * on first use.
   */
  private final NotNullLazyValue<Pattern> myFiles = NotNullLazyValue.createValue(() -> compile(TypeScriptConfigUtil.WildCardType.FILES));
  private final NotNullLazyValue<Pattern> myDirectories =
    NotNullLazyValue.createValue(() -> compile(TypeScriptConfigUtil.WildCardType.DIRECTORIES));

  public TypeScriptConfigPatternInclude(@NotNull TypeScriptConfig config) {
    super(config);
  }

  @NotNull
  private Pattern compile(@NotNull TypeScriptConfigUtil.WildCardType usage) {
    String regexp = TypeScriptConfigUtil.getRegularExpressionForGlobPattern(myConfig.getIncludePatterns(), myConfig.getConfigDirectory(), usage);
    // no usable pattern: nothing matches
    return Pattern.compile(regexp == null ? "(?!)" : regexp);
  }

  @Override
  protected boolean acceptPath(@NotNull String path, boolean isDirectory) {
    // A folder is accepted when its expression says files below it may match.
    return (isDirectory ? myDirectories : myFiles).getValue().matcher(path).find();
  }
}
