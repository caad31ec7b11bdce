package com.intellij.lang.javascript.psi.impl;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.ES6ElementTypes;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.JSTestFileType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lang.typescript.TypeScriptElementTypes;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiRecursiveElementWalkingVisitor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of JavaScript or of one of its dialects.
 */
public class JSFileImpl extends PsiFileBase implements JSFile {
  /** A triple-slash reference comment; group 1 is its path. */
  public static final Pattern REFERENCE_PATH = Pattern.compile("^///\\s*<reference\\s+path\\s*=\\s*[\"']([^\"']+)[\"']");
  /**
   * Must match the whole name. "a.test.js", "b-spec.tsx" and "c.spec.ts" match. "test.js" does
   * not, since a "." or "-" must come before test/spec. "a.test.json" does not either.
   */
  private static final Pattern TEST_FILE_NAME = Pattern.compile(".*[.-](test|spec)\\.[jt]sx?$");

  public JSFileImpl(@NotNull FileViewProvider viewProvider, @NotNull Language language) {
    super(viewProvider, language);
    // The element type follows the language, so a dialect's file is parsed and stubbed as that
    // dialect.
    JSFileElementType type = JSFileElementType.getFileElementType(language);
    init(type, type);
  }

  @Override
  public FileType getFileType() {
    return getViewProvider().getFileType();
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSFile(this);
    }
    else {
      visitor.visitFile(this);
    }
  }

  @Override
  public JSSourceElement[] getStatements() {
    List<JSSourceElement> result = new ArrayList<>();
    // Only direct children count, so statements nested in blocks are not included, and comments
    // and whitespace are passed over.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof JSSourceElement) result.add((JSSourceElement)child);
    }
    return result.toArray(new JSSourceElement[0]);
  }

  @Override
  public boolean isPredefined() {
    return false;
  }

  /** Whether the file is an external module: an import or export at its top (ES6, TypeScript), or CommonJS. */
  @Override
  public boolean isCommonJSModule() {
    return getModuleStatus() != ModuleStatus.NONE;
  }

  /** Whether the file uses CommonJS: calls "require(...)" or assigns "module.exports" or "exports.x". */
  private boolean usesCommonJS() {
    // A one-element array lets the anonymous visitor set the result.
    boolean[] found = {false};
    accept(new PsiRecursiveElementWalkingVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        if (element instanceof JSCallExpression && ((JSCallExpression)element).isRequireCall() ||
            element instanceof JSReferenceExpression && isExportsReference((JSReferenceExpression)element)) {
          found[0] = true;
          // One hit settles the answer, and stopWalking skips the rest of the file.
          stopWalking();
          return;
        }
        super.visitElement(element);
      }
    });
    return found[0];
  }

  private static boolean isExportsReference(JSReferenceExpression reference) {
    String text = reference.getText();
    // Compares source text: exactly "module.exports", or anything starting with "exports."
    // ("exports.a", "exports.a.b").
    return text.equals("module.exports") || text.startsWith("exports.");
  }

  /** ES6 when the file has an import or export at its top, CommonJS when it uses CommonJS, else none (once per change of the tree:
   *  each declaration's stub asks it). */
  @NotNull
  @Override
  public ModuleStatus getModuleStatus() {
    return com.intellij.psi.util.CachedValuesManager.getCachedValue(this, () -> com.intellij.psi.util.CachedValueProvider.Result.create(computeModuleStatus(), this));
  }

  @NotNull
  private ModuleStatus computeModuleStatus() {
    // Only top-level nodes are checked for import/export forms. The CommonJS walk over the whole
    // tree runs only when none is found, so a file with both is ES6.
    for (ASTNode child = getNode().getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == ES6ElementTypes.IMPORT_DECLARATION || child.getElementType() == ES6ElementTypes.EXPORT_DECLARATION ||
          child.getElementType() == ES6ElementTypes.EXPORT_DEFAULT_ASSIGNMENT || child.getElementType() == TypeScriptElementTypes.EXPORT_ASSIGNMENT ||
          child.getElementType() == TypeScriptElementTypes.IMPORT_STATEMENT || isExported(child)) {
        return ModuleStatus.ES6;
      }
    }
    return usesCommonJS() ? ModuleStatus.COMMONJS : ModuleStatus.NONE;
  }

  private static boolean isExported(ASTNode declaration) {
    ASTNode list = declaration.findChildByType(JSStubElementTypes.ATTRIBUTE_LIST);
    // A declaration counts as exported when its attribute list holds the export keyword.
    return list != null && list.findChildByType(JSTokenTypes.EXPORT_KEYWORD) != null;
  }

  @Override
  public boolean isTestFile() {
    return TEST_FILE_NAME.matcher(getName()).matches();
  }

  @Nullable
  @Override
  public JSTestFileType getTestFileType() {
    return null;
  }

  /** Whether the file is minified: long lines (over 500 characters on average). */
  @Override
  public boolean isMinified() {
    String text = getText();
    // Lines are newlines plus one, so text without a newline is one line and the division never
    // divides by zero. For example, 1200 characters with two newlines give 1200 / 3 = 400, not
    // minified; 1200 characters on one line give 1200 > 500, minified. Integer division: 1503 / 3
    // = 501 counts.
    int lines = 1;
    for (int i = 0; i < text.length(); i++) if (text.charAt(i) == '\n') lines++;
    return text.length() / lines > 500;
  }

  @Override
  public boolean hasES6Syntax() {
    return JSFileElementType.getParsedDialect(getNode()).isECMA6;
  }

  /** Whether a comment before the first statement says "@flow". */
  @Override
  public boolean hasFlowFlag() {
    // Whitespace and other children that are neither comments nor statements are passed over. The
    // first statement ends the search.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiComment) {
        if (child.getText().contains("@flow")) return true;
      }
      else if (child instanceof JSSourceElement) {
        return false;
      }
    }
    return false;
  }

  /** The paths of TypeScript's "/// <reference path="..."/>" comments. */
  @NotNull
  @Override
  public Set<String> getReferencedPaths() {
    Set<String> result = new LinkedHashSet<>();
    // Every top-level comment is tried, including those after statements. The set keeps each path
    // once, in the order found.
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof PsiComment) {
        Matcher matcher = REFERENCE_PATH.matcher(child.getText());
        // The pattern is anchored, so the comment must begin with "///". Anything after the
        // closing quote is ignored.
        if (matcher.find()) result.add(matcher.group(1));
      }
    }
    return result;
  }

  @Nullable
  @Override
  public JSType getExportsInnerAlias() {
    return null;
  }

  @Override
  public boolean referencesImportInDefaultExport() {
    return false;
  }

  @Override
  public String toString() {
    return "JSFile:" + getName();
  }
}
