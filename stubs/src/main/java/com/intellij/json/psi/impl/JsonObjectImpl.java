// Stand-in for the host IDE's JSON plug-in: an object.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JsonObjectImpl extends ASTWrapperPsiElement implements JsonObject {
  public JsonObjectImpl(ASTNode node) {
    super(node);
  }

  @Override
  public List<JsonProperty> getPropertyList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JsonProperty.class);
  }

  @Override
  public JsonProperty findProperty(String name) {
    for (JsonProperty property : getPropertyList()) if (name.equals(property.getName())) return property;
    return null;
  }
}
