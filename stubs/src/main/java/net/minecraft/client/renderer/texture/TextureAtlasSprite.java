// Stand-in for Minecraft 1.21.10's net.minecraft.client.renderer.texture.TextureAtlasSprite: only the members this mod calls.
package net.minecraft.client.renderer.texture;

/**
 * A sprite's place in its atlas: texture coordinates {@code u0..u1} and {@code v0..v1}.
 */
public class TextureAtlasSprite {
    private final SpriteContents contents;
    private final float u0;
    private final float u1;
    private final float v0;
    private final float v1;

    TextureAtlasSprite(SpriteContents contents, int atlasWidth, int atlasHeight, int x, int y) {
        this.contents = contents;
        this.u0 = (float) x / atlasWidth;
        this.u1 = (float) (x + contents.width()) / atlasWidth;
        this.v0 = (float) y / atlasHeight;
        this.v1 = (float) (y + contents.height()) / atlasHeight;
    }

    public float getU0() {
        return this.u0;
    }

    public float getU1() {
        return this.u1;
    }

    public float getV0() {
        return this.v0;
    }

    public float getV1() {
        return this.v1;
    }

    /** Atlas u for a position 0..1 across the sprite. */
    public float getU(float offset) {
        return this.u0 + (this.u1 - this.u0) * offset;
    }

    /** Atlas v for a position 0..1 down the sprite. */
    public float getV(float offset) {
        return this.v0 + (this.v1 - this.v0) * offset;
    }

    @Override
    public String toString() {
        return "sprite " + this.contents.name() + " at u " + this.u0 + ".." + this.u1 + ", v " + this.v0 + ".." + this.v1;
    }
}
