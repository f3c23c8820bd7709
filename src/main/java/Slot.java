/**
 * Five-int record; PauseMenu saves and loads each inventory slot's fields.
 */
public final class Slot {
    public int row;
    public int col;
    public int power;
    public int cost;
    public int level;
}
