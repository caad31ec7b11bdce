// Stand-in for the host IDE's JSON plug-in: a property: its name is the value of its first string, its value the value after the colon.
package com.intellij.json.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonStringLiteral;
import com.intellij.json.psi.JsonValue;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

public class JsonPropertyImpl extends ASTWrapperPsiElement implements JsonProperty {
  public JsonPropertyImpl(ASTNode node) {
    super(node);
  }

  @Override
  public String getName() {
    JsonStringLiteral name = PsiTreeUtil.getChildOfType(this, JsonStringLiteral.class);
    return name == null ? null : name.getValue();
  }

  @Override
  public JsonValue getNameElement() {
    return PsiTreeUtil.getChildOfType(this, JsonValue.class);
  }

  @Override
  public void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.intellij.json.psi.JsonElementVisitor) ((com.intellij.json.psi.JsonElementVisitor)visitor).visitProperty(this);
    else super.accept(visitor);
  }

  @Override
  public JsonValue getValue() {
    List<JsonValue> values = PsiTreeUtil.getChildrenOfTypeAsList(this, JsonValue.class);
    return values.size() < 2 ? null : values.get(1);
  }

  /** The references the registered reference contributors give the property. */
  @Override
  public com.intellij.psi.PsiReference[] getReferences() {
    return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
  }
}
