/*
 * Runs the in-game pause menu and the game's persistence. paintMenu draws one frame of the menu
 * over the DungeonGame it shares, moves the selection on released keys and returns the chosen
 * action. Choosing Save only sets a flag, so the next paintMenu call writes the save and then
 * shows a timed saving message in place of the menu. saveGame and loadGame move player, monster,
 * inventory and map fields of that game into and out of a single record-store record in a fixed
 * binary order, and saveOptions and loadOptions do the same for the sound flag in a second store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PauseMenu {
    /**
     * Game whose fields are drawn, saved and restored; it also supplies the host canvas size, the
     * sprites and the key state.
     */
    public DungeonGame game;
    /**
     * Set by selecting Save Game; the next paintMenu call performs the save and clears it, so the
     * save runs one frame after the key press.
     */
    public boolean saveRequested;
    /**
     * Name of the game record store, set in the constructor; the options store uses this name with
     * "OPTIONS" appended.
     */
    public String storeName;
    /**
     * Highlighted row: 0 Save Game, 1 Continue, 2 Quit Game; up and down wrap within 0 to 2.
     */
    public int menuIndex;
    /**
     * 0 shows the menu; a positive value shows the saving message and drops by one per step of
     * more than 500 ms until it reaches 0.
     */
    public int savePhase;
    /**
     * Time of the last savePhase step, in System.currentTimeMillis units.
     */
    public long saveStartTime;
    /** Set when the last save returned an error, so the saving message says so. */
    public boolean saveFailed;

    /**
     * Draws text with a one-pixel black outline: four black copies offset diagonally, then the
     * coloured copy on top. When centred, x is ignored and the text is centred on the screen
     * width.
     */
    private void drawText(Graphics g, String text, int x, int y, int red, int green, int blue, boolean isCentred, int boldFlag) {
        Font f;
        if (boldFlag == 1) {
            f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } else {
            f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        }
        g.setFont(f);
        // Half the pixel width, rounded down; a 77 px string gives 38, so the centred copy starts
        // 38 px left of the screen centre.
        int strHalfWidth = f.stringWidth(text) / 2;
        g.setColor(0, 0, 0);
        if (isCentred) {
            int screenCentre = this.game.host.getWidth() / 2;
            g.drawString(text, screenCentre - strHalfWidth - 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCentre - strHalfWidth - 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCentre - strHalfWidth + 1, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, screenCentre - strHalfWidth + 1, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(red, green, blue);
            g.drawString(text, screenCentre - strHalfWidth, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        g.drawString(text, x - 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x - 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(text, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(red, green, blue);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Starts with the first row selected, no pending save, and the menu rather than the saving
     * message showing.
     */
    public PauseMenu(DungeonGame game) {
        this.menuIndex = 0;
        this.saveRequested = false;
        this.savePhase = 0;
        this.saveStartTime = 0;
        this.game = game;
        this.storeName = "CR";
    }

    /**
     * Clears the selection and any pending save but leaves savePhase, so a saving message already
     * under way keeps counting down.
     */
    public final void reset() {
        this.menuIndex = 0;
        this.saveRequested = false;
    }

    /**
     * Returns -1 while no choice is made, 0 when Save Game is chosen, 1 for Continue and 2 for
     * Quit Game; what 1 and 2 lead to is up to the caller.
     */
    public final int paintMenu(Graphics g) {
        // The save runs here, before any drawing, on the call after Save Game was selected; its
        // result chooses the status line of the saving screen.
        if (this.saveRequested) {
            this.saveFailed = saveGame() != 0;
            this.saveRequested = false;
            // Seven countdown steps of more than 500 ms each keep the saving message up for at
            // least 3.5 seconds before the menu comes back.
            this.savePhase = 7;
            this.saveStartTime = System.currentTimeMillis();
        }
        // Tiles sprite 19 every 32 px along the top edge; a 176 px wide display gets draws at x 0,
        // 32, ..., 160.
        for (int col = 0; col < this.game.displayWidth; col += 32) {
            this.game.playerSprites[19].draw(col, 0, g);
        }
        // Cycles colorFade through 0, 32, ..., 224: adding 32 to 224 gives 256, which resets it to
        // 0.
        this.game.colorFade += 32;
        if (this.game.colorFade > 255) {
            this.game.colorFade = 0;
        }
        if (this.savePhase == 0) {
            drawText(g, "GAME PAUSED", 0, 20, 255, 255, 0, true, 1);
            this.game.drawSelectButton();
            // The game's menuSelection is set from the local index before the items are drawn and
            // is then used for the cursor row.
            this.game.menuSelection = this.menuIndex;
            this.game.drawMenuItem(0, "Save Game", 40, 70);
            this.game.drawMenuItem(1, "Continue", 40, 85);
            this.game.drawMenuItem(2, "Quit Game", 40, 100);
            // Cursor rows are 67, 82 and 97, three pixels above the item rows at 70, 85 and 100.
            this.game.playerSprites[20].draw(5, 67 + (this.game.menuSelection * 15), g);
            // up: game action 1 or key '2'; down: game action 6 or key '8'; select: fire, key '5' or soft key
            if (!this.game.isKeyReleased(1) && !this.game.isKeyReleased(50)) {
                if (!this.game.isKeyReleased(6) && !this.game.isKeyReleased(56)) {
                    if (this.game.isKeyReleased(8) || this.game.isKeyReleased(53) || this.game.isKeyReleased(121)) {
                        // Save Game returns 0 at once; the save itself waits for the next call.
                        switch (this.menuIndex) {
                            case 0:
                                this.saveRequested = true;
                                return 0;

                            case 1:
                                return 1;

                            case 2:
                                return 2;

                            default:
                                break;
                        }
                    }
                } else {
                    // Down from Quit Game (2) wraps to Save Game (0).
                    this.menuIndex++;
                    if (this.menuIndex > 2) {
                        this.menuIndex = 0;
                    }
                }
            } else {
                // Up from Save Game (0) wraps to Quit Game (2).
                this.menuIndex--;
                if (this.menuIndex < 0) {
                    this.menuIndex = 2;
                }
            }
        } else {
            // Both lines are centred horizontally, the title 4 px above the vertical centre and
            // the status 15 px below it; a 208 px tall screen puts them at y 100 and 119.
            drawText(g, "Saving Game Data", 0, (this.game.host.getHeight() / 2) - 4, 255, 255, 0, true, 1);
            drawText(g, this.saveFailed ? "Save Failed" : "Please Wait", 0, (this.game.host.getHeight() / 2) + 15, 255, 255, 0, true, 1);
            // Steps only once more than 500 ms have passed since the last step, then restarts the
            // timing from now.
            if (System.currentTimeMillis() - this.saveStartTime > 500) {
                this.savePhase--;
                this.saveStartTime = System.currentTimeMillis();
            }
        }
        // -1 means no menu choice this frame, including every frame spent on the saving message.
        return -1;
    }

    /**
     * Restores the state written by saveGame into the game. Returns 2 if opening, reading or
     * closing the store throws a RecordStoreException, otherwise 0, including when no save exists
     * yet and nothing is changed.
     */
    public final int loadGame() {
        RecordStore rs = null;
        try {
            // true creates the store if it is missing, so a first run opens an empty store instead
            // of failing.
            rs = RecordStore.openRecordStore(this.storeName, true);
            try {
                // Record IDs start at 1, so a next ID of 2 means exactly one record has been
                // added, the save in record 1; any other value skips loading.
                if (rs.getNextRecordID() == 2) {
                    byte[] bytes = rs.getRecord(1);
                    DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(bytes));
                    try {
                        // Fields are read in exactly saveGame's order and types; adding, removing
                        // or reordering a field on one side without the other misaligns every
                        // value after it.
                        this.game.cameraX = dataInput.readInt();
                        this.game.cameraY = dataInput.readInt();
                        this.game.f_KeyMessage = dataInput.readBoolean();
                        this.game.i_Timer = dataInput.readInt();
                        this.game.health = dataInput.readInt();
                        this.game.bonusHealth = dataInput.readInt();
                        this.game.stamina = dataInput.readInt();
                        this.game.maxHealth = dataInput.readInt();
                        this.game.maxStamina = dataInput.readInt();
                        this.game.i_PlayerDead = dataInput.readInt();
                        this.game.level = dataInput.readInt();
                        this.game.x = dataInput.readInt();
                        this.game.y = dataInput.readInt();
                        this.game.walkFrame = dataInput.readInt();
                        this.game.b_Pose = dataInput.readInt();
                        this.game.f_Moving = dataInput.readBoolean();
                        this.game.movingAlongX = dataInput.readBoolean();
                        this.game.moveStepsLeft = dataInput.readInt();
                        this.game.moveDeltaX = dataInput.readInt();
                        this.game.moveDeltaY = dataInput.readInt();
                        this.game.stepDeltaCol = dataInput.readInt();
                        this.game.stepDeltaRow = dataInput.readInt();
                        this.game.i_FloorImage = dataInput.readInt();
                        this.game.i_ExitY = dataInput.readInt();
                        this.game.i_ExitX = dataInput.readInt();
                        this.game.f_Map = dataInput.readBoolean();
                        this.game.i_Message = dataInput.readInt();
                        this.game.i_AttackingMonsterNo = dataInput.readInt();
                        this.game.monsterSet = dataInput.readInt();
                        this.game.f_RunMsg = dataInput.readBoolean();
                        this.game.i_RunMsg = dataInput.readInt();
                        // Assumes inventorySlots holds at least 32 entries, monsters at least 15,
                        // and layer at least 64 by 64.
                        for (int i = 0; i < 32; i++) {
                            this.game.inventorySlots[i].row = dataInput.readInt();
                            this.game.inventorySlots[i].col = dataInput.readInt();
                            this.game.inventorySlots[i].power = dataInput.readInt();
                            this.game.inventorySlots[i].cost = dataInput.readInt();
                            this.game.inventorySlots[i].level = dataInput.readInt();
                        }
                        for (int m = 0; m < 15; m++) {
                            this.game.monsters[m].kind = dataInput.readInt();
                            this.game.monsters[m].hitPoints = dataInput.readInt();
                            this.game.monsters[m].tier = dataInput.readInt();
                            this.game.monsters[m].defense = dataInput.readInt();
                            this.game.monsters[m].gold = dataInput.readInt();
                            this.game.monsters[m].xp = dataInput.readInt();
                            this.game.monsters[m].col = dataInput.readInt();
                            this.game.monsters[m].row = dataInput.readInt();
                            this.game.monsters[m].state = dataInput.readInt();
                            this.game.monsters[m].animated = dataInput.readBoolean();
                            this.game.monsters[m].moveTick = dataInput.readInt();
                        }
                        // The map is read row by row, 64 ints per row, matching saveGame.
                        for (int r = 0; r < 64; r++) {
                            for (int c = 0; c < 64; c++) {
                                this.game.layer[r][c] = dataInput.readInt();
                            }
                        }
                    } catch (IOException e) {
                    }
                }
                // The store is closed on both the loaded and the skipped path before 0 is
                // returned.
                try {
                    rs.closeRecordStore();
                    return 0;
                } catch (RecordStoreException e2) {
                    return 2;
                }
            } catch (RecordStoreException e3) {
                return 2;
            }
        } catch (RecordStoreException e4) {
            return 2;
        }
    }

    /**
     * Serialises the game into one byte array and stores it as record 1. Returns 0 after writing
     * and closing; returns 2 if opening, serialising, writing or the final close fails.
     */
    public final int saveGame() {
        RecordStore rs = null;
        try {
            // The store is opened or created before serialising, so an open failure returns 2
            // without building the data.
            rs = RecordStore.openRecordStore(this.storeName, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Each writeInt takes 4 bytes and each writeBoolean 1, big-endian as DataOutputStream
            // defines.
            DataOutputStream dataOutput = new DataOutputStream(baos);
            try {
                // Header of 26 ints and 5 booleans, 109 bytes; the order must match loadGame field
                // for field.
                dataOutput.writeInt(this.game.cameraX);
                dataOutput.writeInt(this.game.cameraY);
                dataOutput.writeBoolean(this.game.f_KeyMessage);
                dataOutput.writeInt(this.game.i_Timer);
                dataOutput.writeInt(this.game.health);
                dataOutput.writeInt(this.game.bonusHealth);
                dataOutput.writeInt(this.game.stamina);
                dataOutput.writeInt(this.game.maxHealth);
                dataOutput.writeInt(this.game.maxStamina);
                dataOutput.writeInt(this.game.i_PlayerDead);
                dataOutput.writeInt(this.game.level);
                dataOutput.writeInt(this.game.x);
                dataOutput.writeInt(this.game.y);
                dataOutput.writeInt(this.game.walkFrame);
                dataOutput.writeInt(this.game.b_Pose);
                dataOutput.writeBoolean(this.game.f_Moving);
                dataOutput.writeBoolean(this.game.movingAlongX);
                dataOutput.writeInt(this.game.moveStepsLeft);
                dataOutput.writeInt(this.game.moveDeltaX);
                dataOutput.writeInt(this.game.moveDeltaY);
                dataOutput.writeInt(this.game.stepDeltaCol);
                dataOutput.writeInt(this.game.stepDeltaRow);
                dataOutput.writeInt(this.game.i_FloorImage);
                dataOutput.writeInt(this.game.i_ExitY);
                dataOutput.writeInt(this.game.i_ExitX);
                dataOutput.writeBoolean(this.game.f_Map);
                dataOutput.writeInt(this.game.i_Message);
                dataOutput.writeInt(this.game.i_AttackingMonsterNo);
                dataOutput.writeInt(this.game.monsterSet);
                dataOutput.writeBoolean(this.game.f_RunMsg);
                dataOutput.writeInt(this.game.i_RunMsg);
                // 32 slots of 5 ints add 640 bytes; the 15 monsters below add 41 bytes each, 615
                // in all.
                for (int i = 0; i < 32; i++) {
                    dataOutput.writeInt(this.game.inventorySlots[i].row);
                    dataOutput.writeInt(this.game.inventorySlots[i].col);
                    dataOutput.writeInt(this.game.inventorySlots[i].power);
                    dataOutput.writeInt(this.game.inventorySlots[i].cost);
                    dataOutput.writeInt(this.game.inventorySlots[i].level);
                }
                for (int m = 0; m < 15; m++) {
                    dataOutput.writeInt(this.game.monsters[m].kind);
                    dataOutput.writeInt(this.game.monsters[m].hitPoints);
                    dataOutput.writeInt(this.game.monsters[m].tier);
                    dataOutput.writeInt(this.game.monsters[m].defense);
                    dataOutput.writeInt(this.game.monsters[m].gold);
                    dataOutput.writeInt(this.game.monsters[m].xp);
                    dataOutput.writeInt(this.game.monsters[m].col);
                    dataOutput.writeInt(this.game.monsters[m].row);
                    dataOutput.writeInt(this.game.monsters[m].state);
                    dataOutput.writeBoolean(this.game.monsters[m].animated);
                    dataOutput.writeInt(this.game.monsters[m].moveTick);
                }
                // The 64 by 64 map adds 16384 bytes, giving a 17748-byte record in all.
                for (int r = 0; r < 64; r++) {
                    for (int c = 0; c < 64; c++) {
                        dataOutput.writeInt(this.game.layer[r][c]);
                    }
                }
                byte[] bytes = baos.toByteArray();
                try {
                    // Overwrites record 1 when it is the only record added so far; on a new store
                    // addRecord creates it as record 1.
                    if (rs.getNextRecordID() == 2) {
                        rs.setRecord(1, bytes, 0, bytes.length);
                    } else {
                        rs.addRecord(bytes, 0, bytes.length);
                    }
                    try {
                        rs.closeRecordStore();
                        return 0;
                    } catch (RecordStoreException e) {
                        return 2;
                    }
                } catch (RecordStoreException e2) {
                    // On a write error the store is still closed, ignoring a close error, and 2 is
                    // returned.
                    try {
                        rs.closeRecordStore();
                    } catch (RecordStoreException e) {
                    }
                    return 2;
                }
            } catch (IOException e3) {
                return 2;
            }
        } catch (RecordStoreException e4) {
            return 2;
        }
    }

    /**
     * Stores the sound flag as a one-byte record in the options store, using the same
     * overwrite-or-add rule for record 1 as saveGame. Returns 0 on success and 2 on any error it
     * catches.
     */
    public final int saveOptions() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.storeName + "OPTIONS", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(baos);
            try {
                dataOutput.writeBoolean(this.game.soundEnabled);
                byte[] bytes = baos.toByteArray();
                try {
                    if (rs.getNextRecordID() == 2) {
                        rs.setRecord(1, bytes, 0, bytes.length);
                    } else {
                        rs.addRecord(bytes, 0, bytes.length);
                    }
                    try {
                        rs.closeRecordStore();
                        return 0;
                    } catch (RecordStoreException e) {
                        return 2;
                    }
                } catch (RecordStoreException e2) {
                    try {
                        rs.closeRecordStore();
                    } catch (RecordStoreException e) {
                    }
                    return 2;
                }
            } catch (Exception e3) {
                return 2;
            }
        } catch (RecordStoreException e4) {
            return 2;
        }
    }

    /**
     * Reads the sound flag back from record 1 of the options store; with no such record
     * soundEnabled keeps its current value. Returns 2 on record store errors, otherwise 0.
     */
    public final int loadOptions() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.storeName + "OPTIONS", true);
            try {
                if (rs.getNextRecordID() == 2) {
                    byte[] bytes = rs.getRecord(1);
                    DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(bytes));
                    try {
                        this.game.soundEnabled = dataInput.readBoolean();
                    } catch (IOException e) {
                    }
                }
                try {
                    rs.closeRecordStore();
                    return 0;
                } catch (RecordStoreException e2) {
                    return 2;
                }
            } catch (RecordStoreException e3) {
                return 2;
            }
        } catch (RecordStoreException e4) {
            return 2;
        }
    }
}
