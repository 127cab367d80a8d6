/*
 * Holds a block side and four vertices, recycling instances through a static pool of at most 32
 * quads, with each access synchronized on the pool. build reuses a pooled quad when one exists,
 * otherwise constructs one; close returns it, so a closed quad may be handed out again and must
 * not be used after closing.
 */
package fr.velnoren.nocubesreloaded.common.mesh;

import fr.velnoren.nocubesreloaded.common.utils.Vec3f;

import it.unimi.dsi.fastutil.Arrays;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.Direction;

import org.apache.logging.log4j.core.util.ObjectArrayIterator;

public final class Quad implements Iterable<Vertex>, AutoCloseable
{
	private static final List<Quad> POOL = new ArrayList<>();

	private Direction side;
	private Vertex[] vertices;

	private Quad(Direction side, Vertex[] vertices)
	{
		// Throws unless the array holds at least four vertices.
		Arrays.ensureFromTo(vertices.length, 4, 4);
		this.side = side;
		this.vertices = vertices;
	}

	public static Quad build(Direction side, Vertex[] vertices)
	{
		synchronized (POOL)
		{
			if (!POOL.isEmpty())
			{
				// Taking from the end avoids shifting the list.
				Quad q = POOL.remove(POOL.size() - 1);
				q.side = side;
				q.vertices = vertices;
				return q;
			}
		}

		return new Quad(side, vertices);
	}

	public static Quad build(Direction side, Vertex v0, Vertex v1, Vertex v2, Vertex v3)
	{
		return build(side, new Vertex[] {v0, v1, v2, v3});
	}

	public Direction getSide()
	{
		return side;
	}

	public Vertex getVertex(int index)
	{
		return vertices[index];
	}

	@Override
	public Iterator<Vertex> iterator()
	{
		return new ObjectArrayIterator<>(vertices);
	}

	public Vec3f getFaceNormal()
	{
		Vertex v0 = getVertex(0);
		Vertex v1 = getVertex(1);
		Vertex v2 = getVertex(2);
		Vertex v3 = getVertex(3);

		float dx0 = v0.getPosX() - v2.getPosX();
		float dy0 = v0.getPosY() - v2.getPosY();
		float dz0 = v0.getPosZ() - v2.getPosZ();

		float dx1 = v1.getPosX() - v3.getPosX();
		float dy1 = v1.getPosY() - v3.getPosY();
		float dz1 = v1.getPosZ() - v3.getPosZ();

		// The normal is the cross product of the diagonals v0-v2 and v1-v3, normalized, so all
		// four corners contribute.
		return Vec3f.applyCrossProduct(dx0, dy0, dz0, dx1, dy1, dz1, Vec3f::getNormalized);
	}

	@Override
	public void close()
	{
		synchronized (POOL)
		{
			// Quads closed while 32 are already pooled are simply dropped.
			if (POOL.size() < 32)
			{
				POOL.add(this);
			}
		}
	}
}
