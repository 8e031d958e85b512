// Stand-in for Brigadier's Suggestions: a sorted list of distinct completions.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier's, these suggestions keep no text range, only the completion texts.
 */
public record Suggestions(List<Suggestion> getList) {
    public boolean isEmpty() {
        return getList.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(new Suggestions(List.of()));
    }

    public static Suggestions merge(Collection<Suggestions> input) {
        return new Suggestions(input.stream().flatMap(suggestions -> suggestions.getList.stream()).distinct()
                .sorted(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER)).toList());
    }
}
