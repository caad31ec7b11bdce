package com.intellij.lang.javascript.modules;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.CreateImportExportInfo;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Imports a module's name into the file of a reference: adds the name to an import of the module the file has, else
 * adds an import declaration where the file's imports go.
 */
public class ImportES6ModuleFix {
  @NotNull private final PsiElement myContext;
  @NotNull private final JSModuleFixDescriptor myDescriptor;
  @NotNull private final String myQuote;
  private final boolean myForceNewDeclaration;

  /**
   * @param forceNewDeclaration add a declaration even when the file imports the module already
   */
  public ImportES6ModuleFix(@NotNull PsiElement context, @NotNull JSModuleFixDescriptor descriptor, @NotNull String quote,
                            boolean forceNewDeclaration) {
    myContext = context;
    myDescriptor = descriptor;
    myQuote = quote;
    myForceNewDeclaration = forceNewDeclaration;
  }

  /** Whether the element (the reference the fix is for) may still be imported. */
  protected boolean isAcceptableReference(@Nullable PsiElement element) {
    return element != null && element.isValid();
  }

  /** Adds the import for the reference (in a write command). */
  public void invokeAction(@NotNull PsiElement element, @Nullable Editor editor) {
    if (!isAcceptableReference(element)) return;
    PsiElement scope = ES6PsiUtil.findExternalModule(myContext);
    // Outside an ES6 external module, the file itself takes the import.
    if (scope == null) scope = myContext.getContainingFile();
    // A final copy, so the write-command lambda can capture it.
    final PsiElement module = scope;
    final String moduleName = myDescriptor.getModuleName();
    final String refName = myDescriptor.getRefName();
    final String exportedName = myDescriptor.getExportedName();
    final ES6ImportPsiUtil.ImportExportType type = myDescriptor.getImportType();
    // PSI edits must run in a write command, and naming the file ties the edit to that file's
    // undo.
    WriteCommandAction.writeCommandAction(element.getProject(), element.getContainingFile()).withName("Add import").run(() -> {
      if (!myForceNewDeclaration) {
        // An import of the same module is extended unless a new declaration is forced.
        ES6ImportDeclaration existing = ES6ImportPsiUtil.findExistingES6Import(module, null, moduleName, false);
        // Falls through to a new declaration when the existing import is not acceptable or cannot
        // take the name.
        if (existing != null && ES6ImportPsiUtil.isAcceptableAsExistingImport(existing) &&
            ES6ImportPsiUtil.tryToAddImportToExistingDeclaration(existing, refName, exportedName, type)) {
          return;
        }
      }
      // The exported name is passed only when it differs from the local one. Exported "a" used as
      // "b" keeps "a" so the import renames it; "b" used as "b" passes null.
      String exported = exportedName == null || exportedName.equals(refName) ? null : exportedName;
      CreateImportExportInfo info = new CreateImportExportInfo(exported, refName, type, true, myDescriptor.isFlowType());
      // The module name is wrapped in the caller's quote character.
      ES6ImportExportDeclaration declaration = ES6ImportPsiUtil.createImportExport(myContext, info, myQuote + moduleName + myQuote);
      // When no declaration could be made, nothing is added.
      if (declaration == null) return;
      addDeclaration(module, declaration, moduleName);
    });
  }

  /** Adds the declaration where the module's imports go (sorted by the unquoted module name where the style sorts them), on its own line. */
  @NotNull
  public static PsiElement addDeclaration(@NotNull PsiElement module, @NotNull PsiElement declaration, @NotNull String moduleName) {
    Pair<Boolean, PsiElement> place = ES6ImportPsiUtil.findPlaceByModuleName(module, moduleName);
    // The declaration goes into the anchor's parent, or into the module when the anchor is null or
    // has no parent.
    PsiElement parent = place.second != null && place.second.getParent() != null ? place.second.getParent() : module;
    // place.first puts the declaration after the anchor; otherwise it goes before it.
    PsiElement added = place.first ? parent.addAfter(declaration, place.second) : parent.addBefore(declaration, place.second);
    PsiElement next = added.getNextSibling();
    // Adds a newline after the import unless newline whitespace already follows, so two statements
    // never share a line. Nothing is added when the import is the last child.
    if (next != null && !(next instanceof PsiWhiteSpace && next.getText().contains("\n"))) {
      parent.getNode().addLeaf(TokenType.WHITE_SPACE, "\n", next.getNode());
    }
    PsiElement prev = added.getPrevSibling();
    // Same check on the preceding side. The newline is inserted before the added node.
    if (prev != null && !(prev instanceof PsiWhiteSpace && prev.getText().contains("\n"))) {
      parent.getNode().addLeaf(TokenType.WHITE_SPACE, "\n", added.getNode());
    }
    return added;
  }
}
