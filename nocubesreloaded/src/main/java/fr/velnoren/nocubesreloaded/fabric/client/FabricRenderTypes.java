/*
 * Registers the lines-with-light core shader with Fabric on the client and stores the loaded
 * program in a shared static field; init must run before shaders load.
 */
package fr.velnoren.nocubesreloaded.fabric.client;

import fr.velnoren.nocubesreloaded.common.client.NCRRenderTypes;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;

@Environment(EnvType.CLIENT)
public class FabricRenderTypes
{
    public static void init()
    {
        CoreShaderRegistrationCallback.EVENT.register(FabricRenderTypes::registerShaders);
    }
    
    private static void registerShaders(CoreShaderRegistrationCallback.RegistrationContext event) throws IOException
    {
        // The callback receives the loaded shader and publishes it to NCRRenderTypes; an
        // IOException propagates to the event's caller.
        event.register(NCRRenderTypes.LINES_WITH_LIGHT_SHADER_NAME, NCRRenderTypes.POSITION_COLOR_LIGHTMAP_NORMAL, shader -> NCRRenderTypes.linesWithLightShader = shader);
    }
}
