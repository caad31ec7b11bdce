/*
 * Rewrites the text of a JS module reference after it is rebound to another file. bind wraps the
 * reference's element and target file in an import path configuration and asks the ES6 import path
 * builder for the target's module name. remapForInfo then replaces the reference's text range with
 * that name through the element's manipulator. Only the last segment of a non-absolute reference
 * triggers the rewrite.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSFileReference;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathBuilder;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfiguration;
import com.intellij.lang.ecmascript6.psi.impl.JSImportPathConfigurationImpl;
import com.intellij.lang.javascript.modules.JSModuleNameInfo;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSReferencePathUpdater {

  private final @NotNull JSModuleReferenceBase myReference;

  private final @NotNull PsiElement myBind;
  /**
   * When true, bind leaves the text unchanged and returns null.
   */
  private final boolean myAbsolute;

  public JSReferencePathUpdater(@NotNull JSModuleReferenceBase reference,
                                final @NotNull PsiElement toBind,
                                final boolean isAbsolute) {
    myReference = reference;
    myBind = toBind;
    myAbsolute = isAbsolute;
  }

  public @Nullable PsiElement bind() {
    PsiElement element = myReference.getElement();
    // Only the last segment rewrites, because the replaced range runs from the start of the whole
    // set to this reference's end.
    if (!element.isValid() || !myReference.isLast() || myAbsolute) return null;

    VirtualFile file = PsiUtilCore.getVirtualFile(myBind);
    // Directories and elements without a backing file are not rebound.
    if (file == null || file.isDirectory()) return null;

    FileReferenceSet set = myReference.getFileReferenceSet();
    String path = set.getPathString();
    String[] extensions = myReference.getImplicitExtensions();
    // If the current text carries one of the implicit extensions, forceExtension keeps an
    // extension in the new path.
    final boolean hasExtension = JSFileReference.findExtension(path, extensions) != null;
    boolean isRelative = myReference.isRelativeCommonPath();

    final JSImportPathConfiguration configuration = new JSImportPathConfigurationImpl(element, file) {
      @Override
      public boolean forceExtension() {
        return hasExtension || super.forceExtension();
      }

      @Override
      public boolean isProcessRootPaths() {
        // Root-based paths are allowed when the reference is neither relative nor part of a
        // mapping set, or when the default configuration allows them.
        return (!isRelative && !JSReferencePathUpdater.this.isMappingSet(set)) || super.isProcessRootPaths();
      }

      @Override
      public boolean relativeForSamePathMappings() {
        // Relative references ask for relative paths to targets under the same mapping, but only
        // while path mappings are in use.
        if (!usePathMappings()) return false;
        if (isRelative) return true;

        return super.relativeForSamePathMappings();
      }

      @Override
      public String @NotNull [] extensions() {
        return myReference.getImplicitExtensions();
      }
    };

    JSImportPathBuilder builder = JSImportPathBuilder.createBuilder(configuration);
    JSModuleNameInfo name = ES6CreateImportUtil.getExternalFileModuleName(builder);

    // A missing or invalid module name leaves the reference text untouched.
    if (name == null || !name.isValid()) return null;

    return remapForInfo(name, element, set);
  }

  public @Nullable PsiElement remapForInfo(@NotNull JSModuleNameInfo name, @NotNull PsiElement element, @NotNull FileReferenceSet set) {
    int startOffsetInHost = set.getStartInElement();
    // For mapping sets the range starts at the set's own offset in the host rather than at
    // getStartInElement.
    if (isMappingSet(set)) {
      JSMappingReferenceSet.MappingFileReferenceSet mappingSet = (JSMappingReferenceSet.MappingFileReferenceSet)set;
      startOffsetInHost = mappingSet.getStartOffsetInHost();
    }

    // The end is this reference's end offset, so every segment from the start up to and including
    // this one is replaced by the new name.
    TextRange range = new TextRange(startOffsetInHost, myReference.getRangeInElement().getEndOffset());
    return renameWithManipulator(element, range, name.getModuleName());
  }

  public boolean isMappingSet(@NotNull FileReferenceSet set) {
    return set instanceof JSMappingReferenceSet.MappingFileReferenceSet;
  }

  public static @Nullable PsiElement renameWithManipulator(@NotNull PsiElement element,
                                                           @NotNull TextRange range,
                                                           @NotNull String newName) {
    // The manipulator registered for the element performs the text change and returns the
    // resulting element, which bind passes back.
    ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(element);

    return manipulator.handleContentChange(element, range, newName);
  }
}
