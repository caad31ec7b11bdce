package org.jetbrains.plugins.less.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.less.LESSFileType;

/**
 * The path of a LESS import: relative to the importing file, and a last part without an extension names a .less file
 * ("@import "mixins";" imports mixins.less).
 */
public class LessImportReferenceSet extends FileReferenceSet {
  public LessImportReferenceSet(@NotNull PsiElement element, @NotNull String path, @NotNull TextRange range, FileType... suitableFileTypes) {
    // The parts are matched case-sensitively and a path ending in a slash is refused. The start
    // offset places each part's range inside the element.
    super(path, element, range.getStartOffset(), null, true, true, suitableFileTypes);
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text) {
      @Override
      protected ResolveResult[] innerResolveInContext(String text, PsiFileSystemItem context, boolean caseSensitive) {
        ResolveResult[] result = super.innerResolveInContext(text, context, caseSensitive);
        // Only the last part is retried, and only when the plain name finds nothing and has no
        // dot. "lib" then tries "lib.less", while "lib.css" is left as is.
        if (result.length == 0 && isLast() && !text.isEmpty() && text.indexOf('.') < 0) {
          result = super.innerResolveInContext(text + "." + LESSFileType.DEFAULT_EXTENSION, context, caseSensitive);
        }
        return result;
      }
    };
  }
}
