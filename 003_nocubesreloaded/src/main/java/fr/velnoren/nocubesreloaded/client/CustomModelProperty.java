/*
 * Keys that CustomBlockModel.getModelData uses to store the generated mesh, the snow flag and the
 * base model's own data, and that getQuads uses to read them back.
 */
package fr.velnoren.nocubesreloaded.client;

import fr.velnoren.nocubesreloaded.mesh.IBlockMesh;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.IModelData;
import net.minecraftforge.client.model.data.ModelProperty;

@OnlyIn(Dist.CLIENT)
public class CustomModelProperty
{
    public static final ModelProperty<IBlockMesh> MESH = new ModelProperty<>();
    public static final ModelProperty<Boolean> HAS_SNOW = new ModelProperty<>();
    public static final ModelProperty<IModelData> BASE_DATA = new ModelProperty<>();
}
