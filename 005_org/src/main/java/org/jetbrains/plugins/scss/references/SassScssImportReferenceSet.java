package org.jetbrains.plugins.scss.references;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet;

import org.jetbrains.annotations.NotNull;

/**
 * The path of a Sass or SCSS import, one reference per part. The last part names a style sheet of one of the given file types, which
 * the path may give without its extension and, for a partial (a file whose name starts with an underscore), without the underscore:
 * "base/colors" finds base/colors.scss or base/_colors.scss.
 */
public class SassScssImportReferenceSet extends FileReferenceSet {
  public SassScssImportReferenceSet(@NotNull PsiElement element, @NotNull String path, @NotNull TextRange range,
                                    @NotNull FileType... suitableFileTypes) {
    // The two flags are the case sensitivity and whether an ending slash is refused, in
    // FileReferenceSet's order.
    super(path, element, range.getStartOffset(), null, true, true, suitableFileTypes);
  }

  @Override
  public FileReference createFileReference(TextRange range, int index, String text) {
    return new FileReference(this, range, index, text) {
      @Override
      protected ResolveResult[] innerResolveInContext(String text, PsiFileSystemItem context, boolean caseSensitive) {
        ResolveResult[] exact = super.innerResolveInContext(text, context, caseSensitive);
        // Only the last part gets the fallbacks, so directories must match exactly. An empty part
        // returns at once, without trying ".scss" or "_.scss".
        if (exact.length > 0 || !isLast() || text.isEmpty()) return exact;
        // Types are tried in the given order, and for each type the plain name before the partial.
        // The first hit wins.
        for (FileType type : getSuitableFileTypes()) {
          String fileName = text + "." + type.getDefaultExtension();
          // With no slash lastIndexOf gives -1, so the prefix is empty and the underscore goes
          // first: "colors" tries "colors.scss" and then "_colors.scss".
          int slash = fileName.lastIndexOf('/');
          for (String candidate : new String[]{fileName, fileName.substring(0, slash + 1) + "_" + fileName.substring(slash + 1)}) {
            ResolveResult[] found = super.innerResolveInContext(candidate, context, caseSensitive);
            if (found.length > 0) return found;
          }
        }
        return ResolveResult.EMPTY_ARRAY;
      }
    };
  }
}
