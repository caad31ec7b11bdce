/*
 * Offers completion, inside a class body, for methods the class inherits but does not yet declare.
 * addCompletions walks the containing class's hierarchy with a processor that fills a
 * name-to-function map, keeping only the first function seen for each name, and turns each entry
 * into a lookup element. When the overrides-completion setting is on, each element also gets an
 * icon marking override or implement, plus an insert handler. The handler builds the full method
 * text through one of the member-creation fixes, splices it around the typed name, reformats it
 * and places the caret in the new body.
 */
package com.intellij.lang.ecmascript6.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.generation.OverrideMethodsFix;
import com.intellij.lang.javascript.highlighting.JSMethodToImplement;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.lang.javascript.refactoring.FormatFixer;
import com.intellij.lang.javascript.settings.JSApplicationSettings;
import com.intellij.lang.javascript.validation.fixes.BaseCreateMembersFix;
import com.intellij.lang.javascript.validation.fixes.ImplementJSDocMethodsFix;
import com.intellij.lang.javascript.validation.fixes.TypeScriptImplementMembersFix;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.RowIcon;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ES6ClassMemberCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
    final PsiElement parent = parameters.getPosition().getParent();
    // Only positions whose parent is a field are handled; any other position yields no items.
    if (!(parent instanceof JSField)) return;
    JSField field = (JSField)parent;
    JSClass<?> containingClass = JSUtils.getMemberContainingClass(field);

    // With no containing class, or when it is an enum, nothing is offered.
    if (containingClass == null || containingClass instanceof TypeScriptEnum) {
      return;
    }


    // Every named member of the class counts here, fields included, so an inherited method is
    // never proposed under a name the class already uses.
    Set<String> existingMembers = ContainerUtil.newHashSet();
    for (JSElement member : containingClass.getMembers()) {
      String name = member.getName();
      if (name != null) {
        existingMembers.add(name);
      }
    }

    final Map<String, JSElement> forCompletion = ContainerUtil.newHashMap();
    final Map<JSClass, JSTypeSubstitutor> typeSubstitutors = ContainerUtil.newHashMap();
    // Returning true keeps the hierarchy walk going. The class itself is skipped so its own
    // methods are not offered back to it.
    TypeScriptUtil.JSClassHierarchyProcessor processor = (aClass, typeSubstitutor, fromImplements) -> {
      if (aClass.isEquivalentTo(containingClass)) return true;
      for (JSFunction function : aClass.getFunctions()) {
        if (function.isConstructor()) continue;
        JSAttributeList attributeList = function.getAttributeList();
        // Private methods are skipped; methods without an attribute list pass this check.
        if (attributeList != null && attributeList.getAccessType() == JSAttributeList.AccessType.PRIVATE) continue;
        String functionName = function.getName();
        // The containsKey check means that when several ancestors declare the same name, the first
        // class visited supplies the function.
        if (functionName == null || existingMembers.contains(functionName) || forCompletion.containsKey(functionName)) continue;
        JSContext jsContext = function.getJSContext();
        // Static functions are skipped, so only instance methods are offered.
        if (jsContext == JSContext.STATIC) continue;

        forCompletion.put(functionName, function);
      }
      typeSubstitutors.put(aClass, typeSubstitutor);
      return true;
    };

    JSClassUtils.processClassesInHierarchy(containingClass, true, processor);

    // The setting is read once per completion call, and every element built below uses that same
    // value.
    boolean useOverridesCompletion = JSApplicationSettings.getInstance().isUseOverridesCompletion();
    forCompletion.values().forEach(el -> {
      // Items arrive in HashMap iteration order, which is not the hierarchy order.
      result.consume(createLookupElement(el, containingClass, useOverridesCompletion));
    });
  }

  /**
   * The lookup string is the bare method name, so the user's typing filters on the name alone.
   * With the setting off, accepting an item inserts just that name. The assert holds because the
   * map above stores only functions with non-null names.
   */
  @NotNull
  private static LookupElement createLookupElement(@NotNull JSElement function,
                                                   @NotNull JSClass<?> containingClass,
                                                   boolean useOverridesCompletion) {
    final String name = function.getName();
    assert name != null;
    LookupElementBuilder element = LookupElementBuilder.create(function, name);
    if (!useOverridesCompletion) {
      return element;
    }

    return element
      .withPresentableText(" " + name + "(...) {...}")
      .withIcon(getIcon(function, containingClass))
      .withInsertHandler(createInsertHandler(function, containingClass, name));
  }

  /**
   * The implement marker is chosen only when the insertion context is a JSClass and the
   * candidate's own class is an interface. For example, a method from an interface gets
   * ImplementingMethod, while a method from a superclass, or one whose class cannot be found, gets
   * OverridingMethod.
   */
  private static Icon getIcon(@NotNull PsiElement psiElement, @NotNull PsiElement classOfInsertionContext) {
    boolean implemented = false;
    if (classOfInsertionContext instanceof JSClass) {
      JSClass sourceClass = JSResolveUtil.getClassOfContext(psiElement);

      if (sourceClass != null && sourceClass.isInterface()) implemented = true;
    }
    return getImplCompletionIcon(psiElement, implemented);
  }

  /**
   * Places the element's own icon and the gutter marker side by side in one row icon.
   */
  @NotNull
  static RowIcon getImplCompletionIcon(@NotNull PsiElement psiElement, boolean implemented) {
    return new RowIcon(
      psiElement.getIcon(0),
      implemented ? AllIcons.Gutter.ImplementingMethod : AllIcons.Gutter.OverridingMethod
    );
  }

  /**
   * Picks how the method text is generated. A candidate that is not a function gets a no-op
   * handler, so only the typed name remains. A function from a non-interface class, inserted into
   * a JSClass, goes through OverrideMethodsFix. Any other TypeScript function goes through
   * TypeScriptImplementMembersFix. Any remaining function is formatted as a JSDoc method. Each
   * anonymous fix overrides getElementsToProcess so that it works on this single function only.
   */
  static InsertHandler<LookupElement> createInsertHandler(@NotNull PsiElement psiElement,
                                                          @NotNull PsiElement classOfInsertionContext,
                                                          @NotNull String name) {
    if (!(psiElement instanceof JSFunction)) return (c, i) -> {};
    if (classOfInsertionContext instanceof JSClass) {
      JSClass sourceClass = JSResolveUtil.getClassOfContext(psiElement);
      if (sourceClass != null && !sourceClass.isInterface()) {
        return (c, i) -> {
          BaseCreateMembersFix<JSFunction> fix = new OverrideMethodsFix((JSClass)classOfInsertionContext) {
            @Override
            public Set<JSFunction> getElementsToProcess() {
              return ContainerUtil.set((JSFunction)psiElement);
            }
          };
          insertFunctionText((JSFunction)psiElement, name, c, fix, classOfInsertionContext);
        };
      }
    }

    if (psiElement instanceof TypeScriptFunction) {
      return (c, i) -> {
        BaseCreateMembersFix<TypeScriptFunction> fix = new TypeScriptImplementMembersFix(classOfInsertionContext, false) {
          @Override
          public Set<TypeScriptFunction> getElementsToProcess() {
            return ContainerUtil.set((TypeScriptFunction)psiElement);
          }
        };
        insertFunctionText((TypeScriptFunction)psiElement, name, c, fix, classOfInsertionContext);
      };
    }

    return (c, i) -> {
      String bodyText = ImplementJSDocMethodsFix.formatFunction(classOfInsertionContext, psiElement.getProject(),
                                                                new JSMethodToImplement((JSFunction)psiElement, false, ""));
      insertFunctionText(name, c, bodyText, classOfInsertionContext);
    };
  }

  /**
   * When the fix returns null text, nothing is inserted and the typed name stays as it is.
   */
  private static <T extends JSElement> void insertFunctionText(@NotNull T function,
                      @NotNull String name,
                      @NotNull InsertionContext context,
                      @NotNull BaseCreateMembersFix<T> fix,
                      @NotNull PsiElement classOfInsertionContext) {
    String functionText = fix.buildFunctionText(function, null);
    if (functionText != null) {
      insertFunctionText(name, context, functionText, classOfInsertionContext);
    }
  }

  /**
   * When this runs, the typed name already sits in the document, ending at the caret. Take
   * generated text "public foo(a) {...}" with name "foo": iName is 7, prefix is "public ", and
   * restText "(a) {...}" goes in at the caret. The prefix then goes in before the name. If "foo("
   * is not found, or is found at index 0, the prefix is empty and the first name.length()
   * characters are cut off instead.
   */
  private static void insertFunctionText(@NotNull String name,
                                         @NotNull InsertionContext context,
                                         @NotNull String functionText,
                                         @NotNull PsiElement classOfInsertionContext) {
    int iName = functionText.indexOf(name + "(");
    String prefix = iName > 0 ? functionText.substring(0, iName) : "";
    String restText = functionText.substring(prefix.length() + name.length());
    int startOffset = context.getEditor().getCaretModel().getOffset();
    Document document = context.getDocument();
    document.insertString(startOffset, restText);
    if (!prefix.isEmpty()) {
      // In an object literal only a trailing "*" generator marker is kept from the prefix, and any
      // other prefix text is dropped.
      String toInsert = classOfInsertionContext instanceof JSObjectLiteralExpression
                        ? prefix.trim().endsWith("*") ? "*" : ""
                        : prefix;
      document.insertString(context.getStartOffset(), toInsert);
      // The start moves back to the inserted prefix, so the reformat range below spans prefix,
      // name and rest.
      startOffset = context.getStartOffset();
    }
    // Committing syncs the PSI with the edited document, so formatting and the lookup of the new
    // function see the inserted text.
    context.commitDocument();
    FormatFixer.create(
      context.getFile(),
      new TextRange(startOffset, startOffset + restText.length() + prefix.length() + (prefix.isEmpty() ? 0 : name.length())),
      document,
      FormatFixer.Mode.Reformat).fixFormat();

    // The function is found from the start of the inserted text, and its body block decides where
    // the caret goes.
    JSFunction func = PsiTreeUtil.getParentOfType(context.getFile().findElementAt(startOffset), JSFunction.class);
    JSBlockStatement block = PsiTreeUtil.getChildOfType(func, JSBlockStatement.class);

    if (block != null) {
      JSStatement[] statements = block.getStatements();
      // A lone statement is selected so that typing replaces it. Otherwise the caret goes one
      // character past the offset of the block's first child.
      if (statements.length == 1) {
        JSStatement statement = statements[0];
        TextRange range = statement.getTextRange();
        context.getEditor().getCaretModel().moveToOffset(range.getStartOffset());
        context.getEditor().getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());
      } else {
        context.getEditor().getCaretModel().moveToOffset(block.getFirstChild().getTextOffset() + 1);
      }
    }
  }
}
