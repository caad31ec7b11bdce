package com.intellij.util.ui.classpath;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Stand-in for the host's factory of classpath elements: one element per URL list, read from and written to a
 * {@code <library>} element as {@code <url>} children.
 */
public final class SimpleClasspathElementFactory {
  private static final String URL_ELEMENT = "url";

  private SimpleClasspathElementFactory() {
  }

  public static List<SimpleClasspathElement> createElements(String... urls) {
    return Collections.singletonList(new UrlsElement(Arrays.asList(urls)));
  }

  public static List<SimpleClasspathElement> createElements(Project project, Element element) {
    List<String> urls = new ArrayList<>();
    for (Element child : (List<Element>)element.getChildren(URL_ELEMENT)) urls.add(child.getTextTrim());
    return Collections.singletonList(new UrlsElement(urls));
  }

  private static final class UrlsElement implements SimpleClasspathElement {
    private final List<String> myUrls;

    UrlsElement(List<String> urls) {
      myUrls = Collections.unmodifiableList(new ArrayList<>(urls));
    }

    @Override
    public List<String> getClassesRootUrls() {
      return myUrls;
    }

    @Override
    public void serialize(Element element) {
      for (String url : myUrls) element.addContent(new Element(URL_ELEMENT).setText(url));
    }
  }
}
