/*
 * Matches a run of CSS PSI elements, from a start element up to an optional stop element, against
 * a tree of value descriptors, and builds a CssValueMatchData tree recording which descriptors
 * matched which elements. mapValue handles repetition, including min/max occurrence and comma
 * separators, and hands each single occurrence to match. match dispatches on descriptor kind:
 * OR/AND/ANY/ALL groups, inline and property references resolved through the descriptor provider,
 * and leaf descriptors checked by the provider's validator. Group matchers recurse into mapValue
 * and step forward with nextElement, which walks siblings, climbs out of nested term lists and
 * stops at the stop element. When alternatives compete, the one whose last matched element ends
 * furthest in the text wins.
 */
package com.intellij.psi.css.impl.descriptor.value;

import com.intellij.css.util.CssPsiUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.css.CssElementDescriptorProvider;
import com.intellij.psi.css.CssPropertyDescriptor;
import com.intellij.psi.css.CssTerm;
import com.intellij.psi.css.CssTermList;
import com.intellij.psi.css.descriptor.value.CssValueDescriptor;
import com.intellij.psi.css.descriptor.value.CssValueMatchData;
import com.intellij.psi.css.descriptor.value.CssValueValidator;
import com.intellij.psi.css.descriptor.value.CssValueValidatorStub;
import com.intellij.psi.css.impl.util.table.CssDescriptorsUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.psi.css.impl.util.scheme.CssValueDescriptorModificator.withParent;
import static com.intellij.util.ObjectUtils.chooseNotNull;
import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.find;
import static com.intellij.util.containers.ContainerUtil.getFirstItem;
import static com.intellij.util.containers.ContainerUtil.getLastItem;
import static com.intellij.util.containers.ContainerUtil.map;
import static com.intellij.util.containers.ContainerUtil.newArrayList;
import static com.intellij.util.containers.ContainerUtil.newLinkedList;
import static java.util.Collections.singletonList;

/**
 * Holds no state besides the two bounds, so one instance can map several descriptors over the same
 * range of elements.
 */
public class CssValueDescriptorMapper {
  /**
   * Position where the public mapValue starts matching.
   */
  @Nullable private final PsiElement myStartElement;
  /**
   * Upper bound of the scan: nextVisibleSibling returns this element itself but nothing that ends
   * after it; null means the scan is unbounded.
   */
  @Nullable private final PsiElement myStopElement;

  /**
   * Maps value {@link CssValueDescriptor descriptor} for value enclosed in given term list.
   *
   * @param termList    value holder
   */
  public CssValueDescriptorMapper(@Nullable CssTermList termList) {
    // Both bounds are narrowed to the deepest first and last terms, so matching starts at a leaf
    // term rather than at the list that wraps it.
    this(CssPsiUtil.getFirstDeepestTerm(termList), CssPsiUtil.getLastDeepestTerm(termList));
  }

  public CssValueDescriptorMapper(@Nullable PsiElement startElement, @Nullable PsiElement stopElement) {
    myStartElement = startElement;
    myStopElement = stopElement;
  }

  @NotNull
  public CssValueMatchData mapValue(@NotNull CssValueDescriptor descriptor) {
    return mapValue(myStartElement, descriptor);
  }

