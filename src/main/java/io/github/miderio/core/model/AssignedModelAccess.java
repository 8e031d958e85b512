/*
 * Reads and writes a model path on implementing objects; the model get command casts entities to
 * this type.
 */
package io.github.miderio.core.model;

public interface AssignedModelAccess {
    String miderio$getModelPath();

    void miderio$setModelPath(String path);
}
