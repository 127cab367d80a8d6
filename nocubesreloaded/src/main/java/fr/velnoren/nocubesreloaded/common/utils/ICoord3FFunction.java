package fr.velnoren.nocubesreloaded.common.utils;

/**
 * Single abstract method, so a lambda or method reference taking three floats can implement this.
 */
@FunctionalInterface
public interface ICoord3FFunction<T> {
  /**
   * Computes a value from a 3D float coordinate.
   *
   * @param x
   *          the coord x
   * @param y
   *          the coord y
   * @param z
   *          the coord z
   * @return the result
   */
  public T apply(float x, float y, float z);
}
