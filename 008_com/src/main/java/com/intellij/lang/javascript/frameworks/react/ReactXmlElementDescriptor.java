package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeInfoOwner;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/** The descriptor of a React component's tag: the component's declaration stands for the tag's schema. */
public class ReactXmlElementDescriptor implements XmlElementDescriptor, XmlNSDescriptor {
  @NotNull private final String myName;
  /**
   * Null when the tag name resolved to nothing; such a tag then has no attribute descriptors.
   */
  @Nullable private final PsiElement myDeclaration;

  public ReactXmlElementDescriptor(@NotNull String name, @Nullable PsiElement declaration) {
    myName = name;
    myDeclaration = declaration;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  public PsiElement getDeclaration() {
    return myDeclaration;
  }

  /**
   * The component's props: the properties of the type of a function component's first parameter (of the declaration's own
   * type for an intrinsic element's declaration), each declared by its property signature.
   */
  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(XmlTag context) {
    JSType propsType = getPropsType();
    JSRecordType recordType = propsType == null ? null : propsType.asRecordType();
    // No record type (no declaration, no first parameter, or props that are not an object type)
    // means no known attributes, an empty array rather than null.
    if (recordType == null) return new XmlAttributeDescriptor[0];
    List<XmlAttributeDescriptor> result = new ArrayList<>();
    for (JSRecordType.PropertySignature property : recordType.getProperties()) {
      PsiElement source = property.getMemberSource().getSingleElement();
      // The property's single source first; else the signature itself when it is a PSI element;
      // else null, for a property declared in several places or none.
      PsiElement declaration = source != null ? source : property instanceof PsiElement ? (PsiElement)property : null;
      result.add(ReactAttributeDescriptorImpl.create(property.getMemberName(), declaration, property.getJSType(), false));
    }
    return result.toArray(new XmlAttributeDescriptor[0]);
  }

  @Nullable
  private JSType getPropsType() {
    PsiElement declaration = myDeclaration;
    // "const Foo = (props) => ..." : the component is the variable's function initializer, not the
    // variable.
    if (declaration instanceof JSVariable && ((JSVariable)declaration).getInitializer() instanceof JSFunction) {
      declaration = ((JSVariable)declaration).getInitializer();
    }
    if (declaration instanceof JSFunction) {
      JSParameterListElement[] parameters = ((JSFunction)declaration).getParameters();
      // A component with no parameters ("function Foo() {}") declares no props.
      return parameters.length == 0 ? null : parameters[0].getJSType();
    }
    // Any other typed declaration, such as an intrinsic element's member, gives its own type as
    // the props.
    return declaration instanceof JSTypeInfoOwner ? ((JSTypeInfoOwner)declaration).getJSType() : null;
  }

  /** A component's tag is its own namespace. */
  @Override
  public XmlNSDescriptor getNSDescriptor() {
    return this;
  }
}