  @NotNull
  private CssValueMatchData mapValue(@Nullable PsiElement current, @NotNull final CssValueDescriptor descriptor) {
    // The matching recurses through the whole descriptor tree, so each call checks for
    // cancellation to let the IDE abort a long match.
    ProgressManager.checkCanceled();
    current = CssPsiUtil.getFirstDeepestTerm(current);

    // A maxOccur of -1 means no upper limit, as the loop condition below shows.
    final int maxOccur = descriptor.getMaxOccur();
    final int minOccur = descriptor.getMinOccur();
    boolean matched = true;
    List<CssValueMatchData> matchData = newArrayList();

    int attempt = 0;
    // The comma separator descriptor is looked up once per call; it is used only for occurrences
    // after the first of a comma-separated descriptor, and the assert below expects it to be found
    // then.
    CssElementDescriptorProvider descriptorProvider = CssDescriptorsUtil.findDescriptorProvider(current);
    CssValueDescriptor separator = null;
    if (descriptorProvider != null) {
      separator = getFirstItem(descriptorProvider.getNamedValueDescriptors("comma-separator", descriptor));
    }

    // attempt counts occurrences from 1. With min 1 and max 3, up to three matches are tried and
    // only a failure on the first one fails the whole value.
    while (attempt++ < maxOccur || maxOccur == -1) {
      boolean separatorMatched = true;

      // Every occurrence after the first must consume a separator; the separator's match data is
      // kept in the result even when it fails.
      if (attempt != 1 && descriptor.isCommaSeparated()) {
        assert separator != null;
        CssValueMatchData separatorMatchData = mapValue(current, separator);
        matchData.add(separatorMatchData);
        separatorMatched = separatorMatchData.isMatched();
        if (separatorMatched) {
          // When the separator consumed nothing, nextElement falls back to current, so the
          // position does not move.
          current = nextElement(separatorMatchData.getLastMatchedElement(), true, current);
        }
      }

      CssValueMatchData data = match(descriptor, current);

      // A failure is recorded as an overall failure only while the minimum is not yet reached.
      // With min 2, a failure on attempt 2 fails the value; with min 1 the failed attempt is
      // dropped and the earlier matches stand.
      if (!separatorMatched || !data.isMatched()) {
        if (attempt <= minOccur) {
          matched = false;
          matchData.add(data);
        }
        break;
      }

      // If the occurrence consumed nothing, current stays where it is and the advance below starts
      // from it.
      PsiElement lastMatchElement = data.getLastMatchedElement();
      if (lastMatchElement != null) {
        current = lastMatchElement;
      }

      matchData.add(data);

      // After the last allowed occurrence the loop ends anyway, so the position is left on the
      // last matched element.
      if (attempt < maxOccur || maxOccur == -1) {
        current = nextElement(current, true);
      }
      // Running out of elements fails only when fewer than minOccur occurrences matched: with min
      // 3, two matches followed by null gives attempt 2 < 3, so the value fails.
      if (current == null) {
        if (attempt < minOccur) {
          matched = false;
        }
        break;
      }
    }

    // A single entry is returned directly instead of being wrapped. It is rebuilt only when its
    // flag disagrees with the overall one: with min 2, one match followed by the end of the
    // elements yields a matched entry but an overall failure.
    if (matchData.size() == 1) {
      CssValueMatchData firstResult = getFirstItem(matchData);
      if (firstResult != null) {
        final CssValueMatchData result;
        if (matched != firstResult.isMatched()){
          result = new CssValueMatchData(firstResult.getDescriptor(), matched, firstResult.getChildren());
        } else {
          result = firstResult;
        }
        return result;
      }
    }

    // With min 0 and nothing matched, this returns a successful result with no children.
    return new CssValueMatchData(descriptor, matched, matchData);
  }

  /**
   * Checks whether the passed 'descriptor' is applicable to the passed 'element' and returns the resulting match data.
   */
  private CssValueMatchData match(@NotNull CssValueDescriptor descriptor, @Nullable PsiElement element) {
    // The order of the branches matters: groups are handled with or without a provider. Inline and
    // property references need a provider; without one they fall through to the leaf check below.
    CssElementDescriptorProvider descriptorProvider = CssDescriptorsUtil.findDescriptorProvider(element);

    if (descriptor instanceof CssGroupValue) {
      return matchGroupValue((CssGroupValue)descriptor, element);
    }
    else if (descriptor instanceof CssInlineValue && descriptorProvider != null) {
      // Only inline references to font-family are reported to the completion hook.
      if (((CssInlineValue)descriptor).getRefId().equals("font-family")) {
        addDescriptorForCompletion(descriptor);
      }
      return matchInlineValue((CssInlineValue)descriptor, element, descriptorProvider);
    }
    else if (descriptor instanceof CssPropertyReferenceValue && descriptorProvider != null) {
      return matchPropertyReferenceValue((CssPropertyReferenceValue)descriptor, element, descriptorProvider);
    }
    else if (element == null) {
      // A missing element fails any leaf descriptor; groups and references receive null and decide
      // for themselves.
      return CssValueMatchData.fail(descriptor);
    }
    else {
      if (element instanceof CssTerm) {
        addTermForCompletion(descriptor, element);
      }
      // A matched leaf records the element as its matched element, which later supplies
      // getLastMatchedElement when callers advance past it.
      CssValueMatchData data = new CssValueMatchData(descriptor, getValueValidator(element).isValid(element, descriptor));

      if (data.isMatched()) {
        data.addMatchedElement(element);
      }

      return data;
    }
  }

