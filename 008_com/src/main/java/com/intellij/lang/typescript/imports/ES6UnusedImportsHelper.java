package com.intellij.lang.typescript.imports;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifier;
import com.intellij.lang.ecmascript6.psi.ES6ImportSpecifierAlias;
import com.intellij.lang.ecmascript6.psi.ES6ImportedBinding;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which names an import brings in that the rest of its file never uses. A name counts as used where it stands in the file outside
 * the imports as a name of its own (not a property's name, nor the member name of a qualified reference).
 */
public final class ES6UnusedImportsHelper {
  private ES6UnusedImportsHelper() {
  }

  /** The unused parts of one import declaration. */
  public static final class UnusedInfo {
    private final List<ES6ImportedBinding> myUnusedBindings;
    private final List<ES6ImportSpecifier> myUnusedSpecifiers;
    private final boolean myAllUnused;
    private final boolean myEmpty;

    private UnusedInfo(List<ES6ImportedBinding> unusedBindings, List<ES6ImportSpecifier> unusedSpecifiers, boolean allUnused, boolean empty) {
      myUnusedBindings = unusedBindings;
      myUnusedSpecifiers = unusedSpecifiers;
      myAllUnused = allUnused;
      myEmpty = empty;
    }

    /** Nothing the declaration brings in is used (a bare "import 'm'", which only runs the module, is never so). */
    public boolean isAllUnused() {
      return myAllUnused;
    }

    /** The declaration brings in no name ("import {} from 'm'"). */
    public boolean isEmpty() {
      return myEmpty;
    }

    @NotNull
    public List<ES6ImportedBinding> getUnusedBindings() {
      return myUnusedBindings;
    }

    @NotNull
    public List<ES6ImportSpecifier> getUnusedSpecifiers() {
      return myUnusedSpecifiers;
    }
  }

  @NotNull
  public static UnusedInfo getInfo(@NotNull ES6ImportDeclaration declaration) {
    // Names are matched by text, not by resolving, so a local of the same name anywhere outside
    // the imports keeps an import used.
    Set<String> used = usedNames(declaration.getContainingFile());
    List<ES6ImportedBinding> unusedBindings = new ArrayList<>();
    List<ES6ImportSpecifier> unusedSpecifiers = new ArrayList<>();
    ES6ImportedBinding[] bindings = declaration.getImportedBindings();
    ES6ImportSpecifier[] specifiers = declaration.getImportSpecifiers();
    for (ES6ImportedBinding binding : bindings) {
      if (!used.contains(binding.getName())) unusedBindings.add(binding);
    }
    for (ES6ImportSpecifier specifier : specifiers) {
      ES6ImportSpecifierAlias alias = specifier.getAlias();
      // The alias is the name the file uses, so "import { a as b }" is used only where b appears.
      String name = alias != null ? alias.getName() : specifier.getName();
      if (!used.contains(name)) unusedSpecifiers.add(specifier);
    }
    // Neither default nor named bindings: a bare "import 'm'" or "import {} from 'm'".
    boolean empty = bindings.length == 0 && specifiers.length == 0;
    // An import with no names counts as all unused only when it has braces ("import {} from 'm'");
    // a bare "import 'm'" runs the module and so is kept.
    boolean allUnused = unusedBindings.size() == bindings.length && unusedSpecifiers.size() == specifiers.length &&
                        (!empty || declaration.getNamedImports() != null);
    return new UnusedInfo(unusedBindings, unusedSpecifiers, allUnused, empty);
  }

  /** Whether the name "import a = ..." brings in is used nowhere else in the file. */
  public static boolean isUnusedTypeScriptImport(@NotNull TypeScriptImportStatement statement) {
    ASTNode name = TypeScriptImportStatementImpl.findNameIdentifier(statement.getNode());
    // A statement with no name found is never reported unused.
    return name != null && !usedNames(statement.getContainingFile()).contains(name.getText());
  }

  /** The names used in the file, collected once for all its imports and again only once the file changes. */
  @NotNull
  private static Set<String> usedNames(@Nullable PsiFile file) {
    if (file == null) return Collections.emptySet();
    // Cached on the file with the file as dependency, so any edit drops it and the next call
    // collects again.
    return CachedValuesManager.getCachedValue(file, () -> {
      Set<String> names = new HashSet<>();
      collect(file, names);
      // Unmodifiable, as every caller shares the one cached set.
      return CachedValueProvider.Result.create(Collections.unmodifiableSet(names), file);
    });
  }

  private static void collect(@NotNull PsiElement element, @NotNull Set<String> names) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Imports are skipped, else the names they declare would always count as used.
      if (child instanceof ES6ImportDeclaration || child instanceof TypeScriptImportStatement || child instanceof TypeScriptImportStatementImpl) {
        continue;
      }
      // Only leaves are identifiers; anything with children is walked into.
      if (child.getFirstChild() == null) {
        if (child.getNode().getElementType() == JSTokenTypes.IDENTIFIER && isOwnName(child)) names.add(child.getText());
      }
      else {
        collect(child, names);
      }
    }
  }

  private static boolean isOwnName(@NotNull PsiElement identifier) {
    PsiElement parent = identifier.getParent();
    // In "a.b" only a counts; b is a member name.
    if (parent instanceof JSReferenceExpression) return ((JSReferenceExpression)parent).getQualifier() == null;
    if (parent instanceof JSProperty) {
      PsiElement value = ((JSProperty)parent).getValue();
      // In "{ a: b }" only b counts; in the shorthand "{ a }" the value is null and a counts.
      return value == null || PsiTreeUtil.isAncestor(value, identifier, false);
    }
    // Any other identifier, declarations included, counts as used.
    return true;
  }
}
