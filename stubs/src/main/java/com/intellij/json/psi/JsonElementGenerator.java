// Stand-in for the host IDE's JSON plug-in: makes JSON elements from text (parsed in a file in memory), to be added to a JSON file's tree.
package com.intellij.json.psi;

import com.intellij.json.JsonElementTypes;
import com.intellij.json.JsonLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;

public class JsonElementGenerator {
  private final Project myProject;

  public JsonElementGenerator(Project project) {
    myProject = project;
  }

  private JsonValue createValue(String text) {
    JsonFile file = (JsonFile)PsiFileFactory.getInstance(myProject).createFileFromText("dummy.json", JsonLanguage.INSTANCE, text);
    return file.getTopLevelValue();
  }

  /** An object of the text ("{...}"). */
  public JsonObject createObject(String content) {
    // Text that already starts with a brace is parsed as it is here; the plug-in's generator
    // always wraps the content in braces.
    return (JsonObject)createValue(content.trim().startsWith("{") ? content : "{" + content + "}");
  }

  /** A property of the name with the value's text. */
  public JsonProperty createProperty(String name, String value) {
    return createObject("{\"" + name + "\": " + value + "}").getPropertyList().get(0);
  }

  public PsiElement createComma() {
    JsonArray array = (JsonArray)createValue("[1, 2]");
    for (PsiElement child = array.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNode().getElementType() == JsonElementTypes.COMMA) return child;
    }
    throw new IllegalStateException("no comma in [1, 2]");
  }
}
