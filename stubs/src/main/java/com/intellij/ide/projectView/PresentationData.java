// Stand-in for the host IDE's platform: how a tree node is shown: text, location and icon.
package com.intellij.ide.projectView;

import com.intellij.navigation.ItemPresentation;

import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private String myPresentableText;
  private String myLocationString;
  private Icon myIcon;

  @Override
  public String getPresentableText() {
    return myPresentableText;
  }

  public void setPresentableText(String presentableText) {
    myPresentableText = presentableText;
  }

  @Override
  public String getLocationString() {
    return myLocationString;
  }

  public void setLocationString(String locationString) {
    myLocationString = locationString;
  }

  @Override
  public Icon getIcon(boolean unused) {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  private final java.util.List<String> myFragments = new java.util.ArrayList<>();

  /** Appends a fragment of text (with its attributes) to the presentable text. */
  public void addText(String text, com.intellij.ui.SimpleTextAttributes attributes) {
    myFragments.add(text);
    myColoredText.add(new com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment(text, attributes));
    // Here the fragments also become the presentable text; the platform's addText only adds
    // coloured fragments and leaves that text alone.
    myPresentableText = String.join("", myFragments);
  }

  private final java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> myColoredText = new java.util.ArrayList<>();

  /** The fragments added, with their attributes. */
  public java.util.List<com.intellij.ide.util.treeView.PresentableNodeDescriptor.ColoredFragment> getColoredText() { return myColoredText; }

  /** Forgets the text, fragments and icon. */
  public void clear() {
    myFragments.clear();
    myColoredText.clear();
    myPresentableText = null;
    myLocationString = null;
    myIcon = null;
  }

  /** The fragments added (the presentable text in pieces). */
  public java.util.List<String> getFragments() { return myFragments; }
}
