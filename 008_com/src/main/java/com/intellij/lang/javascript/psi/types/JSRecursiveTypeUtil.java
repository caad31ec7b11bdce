/*
 * Guards recursive comparisons between resolved type ids against infinite recursion. It records
 * the (left id, right id) pairs currently being compared in a map kept in a ProcessingContext
 * under a caller-chosen key. A caller starts a pair, runs the nested check, then ends the pair,
 * and computeWithRecursiveTypes wraps these three steps in try/finally. A pair already in
 * progress, or a map or set grown past the depth limit, makes the start call return false, and
 * computeWithRecursiveTypes then reports success instead of recursing.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.lang.javascript.psi.JSResolvedTypeId;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.Key;
import com.intellij.util.ProcessingContext;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class JSRecursiveTypeUtil {
    /**
     * Separate keys keep the in-progress pairs of the two kinds of comparison in separate maps, so
     * one kind never sees the other's pairs as recursion.
     */
    public static final Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> ASSIGNABLE_KEY = Key.create("already.compared.types");
    public static final Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> GENERICS_SUBSTITUTION = Key.create("generics.compared.types");

    /**
     * Applies both to the number of left ids in the map and to the number of right ids per left
     * id; since the test is "greater than", a start fails once 101 entries are already present.
     */
    private static final int MAX_RECURSIVE_TYPE_COMPARING_DEPTH = 100;

    private static final Logger LOG = Logger.getInstance(JSRecursiveTypeUtil.class);

    public static boolean startRecursiveTypesComparison(@NotNull JSResolvedTypeId thisTypeId,
                                                        @NotNull JSResolvedTypeId elementTypeId,
                                                        @NotNull Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> key,
                                                        @NotNull ProcessingContext processingContext) {
        // Lets a long chain of nested comparisons be cancelled.
        ProgressIndicatorProvider.checkCanceled();

        Map<JSResolvedTypeId, Set<JSResolvedTypeId>> rhsAssignableCache = processingContext.get(key);

        if (rhsAssignableCache == null) {
            // The map is created lazily on the first start, and every nested start using the same
            // context and key shares it.
            processingContext.put(key, rhsAssignableCache = new THashMap<>());
        } else if (rhsAssignableCache.size() > MAX_RECURSIVE_TYPE_COMPARING_DEPTH) {
            // Checked before anything is added, so once too many left ids are in progress even a
            // brand-new pair is refused.
            return logOverflowError(thisTypeId, elementTypeId);
        }

        Set<JSResolvedTypeId> elementTypeIds = rhsAssignableCache.get(thisTypeId);

        // First right id for this left id: the pair is recorded and the comparison may proceed.
        if (elementTypeIds == null) {
            elementTypeIds = new THashSet<>();

            elementTypeIds.add(elementTypeId);
            rhsAssignableCache.put(thisTypeId, elementTypeIds);

            return true;
        }

        if (elementTypeIds.size() > MAX_RECURSIVE_TYPE_COMPARING_DEPTH) {
            return logOverflowError(thisTypeId, elementTypeId);
        }

        // Set.add returns false when the pair is already recorded, meaning the comparison has come
        // back to itself, so the caller must not recurse again.
        return elementTypeIds.add(elementTypeId);
    }

    /**
     * Always returns false, so an overflow is handled like a repeated pair; it logs an error only
     * in unit-test mode or when running from sources, otherwise only at debug level, and builds
     * the type text only when one of these applies.
     */
    private static boolean logOverflowError(@NotNull JSResolvedTypeId thisTypeId, @NotNull JSResolvedTypeId elementTypeId) {
        boolean shouldLogError = ApplicationManager.getApplication().isUnitTestMode() || PluginManagerCore.isRunningFromSources();

        if (shouldLogError || LOG.isDebugEnabled()) {
            JSType lType = thisTypeId.getOwnerType();
            JSType rType = elementTypeId.getOwnerType();

            String message = "Too deep type comparing: " + lType.getTypeText() + ", " + rType.getTypeText();

            if (shouldLogError) {
                LOG.error(message);
            } else {
                LOG.debug(message);
            }
        }

        return false;
    }

    public static boolean computeWithRecursiveTypes(@NotNull JSResolvedTypeId id1,
                                                    @NotNull JSResolvedTypeId id2,
                                                    @NotNull Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> key,
                                                    @NotNull JSType rType,
                                                    @NotNull ProcessingContext context,
                                                    @NotNull CheckAssignable operation) {
        // When start fails, the pair was not added by this call, so end is not run here; removing
        // it would unmark a comparison an outer call still owns.
        if (!startRecursiveTypesComparison(id1, id2, key, context)) {
            return true;
        }

        try {
            return operation.check(rType, context);
        } finally {
            // Runs even if the check throws, so a leftover pair can't make a later, unrelated
            // comparison of the same ids look recursive.
            endRecursiveTypesComparison(id1, id2, key, context);
        }
    }

    /**
     * Removes the pair, and drops the left id once its set is empty, so the map size counts only
     * ids still in progress; a missing map or set is ignored.
     */
    public static void endRecursiveTypesComparison(@NotNull JSResolvedTypeId thisTypeId,
                                                   @NotNull JSResolvedTypeId elementTypeId,
                                                   @NotNull Key<Map<JSResolvedTypeId, Set<JSResolvedTypeId>>> key,
                                                   @NotNull ProcessingContext processingContext) {
        Map<JSResolvedTypeId, Set<JSResolvedTypeId>> rhsAssignableCache = processingContext.get(key);

        if (rhsAssignableCache != null) {
            Set<JSResolvedTypeId> elementTypeIds = rhsAssignableCache.get(thisTypeId);

            if (elementTypeIds != null) {
                elementTypeIds.remove(elementTypeId);
                if (elementTypeIds.isEmpty()) {
                    rhsAssignableCache.remove(thisTypeId);
                }
            }
        }
    }

    /**
     * The nested check run while the pair is marked; it gets the right-hand type and the same
     * context, so its own starts see the current pairs.
     */
    interface CheckAssignable {
        boolean check(@NotNull JSType secondType, @NotNull ProcessingContext context);
    }
}
