// Stand-in for the host IDE's diagram framework: a node of a diagram of a provider, holding user data; its tooltip tells about it.
package com.intellij.diagram;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class DiagramNodeBase<T> extends UserDataHolderBase implements DiagramNode<T> {
  private final DiagramProvider<T> myProvider;

  /**
   * The provider is fixed for the node's life and is not checked for null.
   */
  protected DiagramNodeBase(DiagramProvider<T> provider) { myProvider = provider; }

  public DiagramProvider<T> getProvider() { return myProvider; }

  public abstract String getTooltip();
}
