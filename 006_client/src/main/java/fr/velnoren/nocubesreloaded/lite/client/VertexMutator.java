/*
 * Reads and writes the position, normal, color, UV and lightmap of one vertex at a time in a
 * packed vertex int array through LightUtil.pack and unpack. Element indices are looked up once in
 * the constructor. The cursor starts at -1 unless given, so next() must run before any access, and
 * hasNext reports more vertices up to index 3.
 */
package fr.velnoren.nocubesreloaded.lite.client;

import com.google.common.collect.ImmutableList;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

import fr.velnoren.nocubesreloaded.base.utils.Vec3f;

import java.util.Iterator;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.client.model.pipeline.LightUtil;

public class VertexMutator implements Iterator<VertexMutator>
{
	/**
	 * next() raises this without limit, so callers keep it within the quad's four vertices.
	 */
	private int vertexIndex;
	private int[] data;
	private VertexFormat format;
	
	private int posIndex;
	private int normalIndex;
	private int colorIndex;
	private int uvIndex;
	private int lightIndex;
	
	public VertexMutator(int vertexIndex, int[] data, VertexFormat format)
	{
		this.vertexIndex = vertexIndex;
		this.data = data;
		this.format = format;
		this.posIndex = this.getElementIndex(VertexFormatElement.Usage.POSITION, 0);
		this.normalIndex = this.getElementIndex(VertexFormatElement.Usage.NORMAL, 0);
		this.colorIndex = this.getElementIndex(VertexFormatElement.Usage.COLOR, 0);
		this.uvIndex = this.getElementIndex(VertexFormatElement.Usage.UV, 0);
		// The lightmap is the UV element with index 2 and the texture UV is index 0;
		// getElementIndex gives -1 for an element the format lacks.
		this.lightIndex = this.getElementIndex(VertexFormatElement.Usage.UV, 2);
	}
	
	public VertexMutator(int[] data, VertexFormat format)
	{
		this(-1, data, format);
	}
	
	public VertexMutator(int vertexIndex, BakedQuad quad)
	{
		this(vertexIndex, quad.m_111303_(), DefaultVertexFormat.f_85811_);
	}
	
	public VertexMutator(BakedQuad quad)
	{
		this(-1, quad);
	}

	@Override
	public boolean hasNext()
	{
		// A quad has vertices 0 to 3
		return this.vertexIndex < 3;
	}

	@Override
	public VertexMutator next()
	{
		this.vertexIndex++;
		return this;
	}
	
	// Position
	
	public Vec3f getPosition()
	{
		float[] data = this.getValues(this.posIndex);
		return new Vec3f(data[0], data[1], data[2]);
	}
	
	public void setPosition(Vec3f newPos)
	{
		this.setPosition(newPos.x, newPos.y, newPos.z);
	}
	
	public void setPosition(float x, float y, float z)
	{
		this.setValues(this.posIndex, x, y, z, 1);
	}
	
	// Normal
	
	public Vec3f getNormal()
	{
		float[] data = this.getValues(this.normalIndex);
		return new Vec3f(data[0], data[1], data[2]);
	}
	
	public void setNormal(Vec3f newNormal)
	{
		this.setValues(this.normalIndex, newNormal.x, newNormal.y, newNormal.z);
	}
	
	// Color
	
	public Vec3f getColor()
	{
		// The alpha value is dropped, so setColor(Vec3f) always writes alpha 1.
		float[] data = this.getValues(this.colorIndex);
		return new Vec3f(data[0], data[1], data[2]);
	}
	
	public void setColor(Vec3f newColor)
	{
		this.setColor(newColor.x, newColor.y, newColor.z, 1);
	}
	
	public void setColor(float r, float g, float b, float a)
	{
		this.setValues(this.colorIndex, r, g, b, a);
	}
	
	// UVs
	
	public Vec2 getUV()
	{
		float[] data = this.getValues(this.uvIndex);
		return new Vec2(data[0], data[1]);
	}
	
	public void setUV(Vec2 newUV)
	{
		this.setUV(newUV.f_82470_, newUV.f_82471_);
	}
	
	public void setUV(float u, float v)
	{
		this.setValues(this.uvIndex, u, v, 0, 1);
	}
	
	// Light Map
	
	public int getLightMap()
	{
		float[] data = this.getValues(this.lightIndex);
		return LightTexture.m_109885_(((int) (data[0] * 32768)) >> 4, ((int) (data[1] * 32768)) >> 4);
	}
	
	public void setLightMap(int lightmapUV)
	{
		// Each of the two values LightTexture.m_109883_ and m_109894_ take from lightmapUV is
		// shifted left 4 and divided by 32768. getLightMap multiplies back, truncates and shifts
		// right 4. Example: 15 becomes 240 / 32768 = 0.00732421875, and 0.00732421875 * 32768 =
		// 240, with 240 >> 4 = 15, an exact round trip.
		this.setValues(this.lightIndex, (LightTexture.m_109883_(lightmapUV) << 4) / 32768.0F, (LightTexture.m_109894_(lightmapUV) << 4) / 32768.0F, 0, 1);
	}
	
	
	private int getElementIndex(VertexFormatElement.Usage type, int typeIndex)
	{
		ImmutableList<VertexFormatElement> list = this.format.m_86023_();
		for (int i = 0; i < list.size(); i++)
		{
			VertexFormatElement element = list.get(i);
			if (element.m_86048_() == type && element.m_86049_() == typeIndex)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns a fresh four-slot array each call, so callers can keep or change it without touching
	 * the vertex data.
	 */
	public float[] getValues(int elementIndex)
	{
		float[] res = new float[4];
		LightUtil.unpack(this.data, res, this.format, this.vertexIndex, elementIndex);
		return res;
	}
	
	public void setValues(int elementIndex, float... values)
	{
		LightUtil.pack(values, this.data, this.format, this.vertexIndex, elementIndex);
	}
}
