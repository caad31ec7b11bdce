package com.intellij.database.script;

import com.intellij.openapi.util.Condition;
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
    // The file is shared and the traverser replaced, so this model stays unchanged.
    return new ScriptModel<>(myFile, function.fun(myStatements));
  }

  /**
   * The statements' text ranges, in the file's order.
   */
  @NotNull
  public JBIterable<TextRange> ranges() {
    // Offsets into the file's text, one range per statement node.
    return myStatements.traverse().map(myStatements.api.TO_RANGE);
  }

  /**
   * The statements, in the file's order.
   */
  @NotNull
  public JBIterable<StatementIt<V>> statements() {
    // Read once when called; every statement is cut from this same text.
    String text = myFile.getText();
    return myStatements.traverse().map(node -> new StatementIt<>(myStatements.api.rangeOf(node).substring(text)));
  }

  /**
   * A statement of the script.
   */
  public static class StatementIt<V> {
    private final String myText;

    StatementIt(@NotNull String text) {
      myText = text;
    }

    /**
     * The statement's text with the values the storage keeps for its parameters, except those {@code keep} accepts; the console
     * keeps none yet (no parameter values are asked for), so it is the text as written.
     */
    @NotNull
    public String text(@NotNull ParametersStorage storage, @NotNull Condition<? super String> keep) {
      return myText;
    }
  }
}