  /**
   * Does nothing in this class; it is called for font-family inline references before they are
   * matched, so an overriding class can collect them.
   */
  protected void addDescriptorForCompletion(@NotNull CssValueDescriptor descriptor) {
    
  }

  /**
   * Does nothing in this class; it is called for every leaf descriptor tried against a CssTerm.
   */
  protected void addTermForCompletion(@NotNull CssValueDescriptor descriptor, @NotNull PsiElement element) {
    
  }

  @NotNull
  private CssValueMatchData matchGroupValue(@NotNull CssGroupValue descriptor, @Nullable PsiElement element) {
    switch (descriptor.getType()) {
      case OR:
        return mapGroupOrDescriptor(descriptor, element);
      case AND:
        return mapGroupAndDescriptor(descriptor, element);
      case ANY:
        return mapGroupAnyDescriptor(descriptor, element);
      case ALL:
        return mapGroupAllDescriptor(descriptor, element);
      default:
        // Guards against a group type that none of the four matchers above handles.
        throw new IllegalArgumentException("Unknown group type: " + descriptor.getType());
    }
  }

  @NotNull
  private CssValueMatchData matchInlineValue(@NotNull CssInlineValue descriptor,
                                             @Nullable PsiElement element,
                                             @NotNull CssElementDescriptorProvider descriptorProvider) {
    // The candidates are sorted first because matchFirstLongest keeps the earlier of two equally
    // long matches. An empty candidate list yields null and so a failure.
    Collection<? extends CssValueDescriptor> inlineValues =
      CssDescriptorsUtil.sortDescriptors(descriptorProvider.getNamedValueDescriptors(descriptor.getRefId(), descriptor));
    CssValueMatchData matchData = matchFirstLongest(inlineValues, element);
    if (matchData != null) {
      // The chosen alternative becomes the only child of the inline descriptor's result.
      return new CssValueMatchData(descriptor, matchData.isMatched(), singletonList(matchData));
    }

    return CssValueMatchData.fail(descriptor);
  }

  @NotNull
  private CssValueMatchData matchPropertyReferenceValue(@NotNull final CssPropertyReferenceValue descriptor,
                                                        @Nullable PsiElement element,
                                                        @NotNull CssElementDescriptorProvider descriptorProvider) {
    Collection<? extends CssPropertyDescriptor> propertyDescriptors =
      descriptorProvider.findPropertyDescriptors(descriptor.getPropertyName(), element);

    CssValueMatchData matchData = matchFirstLongest(map(propertyDescriptors, new Function<CssPropertyDescriptor, CssValueDescriptor>() {
      @Override
      public CssValueDescriptor fun(CssPropertyDescriptor propertyDescriptor) {
        // Each property's value descriptor is re-parented onto the reference descriptor before it
        // is matched.
        return withParent(propertyDescriptor.getValueDescriptor(), descriptor);
      }
    }), element);

    if (matchData != null) {
      return new CssValueMatchData(descriptor, matchData.isMatched(), singletonList(matchData));
    }

    return CssValueMatchData.fail(descriptor);
  }

