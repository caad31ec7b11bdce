package com.intellij.lang.typescript.tsconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * How module names of TypeScript files resolve to files.
 */
public final class TypeScriptImportsResolverProvider {
  private TypeScriptImportsResolverProvider() { }

  /** The extensions a module name in TypeScript code may leave out, in the order they are tried: TypeScript's, then JavaScript's. */
  public static @NotNull List<String> getAllFileExtensionsWithDot() {
    // A new mutable list on each call, in order: .ts, .tsx, .d.ts, .js, .jsx, .mjs, .cjs.
    List<String> extensions = new ArrayList<>(Arrays.asList(TypeScriptFileImportsResolver.TS_EXTENSIONS));
    extensions.addAll(Arrays.asList(TypeScriptFileImportsResolver.JS_EXTENSIONS));
    return extensions;
  }

  /** The resolver of the configuration's module names. */
  public static @NotNull TypeScriptFileImportsResolver getResolver(@NotNull Project project, @NotNull TypeScriptConfig config) {
    // The context decides equality, so resolvers of one configuration file compare equal.
    return getResolver(project, config.getResolveContext(), config.getConfigFile());
  }

  /** The resolver of module names under the context (of the configuration file, or of a file without one). */
  public static @NotNull TypeScriptFileImportsResolver getResolver(@NotNull Project project,
                                                                   @NotNull TypeScriptImportResolveContext context,
                                                                   @NotNull VirtualFile file) {
    // A new resolver on each call. Callers that cache them rely on equality by context, not on
    // identity.
    return new TypeScriptFileImportsResolverImpl(project, context);
  }
}
