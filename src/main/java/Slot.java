/**
 * One inventory entry; PauseMenu saves and loads its five ints in declaration order.
 */
public final class Slot {
    public int kind;
    public int hits;
    public int power;
    public int cost;
    public int level;
}