  @NotNull
  private CssValueMatchData mapGroupAllDescriptor(@NotNull CssGroupValue descriptor, @Nullable PsiElement element) {
    // ALL matches the children in their declared order, each at most once; optional children may
    // be skipped, and a separator may be required between them.
    CssValueDescriptor separator = descriptor.getValuesSeparator();
    List<CssValueMatchData> childrenMatchData = newArrayList();
    boolean ignoreWhiteSpaces = descriptor.isWhitespacesShouldBeIgnored();

    for (CssValueDescriptor child : descriptor.getChildren()) {
      boolean required = isRequired(child);

      // A separator is tried only after at least one recorded child that is not itself a
      // separator, so none is expected before the first child or twice in a row.
      if (separator != null && lastIsNotSeparator(childrenMatchData, separator)) {
        CssValueMatchData separatorMatchData = mapValue(element, separator);

        // An unmatched separator before an optional child is simply left out of the result.
        if (separatorMatchData.isMatched()) {
          childrenMatchData.add(separatorMatchData);
        }
        else if (required) {
          childrenMatchData.add(separatorMatchData);
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }

        // A separator that consumed nothing leaves element unchanged through the default argument.
        element = nextElement(separatorMatchData.getLastMatchedElement(), ignoreWhiteSpaces, element);
      }

      CssValueMatchData data = mapValue(element, child);
      // When whitespace is significant, a whitespace element counts as no match even if the child
      // descriptor accepted it.
      boolean matched = element != null && (ignoreWhiteSpaces || !(element instanceof PsiWhiteSpace)) && data.isMatched();

      if (matched) {
        childrenMatchData.add(data);
      } else if (required) {
        childrenMatchData.add(data);
        return CssValueMatchData.fail(descriptor, childrenMatchData);
      }
      // Advances past what the child consumed, or keeps element when it consumed nothing.
      element = nextElement(data.getLastMatchedElement(), ignoreWhiteSpaces, element);
    }

    // A trailing separator with no value after it fails the group.
    if (separator != null && lastIsSeparator(childrenMatchData, separator)) {
      return CssValueMatchData.fail(descriptor, childrenMatchData);
    }
    return CssValueMatchData.success(descriptor, childrenMatchData);
  }

  @NotNull
  private CssValueMatchData mapGroupAnyDescriptor(@NotNull CssGroupValue descriptor, @Nullable PsiElement element) {
    // ANY matches the children in any order, each at most once; restChildrenDescriptors shrinks as
    // children are matched.
    Collection<CssValueDescriptor> restChildrenDescriptors = newArrayList(descriptor.getChildren());
    CssValueDescriptor separator = descriptor.getValuesSeparator();
    List<CssValueMatchData> childrenMatchData = newArrayList();
    boolean ignoreWhiteSpaces = descriptor.isWhitespacesShouldBeIgnored();
    boolean first = true;

    // The first pass runs even with a null element, so a group facing no input still reports its
    // children.
    while (!restChildrenDescriptors.isEmpty() && (element != null || first)) {
      if (separator != null && lastIsNotSeparator(childrenMatchData, separator)) {
        CssValueMatchData separatorMatchData = mapValue(element, separator);
        if (separatorMatchData.isMatched()) {
          childrenMatchData.add(separatorMatchData);
        }
        else if (isRequired(separatorMatchData.getDescriptor()) || isRequired(restChildrenDescriptors)) {
          childrenMatchData.add(separatorMatchData);
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }

        element = nextElement(separatorMatchData.getLastMatchedElement(), ignoreWhiteSpaces, element);
      }
      if (element == null) {
        // Once the elements are exhausted, a failed entry is recorded for each remaining required
        // child and the group fails.
        for (CssValueDescriptor child : getAllRequired(restChildrenDescriptors)) {
          childrenMatchData.add(match(child, null));
        }
        return CssValueMatchData.fail(descriptor, childrenMatchData);
      }
      // All remaining children are tried at element, keeping every result tied for the furthest
      // end.
      Collection<CssValueMatchData> longestMatchedChildrenData = matchAllLongest(restChildrenDescriptors, element);
      if (!longestMatchedChildrenData.isEmpty()) {
        CssValueMatchData matchData = getFirstItem(longestMatchedChildrenData);
        assert matchData != null;

        // Ties are broken by looking one step ahead. Any child that also matches the next element
        // is removed from the tied set, keeping it for a later round. If two children match "10px"
        // and only the second also matches the following "20px", the first is taken here.
        if (longestMatchedChildrenData.size() > 1) {
          PsiElement nextElement = nextElement(
            matchData.getLastMatchedElement(),
            ignoreWhiteSpaces, 
            nextElement(
              element,
              ignoreWhiteSpaces
            )
          );
          if (nextElement != null) {
            for (CssValueDescriptor restChildrenDescriptor : restChildrenDescriptors) {
              CssValueMatchData data = mapValue(nextElement, restChildrenDescriptor);
              if (data.isMatched()) {
                CssValueDescriptor matchedDescriptor = data.getDescriptor();
                for (Iterator<CssValueMatchData> iterator = longestMatchedChildrenData.iterator(); iterator.hasNext();) {
                  CssValueMatchData matchedData = iterator.next();
                  if (matchedData.getDescriptor().equals(matchedDescriptor)) {
                    iterator.remove();
                  }
                }
              }
            }
            // If the look-ahead removed every tied candidate, the original first candidate is
            // kept.
            matchData = getFirstItem(longestMatchedChildrenData, matchData);
          }
        }

        // The previous entry is read before the new one is added, because it decides how a failed
        // match ends the group.
        CssValueMatchData lastMatch = getLastItem(childrenMatchData);

        childrenMatchData.add(matchData);

        // An unmatched best candidate fails the group at the start or after a dangling separator;
        // after a real value it ends the group successfully with what was matched so far.
        if (!matchData.isMatched()) {
          if (lastMatch == null) {
            return CssValueMatchData.fail(descriptor, childrenMatchData);
          }
          if (lastMatch.getDescriptor() != separator) {
            return CssValueMatchData.success(descriptor, childrenMatchData);
          }
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }
        
        // Removing the matched descriptor prevents the same child from matching twice.
        restChildrenDescriptors.remove(matchData.getDescriptor());
        element = nextElement(matchData.getLastMatchedElement(), ignoreWhiteSpaces, element);
      }
      else {
        if (first) {
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }
        break;
      }
      first = false;
    }

    // A trailing separator fails the group.
    if (separator != null && lastIsSeparator(childrenMatchData, separator)) {
      return CssValueMatchData.fail(descriptor, childrenMatchData);
    }

    return CssValueMatchData.success(descriptor, childrenMatchData);
  }

