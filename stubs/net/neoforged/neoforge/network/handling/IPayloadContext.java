// Stand-in for NeoForge's IPayloadContext: where a received payload's handler runs its work.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Runs the task on the receiving side's next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
