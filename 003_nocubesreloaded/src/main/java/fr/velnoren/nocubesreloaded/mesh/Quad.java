/*
 * Stores a group name, a side and a vertex array as an IQuad. It can be built from an array, a
 * list or four separate vertices, or through a stream collector, and every path ends in the array
 * constructor.
 */
package fr.velnoren.nocubesreloaded.mesh;

import it.unimi.dsi.fastutil.Arrays;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import net.minecraft.util.Direction;

import org.apache.logging.log4j.core.util.ObjectArrayIterator;

public class Quad implements IQuad
{

    private final String group;
    private final Direction side;
    private final IVertex[] vertices;

    public Quad(String group, Direction side, IVertex[] vertices)
    {
        this.group = group;
        this.side = side;
        this.vertices = vertices;
        // fastutil's ensureFromTo throws ArrayIndexOutOfBoundsException when the length is below
        // 4, but longer arrays pass. The array is kept as given, not copied.
        Arrays.ensureFromTo(vertices.length, 4, 4);
    }

    public Quad(String group, Direction side, List<IVertex> vertices)
    {
        // A four-element list fills the supplied four-slot array, while a longer list gets a new
        // array of its own size.
        this(group, side, vertices.toArray(new IVertex[4]));
    }

    public Quad(String group, Direction side, IVertex v0, IVertex v1, IVertex v2, IVertex v3)
    {
        this(group, side, new IVertex[] {v0, v1, v2, v3});
    }

    @Override
    public String getGroup()
    {
        return this.group;
    }

    @Override
    public Direction getSide()
    {
        return this.side;
    }

    @Override
    public IVertex getVertex(int index)
    {
        return vertices[index];
    }

    @Override
    public Iterator<IVertex> iterator()
    {
        return new ObjectArrayIterator<>(this.vertices);
    }

    public static Collector<IVertex, ?, Quad> toQuad(String group, Direction side)
    {
        // Collects the streamed vertices into a list in encounter order, then builds the quad from
        // that list.
        return Collectors.collectingAndThen(Collectors.toList(), list -> new Quad(group, side, list));
    }

}
