package com.intellij.lang.javascript.buildTools.npm;

import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The "scripts" of a package.json, read from its tree. */
public final class NpmScriptsUtil {
  public static final String SCRIPTS = "scripts";

  private NpmScriptsUtil() {
  }

  /** The properties of the "scripts" object, in their order; none where there is no such object. */
  @NotNull
  public static List<JsonProperty> listScriptProperties(@NotNull Project project, @NotNull VirtualFile packageJson) {
    // Read under a read action because the PSI tree is read, so it can be called from any thread.
    return ReadAction.compute(() -> {
      // An invalid file, or one not parsed as JSON, gives no scripts.
      PsiFile file = packageJson.isValid() ? PsiManager.getInstance(project).findFile(packageJson) : null;
      if (!(file instanceof JsonFile)) {
        return Collections.<JsonProperty>emptyList();
      }
      JsonProperty scripts = PackageJsonUtil.findTopLevelProperty((JsonFile)file, SCRIPTS);
      JsonValue value = scripts != null ? scripts.getValue() : null;
      // A "scripts" value that is a string or an array gives no scripts.
      return value instanceof JsonObject ? ((JsonObject)value).getPropertyList() : Collections.<JsonProperty>emptyList();
    });
  }

  @Nullable
  public static JsonProperty findScriptProperty(@NotNull Project project, @NotNull VirtualFile packageJson, @NotNull String scriptName) {
    // If a name appears twice, the first property is returned.
    for (JsonProperty property : listScriptProperties(project, packageJson)) {
      if (scriptName.equals(property.getName())) {
        return property;
      }
    }
    return null;
  }

  /** The command line a script property gives, or null when its value is not a string. */
  @Nullable
  public static String getScriptCommand(@NotNull JsonProperty scriptProperty) {
    JsonValue value = scriptProperty.getValue();
    // The literal's value, without its quotes.
    return value instanceof JsonStringLiteral ? ((JsonStringLiteral)value).getValue() : null;
  }
}
