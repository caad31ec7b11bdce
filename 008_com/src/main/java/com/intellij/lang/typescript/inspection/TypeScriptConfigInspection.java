/*
 * Warns in TypeScript config files when a "paths" property has no "baseUrl", or a "checkJs"
 * property has no "allowJs", and offers a quick fix that inserts the missing property. The visitor
 * built for each file checks every JSON property by name. A sibling property in the same object
 * ends the check early. Otherwise the file is parsed through the project's config service, so a
 * value the parsed config supplies can still suppress the warning. The problem is anchored on the
 * property's name, and the fix inserts the missing property with a comma just before the flagged
 * one.
 */
package com.intellij.lang.typescript.inspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.json.psi.JsonElementVisitor;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.javascript.JSBundle;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptConfigInspection extends LocalInspectionTool {

  @NotNull
  @Override
  public String getDisplayName() {
    return JSBundle.message("typescript.config.inspection");
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        boolean isOnTheFly,
                                        @NotNull LocalInspectionToolSession session) {
    PsiFile file = holder.getFile();
    // Files of any other type get a visitor that reports nothing, so the inspection stays silent
    // everywhere else.
    if (!(file.getFileType() instanceof TypeScriptConfigFileType)) {
      return new JsonElementVisitor();
    }

    return new JsonElementVisitor() {
      @Override
      public void visitProperty(@NotNull JsonProperty o) {
        // Names are matched at any nesting depth, not only under compilerOptions; the super call
        // keeps the default visiting behaviour.
        String name = o.getName();
        if ("paths".equals(name)) {
          validatePathsProperty(o);
        }
        else if ("checkJs".equals(name)) {
          validateCheckJs(o);
        }
        super.visitProperty(o);
      }

      private void validateCheckJs(@NotNull JsonProperty o) {
        // An allowJs beside checkJs in the same object suppresses the warning whatever its value,
        // before any parsing is done.
        if (hasPropertyInParentObject(o, "allowJs")) {
          return;
        }

        TypeScriptConfig config = getConfig(holder, file);
        if (config == null) return;
        // A null config, from a missing service or an unparsed file, means no warning; otherwise
        // it warns only when checkJs resolves to on while allowJs is off.
        if (!config.checkJs() || config.allowJs()) {
          return;
        }

        reportError(o, JSBundle.message("typescript.config.inspection.checkjs.info"), "allowJs", "true");
      }

      private void validatePathsProperty(@NotNull JsonProperty o) {
        if (hasPropertyInParentObject(o, "baseUrl")) {
          return;
        }

        TypeScriptConfig config = getConfig(holder, file);
        if (config == null) return;
        // A baseUrl may be present in the parsed config without sitting beside paths; any non-null
        // raw value suppresses the warning.
        if (config.getRawCompilerOption("baseUrl") != null) {
          return;
        }
        // The value is raw JSON text, so the fix inserts the string literal "." here, while
        // allowJs gets the bare literal true.
        reportError(o, JSBundle.message("typescript.config.inspection.path.mapping.info"), "baseUrl", "\".\"");
      }

      private void reportError(@NotNull JsonProperty o, @NotNull String text, String property, String value) {
        JsonValue element = o.getNameElement();
        // The range is made relative to the name element, so a name spanning file offsets 120 to
        // 127 becomes 0 to 7 and highlights the whole quoted name.
        TextRange range = element.getTextRange();
        holder.registerProblem(
          element, range.shiftLeft(range.getStartOffset()), text,
          new InsertProperty(property, value));
      }
    };
  }

  @Nullable
  private static TypeScriptConfig getConfig(@NotNull ProblemsHolder holder, @NotNull PsiFile file) {
    TypeScriptConfigService service = TypeScriptConfigService.Provider.get(holder.getProject());
    return service == null ? null :
           service.parseConfigFile(file.getVirtualFile());
  }

  private static boolean hasPropertyInParentObject(@NotNull JsonProperty o, @NotNull String propertyName) {
    final PsiElement parent = o.getParent();
    // A property whose parent is not an object counts as having the sibling, so no warning is
    // raised for it.
    if (!(parent instanceof JsonObject)) {
      return true;
    }
    final JsonObject compilerOptions = (JsonObject)parent;
    return compilerOptions.findProperty(propertyName) != null;
  }

  private static class InsertProperty implements LocalQuickFix {
    private final String myName;
    private final String myValue;

    InsertProperty(@NotNull String name, @NotNull String value) {
      myName = name;
      myValue = value;
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return "Add required property";
    }

    @Nls
    @NotNull
    @Override
    public String getName() {
      return JSBundle.message("typescript.config.inspection.fix.pattern", myName);
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
      // The descriptor holds the name element registered by reportError; the fix climbs to its
      // property and then to the enclosing object, and does nothing for any other shape.
      PsiElement psiElement = descriptor.getPsiElement();
      if (psiElement == null) return;
      PsiElement parent = psiElement.getParent();
      if (!(parent instanceof JsonProperty)) return;
      PsiElement jsonObject = parent.getParent();
      if (!(jsonObject instanceof JsonObject)) return;

      WriteAction.run(() -> {
        // The created property is expected to be followed by a comma sibling, which the assert
        // relies on and which is copied below.
        final JsonProperty property = TypeScriptConfigUtil.createJsonProperty(project, myName, myValue, true);
        final PsiElement comma = property.getNextSibling();
        assert comma != null;
        // The new property goes before the flagged one, then the comma after it, so the object
        // reads baseUrl, comma, paths and stays valid JSON.
        PsiElement newElement = jsonObject.addBefore(property.copy(), parent);
        jsonObject.addAfter(comma.copy(), newElement);
      });
    }
  }
}
