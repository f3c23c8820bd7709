/**
 * One wandering monster of the current level. PauseMenu saves and loads kind, hitPoints, tier,
 * defense, gold, xp, col, row, state, animated and moveTick in that order.
 */
public final class Monster {
    public int kind;
    /**
     * Set by spawnMonster. After death it keeps falling below zero as the victory timer.
     */
    public int hitPoints;
    /**
     * Added to every hit this monster lands.
     */
    public int tier;
    public int defense;
    public int gold;
    public int xp;
    public int col;
    public int row;
    /**
     * Walk direction and sprite group base: 0 column+1, 3 row-1, 6 row+1, 9 column-1.
     */
    public int state;
    /**
     * Whether the walk cycle plays; a monster that is not animated stays on image 0 of its group.
     */
    public boolean animated;
    /**
     * Counts draws down to the next step.
     */
    public int moveTick;
    /**
     * The tile code under the monster, put back in the map when it leaves the cell.
     */
    public int underTile;
    /**
     * Battle and smoke animation frame.
     */
    public int frame;

    public final void reset() {
        this.kind = 0;
        this.hitPoints = 0;
        this.tier = 0;
        this.defense = 0;
        this.gold = 0;
        this.xp = 0;
        this.col = 0;
        this.row = 0;
        this.state = 0;
        this.animated = false;
        this.moveTick = 0;
        this.underTile = 0;
        this.frame = 0;
    }

    /**
     * Puts the monster on the given cell facing direction (0, 3, 6 or 9), animated and due to move
     * on its next draw.
     */
    public final void spawn(int column, int row, int direction) {
        this.col = column;
        this.row = row;
        this.state = direction;
        this.animated = true;
        this.moveTick = 0;
        this.frame = 0;
    }
}
