package com.intellij.lang.typescript.psi;

import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.ecmascript6.psi.impl.ES6CreateImportUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.CreateImportExportInfo;
import com.intellij.lang.ecmascript6.psi.impl.ES6ImportPsiUtil.ImportExportType;
import com.intellij.lang.ecmascript6.resolve.ES6PsiUtil;
import com.intellij.lang.javascript.JSStringUtil;
import com.intellij.lang.javascript.modules.ImportES6ModuleFix;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds to the place's module an import of a name: for an element of a declared external module ("declare module 'm'")
 * an import of that module by its name, else an ES6 import of the element's file.
 */
public class TypeScriptAddImportExecutor {
  @NotNull private final String myName;
  @Nullable private final Editor myEditor;
  @NotNull private final PsiElement myPlace;

  public TypeScriptAddImportExecutor(@NotNull String name, @Nullable Editor editor, @NotNull PsiElement place) {
    myName = name;
    myEditor = editor;
    myPlace = place;
  }

  /** Imports the element under the executor's name. */
  public void execute(@NotNull JSElement elementToImport) {
    PsiElement module = ES6PsiUtil.findExternalModule(elementToImport, false);
    // Only a TypeScript module with external text ("declare module 'm'") is imported by module
    // name; anything else takes the file import.
    String externalModuleText = module instanceof TypeScriptModule ? ((TypeScriptModule)module).getExternalModuleText() : null;
    if (externalModuleText != null) {
      // The module may export the element under another name, and then myName becomes the local
      // alias.
      String exportedName = ES6ImportPsiUtil.getExportedElementName(elementToImport);
      createImportOrUseExisting(exportedName, module, externalModuleText, ImportExportType.SPECIFIER);
    }
    else {
      ES6ImportPsiUtil.insertJSImport(myPlace, myName, elementToImport, myEditor);
    }
  }

  /**
   * Adds the name to an import of the module the place's module has, else adds an import of the module (its quoted
   * name): an ES6 declaration for the ES6 kinds, "import x = require(...)" or "import x = m" for the TypeScript ones.
   */
  public void createImportOrUseExisting(@Nullable String exportedName, @NotNull PsiElement module, @NotNull String externalModuleText,
                                        @NotNull ImportExportType type) {
    // Both the search for an existing import and the placement of the new declaration use this
    // scope.
    PsiElement scope = ES6CreateImportUtil.getExternalModuleScope(myPlace);
    // The unquoted name is used for the lookup and the ES6 declaration; the TypeScript form gets
    // the text as written, quotes included.
    String moduleName = JSStringUtil.unquoteStringLiteralValue(externalModuleText);
    // Null means no alias. Exported "Foo" imported as "Bar" keeps "Foo"; exported "Foo" imported
    // as "Foo" gives null.
    String exported = exportedName == null || exportedName.equals(myName) ? null : exportedName;
    CreateImportExportInfo info = new CreateImportExportInfo(exported, myName, type);
    PsiElement declaration;
    if (type.isES6()) {
      ES6ImportDeclaration existing = ES6ImportPsiUtil.findExistingES6Import(scope, module, moduleName, false);
      // An existing import is reused only if it accepts the name; otherwise a second declaration
      // for the same module is written.
      if (existing != null && ES6ImportPsiUtil.isAcceptableAsExistingImport(existing) &&
          ES6ImportPsiUtil.tryToAddImportToExistingDeclaration(existing, myName, exported, type)) {
        return;
      }
      // The quote style comes from the place.
      String quote = ES6ImportPsiUtil.getQuote(myPlace, null);
      ES6ImportExportDeclaration created = ES6ImportPsiUtil.createImportExport(myPlace, info, quote + moduleName + quote);
      declaration = created;
    }
    else {
      declaration = TypeScriptAutoImportUtil.createTypeScriptImport(myPlace, info, externalModuleText);
    }
    // When nothing was created, nothing is added.
    if (declaration != null) ImportES6ModuleFix.addDeclaration(scope, declaration, moduleName);
  }
}
