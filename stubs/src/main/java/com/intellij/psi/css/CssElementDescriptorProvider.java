// Stand-in for the host IDE's CSS plug-in: gives the descriptors (named values of the scheme, properties) and the value validator
// for the style sheets it knows (isMyContext). The providers are the extensions of the point css.elementDescriptorProvider.
package com.intellij.psi.css;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

public abstract class CssElementDescriptorProvider {
  public static final ExtensionPointName<CssElementDescriptorProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.elementDescriptorProvider");

  public abstract boolean isMyContext(@Nullable PsiElement context);

  /** The descriptors of the named value, each placed under the given parent. */
  @NotNull
  public abstract Collection<? extends CssValueDescriptor> getNamedValueDescriptors(@NotNull String name,
                                                                                    @Nullable CssValueDescriptor parent);

  @NotNull
  public abstract Collection<? extends CssPropertyDescriptor> findPropertyDescriptors(@NotNull String propertyName,
                                                                                      @Nullable PsiElement context);

  @NotNull
  public abstract CssValueValidator getValueValidator();

  /** Every property the provider knows for the context (none unless a provider says). */
  @NotNull
  public Collection<? extends CssPropertyDescriptor> getAllPropertyDescriptors(@Nullable PsiElement context) {
    return java.util.Collections.emptyList();
  }
}
