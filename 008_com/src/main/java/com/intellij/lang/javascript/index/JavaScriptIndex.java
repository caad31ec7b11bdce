package com.intellij.lang.javascript.index;

import com.intellij.lang.ecmascript6.ES6FileType;
import com.intellij.lang.ecmascript6.JSXHarmonyFileType;
import com.intellij.lang.javascript.ActionScriptFileType;
import com.intellij.lang.javascript.FlowJSFileType;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.openapi.fileTypes.FileType;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * What the JavaScript indexes cover.
 */
public final class JavaScriptIndex {
  /**
   * An immutable set, so callers of the getter cannot change what is indexed.
   */
  private static final Set<FileType> FILE_TYPES_TO_INDEX = Set.of(
    JavaScriptFileType.INSTANCE, ES6FileType.INSTANCE, JSXHarmonyFileType.INSTANCE, FlowJSFileType.INSTANCE, TypeScriptFileType.INSTANCE,
    TypeScriptJSXFileType.INSTANCE, ActionScriptFileType.INSTANCE);

  private JavaScriptIndex() { }

  /** The file types whose files the JavaScript indexes take. */
  @NotNull
  public static Set<FileType> getFileTypesToIndexJS() {
    return FILE_TYPES_TO_INDEX;
  }

  /** Whether the JavaScript indexes take the file: one of their file types. */
  public static boolean isAcceptableFile(@NotNull com.intellij.openapi.vfs.VirtualFile file) {
    // Decided by file type alone, not by the file's location or contents.
    return FILE_TYPES_TO_INDEX.contains(file.getFileType());
  }
}
