/*
 * Declares a final raw Vector subtype that adds no members, so it behaves exactly as a plain
 * Vector.
 */
package unnamed;

import java.util.Vector;

public final class CardList extends Vector
{
}
