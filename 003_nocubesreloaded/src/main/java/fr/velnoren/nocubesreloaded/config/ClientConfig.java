/*
 * Declares the client-side mesh rendering settings as a Forge config spec, built once in the
 * static initializer below. The three enum options sit in the "mesh_render" section with the
 * defaults given, and the EnumValue fields are the handles used to read the chosen modes.
 */
package fr.velnoren.nocubesreloaded.config;

import fr.velnoren.nocubesreloaded.utils.NormalMode;
import fr.velnoren.nocubesreloaded.utils.RandomizationMode;
import fr.velnoren.nocubesreloaded.utils.TextureMode;

import net.minecraftforge.common.ForgeConfigSpec;

public class ClientConfig
{

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.EnumValue<NormalMode> NORMAL_MODE;
    public static final ForgeConfigSpec.EnumValue<TextureMode> TEXTURE_MODE;
    public static final ForgeConfigSpec.EnumValue<RandomizationMode> RAND_MOD;
    
    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        
        // push must come before the defines so they land in the section, and pop must come before
        // build so the section is closed.
        builder.comment("Mesher render settings").push("mesh_render");
        
        NORMAL_MODE = builder.comment("The normal used to render the mesh")
                        .defineEnum("normal_mode", NormalMode.PER_VERTEX);
        TEXTURE_MODE = builder.comment("The way the textures are adapted to the mesh")
                        .defineEnum("texture_mode", TextureMode.INTERPOLATE);
        RAND_MOD = builder.comment("The way the textures are randomized")
                        .defineEnum("randomization_mode", RandomizationMode.TEXTURE_MIRROR_ALL);
        
        builder.pop();
        
        SPEC = builder.build();
    }
    
}
