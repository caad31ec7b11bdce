package com.intellij.database.script;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.util.Function;
import com.intellij.util.containers.JBIterable;

import org.jetbrains.annotations.NotNull;

/**
 * The statements of a script: a traverser over the file's statement nodes.
 */
public class ScriptModel<V> {
  private final PsiFile myFile;
  private final SyntaxTraverser<V> myStatements;

  public ScriptModel(@NotNull PsiFile file, @NotNull SyntaxTraverser<V> statements) {
    myFile = file;
    myStatements = statements;
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  /**
   * The same script with its statements traverser changed by the function.
   */
  @NotNull
  public ScriptModel<V> rawTransform(@NotNull Function<SyntaxTraverser<V>, SyntaxTraverser<V>> function) {
    return new ScriptModel<>(myFile, function.fun(myStatements));
  }

  /**
   * The statements' text ranges, in the file's order.
   */
  @NotNull
  public JBIterable<TextRange> ranges() {
    return myStatements.traverse().map(myStatements.api.TO_RANGE);
  }

  /**
   * The statements' texts as written.
   */
  @NotNull
  public JBIterable<String> statements() {
    String text = myFile.getText();
    return ranges().map(range -> range.substring(text));
  }
}
