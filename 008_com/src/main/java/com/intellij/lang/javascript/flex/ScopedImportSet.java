package com.intellij.lang.javascript.flex;

import com.intellij.psi.PsiNamedElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The imports ("import a.b.C", "import a.b.*") that scopes declare, asked by the name they may import.
 */
public abstract class ScopedImportSet {
  /**
   * Receives each import that may give a name.
   */
  public interface ImportProcessor<T> {
    /** A non-null result ends the walk and is its result. */
    @Nullable
    T process(@NotNull String referenceName, @NotNull ImportInfo info, @NotNull PsiNamedElement scope);

    /**
     * One import: the imported qualified name, or the package of a "*" import.
     */
    final class ImportInfo {
      @NotNull public final String importString;
      public final boolean starImport;

      public ImportInfo(@NotNull String importString, boolean starImport) {
        this.importString = importString;
        this.starImport = starImport;
      }

      /** The qualified name the import gives the name: the imported name itself, or package.name for a "*" import. */
      @NotNull
      public String getQNameToSearch(@NotNull String referenceName) {
        // A "*" import of "a.b" with name "C" gives "a.b.C".
        return starImport ? importString + "." + referenceName : importString;
      }
    }
  }

  /** The imports the scope itself declares, as written ("a.b.C", "a.b.*"). */
  @NotNull
  protected abstract List<String> getImports(@NotNull PsiNamedElement scope);

  /**
   * Gives the processor the scope's imports that may give the name ("*" imports and imports of a qualified name ending
   * with it; with a qualifier, only those of that package), until it returns a result.
   */
  @Nullable
  public <T> T process(@NotNull String referenceName, @Nullable String qualifier, @NotNull PsiNamedElement scope,
                       @NotNull ImportProcessor<T> processor) {
    for (String importString : getImports(scope)) {
      boolean star = importString.endsWith(".*");
      // "a.b.*" gives "a.b".
      String imported = star ? importString.substring(0, importString.length() - 2) : importString;
      // The package is the part before the last dot, "a.b" for "a.b.C"; a name with no dot has the
      // empty package.
      String importPackage = star ? imported : imported.contains(".") ? imported.substring(0, imported.lastIndexOf('.')) : "";
      // With a qualifier, imports of any other package are skipped, "*" ones too.
      if (qualifier != null && !qualifier.equals(importPackage)) continue;
      // A single-name import must be the name itself or end in "." + it: "a.b.C" matches "C", not
      // "BC".
      if (!star && !(imported.equals(referenceName) || imported.endsWith("." + referenceName))) continue;
      T result = processor.process(referenceName, new ImportProcessor.ImportInfo(imported, star), scope);
      if (result != null) return result;
    }
    return null;
  }
}