  @NotNull
  private CssValueMatchData mapGroupAndDescriptor(@NotNull CssGroupValue descriptor, @Nullable PsiElement element) {
    // AND tries the remaining children at each position like ANY, but picks a single longest match
    // per step. Its separator data is always recorded, and failed optional children are removed
    // instead of ending the group.
    Collection<CssValueDescriptor> restChildrenDescriptors = newArrayList(descriptor.getChildren());
    CssValueDescriptor separator = descriptor.getValuesSeparator();
    List<CssValueMatchData> childrenMatchData = newArrayList();
    boolean ignoreWhiteSpaces = descriptor.isWhitespacesShouldBeIgnored();
    boolean first = true;

    while (!restChildrenDescriptors.isEmpty() && (element != null || first)) {
      // Cleared at once, so a null element allows exactly one pass.
      first = false;

      if (separator != null && lastIsNotSeparator(childrenMatchData, separator)) {
        CssValueMatchData separatorMatchData = mapValue(element, separator);
        childrenMatchData.add(separatorMatchData);

        // A missing separator is fatal only when the separator is required and every remaining
        // child is required too.
        if (!separatorMatchData.isMatched() && isRequired(separatorMatchData.getDescriptor()) && isRequired(restChildrenDescriptors)) {
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }
        element = nextElement(separatorMatchData.getLastMatchedElement(), ignoreWhiteSpaces, element);
      }

      CssValueMatchData matchData;
      if (element == null) {
        // With no element left, the first optional child is counted as matched while consuming
        // nothing; if every child is required the group fails.
        CssValueDescriptor optionalDescriptor = findFirstOptional(restChildrenDescriptors);
        if (optionalDescriptor == null) {
          return CssValueMatchData.fail(descriptor, childrenMatchData);
        }
        matchData = CssValueMatchData.success(optionalDescriptor);
      }
      else {
        matchData = matchFirstLongest(restChildrenDescriptors, element);
      }

      if (matchData == null) {
        return CssValueMatchData.fail(descriptor, childrenMatchData);
      }

      childrenMatchData.add(matchData);

      // An unmatched optional child is removed and matching goes on from the same element.
      if (!matchData.isMatched() && isRequired(matchData.getDescriptor())) {
        return CssValueMatchData.fail(descriptor, childrenMatchData);
      }
      restChildrenDescriptors.remove(matchData.getDescriptor());
      element = nextElement(matchData.getLastMatchedElement(), ignoreWhiteSpaces, element);
    }

    // A trailing separator fails the group.
    if (separator != null && lastIsSeparator(childrenMatchData, separator)) {
      return CssValueMatchData.fail(descriptor, childrenMatchData);
    }

    return CssValueMatchData.success(descriptor, childrenMatchData);
  }

