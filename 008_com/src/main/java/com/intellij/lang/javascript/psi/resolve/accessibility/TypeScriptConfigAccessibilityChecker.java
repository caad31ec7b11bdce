package com.intellij.lang.javascript.psi.resolve.accessibility;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.psi.resolve.AccessibilityProcessingHandler;
import com.intellij.lang.javascript.psi.resolve.SinkResolveProcessor;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A TypeScript file under a tsconfig.json sees only the declarations of the files the configuration takes in.
 */
public class TypeScriptConfigAccessibilityChecker implements JSAccessibilityChecker {
  public static final TypeScriptConfigAccessibilityChecker INSTANCE = new TypeScriptConfigAccessibilityChecker();

  @Override
  public boolean isAvailable(@NotNull AccessibilityProcessingHandler handler, @NotNull SinkResolveProcessor<?> processor) {
    return true;
  }

  @Nullable
  @Override
  public String check(@Nullable PsiElement place, @NotNull PsiElement element) {
    // Only places in TypeScript code are checked.
    if (place == null || !DialectDetector.isTypeScript(place)) return null;
    PsiFile placeFile = place.getContainingFile();
    PsiFile elementFile = element.getContainingFile();
    // Files are compared through their original files, so a copy counts as its source. A
    // declaration in the same file is always visible.
    if (placeFile == null || elementFile == null || placeFile.getOriginalFile().equals(elementFile.getOriginalFile())) return null;
    // The configuration of the place's file, or of a parent.
    TypeScriptConfig config = TypeScriptConfigUtil.getPreferableOrParentConfig(placeFile.getOriginalFile());
    VirtualFile file = elementFile.getOriginalFile().getVirtualFile();
    // No problem when there is no configuration, when the element's file is not on disk, or when
    // the configuration includes the file.
    if (config == null || file == null || config.isIncludedFile(file, false)) return null;
    return "typescript.file.is.not.included.in.config.message";
  }
}
