/*
 * Keeps two registries of custom meshers: one by unique name, and one from block registry names to
 * the meshers that may build those blocks' meshes. Registering a mesher for blocks also flags them
 * for state replacement and, on the client, for model replacement. generateMesh later walks the
 * meshers bound to a block's name to produce an IBlockMesh.
 */
package fr.velnoren.nocubesreloaded.mesh.mesher;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import fr.velnoren.nocubesreloaded.NoCubesReloadedMod;
import fr.velnoren.nocubesreloaded.blocks.BlockStateReplacer;
import fr.velnoren.nocubesreloaded.client.BlockModelReplacer;
import fr.velnoren.nocubesreloaded.mesh.IBlockMesh;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.IWorldReader;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;

public class CustomMesherRegistry
{

    private static final Map<ResourceLocation, ICustomMesher> MESHER_MAP = new HashMap<>();
    /**
     * Read-only view over MESHER_MAP, so it reflects later registrations.
     */
    public static final Map<ResourceLocation, ICustomMesher> MESHER_REGISTRY = Collections.unmodifiableMap(MESHER_MAP);

    /**
     * Registering the same instance again under the same name only logs a warning, while a
     * different mesher under a taken name throws IllegalArgumentException. A call with exactly one
     * ResourceLocation resolves to this overload, not to the block overload below.
     */
    public static void register(ICustomMesher mesher, ResourceLocation name)
    {
        Preconditions.checkNotNull(name, "Can't use a null-name for the registry, mesher %s.", mesher);
        Preconditions.checkNotNull(mesher, "Can't add null-object to the registry, name %s.", name);

        ICustomMesher oldMesher = MESHER_MAP.get(name);

        if (mesher == oldMesher)
        {
            NoCubesReloadedMod.LOGGER.warn("ICustomMesher Registry : The mesher {} has been registered twice for the same name {}.", mesher, name);
            return;
        }

        if (oldMesher != null)
            throw new IllegalArgumentException(String.format("The name %s has been registered twice, for %s and %s.", name, oldMesher, mesher));

        MESHER_MAP.put(name, mesher);
    }

    /**
     * Array-list values keep meshers in registration order, which is the order generateMesh tries
     * them. These lists allow duplicates, hence the containsEntry check during registration.
     */
    private static final Multimap<ResourceLocation, ICustomMesher> BLOCK_TO_MESHER_MAP = MultimapBuilder.hashKeys().arrayListValues().build();

    public static void register(ICustomMesher mesher, ResourceLocation... affectedBlocks)
    {
        register(mesher, Arrays.asList(affectedBlocks));
    }

    public static void register(ICustomMesher mesher, Collection<ResourceLocation> affectedBlocks)
    {
        for (ResourceLocation loc : affectedBlocks)
            if (!BLOCK_TO_MESHER_MAP.containsEntry(loc, mesher))
                BLOCK_TO_MESHER_MAP.put(loc, mesher);

        // With the interface default of true, every mesher flags its blocks for state replacement
        // unless it overrides hasCustomCollision.
        if (mesher.hasCustomCollision())
            BlockStateReplacer.BLOCK_TO_REPLACE.addAll(affectedBlocks);

        // The nested supplier keeps registerOnClient, and with it the client-only
        // BlockModelReplacer, from running on a dedicated server.
        DistExecutor.runWhenOn(Dist.CLIENT, () -> () -> registerOnClient(mesher, affectedBlocks));
    }

    @OnlyIn(Dist.CLIENT)
    private static void registerOnClient(ICustomMesher mesher, Collection<ResourceLocation> affectedBlocks)
    {
        BlockModelReplacer.BLOCK_TO_REPLACE.addAll(affectedBlocks);
    }

    public static IBlockMesh generateMesh(IBlockReader world, BlockPos pos)
    {
        // Only an IWorldReader gets this check. When func_175667_e(pos) is false, the method
        // returns null without reading the block, and any other reader goes straight on.
        if (world instanceof IWorldReader ? !((IWorldReader) world).func_175667_e(pos) : false)
        {
            return null;
        }

        BlockState state = world.func_180495_p(pos);
        ResourceLocation loc = state.func_177230_c().getRegistryName();

        // Guava returns an empty collection for an unbound name, so an unknown block falls through
        // to null. Otherwise the first non-null mesh wins.
        for (ICustomMesher mesher : BLOCK_TO_MESHER_MAP.get(loc))
        {
            IBlockMesh mesh = mesher.generateMesh(state, world, pos);
            if (mesh != null)
                return mesh;
        }

        return null;
    }

    /**
     * Same lookup, but using a state the caller already has and skipping the func_175667_e check.
     */
    public static IBlockMesh generateMesh(IBlockReader world, BlockPos pos, BlockState state)
    {
        ResourceLocation loc = state.func_177230_c().getRegistryName();

        for (ICustomMesher mesher : BLOCK_TO_MESHER_MAP.get(loc))
        {
            IBlockMesh mesh = mesher.generateMesh(state, world, pos);
            if (mesh != null)
                return mesh;
        }

        return null;
    }

    public static boolean canApplyMesher(ResourceLocation loc, ICustomMesher mesher)
    {
        return BLOCK_TO_MESHER_MAP.containsEntry(loc, mesher);
    }

}
