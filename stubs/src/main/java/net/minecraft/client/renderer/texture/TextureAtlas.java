// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.texture.TextureAtlas: only the members this mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * An atlas of 16x16 sprites laid out in a grid of {@value #COLUMNS} x {@value #COLUMNS} cells. No
 * images are loaded: a sprite gets the next free cell the first time its name is asked for. The
 * missing sprite takes the first cell.
 */
public class TextureAtlas {
    private static final int SPRITE_SIZE = 16;
    private static final int COLUMNS = 64;
    private static final ResourceLocation MISSING = ResourceLocation.withDefaultNamespace("missingno");

    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new HashMap<>();
    private final TextureAtlasSprite missingSprite;

    public TextureAtlas() {
        this.missingSprite = this.getSprite(MISSING);
    }

    /**
     * Any name gets a cell here; the game gives unknown names the missing sprite.
     */
    public synchronized TextureAtlasSprite getSprite(ResourceLocation name) {
        return this.sprites.computeIfAbsent(name, key -> {
            int cell = this.sprites.size();
            if (cell >= COLUMNS * COLUMNS) {
                return this.missingSprite;
            }
            int size = COLUMNS * SPRITE_SIZE;
            return new TextureAtlasSprite(new SpriteContents(key, SPRITE_SIZE, SPRITE_SIZE), size, size,
                    cell % COLUMNS * SPRITE_SIZE, cell / COLUMNS * SPRITE_SIZE);
        });
    }

    public TextureAtlasSprite missingSprite() {
        return this.missingSprite;
    }
}
