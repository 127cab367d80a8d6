package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.QuadBaker;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.AdapterRegistry;
import fr.velnoren.nocubesreloaded.common.mesh.adapter.IAdapter;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.IMesher;
import fr.velnoren.nocubesreloaded.common.mesh.mesher.MesherRegistry;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.minecraft.class_1058;
import net.minecraft.class_11515;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_4722;
import net.minecraft.class_4730;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public enum BlockModelReplacerPlugin implements ModelLoadingPlugin
{
    INSTANCE;

    /**
     * Sprite lookup key for the snow texture, resolved once per model bake through the baker's
     * sprite getter.
     */
    private static final class_4730 SNOW_MATERIAL = class_4722.field_56356.method_67273(class_2960.method_60656("snow"));

    @Override
    public void initialize(Context pluginContext)
    {
        // Expands the per-block registry into one entry per block state, so the bake hook can look
        // up a state directly.
        final Map<class_2680, MesherRegistry.MesherData> statesToMesherData = new HashMap<>();
        MesherRegistry.getBlockToMesherMap().forEach((key, value) -> {
            class_2248 block = class_7923.field_41175.method_63535(key);
            // Unknown ids resolve to this fallback block, which is skipped so it never receives a
            // mesher.
            if (block == class_2246.field_10124)
                return;
            for (class_2680 state : block.method_9595().method_11662())
            {
                statesToMesherData.put(state, value);
            }
        });

        pluginContext.modifyBlockModelAfterBake().register((originalModel, context) ->
        {
            // A null model passes through untouched; models with no block state are left as they
            // are.
            if (originalModel == null) return null;
            if (context.state() == null) return originalModel;
            MesherRegistry.MesherData data = statesToMesherData.get(context.state());
            if (data == null) return originalModel;
            // A mesher id takes precedence: when one is set, the adapter id is never consulted,
            // even if the mesher is not found.
            if (data.mesherId() != null)
            {
                IMesher<?> mesher = MesherRegistry.getMesher(data.mesherId());
                // Already-wrapped models are left alone, so a second bake pass never nests
                // wrappers.
                if (mesher != null && !(originalModel instanceof MesherBlockModel<?>))
                {
                    QuadBaker.QuadData snowQuad = null;
                    class_2248 block = context.state().method_26204();

                    // Snow blocks themselves get no snow overlay.
                    if (block != class_2246.field_10477 && block != class_2246.field_10491)
                    {
                        class_1058 snowTexture = context.baker().method_65732().method_65739(SNOW_MATERIAL, () -> "SNOW_MATERIAL");

                        if (snowTexture != null)
                        {
                            // Tint -1 means no tint; the snow quad is drawn with diffuse lighting
                            // and ambient occlusion.
                            snowQuad = new QuadBaker.QuadData(-1, snowTexture, 0, true, true, class_11515.field_60923);
                        }
                    }
                    return new MesherBlockModel<>(mesher, originalModel, snowQuad);
                }
            }
            else if (data.adapterId() != null)
            {
                IAdapter adapter = AdapterRegistry.getAdapter(data.adapterId());
                if (adapter != null)
                {
                    return new TranslationAdapterModel(originalModel, adapter);
                }
            }
            return originalModel;
        });
    }

}