  @NotNull
  private CssValueMatchData mapGroupOrDescriptor(@NotNull CssGroupValue descriptor, @Nullable PsiElement element) {
    // The group counts as required only when every child has a nonzero minimum, so a null element
    // matches exactly when some child is optional.
    boolean required = isRequired(descriptor.getChildren());

    if (element == null) {
      return new CssValueMatchData(descriptor, !required);
    }

    CssValueMatchData bestMatch = matchFirstLongest(descriptor.getChildren(), element);
    // An optional group with no matching child succeeds without consuming anything.
    if (!required && (bestMatch == null || !bestMatch.isMatched())) {
      return CssValueMatchData.success(descriptor);
    }

    return new CssValueMatchData(descriptor, bestMatch != null && bestMatch.isMatched(), singletonList(bestMatch));
  }

  @NotNull
  private Collection<CssValueMatchData> matchAllLongest(@NotNull Collection<? extends CssValueDescriptor> descriptors, @Nullable PsiElement start) {
    // Once any candidate matches, earlier unmatched results are discarded and later ones skipped.
    // Among the remaining results, those tied on weight are kept in order: with end offsets 8, 12
    // and 12, the last two are returned.
    boolean matchSuccessful = false;
    Collection<CssValueMatchData> result = newLinkedList();

    int maxWeight = -1;
    for (CssValueDescriptor child : descriptors) {
      CssValueMatchData data = mapValue(start, child);
      if (matchSuccessful && !data.isMatched()) {
        continue;
      }
      if (!matchSuccessful && data.isMatched()) {
        result.clear();
        maxWeight = -1;
        matchSuccessful = true;
      }

      int weight = weightMatchData(data);
      if (weight == maxWeight) {
        result.add(data);
      } else if (weight > maxWeight) {
        maxWeight = weight;
        result.clear();
        result.add(data);
      }
    }

    return result;
  }

  @Nullable
  // Returns the match data with the longest match, preferring matched results over unmatched ones.
  private CssValueMatchData matchFirstLongest(@NotNull Collection<? extends CssValueDescriptor> descriptors, @Nullable PsiElement start) {
    CssValueMatchData matchedLongestResult = null;
    CssValueMatchData unmatchedLongestResult = null;

    for (CssValueDescriptor child : descriptors) {
      CssValueMatchData data = mapValue(start, child);

      if (data.isMatched()) {
        matchedLongestResult = compareAndGetMostMatched(matchedLongestResult, data);
      } else {
        unmatchedLongestResult = compareAndGetMostMatched(unmatchedLongestResult, data);
      }
    }

    return chooseNotNull(matchedLongestResult, unmatchedLongestResult);
  }

  @Nullable
  private static CssValueMatchData compareAndGetMostMatched(@Nullable CssValueMatchData m1, @Nullable CssValueMatchData m2) {
    if (m1 == null && m2 == null) {
      return null;
    } else if (m1 == null) {
      return m2;
    } else if (m2 == null) {
      return m1;
    }

    // A result that consumed nothing loses to one that did; when both consumed nothing, m2 is
    // returned.
    PsiElement lastMatched1 = m1.getLastMatchedElement();
    PsiElement lastMatched2 = m2.getLastMatchedElement();

    if (lastMatched1 == null) {
      return m2;
    } else if (lastMatched2 == null) {
      return m1;
    }

    // Equal ends keep m1: end offsets 12 and 12 return m1, while 10 and 12 return m2.
    return lastMatched1.getTextRange().getEndOffset() >= lastMatched2.getTextRange().getEndOffset() ? m1 : m2;
  }

  private static boolean lastIsNotSeparator(@NotNull List<CssValueMatchData> childrenMatchData, @NotNull CssValueDescriptor separator) {
    CssValueMatchData last = getLastItem(childrenMatchData);
    // An empty list gives false, so no separator is expected before the first child; the
    // descriptors are compared by identity.
    return last != null && last.getDescriptor() != separator;
  }

  private static boolean lastIsSeparator(@NotNull List<CssValueMatchData> childrenMatchData, @NotNull CssValueDescriptor separator) {
    CssValueMatchData last = getLastItem(childrenMatchData);
    // Descriptors are compared by identity, as in lastIsNotSeparator.
    return last != null && last.getDescriptor() == separator;
  }

