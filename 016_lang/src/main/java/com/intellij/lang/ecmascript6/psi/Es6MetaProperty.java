package com.intellij.lang.ecmascript6.psi;
import org.jetbrains.annotations.Nullable;

/**
 * A meta property ("new.target", "import.meta").
 */
public interface Es6MetaProperty extends com.intellij.lang.javascript.psi.JSExpression {
  enum Kind { NewTarget, ImportMeta }

  @Nullable
  default Kind getKind() {
    String text = getText();
    // Decided by text prefix only; text starting with neither "new" nor "import" gives null.
    return text.startsWith("new") ? Kind.NewTarget : text.startsWith("import") ? Kind.ImportMeta : null;
  }

}
