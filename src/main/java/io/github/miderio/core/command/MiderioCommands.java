/*
 * Builds a Brigadier command tree under "miderio" with a "model" branch (set, clear, get) and an
 * "action" branch (run, info). Each handler resolves its entity argument and then hands state
 * changes, syncing, action requests and chat feedback to the MiderioPlatform given to register.
 * ChatUtil builds the feedback text. Model paths pass through ModelPathUtil before any entity is
 * touched. Action info first asks the platform for a refresh and then reads whatever snapshot it
 * already holds. Each handler returns an entity or slot count, which becomes the command's result.
 */
package io.github.miderio.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.miderio.core.model.ActionInfoSnapshot;
import io.github.miderio.core.model.ActionInvocationType;
import io.github.miderio.core.model.AssignedModelAccess;
import io.github.miderio.core.platform.MiderioPlatform;
import io.github.miderio.core.util.ChatUtil;
import io.github.miderio.core.util.ModelDiscovery;
import io.github.miderio.core.util.ModelPathUtil;

import java.util.Collection;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class MiderioCommands {
    private MiderioCommands() {
    }

    /**
     * Fills in both branches completely and attaches them to the root before the single
     * dispatcher.register call at the end, because Brigadier builds the node tree from the builder
     * when it is registered.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, MiderioPlatform platform) {
        // The requirement sits on the root, so the level 2 permission check gates every subcommand
        // below it.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("miderio")
                .requires(source -> source.method_9259(2));

        LiteralArgumentBuilder<class_2168> model = class_2170.method_9247("model");
        model.then(class_2170.method_9247("set")
                .then(class_2170.method_9244("entity", class_2186.method_9306())
                        .then(class_2170.method_9244("model_path", StringArgumentType.string())
                                .suggests(MiderioCommands::suggestModelPaths)
                                .executes(context -> {
                                    Collection<? extends class_1297> entities = class_2186.method_9317(context, "entity");
                                    String path;
                                    try {
                                        // Sanitizing happens before the loop, so an invalid path
                                        // throws here, sends the failure message, returns 0 and
                                        // leaves every entity unchanged.
                                        path = ModelPathUtil.sanitize(StringArgumentType.getString(context, "model_path"));
                                    } catch (IllegalArgumentException exception) {
                                        platform.sendFailure(context.getSource(), ChatUtil.error("Invalid model path. Use a path relative to .minecraft/models without '..'."));
                                        return 0;
                                    }

                                    // For each entity, setModel runs before syncModel, so the sync
                                    // call sees the path that was just written.
                                    for (class_1297 entity : entities) {
                                        platform.setModel(entity, path);
                                        platform.syncModel(entity);
                                    }

                                    // Exactly one entity gets a message naming it; any other
                                    // count, including zero, gets the count form, for example
                                    // "assigned to 3 entities.".
                                    if (entities.size() == 1) {
                                        class_1297 entity = entities.iterator().next();
                                        class_5250 message = ChatUtil.prefix()
                                                .method_10852(class_2561.method_43470("Model ").method_27692(class_124.field_1060))
                                                .method_10852(ChatUtil.modelPath(path))
                                                .method_10852(class_2561.method_43470(" assigned to ").method_27692(class_124.field_1060))
                                                .method_10852(ChatUtil.entityName(entity))
                                                .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1060));
                                        platform.sendSuccess(context.getSource(), message);
                                    } else {
                                        class_5250 message = ChatUtil.prefix()
                                                .method_10852(class_2561.method_43470("Model ").method_27692(class_124.field_1060))
                                                .method_10852(ChatUtil.modelPath(path))
                                                .method_10852(class_2561.method_43470(" assigned to ").method_27692(class_124.field_1060))
                                                .method_10852(class_2561.method_43470(String.valueOf(entities.size())).method_27692(class_124.field_1075))
                                                .method_10852(class_2561.method_43470(" entities.").method_27692(class_124.field_1060));
                                        platform.sendSuccess(context.getSource(), message);
                                    }
                                    // The result is the number of entities that received the path,
                                    // so it is 0 when the selector matched nothing.
                                    return entities.size();
                                }))));

        model.then(class_2170.method_9247("clear")
                .then(class_2170.method_9244("entity", class_2186.method_9306())
                        .executes(context -> {
                            // Mirrors the set handler: clear then sync for each entity, with a
                            // singular or count message afterwards, and no path validation is
                            // needed.
                            Collection<? extends class_1297> entities = class_2186.method_9317(context, "entity");
                            for (class_1297 entity : entities) {
                                platform.clearModel(entity);
                                platform.syncModel(entity);
                            }
                            if (entities.size() == 1) {
                                class_1297 entity = entities.iterator().next();
                                platform.sendSuccess(context.getSource(), ChatUtil.prefix()
                                        .method_10852(class_2561.method_43470("Model cleared from ").method_27692(class_124.field_1060))
                                        .method_10852(ChatUtil.entityName(entity))
                                        .method_10852(class_2561.method_43470(".").method_27692(class_124.field_1060)));
                            } else {
                                platform.sendSuccess(context.getSource(), ChatUtil.prefix()
                                        .method_10852(class_2561.method_43470("Model cleared from ").method_27692(class_124.field_1060))
                                        .method_10852(class_2561.method_43470(String.valueOf(entities.size())).method_27692(class_124.field_1075))
                                        .method_10852(class_2561.method_43470(" entities.").method_27692(class_124.field_1060)));
                            }
                            return entities.size();
                        })));

        model.then(class_2170.method_9247("get")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .executes(context -> {
                            class_1297 entity = class_2186.method_9313(context, "entity");
                            // The cast assumes the entity's class implements AssignedModelAccess;
                            // an entity that doesn't would throw ClassCastException here.
                            String path = ((AssignedModelAccess) entity).miderio$getModelPath();
                            // A null path and a blank path are both reported as having no model,
                            // and the command still returns 1.
                            if (path == null || path.isBlank()) {
                                platform.sendSuccess(context.getSource(), ChatUtil.warning("No model assigned."));
                            } else {
                                platform.sendSuccess(context.getSource(), ChatUtil.prefix()
                                        .method_10852(class_2561.method_43470("Current model: ").method_27692(class_124.field_1080))
                                        .method_10852(ChatUtil.modelPath(path)));
                            }
                            return 1;
                        })));

        LiteralArgumentBuilder<class_2168> action = class_2170.method_9247("action");
        action.then(class_2170.method_9247("run")
                .then(class_2170.method_9244("entity", class_2186.method_9306())
                        .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 8))
                                .then(class_2170.method_9247("left")
                                        .executes(context -> runAction(context, platform, ActionInvocationType.LEFT, null)))
                                .then(class_2170.method_9247("right")
                                        .executes(context -> runAction(context, platform, ActionInvocationType.RIGHT, null)))
                                .then(class_2170.method_9247("toggle")
                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                .executes(context -> runAction(context, platform, ActionInvocationType.TOGGLE, BoolArgumentType.getBool(context, "value"))))))));

        action.then(class_2170.method_9247("info")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .executes(context -> {
                            class_1297 entity = class_2186.method_9313(context, "entity");
                            // The refresh request comes before the read, but the snapshot is read
                            // straight away, so a first call can still get an empty Optional or
                            // stale data. In the empty case the command returns 0.
                            platform.requestActionInfoRefresh(entity);
                            Optional<ActionInfoSnapshot> snapshot = platform.getActionInfo(entity);
                            if (snapshot.isEmpty()) {
                                platform.sendSuccess(context.getSource(), ChatUtil.warning("Action info is not available yet. The client is still loading or syncing this avatar."));
                                return 0;
                            }

                            ActionInfoSnapshot info = snapshot.get();
                            // A title counts as real only if it is non-null, non-blank and not
                            // "<unknown>". If no slot has a real title, the lines below show slot
                            // numbers only.
                            boolean hasTitles = info.slots().stream().anyMatch(slotTitle -> slotTitle != null && !slotTitle.isBlank() && !slotTitle.equals("<unknown>"));

                            if (info.modelPath() == null || info.modelPath().isBlank()) {
                                platform.sendSuccess(context.getSource(), ChatUtil.info("Available action slots"));
                            } else {
                                platform.sendSuccess(context.getSource(), ChatUtil.prefix()
                                        .method_10852(class_2561.method_43470("Actions for ").method_27692(class_124.field_1080))
                                        .method_10852(ChatUtil.modelPath(info.modelPath())));
                            }

                            // Slots are 1-based in chat and 0-based in the list. For example,
                            // slots ["", "Wave"] skip index 0 and print one line for slot 2,
                            // followed by "Wave" if hasTitles is true.
                            for (int i = 0; i < info.slots().size(); i++) {
                                String title = info.slots().get(i);
                                if (title == null || title.isBlank()) {
                                    continue;
                                }
                                int slot = i + 1;
                                class_5250 line = class_2561.method_43473()
                                        .method_10852(ChatUtil.actionSlot(slot));
                                if (hasTitles) {
                                    line.method_10852(class_2561.method_43470(" ").method_27692(class_124.field_1080))
                                            .method_10852(ChatUtil.actionName(title));
                                }
                                platform.sendSuccess(context.getSource(), line);
                            }

                            // This is true when every entry is null or blank, and also when the
                            // list is empty. In either case only the header and this warning are
                            // shown.
                            if (info.slots().stream().allMatch(slotTitle -> slotTitle == null || slotTitle.isBlank())) {
                                platform.sendSuccess(context.getSource(), ChatUtil.warning("No actions are currently exposed by this avatar."));
                            }
                            // Returns the full list size, even when blank entries printed no line.
                            return info.slots().size();
                        })));

        // Attaches the two branches to the root. The root is registered only after both are fully
        // populated.
        root.then(model);
        root.then(action);
        dispatcher.register(root);
    }

    /**
     * Serves all three invocation modes. toggleValue is null for LEFT and RIGHT and holds the
     * parsed boolean for TOGGLE. The success message is sent right after the request is handed to
     * the platform, and the result is the number of selected entities.
     */
    private static int runAction(CommandContext<class_2168> context, MiderioPlatform platform, ActionInvocationType type, Boolean toggleValue) throws CommandSyntaxException {
        Collection<? extends class_1297> entities = class_2186.method_9317(context, "entity");
        int slot = IntegerArgumentType.getInteger(context, "slot");
        platform.requestActionRun(entities, slot, type, toggleValue);
        String mode = switch (type) {
            case LEFT -> "left click";
            case RIGHT -> "right click";
            // A null toggleValue prints as false, so the text reads "toggle=false" rather than
            // "toggle=null".
            case TOGGLE -> "toggle=" + (toggleValue != null && toggleValue);
        };
        class_5250 message = ChatUtil.prefix()
                .method_10852(class_2561.method_43470("Executed action ").method_27692(class_124.field_1060))
                .method_10852(ChatUtil.actionSlot(slot))
                .method_10852(class_2561.method_43470(" (" + mode + ").").method_27692(class_124.field_1060));
        platform.sendSuccess(context.getSource(), message);
        return entities.size();
    }

    /**
     * Compares the typed text in lower case, because the user may or may not have typed the
     * opening quote yet.
     */
    private static CompletableFuture<Suggestions> suggestModelPaths(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String path : ModelDiscovery.discoverModelPaths(context.getSource())) {
            // Each suggestion is wrapped in quotes because StringArgumentType.string() accepts
            // characters such as '/' only inside a quoted string.
            String quotedPath = "\"" + path + "\"";
            // Checking both the quoted and the bare form lets either input match. For example,
            // both ab and "ab match the path abc/x and suggest "abc/x".
            if (quotedPath.toLowerCase(Locale.ROOT).startsWith(remaining) || path.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(quotedPath);
            }
        }
        return builder.buildFuture();
    }
}
