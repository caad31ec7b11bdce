package com.intellij.diagram;

/**
 * One kind of diagram: how its elements are presented and coloured.
 */
public abstract class DiagramProvider<T> {
  /**
   * DiagramColorManager keeps no state, so every provider that does not override getColorManager
   * shares this one instance.
   */
  private static final DiagramColorManager DEFAULT_COLOR_MANAGER = new DiagramColorManager();

  public abstract DiagramElementManager<T> getElementManager();

  /** The default colours; a provider overrides this to colour its nodes its own way. */
  public DiagramColorManager getColorManager() {
    return DEFAULT_COLOR_MANAGER;
  }
}