  @Nullable
  private static CssValueDescriptor findFirstOptional(@NotNull Collection<CssValueDescriptor> descriptors) {
    // Returns the first optional descriptor in iteration order, or null when all are required.
    return find(descriptors, new Condition<CssValueDescriptor>() {
      @Override
      public boolean value(CssValueDescriptor descriptor) {
        return !isRequired(descriptor);
      }
    });
  }

  @NotNull
  public static List<CssValueDescriptor> getAllRequired(@NotNull Collection<? extends CssValueDescriptor> descriptors) {
    return filter(descriptors, new Condition<CssValueDescriptor>() {
      @Override
      public boolean value(CssValueDescriptor descriptor) {
        return isRequired(descriptor);
      }
    });
  }

  private static boolean isRequired(CssValueDescriptor descriptor) {
    // Any minimum other than 0 makes a descriptor required.
    return descriptor.getMinOccur() != 0;
  }

  /**
   * True only when every descriptor has a nonzero minimum; an empty collection counts as required.
   */
  private static boolean isRequired(@NotNull Collection<CssValueDescriptor> descriptors) {
    for (CssValueDescriptor child : descriptors) {
      if (child.getMinOccur() == 0) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  private PsiElement nextElement(@Nullable PsiElement element, boolean ignoreWhiteSpaces) {
    return nextElement(element, ignoreWhiteSpaces, null);
  }

  @Nullable
  private PsiElement nextElement(@Nullable PsiElement element, boolean ignoreWhiteSpaces, @Nullable PsiElement defaultElement) {
    // Callers pass the current position as defaultElement, so a match that consumed nothing leaves
    // the position unchanged.
    if (element == null) {
      return defaultElement;
    }

    // If the element has no sibling inside its list, the search climbs to the nearest enclosing
    // term list or term, then to a term that wraps that list, at most two levels up.
    PsiElement result = nextVisibleSibling(element, ignoreWhiteSpaces);
    if (result == null) {
      PsiElement parentTermList = PsiTreeUtil.getParentOfType(element, CssTermList.class, CssTerm.class);
      if (parentTermList != null) {
        result = nextVisibleSibling(parentTermList, ignoreWhiteSpaces);
        if (result == null) {
          PsiElement parent = parentTermList.getParent();
          if (parent instanceof CssTerm) {
            result = nextVisibleSibling(parent, ignoreWhiteSpaces);
          }
        }
      }
    }
    // A term that wraps a term list is entered, so matching continues at the list's first deepest
    // term.
    if (result instanceof CssTerm) {
      PsiElement firstChild = result.getFirstChild();
      if (firstChild instanceof CssTermList) {
        return CssPsiUtil.getFirstDeepestTerm(result.getFirstChild());
      }
    }

    return CssPsiUtil.getFirstDeepestTerm(result);
  }

  @Nullable
  private PsiElement nextVisibleSibling(@NotNull PsiElement element, boolean ignoreWhiteSpaces) {
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      // The stop element is returned even if it is a comment or whitespace; anything ending after
      // it ends the scan with null.
      if (e == myStopElement) {
        return e;
      }
      if (myStopElement != null && e.getTextRange().getEndOffset() > myStopElement.getTextRange().getEndOffset()) {
        return null;
      }
      // Comments are always skipped, whitespace only when ignoreWhiteSpaces is set.
      if (e instanceof PsiComment || ignoreWhiteSpaces && e instanceof PsiWhiteSpace) {
        continue;
      }
      return e;
    }
    return null;
  }

  @NotNull
  private static CssValueValidator getValueValidator(@NotNull PsiElement context) {
    CssElementDescriptorProvider provider = CssDescriptorsUtil.findDescriptorProvider(context);
    if (provider == null) {
      // Without a provider a stub validator is used, so leaf matching still gets a validator.
      return new CssValueValidatorStub();
    }
    return provider.getValueValidator();
  }

  private static int weightMatchData(@NotNull CssValueMatchData matchData) {
    PsiElement lastMatchedElement = matchData.getLastMatchedElement();
    // A result that consumed nothing weighs -1, below any real end offset, which is at least 0.
    return lastMatchedElement != null ? lastMatchedElement.getTextRange().getEndOffset() : -1;
  }
}
