/*
 * Reads and writes the attributes of one vertex inside a packed int array of vertex data, using
 * Forge's LightUtil to convert each element to and from up to four floats. init binds the array,
 * vertex index and format, and looks up element positions only when the format changes, so one
 * instance can be reused across many quads. As an iterator it returns itself: starting from index
 * -1, successive next() calls move through vertices 0 to 3, the four corners of a quad.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import fr.velnoren.nocubesreloaded.base.utils.Vec3f;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.renderer.model.BakedQuad;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.client.renderer.vertex.VertexFormatElement;
import net.minecraft.util.math.Vec2f;
import net.minecraftforge.client.model.pipeline.LightUtil;

@SuppressWarnings("deprecation")
public class VertexMutator implements Iterator<VertexMutator>
{
    /**
     * -1 means "before the first vertex", so a caller must call next() before reading or writing.
     */
    private int vertexIndex;
    private int[] data;
    private VertexFormat format;
    
    /**
     * Element positions in the current format, or -1 when the format has no such element.
     */
    private int posIndex;
    private int normalIndex;
    private int colorIndex;
    private int uvIndex;
    private int lightIndex;
    
    
    public VertexMutator init(int vertexIndex, int[] data, VertexFormat format)
    {
        this.vertexIndex = vertexIndex;
        this.data = data;
        // Compared by reference, so a new VertexFormat object triggers a fresh lookup even if it
        // is equal.
        if (this.format != format)
        {
            this.format = format;
            this.posIndex = getElementIndex(VertexFormatElement.Usage.POSITION, 0);
            this.normalIndex = getElementIndex(VertexFormatElement.Usage.NORMAL, 0);
            this.colorIndex = getElementIndex(VertexFormatElement.Usage.COLOR, 0);
            this.uvIndex = getElementIndex(VertexFormatElement.Usage.UV, 0);
            // The lightmap is the second UV set (UV index 1), separate from the texture UV at
            // index 0.
            this.lightIndex = getElementIndex(VertexFormatElement.Usage.UV, 1);
        }
        return this;
    }
    
    public VertexMutator init(int[] data, VertexFormat format)
    {
        return init(-1, data, format);
    }
    
    public VertexMutator init(int vertexIndex, BakedQuad quad)
    {
        return init(vertexIndex, quad.func_178209_a(), DefaultVertexFormats.field_176600_a);
    }
    
    public VertexMutator init(BakedQuad quad)
    {
        return init(-1, quad);
    }
    
    
    @Override
    public boolean hasNext()
    {
        // Starting at -1, next() yields indices 0, 1, 2, 3; at 3 this returns false, so iteration
        // covers four vertices.
        return this.vertexIndex < 3;
    }
    
    @Override
    public VertexMutator next()
    {
        this.vertexIndex++;
        return this;
    }
    
    
    public Vec3f getPosition()
    {
        float data[] = getValues(this.posIndex);
        return new Vec3f(data[0], data[1], data[2]);
    }
    
    public void setPosition(Vec3f newPos)
    {
        setPosition(newPos.x, newPos.y, newPos.z);
    }
    
    public void setPosition(float x, float y, float z)
    {
        // The fourth component is padded with 1.
        setValues(this.posIndex, x, y, z, 1f);
    }
    
    
    public Vec3f getNormal()
    {
        float data[] = getValues(this.normalIndex);
        return new Vec3f(data[0], data[1], data[2]);
    }
    
    public void setNormal(Vec3f newNormal)
    {
        setValues(this.normalIndex, newNormal.x, newNormal.y, newNormal.z);
    }
    
    
    public Vec3f getColor()
    {
        float data[] = getValues(this.colorIndex);
        return new Vec3f(data[0], data[1], data[2]);
    }
    
    public void setColor(Vec3f newColor)
    {
        setColor(newColor.x, newColor.y, newColor.z, 1f);
    }
    
    public void setColor(float r, float g, float b, float a)
    {
        setValues(this.colorIndex, r, g, b, a);
    }
    
    
    public Vec2f getUV()
    {
        float data[] = getValues(this.uvIndex);
        return new Vec2f(data[0], data[1]);
    }
    
    public void setUV(Vec2f newUV)
    {
        setUV(newUV.field_189982_i, newUV.field_189983_j);
    }
    
    public void setUV(float u, float v)
    {
        setValues(this.uvIndex, u, v, 0, 1f);
    }
    
    
    public int getLightMap()
    {
        float data[] = getValues(this.lightIndex);
        // Stored floats are scaled by 0x8000; for example 240/32768 becomes 240, then 15 after the
        // shift, and 240 again once shifted back into bits 4 to 7.
        int blockLight = (int)(data[0] * 0x8000) >> 4;
        int skyLight   = (int)(data[1] * 0x8000) >> 4;
        // Block 15 and sky 15 give 240 | (15 << 20) = 0xF000F0.
        return (blockLight << 4) | (skyLight << 20);
    }
    
    public void setLightMap(int lightmapUV)
    {
        // With 0xF000F0, (>> 4) & 0xff gives 15, and (>> 20) & 0xff also gives 15; each becomes
        // 240 / 32768, matching what getLightMap reads back.
        int blockLight = (lightmapUV >> 4)  & 0xff;
        int skyLight   = (lightmapUV >> 20) & 0xff;
        setValues(this.lightIndex, (blockLight << 4) / (float) 0x8000, (skyLight << 4) / (float) 0x8000, 0, 1f);
    }
    
    
    private int getElementIndex(VertexFormatElement.Usage type, int typeIndex)
    {
        List<VertexFormatElement> elements = this.format.func_177343_g();
        for (int i = 0; i < elements.size(); i++)
        {
            VertexFormatElement element = elements.get(i);
            // Matches both usage and usage index, so the texture UV and the lightmap UV are told
            // apart.
            if (element.func_177375_c() == type && element.func_177369_e() == typeIndex) return i;
        }
        return -1;
    }
    
    public float[] getValues(int elementIndex)
    {
        // Always four floats; components absent from the element stay 0.
        float[] res = new float[4];
        LightUtil.unpack(this.data, res, this.format, this.vertexIndex, elementIndex);
        return res;
    }
    
    public void setValues(int elementIndex, float... values)
    {
        LightUtil.pack(values, this.data, this.format, this.vertexIndex, elementIndex);
    }
}
