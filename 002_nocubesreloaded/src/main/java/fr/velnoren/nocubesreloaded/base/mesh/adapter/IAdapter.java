package fr.velnoren.nocubesreloaded.base.mesh.adapter;

import fr.velnoren.nocubesreloaded.base.mesh.mesher.MesherRegistry;

import net.minecraft.client.resources.model.BakedModel;

/**
 * Implementations live in AdapterRegistry and are picked per block through the adapter id in its
 * mesher data.
 */
public interface IAdapter
{
    /**
     * Create a new model for the chunk from the base model using the provided config data
     *
     * @param quadModel the baked model of the block
     * @param data the config of the mesher
     * @return the new model for the block
    */
    BakedModel makeModel(BakedModel quadModel, MesherRegistry.MesherData data);
}
