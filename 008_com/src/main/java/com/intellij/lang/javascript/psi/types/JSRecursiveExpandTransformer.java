package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;

/**
 * Expands code-based types and transforms the expanded type hierarchy recursively.
 * Types that don't expand are passed to {@link #processExpanded(JSType)}.
 */
public class JSRecursiveExpandTransformer extends JSCacheableTypeTransformerResolvedIdBase {

    public JSRecursiveExpandTransformer() {
        super();
    }

    public JSRecursiveExpandTransformer(boolean returnOriginalOnRecursion) {
        super(returnOriginalOnRecursion);
    }

    @NotNull
    @Override
    public final JSType fun(@NotNull JSType recType) {
        JSType expanded = expand(recType);
        // When expansion changed the type, the result is walked again with this transformer, so
        // nested code-based types expand until one no longer changes.
        if (expanded != recType) {
            return expanded.transformTypeHierarchy(this);
        }
        // Only types that expand returns unchanged (compared by identity) reach processExpanded.
        return processExpandedWithGuard(recType);
    }

    @NotNull
    private JSType processExpandedWithGuard(@NotNull JSType recType) {
        return processExpanded(recType);
    }

    /**
     * Expands a code-based type once.
     *
     * @see JSCodeBasedType#substitute()
     */
    @NotNull
    protected JSType expand(@NotNull JSType type) {
        if (type instanceof JSCodeBasedType) {
            // Expands one level only; repeated expansion comes from fun re-entering the hierarchy
            // walk.
            return type.substitute();
        }
        return type;
    }

    /**
     * Processes a type that was not changed by {@link #expand(JSType)}; returns it as is by default.
     */
    @NotNull
    protected JSType processExpanded(@NotNull JSType expanded) {
        return expanded;
    }
}
