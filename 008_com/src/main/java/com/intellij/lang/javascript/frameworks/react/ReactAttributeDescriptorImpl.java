/*
 * Describes one attribute, or prop, of a React component for XML tooling, holding its name,
 * declaring element and JS type. The factory wraps this basic descriptor in
 * ReactHtmlAttributeDescriptorImpl, an HTML attribute descriptor that delegates to it while also
 * exposing the JS type, a presentable type name and a JSX icon. Whether the attribute is required
 * comes from its declaration unless forced optional, and the enumerated values come from the type.
 */
package com.intellij.lang.javascript.frameworks.react;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSStringLiteralTypeImpl;
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.html.dtd.HtmlAttributeDescriptorImpl;
import com.intellij.psi.meta.PsiPresentableMetaData;
import com.intellij.psi.xml.XmlElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.impl.BasicXmlAttributeDescriptor;

import icons.JavaScriptLanguageIcons;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactAttributeDescriptorImpl extends BasicXmlAttributeDescriptor implements ReactAttributeDescriptor {
  private final String myAttributeName;
  @Nullable
  private final PsiElement myDeclaration;
  @Nullable
  private final JSType myType;
  /**
   * When true, isRequired returns false whatever the declaration says.
   */
  private final boolean myForceOptional;

  /**
   * Private, so instances are created only through create or the wrapper's constructor.
   */
  private ReactAttributeDescriptorImpl(String attributeName, @Nullable PsiElement declaration, @Nullable JSType type, boolean forceOptional) {
    myAttributeName = attributeName;
    myDeclaration = declaration;
    myType = type;
    myForceOptional = forceOptional;
  }

  @Nullable
  @Override
  public JSType getValueType() {
    return myType;
  }

  @NotNull
  public static XmlAttributeDescriptor create(@NotNull String name,
                                              @Nullable PsiElement declaration,
                                              @Nullable JSType type,
                                              boolean forceOptional) {
    // Callers always receive the HTML wrapper, never a bare instance of this class.
    return new ReactHtmlAttributeDescriptorImpl(name, declaration, type, forceOptional);
  }

  @Override
  public boolean isRequired() {
    // An implicit element is required when its user string is "r", a property signature when it is
    // not marked optional; a null or any other declaration is never required.
    return !myForceOptional && (
      myDeclaration instanceof JSImplicitElement
      ? "r".equals(((JSImplicitElement)myDeclaration).getUserString())
      : myDeclaration instanceof JSRecordType.PropertySignature && !(((JSRecordType.PropertySignature)myDeclaration).isOptional()));
  }

  @Override
  public boolean hasIdType() {
    return false;
  }

  @Override
  public boolean hasIdRefType() {
    return false;
  }

  @Override
  public boolean isEnumerated() {
    String[] values = getEnumeratedValues();
    // Both a null and an empty array mean the attribute is not enumerated.
    return values != null && values.length > 0;
  }

  @Override
  protected PsiElement getEnumeratedValueDeclaration(XmlElement xmlElement, String value) {
    // The XML element holding the value stands in as the declaration of that value.
    return xmlElement;
  }

  @Nullable
  @Override
  public PsiElement getDeclaration() {
    return myDeclaration;
  }

  @Override
  public String getName() {
    return myAttributeName;
  }

  @Override
  public void init(PsiElement element) {

  }

  @Override
  public boolean isFixed() {
    return false;
  }

  @Override
  public String getDefaultValue() {
    return null;
  }

  @Override
  public String[] getEnumeratedValues() {
    final JSType type = myType;
    // A boolean prop offers its own name as the single value, e.g. "disabled" offers "disabled".
    if (type instanceof JSBooleanType) {
      return new String[]{myAttributeName};
    } else {
      final List<String> results = ContainerUtil.newArrayList();
      // Walks the expanded type and keeps the literal text of each string literal member; the
      // processor returns true so the walk never stops early.
      JSTypeUtils.processExpandedType(new Processor<JSType>() {
        @Override
        public boolean process(JSType t) {
          if (t instanceof JSStringLiteralTypeImpl) {
            results.add(((JSStringLiteralTypeImpl) t).getLiteral());
          }
          return true;
        }
      }, type, false, true, true);

      if (results.size() > 0) {
        return ArrayUtil.toStringArray(results);
      }
    }
    // With no literals found the result is an empty array rather than null, which makes
    // isEnumerated false.
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }

  static class ReactHtmlAttributeDescriptorImpl extends HtmlAttributeDescriptorImpl implements ReactAttributeDescriptor, PsiPresentableMetaData {
    private final JSType myType;

    ReactHtmlAttributeDescriptorImpl(String name, PsiElement declaration, @Nullable JSType type, boolean forceOptional) {
      // The JS type is kept here as well, because the delegate's own getValueType is not reached
      // through this wrapper.
      super(new ReactAttributeDescriptorImpl(name, declaration, type, forceOptional), true);
      myType = type;
    }

    /**
     * Wraps an existing descriptor with no JS type, so getTypeName and getValueType both return
     * null.
     */
    ReactHtmlAttributeDescriptorImpl(@NotNull XmlAttributeDescriptor _delegate) {
      super(_delegate, true);
      myType = null;
    }

    @Override
    public String getTypeName() {
      // No type name is shown when the type is null or contains evaluable types; otherwise its
      // presentable text is shown.
      return myType == null || JSTypeUtils.hasTypes(myType, JSEvaluableType.class) ? null : myType.getTypeText(
        JSType.TypeTextFormat.PRESENTABLE);
    }

    @Override
    @Nullable
    public Icon getIcon() {
      return JavaScriptLanguageIcons.Logos.Jsx_16;
    }

    @Nullable
    @Override
    public JSType getValueType() {
      return myType;
    }
  }
}
