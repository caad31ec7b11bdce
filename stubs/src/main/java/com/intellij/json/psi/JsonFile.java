// Stand-in for the host IDE's JSON plug-in: a JSON file: its top value.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

public interface JsonFile extends JsonElement, PsiFile {
  JsonValue getTopLevelValue();
}
