package com.intellij.lang.javascript.formatter;

import com.intellij.formatting.FormattingMode;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.formatter.blocks.JSBlock;
import com.intellij.lang.javascript.formatter.blocks.SubBlockVisitor;
import com.intellij.lang.javascript.formatter.blocks.alignment.ASTNodeBasedAlignmentFactory;
import com.intellij.lang.javascript.formatter.blocks.alignment.JSLocalAlignmentFactory;
import com.intellij.lang.typescript.formatter.TypedJSSpacingProcessor;
import com.intellij.lang.typescript.formatter.blocks.TypedJSSubBlockVisitor;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the blocks of one formatting pass share: the settings of the file's dialect, the formatting mode, the local alignment
 * factory, and the dialect's sub-block visitor and spacing processor (TypeScript's own for TypeScript and its dialects).
 */
public class JSBlockContext {
  private final CodeStyleSettings myTopSettings;
  private final Language myDialect;
  private final JSCodeStyleSettings myDialectSettings;
  private final CommonCodeStyleSettings myCommonSettings;
  private final FormattingMode myFormattingMode;
  /**
   * Not final, because getLocalAlignmentFactory sets it on first use.
   */
  private JSLocalAlignmentFactory myLocalAlignmentFactory;

  public JSBlockContext(@NotNull CodeStyleSettings topSettings, @NotNull Language dialect, @NotNull JSCodeStyleSettings dialectSettings,
                        @NotNull FormattingMode formattingMode) {
    myTopSettings = topSettings;
    myDialect = dialect;
    myDialectSettings = dialectSettings;
    // Fetched once for the dialect, so all blocks of the pass share one CommonCodeStyleSettings.
    myCommonSettings = topSettings.getCommonSettings(dialect);
    myFormattingMode = formattingMode;
  }

  @NotNull
  public CodeStyleSettings getTopSettings() { return myTopSettings; }

  @NotNull
  public Language getDialect() { return myDialect; }

  @NotNull
  public JSCodeStyleSettings getDialectSettings() { return myDialectSettings; }

  @NotNull
  public CommonCodeStyleSettings getCommonSettings() { return myCommonSettings; }

  @NotNull
  public FormattingMode getFormattingMode() { return myFormattingMode; }

  /**
   * isKindOf also matches TypeScript's dialects, so they get the TypeScript visitor and spacing
   * processor.
   */
  private boolean isTypeScript() { return myDialect.isKindOf(JavaScriptSupportLoader.TYPESCRIPT); }

  @NotNull
  public SubBlockVisitor createSubBlockVisitor(@NotNull JSBlock block, @Nullable ASTNodeBasedAlignmentFactory alignmentFactory) {
    return isTypeScript() ? new TypedJSSubBlockVisitor(block, alignmentFactory, this) : new SubBlockVisitor(block, alignmentFactory, this);
  }

  /** The pass's local alignment factory, made by the first visitor that asks. */
  @NotNull
  public JSLocalAlignmentFactory getLocalAlignmentFactory(@NotNull java.util.function.Supplier<JSLocalAlignmentFactory> factory) {
    // Later callers get the first factory, and their suppliers are never called.
    if (myLocalAlignmentFactory == null) myLocalAlignmentFactory = factory.get();
    return myLocalAlignmentFactory;
  }

  @NotNull
  public JSSpacingProcessor createSpacingProcessor(@NotNull ASTNode parent, @NotNull ASTNode child1, @NotNull ASTNode child2) {
    // Uses the same dialect test as createSubBlockVisitor, so a pass's visitor and spacing
    // processor always agree.
    return isTypeScript()
           ? new TypedJSSpacingProcessor(parent, child1, child2, myTopSettings, myDialect, myDialectSettings)
           : new JSSpacingProcessor(parent, child1, child2, myTopSettings, myDialect, myDialectSettings);
  }
}
