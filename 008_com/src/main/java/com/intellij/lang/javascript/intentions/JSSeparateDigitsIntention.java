/*
 * Offers to insert underscore separators into a numeric literal in an ES6 or TypeScript file, and
 * performs the rewrite. isAvailable classifies the literal text with LiteralKind and rejects octal
 * forms, literals that already contain '_', and integer parts too short to split. On success it
 * stores the label for that kind in myText, which getText returns. invoke classifies the text
 * again and passes it to transform, which regroups the digits from the right and parses the result
 * into a literal that replaces the old one.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.Objects;

import kotlin.NotImplementedError;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class JSSeparateDigitsIntention extends JavaScriptIntention {

  /**
   * isAvailable overwrites this with the label for the detected kind, and getText returns it;
   * until a check succeeds it holds the generic family label.
   */
  private String myText = JSBundle.message("js.separate.digits");

  enum LiteralKind {
    Boolean,
    LargeBoolean,
    Hex,
    LargeHex,
    Dec,
    Oct,
    ObsoleteOct,
    ComplicatedDec;

    /**
     * Prefixes are matched in either case. Binary longer than 16 digits groups by bytes, and hex
     * longer than 8 digits groups by words. For example, "0xFFFFFFFFFF" has 10 hex digits, so it
     * is LargeHex.
     */
    public static LiteralKind fromLiteralText(String text) {
      // The order of checks matters: hex digits include 'e' and 'E', so hex must be recognized
      // before the last branch searches for an exponent. For example, "0x1E" is Hex, not
      // ComplicatedDec.
      if (text.startsWith("0b") || text.startsWith("0B")) {
        return text.length() - 2 > 16 ? LargeBoolean : Boolean;
      }
      else if (text.startsWith("0x") || text.startsWith("0X")) {
        return text.length() - 2 > 8 ? LargeHex : Hex;
      }
      else if (text.startsWith("0o") || text.startsWith("0O")) {
        return Oct;
      }
      else if (text.length() >= 2 && (text.charAt(0) == '0' && StringUtil.isOctalDigit(text.charAt(1)))) {
        return ObsoleteOct;
      }
      else {
        return getComplicatedPartIndex(text) == -1 ? Dec : ComplicatedDec;
      }
    }

    public String getBundleId() {
      switch (this) {
        case Boolean:
          return "js.separate.nibbles";
        case LargeBoolean:
          return "js.separate.bytes";
        case Hex:
          return "js.separate.bytes";
        case LargeHex:
          return "js.separate.words";
        case Dec:
          return "js.separate.thousands";
        case ComplicatedDec:
          return "js.separate.thousands.in.integer.part";
      }
      // Oct and ObsoleteOct have no label; isAvailable returns false for them before it reaches
      // this method.
      throw new NotImplementedError(toString());
    }

    public int getStartOffset() {
      switch (this) {
        case Boolean:
        case LargeBoolean:
        case Hex:
        case LargeHex:
          return 2;
        case Dec:
        case ComplicatedDec:
          return 0;
      }
      throw new NotImplementedError(toString());
    }

    public int getSeparationSize() {
      switch (this) {
        case Boolean:
          return 4;
        case LargeBoolean:
          return 8;
        case Hex:
          return 2;
        case LargeHex:
          return 4;
        case Dec:
          return 3;
        case ComplicatedDec:
          return 3;
      }
      throw new NotImplementedError(toString());
    }

    public boolean isUnsupported() {
      return this == Oct || this == ObsoleteOct;
    }
  }

  private static int getComplicatedPartIndex(String text) {
    return StringUtil.indexOfAny(text, "eE.");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    if (!super.isAvailable(project, editor, element)) {
      return false;
    }
    PsiElement parent = element.getParent();
    boolean available = parent instanceof JSLiteralExpression && ((JSLiteralExpression)parent).isNumericLiteral()
                        && (DialectDetector.isES6(element) || DialectDetector.isTypeScript(element));
    if (!available) {
      return false;
    }
    String text = parent.getText();
    // A literal that already has separators is not offered again.
    if (text.indexOf('_') != -1) {
      return false;
    }
    LiteralKind kind = LiteralKind.fromLiteralText(text);
    if (kind.isUnsupported()) {
      return false;
    }
    // Only the text before the first 'e', 'E' or '.' counts toward the length test, so "123.4567"
    // is rejected because its integer part has just 3 digits.
    if (kind == LiteralKind.ComplicatedDec) {
      int index = getComplicatedPartIndex(text);
      assert index != -1;
      text = text.substring(0, index);
    }
    // The literal must have more digits than one group holds: "1234" has 4 > 3 and is offered,
    // while "0xFF" has 2 hex digits, not more than 2, and is not.
    if ((text.length() - kind.getStartOffset()) <= kind.getSeparationSize()) {
      return false;
    }

    myText = JSBundle.message(kind.getBundleId());
    return true;
  }

  @Override
  @NotNull
  public String getText() {
    return myText;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) throws IncorrectOperationException {
    PsiElement parent = element.getParent();
    assert parent instanceof JSLiteralExpression;
    String text = parent.getText();
    LiteralKind literalKind = LiteralKind.fromLiteralText(text);
    JSLiteralExpression result = transform(text, literalKind, parent);
    ((JSLiteralExpression)parent).replace(result);
  }

  private static JSLiteralExpression transform(String text, LiteralKind kind, PsiElement context) {
    String postfix = "";
    if (kind == LiteralKind.ComplicatedDec) {
      int index = getComplicatedPartIndex(text);
      assert index != -1;
      postfix = text.substring(index);
      text = text.substring(0, index);
    }

    // A trailing 'n' marks a BigInt literal; it is split off so it is not grouped as a digit, and
    // it is appended again afterwards.
    if (text.endsWith("n")) {
      postfix = "n";
      text = text.substring(0, text.length() - 1);
    }
    // The sign and radix prefix are copied unchanged; for "0x1234" the offset is 2 and the prefix
    // is "0x".
    int offset = text.startsWith("-") ? 1 : 0;
    offset += kind.getStartOffset();
    String prefix = text.substring(0, offset);
    StringBuilder newString = new StringBuilder();
    int j = 0;
    // The loop prepends characters from the last one down to offset+1 and adds '_' after each full
    // group; the character at offset is prepended last, so no separator can lead. Tracing "1234":
    // '4', '3' and '2' give "_234", then '1' gives "1_234"; "0xFFFF" becomes "0xFF_FF".
    for (int i = text.length() - 1; i > offset; i--) {
      j++;
      newString.insert(0, text.charAt(i));
      if (j % kind.getSeparationSize() == 0) {
        newString.insert(0, '_');
      }
    }
    newString.insert(0, text.charAt(offset));
    newString.insert(0, prefix);
    newString.append(postfix);

    // requireNonNull turns a failed parse into an exception instead of a null literal.
    return (JSLiteralExpression)Objects.requireNonNull(JSChangeUtil.createExpressionWithContext(newString.toString(), context)).getPsi();
  }

  @Override
  @Nls(capitalization = Nls.Capitalization.Sentence)
  @NotNull
  public String getFamilyName() {
    return JSBundle.message("js.separate.digits");
  }
}
