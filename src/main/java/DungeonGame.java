import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DungeonGame
{
    int stateId;				// current screen state
    int stateTimer;				// generic counter for timing events across states
    int menuSelection;			// current menu item selection index
    int instructionScroll;		// current position in the instructions
    int animFrameTimer;			// timer counter for general animations

	int displayWidth;			// screen width
	int displayHeight;			// screen height
	int screenCenterX;			// center X of screen
	int screenCenterY;			// center Y of screen
	int colorFade;				// value used for flashing color fade

    boolean soundEnabled;		// toggle sound on/off

	boolean paused		= false;
    /**
     * One entry per key code 0..127: 1 held, -1 released for one frame, 0 idle.
     */
    private int[] keyStates;

    protected Graphics g;
    protected GameScreen host;

	HelpScreen helpScreen; 		// The object that displays the paged help and info

	Random random; 				// used for random numbers (seeded to 0)

	PauseMenu pause; 			// The pause menu object

	Image imgLogo,imgHand,imgOverlay,imgBackground;

	Sprite[] tileSprites;		// map tiles, items and scenery
	Sprite[] playerSprites;		// player images
	Sprite[] monsterSprites;	// monster images of the current level

    int cameraX, cameraY; 			// used for positioning the map

	Level1Map level1;
	Level2Map level2;
	Level3Map level3;
	Level4Map level4;
	Level5Map level5;
	Level6Map level6;
	Level7Map level7;
	Level8Map level8;
	Level9Map level9;
	Level10Map level10;
	Level11Map level11;
	Level12Map level12;
	Level13Map level13;
	Level14Map level14;
	Level15Map level15;

	boolean f_KeyMessage;						// indicates the 'Found key' message should be displayed
	int i_Timer;								// message timer counter

														//*******************************************************
														// Player stats:

	int health; 											// current health level
	int bonusHealth; 									// bonus health (only reset)
	int stamina; 											// current stamina level
	int maxHealth; 										// current max health
	int maxStamina; 										// current max stamina
	int i_PlayerDead; 									// currently not used

	int level; 												// current level number
	int x, y; 												// player column and row in the map
	int walkFrame; 										// player animation frame
	/**
	 * Sprite group base: 0 NE, 3 NW, 6 SE, 9 SW, following the player image order.
	 */
	int b_Pose; 											// player sprite direction
	boolean f_Moving; 									// indicates if the player is moving
	boolean movingAlongX; 								// indicates the step deltas are applied to the player at the end of the move
	int   moveStepsLeft;                    // count value used to move the camera view while moving
	int   moveDeltaX, moveDeltaY;	// values added to camera pos while moving (dependent on movement direction)
	int   stepDeltaCol, stepDeltaRow;	// amount added to player pos when the step is complete
	int viewMaxX, viewMinX, viewMaxY, viewMinY;		// max/min view range values
	int i_FloorImage; 									// default floor image value
	int i_ExitY, i_ExitX; 								// co-ordinates of the level exit tile
	/**
	 * Indexed [row][column], that is [y][x]. 0 is empty, 1..11 floor (10, 11 wood), 12..17 items
	 * (15 the key), 18..24 walkable scenery (21 the open exit, 24 the map), 31..49 obstacles, 48
	 * the exit before the key is found, and 50+n monster n.
	 */
	int[][] layer;												// the current loaded level map

	boolean f_Map;							// indicates level map found
	int i_Message;								// 'found map' message timer counter
	Monster[] monsters;						// array holding monsters

	/**
	 * Also the next free index in monsters while a level is loading.
	 */
	byte i_monsterCount;                           	// number of monsters spawned on this level
	byte b_FrameCount;                             	// frame counter for the monster animation
	byte b_Frame;                                  	// current monster animation frame number
	int i_AttackingMonsterNo; 						// current monster ID who's in battle with player

	int monsterSet = 0; 							// number of monster image group to use (from 1 to 4)

	int battlePhase; 			// current phase of a combat round:
								// 1 = player turn 2= attacking animation, 3= being attacked, 4= monster dies, 5= player dies
	int i_BattleMessage; 							// 'prepare for battle' message timer counter

	boolean f_InBattle; 								// is a battle in progress
	boolean f_MonsterAttack; 							// flags a monster attack on player
	boolean f_PlayerAttack; 							// flags a player attack on a monster
	int hp_PlayerDamage; 								// amount of damage on player
	int hp_MonsterDamage; 								// amount of damage on monster
	int AlphaPlayer, AlphaMonster; 			// color levels (used for fading effects)
	int i_PlayerDamageAccel, i_PlayerDamageY; 			// damage number acceleration & position value
	int i_MonsterDamageAccel, i_MonsterDamageY; 		// damage number acceleration & position value
	int i_BreakEquipment, i_BreakAlpha; 				// indicates an item has broken
	boolean f_RunMsg;
	int i_RunMsg;

	/**
	 * Added to a direction base: the images 0, 1, 0, 2 make a four-frame walk cycle from three
	 * images.
	 */
	byte[] a_ChaseWalk= new  byte[]{0,1,0,2}; 									// animation frame table (walking sprites)
	/**
	 * Armed idle pose in battle: three frames of image 12, then one of 13.
	 */
	byte[] a_AttackWalk= new  byte[]{12,12,12,13}; 								// animation frame table (player sprites)
	/**
	 * Monster idle in battle, indexed by its frame 0..3.
	 */
	byte[] a_MonsterChaseWalk= new  byte[]{9,9,12,12}; 							// animation frame table (monster sprites)

	/**
	 * Slots 0..14 and 24..31 hold items lying on the floor, 15 the weapon, 16 the helmet, 17 the
	 * shield, 18 the armour, 19..22 carried items, and 23 the item held on the inventory screen.
	 * power is the item type (0 empty, 1 ration, 2 health, 3 stamina, 4..8 armour, shields,
	 * helmet, 9..15 weapons).
	 */
	Slot[] inventorySlots; 															// inventory object array
	/**
	 * Raised by spawnItem before the slot is filled, so it also names the last filled floor slot.
	 */
	byte i_InvNumber=0;																// current number of items on the floor
	/**
	 * The cursor's slot index, always 15..22; reset to 22 when the inventory is left.
	 */
	byte b_InvCurrentY= 22; 	 								// current inventory cursor position
	boolean f_NoAction; 	 								// indicates a player action is currently not possible
	int i_NoAction; 	 										// counter for f_NoAction

    /**
     * Creates the game instance: the RNG, help screen and pause menu
     * (which loads the saved options), the map and the object arrays,
     * then enters the splash state.
     */
    public DungeonGame() {
        colorFade = 0;
        // A fixed seed gives the same random sequence on every launch. Results still vary, because
        // drawing code also draws from it every frame.
        random = new Random(0L); //seeded with 0
        helpScreen = new HelpScreen();
        instructionScroll = 1;
        soundEnabled = true;
        menuSelection = 0; //0 is the top item on all menus
        stateTimer = 0;

        // Must exist before loadScreenAssets below, which clears it. There is one entry per key
        // code 0..127: 1 held, -1 released, 0 idle.
        keyStates = new int[128];

        imgLogo = null;

        pause = new PauseMenu(this);
        pause.reset();
        pause.loadOptions();

        imgBackground = imgHand = null;

        level = 1;

        layer = new int[64][64]; 									// the current level map

        monsters = new Monster[15]; 											// the max no of monsters allowed per level
        inventorySlots = new Slot[32]; 											// the inventory and floor item slots

/** 0=splash screen; 2=logo
 * 3=press any key; 4=main menu; 5=options screen
 * 6=game instructions 7= new/load option select
 * 8=main gameplay; 9=Level complete; 10= death screen
 * 11= battles;  12=inventory management; 13=map screen
 * 14= game winning screen
 */
        stateId = 0;

        // State 0 plays no sound, so host is not needed yet. States 4, 9 and 14 use host.sounds on
        // entry.
        loadScreenAssets(stateId);
    }

    /**
     * Loads the assets required by the given screen state.
     * Each case loads only what that screen needs (PNG images, sound).
     * Called when transitioning between states and once at construction.
     */
    public final void loadScreenAssets(int screen) {
        // Every state entry resets the timer and selection and drops all key states, so a key from
        // the old screen cannot act on the new one.
        stateTimer = 0; //counter for the screen timer
        menuSelection = 0;

        clearKeys();

        switch (screen) //Load sprites required for this screen
        {
            case 0: //Splash screens
                break;

            case 2: //Logo
                try
                {
                    imgLogo = Image.createImage("/BGLogo.PNG");
                } catch (IOException e) {}
                break;

            case 3: //Title screen
                try
                {
                    imgLogo = Image.createImage("/Title.PNG");
                } catch (IOException e) {}
                break;

            case 4: //Main menu
                try
                {
                    imgLogo = Image.createImage("/Logo.PNG");
                } catch (IOException e) {}
                try
                {
                    imgHand = Image.createImage("/Hand.PNG");
                } catch (IOException e) {}
                try
                {
                    imgBackground = Image.createImage("/MenuBack.PNG");
                } catch (IOException e) {}

                //play music on this screen
                if (soundEnabled)
                    host.sounds.startSound(5);
                break;

            case 5: //Options
                try
                {
                    imgLogo = Image.createImage("/Logo.PNG");
                } catch (IOException e) {}
                try
                {
                    imgHand = Image.createImage("/Hand.PNG");
                } catch (IOException e) {}
                try
                {
                    imgBackground = Image.createImage("/MenuBack.PNG");
                } catch (IOException e) {}
                break;

            case 6: //Instructions
                instructionScroll = 0;
                try
                {
                    imgBackground = Image.createImage("/MenuBack.PNG");
                } catch (IOException e) {}
                break;

            case 7: //New game screen (N or L select)
                try
                {
                    imgLogo = Image.createImage("/Logo.PNG");
                } catch (IOException e) {}
                try
                {
                    imgHand = Image.createImage("/Hand.PNG");
                } catch (IOException e) {}
                try
                {
                    imgBackground = Image.createImage("/MenuBack.PNG");
                } catch (IOException e) {}
                break;

            case 8: //Main game
                // Only New Game reaches this case. Load Game sets stateId to 8 directly and builds
                // the level in loadGame.
                stateTimer = 0;
                animFrameTimer = 0;
                //Init player attributes and default level
                startNewGame();
                break;

            case 9: //Level Complete message
                stateTimer = 0;
                // Tile and player images stay loaded for this screen; the next level loads its own
                // monster set.
                unloadMonsterImages(); //Free memory that is not required (previous levels monster images)
                if (soundEnabled)
                {
                    host.sounds.stopSound(99);
                    host.sounds.startSound(8);
                }
                break;

            case 10: //Load game over screen
                stateTimer = 0;
                try
                {
                    imgOverlay = Image.createImage("/gameover.png");
                } catch (IOException e) {}
                break;

            case 11: //Battle Screen
                break;

            case 12: //Inventory Screen
                try
                {
                    imgOverlay = Image.createImage("/inv.PNG");
                } catch (IOException e) {}

                //Determine if the player can do an action from the current tile position or not (place or take an item)
                if (layer[y][x] < 12 || layer[y][x] > 17) //If the tile is not an item tile, disable the place/take action
                {
                    // Tiles 12..17 are items, and the one here goes straight into held slot 23
                    // through pickUpItem. Any other tile empties slot 23 so nothing can be taken.
                    inventorySlots[23].power = 0;
                    inventorySlots[23].cost = 0;
                    inventorySlots[23].level = 0;
                    inventorySlots[23].row = 0;
                    inventorySlots[23].col = 0;
                }
                else
                    pickUpItem(); //There is an item on this tile, get it immediately
                break;

            case 13: //Map Screen
                try
                {
                    imgOverlay = Image.createImage("/Map.PNG");
                } catch (IOException e) {}
                break;

            case 14: //Congratulations Screen, load main menu assets
                try
                {
                    imgLogo = Image.createImage("/Logo.PNG");
                } catch (IOException e) {}
                try
                {
                    imgHand = Image.createImage("/Hand.PNG");
                } catch (IOException e) {}
                try
                {
                    imgBackground = Image.createImage("/MenuBack.PNG");
                } catch (IOException e) {}

                //play music on this screen
                if (soundEnabled)
                    host.sounds.startSound(5);
                break;

            default:
                break;
        }
    }

    /**
     * The main draw loop -- paint system calls this frequently to render the current frame.
     * Delegates to the handler for whatever stateId is currently active.
     * At the end of each pass, consumes released keys so
     * that one physical tap doesn't trigger the same action multiple times across frames.
     * Each handler both DRAWS the current screen and UPDATES the state.
     *
     * @see #stateId the active state being dispatched
     */
    public final void paint(Graphics graphics)
    {
        g = graphics;

        switch (stateId)
        {
            case 0: //splash screen
                updateSplash();
                break;

            case 2: //show the logo
                drawLogoFade();
                break;

            case 3: //title screen
                drawPressAnyKey();
                break;

            case 4: //main menu
                updateMainMenu();
                break;

            case 5:
                updateOptionsMenu();
                break;

            case 6: //Instructions screen
                updateInstructions();
                break;

            case 7: //New game screen (N or L select)
                updateNewGameMenu();
                break;

            case 8: //level screens
                updateGameplay();
                break;

            case 9: //level complete message
                updateLevelComplete();
                break;

            case 10: //death message
                updateGameOver();
                break;

            case 11: //Display Battle Screen
                drawBattleScreen();
                break;

            case 12: //Display Inventory Screen
                updateInventoryScreen();
                break;

            case 13: //Map Screen
                drawMapScreen();
                break;

            case 14: //Congratulations Screen
                drawCongratulations();

                break;

            default:
                break;
        }

        //Upon completion of this frame, clear the released keys
        consumeReleasedKeys();
    }

    /**
     * Unloads assets for the given state before transitioning away.
     * Mirror of loadScreenAssets -- each case nulls out images and resets
     * state counters.
     */
    public final void releaseScreenAssets(int screen) //unloads sprites from previous screen
    {
        switch (screen)
        {
            case 0: //Splash screens
                break;

            case 2: //Logo
                imgLogo = null;
                stateTimer = 0;
                break;

            case 3: //Title screen
                imgLogo = null;
                break;

            case 4: //Main menu
                menuSelection = 0;
                imgBackground = null;
                imgHand = null;
                imgLogo = null;
                stateTimer = 0;
                break;

            case 5: //Options
                menuSelection = 0;
                imgBackground = null;
                imgLogo = null;
                imgHand = null;
                stateTimer = 0;
                break;

            case 6: //Instructions
                imgBackground = null;
                break;

            case 7: //New game screen (N or L select)
                menuSelection = 0;
                imgBackground = null;
                imgLogo = null;
                imgHand = null;
                stateTimer = 0;
                break;

            case 8: //main game
                // unloadLevel clears the sprites, monsters and inventory. After this, only
                // startNewGame or loadGame can rebuild them.
                unloadLevel();
                break;

            case 9: //Level Complete message
                break;

            case 10: //death screen
                imgOverlay = null;
                break;

            case 11: //Battle Screen
                break;

            case 12: //Inventory Screen
                imgOverlay = null;
                break;

            case 13: //Map Screen
                imgOverlay = null;
                break;

            case 14: //Congratulations Screen
                menuSelection = 0;
                imgBackground = null;
                imgHand = null;
                imgLogo = null;
                stateTimer = 0;
                break;

            default:
                break;
        }
    }

    /**
     * Updates the startup splash screen.
     * Sets the fixed 128x160 screen geometry; if it matches, goes straight
     * to state 2 (logo), otherwise destroys the app after 50 ticks.
     */
    public final void updateSplash()
    {
        boolean f_Continue = true;

        // Fixed 128x160 geometry. Every screen position in this class is laid out for it.
        displayHeight = 160;
        screenCenterY = 80;
        displayWidth = 128;
        screenCenterX = 64;

        if (displayWidth != 128 || displayHeight != 160){
            f_Continue = false;
        }

        stateTimer++;

        if (stateTimer > 50 || f_Continue == true)
        {
            if (f_Continue == true)
            {
                releaseScreenAssets(stateId);
                stateId = 2;
                loadScreenAssets(stateId);
            }
            else
            {
                //exit
                releaseScreenAssets(stateId);
                host.midlet.destroyApp(false);
            }
        }
    }

    /**
     * Draws the logo centred for 50 ticks,
     * then transitions to state 3 (press any key)
     */
    public final void drawLogoFade()
    {
        g.drawImage(imgLogo, screenCenterX-(imgLogo.getWidth()>>1), screenCenterY-(imgLogo.getHeight()>>1), Graphics.LEFT | Graphics.TOP);

        stateTimer++;

        //release assets and go to next screen (title)
        if (stateTimer > 50)
        {
            releaseScreenAssets(stateId);
            stateId = 3;
            loadScreenAssets(stateId);
        }
    }

    /**
     * Updates the title "Press Any Key" screen.
     * Flashes centred text and waits for any keypress (or 300-tick timeout),
     * then transitions to the main menu (state 4)
     */
    public final void drawPressAnyKey()
    {
        //draw the title screen
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, displayWidth, displayHeight);

        g.drawImage(imgLogo, screenCenterX-(imgLogo.getWidth()>>1), screenCenterY-(imgLogo.getHeight()>>1), Graphics.LEFT | Graphics.TOP);

        stateTimer++;

        if (stateTimer > 20) //stops a premature button press causing problems
        {
            drawCenteredText("Press Any Key", 1);
            // A second increment: from here the timer climbs 2 per frame and passes 300 on frame
            // 161, about 140 frames after the text appears.
            stateTimer++;

            //release assets and go to next screen (menu)
            if (stateTimer > 300 || isKeyReleased(999)) //note: pressing ANY KEY causes next screen to load
            {
                releaseScreenAssets(stateId);
                stateId = 4;
                loadScreenAssets(stateId);
            }
        }
    }

    /**
     * Updates and draws the main menu (state 4).
     * Draws the background, logo, the 4 menu items
     * (Play / Options / Instructions / Quit) and the hand cursor.
     *   - keys 6/56: menuSelection moves DOWN (wraps to 0 if > 3)
     *   - keys 1/50: menuSelection moves UP (wraps to 3 if < 0)
     *   - after a 5-tick delay, FIRE selects: Play -> state 7,
     *     Options -> state 5, Instructions -> state 6, Quit -> destroyApp
     */
    public final void updateMainMenu()
    {
        //flash the menu items
        colorFade += 32;
        // Steps 0, 32, .. 224 and back to 0: an 8-frame cycle.
        if (colorFade > 255)
            colorFade=0;

        drawTitleBackground();
        g.drawImage(imgLogo, screenCenterX-32, 1, Graphics.LEFT | Graphics.TOP);
        drawSelectButton();
        drawMenuItem(0,"Play Game", 40, 70); //Show 'Play Game' menu option
        drawMenuItem(1,"Options", 40, 85); //Show 'Options' menu option
        drawMenuItem(2,"Instructions", 40, 100); //Show 'Instructions' menu option
        drawMenuItem(3,"Quit Game", 40, 115); //Show 'Quit' menu option

        //display cursor sprite at position for current menu item
        g.drawImage(imgHand,5,67+menuSelection*15, Graphics.LEFT | Graphics.TOP);

        //If the DOWN button or 8 is pressed, move the menu selection
        if (isKeyReleased(6) || isKeyReleased(56))
        {
            menuSelection++;

            if (menuSelection > 3)
                menuSelection = 0;

            return; //stops instant trigger of the fire button code
        }
        //If the UP button or 2 is pressed, move the menu selection
        else if (isKeyReleased(1) || isKeyReleased(50))
        {
            menuSelection--;
            if (menuSelection < 0)
                menuSelection = 3;
            return; //stops instant trigger of the fire button code
        }

        // 6 and 1 are the MIDP game actions DOWN and UP, and 56 and 50 are keypad 8 and 2. 8 is
        // FIRE and 53 is keypad 5; 121 also selects.
        stateTimer++;

        //The delay stops an auto SELECT from the push on the previous menu
        if (stateTimer > 5 && (isKeyReleased(53) || isKeyReleased(8) || isKeyReleased(121)))
        {
            switch (menuSelection)
            {
                case 0: //go to new/load select
                    releaseScreenAssets(stateId);
                    stateId = 7;
                    loadScreenAssets(stateId);
                    break;

                case 1: //Show options menu
                    releaseScreenAssets(stateId);
                    this.stateId = 5;
                    loadScreenAssets(stateId);
                    break;

                case 2: //instructions...
                    releaseScreenAssets(stateId);
                    stateId = 6;
                    loadScreenAssets(stateId);
                    break;

                case 3: //exit

                    releaseScreenAssets(stateId);
                    host.midlet.destroyApp(false);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Updates and draws the Options menu (state 5).
     * Shows sound on/off toggle and a Back option.
     */
    public final void updateOptionsMenu() {
        //flash the menu items
        colorFade+=32;
        if (colorFade>255) colorFade=0;

        drawTitleBackground();
        g.drawImage(imgLogo, screenCenterX-32, 1, Graphics.LEFT | Graphics.TOP);
        drawSelectButton();
        drawBackButton();

        if (soundEnabled)
            drawMenuItem(0,"Sound On", 40, 70);
        else
            drawMenuItem(0,"Sound Off", 40, 70);

        drawMenuItem(1,"Back", 40, 85);

        //display cursor sprite at position for current menu item
        g.drawImage(imgHand,5,67+menuSelection*15, Graphics.LEFT | Graphics.TOP);

        //If the DOWN button or 8 is pressed, move the menu selection
        if (isKeyReleased(6) || isKeyReleased(56))
        {
            menuSelection++;
            if (menuSelection > 1) menuSelection = 0;
            return; //stops instant trigger of the fire button code
        }
        //If the UP button or 2 is pressed, move the menu selection
        else if (isKeyReleased(1) || isKeyReleased(50))
        {
            menuSelection--;
            if (menuSelection < 0) menuSelection = 1;
            return; //stops instant trigger of the fire button code
        }

        stateTimer++;

        //The delay stops an auto SELECT from the push on the previous menu
        if (stateTimer > 5)
        {
            if (isKeyReleased(53) || isKeyReleased(8) || isKeyReleased(121))
            {
                switch (menuSelection)
                {
                    case 0:
                        if (soundEnabled)
                        {
                            host.sounds.stopSound(99);
                            soundEnabled = false;
                        }
                        else
                        {
                            host.sounds.startSound(5);
                            soundEnabled = true;
                        }
                        break;

                    case 1: //Back to main menu
                        // Options are saved only when leaving the screen, not on each toggle.
                        pause.saveOptions();

                        releaseScreenAssets(stateId);
                        this.stateId = 4;
                        loadScreenAssets(stateId);
                        break;

                    default:
                        break;
                }
            }
            //press back to go back to main menu
            else if (isKeyReleased(120))
            {
                pause.saveOptions();
                releaseScreenAssets(stateId);
                this.stateId = 4;
                loadScreenAssets(stateId);
            }
        }
    }

    /**
     * Updates and draws the Instructions screen (state 6).
     * Scrolls the help text in response to up/down presses.
     * Fire / back returns to main menu (state 4).
     */
    public final void updateInstructions()
    {
        drawTitleBackground();

        //display back text at bottom right
        drawBackButton();

        helpScreen.paintHelp(g, instructionScroll);

        //if DOWN button pressed, increase the index and scroll the text
        if (isKeyReleased(6) || isKeyReleased(56))
        {
            instructionScroll++;
            // The scroll index is kept within 0..18 as passed to paintHelp.
            if (instructionScroll > 18)
                instructionScroll = 18;
            return; //stops instant trigger of the fire button code
        }
        //if UP button pressed, decrease the index and scroll the text
        else if (isKeyReleased(1) || isKeyReleased(50))
        {
            instructionScroll--;
            if (instructionScroll < 0)
                instructionScroll = 0;
            return; //stops instant trigger of the fire button code
        }

        if (isKeyReleased(53) || isKeyReleased(8) || isKeyReleased(120)) //if FIRE or BACK is pressed, return to the main menu
        {
            releaseScreenAssets(stateId);
            stateId = 4;
            loadScreenAssets(stateId);
        }
    }

    /**
     * Updates and draws the New Game / Load Game / Back menu (state 7).
     * Starts a new game or loads the saved game
     * and transitions directly to gameplay (state 8) on select
     */
    public final void updateNewGameMenu()
    {
        //flash the menu items
        colorFade+=32;
        if (colorFade>255) colorFade=0;

        drawTitleBackground();
        g.drawImage(imgLogo, screenCenterX-32, 1, Graphics.LEFT | Graphics.TOP);
        drawSelectButton();
        drawBackButton();
        drawMenuItem(0,"New Game", 40, 70); //Show 'New Game' menu option
        drawMenuItem(1,"Load Game", 40, 85); //Show 'Load Game' menu option
        drawMenuItem(2,"Back", 40, 100); //Show 'Back' menu option

        //display cursor sprite at position for current menu item
        g.drawImage(imgHand,5,67+menuSelection*15, Graphics.LEFT | Graphics.TOP);

        //If the DOWN button or 8 is pressed, move the menu selection
        if (isKeyReleased(6) || isKeyReleased(56))
        {
            menuSelection++;
            if (menuSelection > 2) menuSelection = 0;
            return; //stops instant trigger of the fire button code
        }
        //If the UP button or 2 is pressed, move the menu selection
        else if (isKeyReleased(1) || isKeyReleased(50))
        {
            menuSelection--;
            if (menuSelection < 0) menuSelection = 2;
            return; //stops instant trigger of the fire button code
        }

        stateTimer++;

        //The delay stops an auto SELECT from the push on the previous menu
        if (stateTimer > 5)
        {
            if (isKeyReleased(53) || isKeyReleased(8) || isKeyReleased(121))
            {
                switch (menuSelection)
                {
                    case 0: //new game!
                        if (soundEnabled)
                        {
                            host.sounds.stopSound(99);
                            host.sounds.startSound(7); //play selected sfx
                        }
                        releaseScreenAssets(stateId);

                        stateId = 8;
                        loadScreenAssets(stateId);
                        // loadScreenAssets(8) has already built the new game at this point.
                        paused = false;

                        break;

                    case 1:
                        if (soundEnabled)
                        {
                            host.sounds.stopSound(99);
                            host.sounds.startSound(7); //play selected sfx
                        }
                        releaseScreenAssets(stateId);

                        stateId = 8;
                        // Load Game skips loadScreenAssets(8), whose startNewGame would build a
                        // fresh game in place of the loaded one.
                        loadGame();
                        paused = false;
                        break;

                    case 2: //Back to main menu
                        releaseScreenAssets(stateId);
                        this.stateId = 4;
                        loadScreenAssets(stateId);
                        break;

                    default:
                        break;
                }
            }
            //Press back to go back to the previous screen
            else if (isKeyReleased(120))
            {
                releaseScreenAssets(stateId);
                stateId = 4;
                loadScreenAssets(stateId);
            }
        }
    }

    /**
     * Updates and draws the main gameplay screen (state 8).
     * While paused only the pause menu is drawn; otherwise runs
     * updateGameplayTick and processes the pause toggle (key 120),
     * the inventory (key 121) and the map screen (key 12), which are only
     * available when the player is not in battle and no message is shown
     */
    public final void updateGameplay() {
        if(paused){
            // paintMenu returning 1 resumes and 2 quits to the main menu; any other value keeps
            // the game paused.
            int choice=this.pause.paintMenu(this.g);
            if(choice==1){
                paused=!paused;
            }
            if(choice==2){
                // Quitting from the pause menu releases state 8, which unloads the whole level.
                releaseScreenAssets(stateId);
                this.stateId = 4;
                loadScreenAssets(stateId);
            }
        }else {
            updateGameplayTick();
            // Pause and inventory are refused during battle, the found messages and the 'cant do'
            // message, and once health is 0. The map key also needs the map to have been found.
            if(isKeyReleased(120) && !f_InBattle && !f_KeyMessage && !f_NoAction && i_Message<=0 && health>0){
                paused=!paused;
                if(paused==true){
                    if(soundEnabled)host.sounds.stopSound(99);
                    this.pause.reset();
                }
            }else if(isKeyReleased(121) && !f_InBattle && !f_KeyMessage && !f_NoAction && i_Message<=0 && health>0){
                // The inventory opens only on floor (1..11) or item (12..17) tiles; the player
                // never stands on 0. On any other tile the 'Cant Do that here!' balloon is shown
                // instead.
                if(layer[y][x]<=17){
                    this.stateId = 12;
                    loadScreenAssets(this.stateId);
                }
                else f_NoAction=true;
            }else if(isKeyReleased(12) && !f_InBattle && !f_KeyMessage && !f_NoAction && i_Message<=0 && f_Map){
                this.stateId = 13;
                loadScreenAssets(this.stateId);
            }
        }
    }

    /**
     * Updates and draws the level-complete / "Get ready" screen (state 9).
     * After 100 ticks increments the level counter and either goes to
     * state 14 (congratulations) after level 15, or sets up the next level
     * and returns to state 8
     */
    public final void updateLevelComplete()
    {
        int textX = 0;

        //Draw level complete message
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_LARGE);
        g.setFont(font);
        g.setColor(0,0,0);
        g.fillRect(0, 0, displayWidth, displayHeight);

        g.setColor(255,0,0);
        textX = screenCenterX-(font.stringWidth("Level "+ level)>>1);
        g.drawString("Level "+ level,textX, 10, Graphics.LEFT | Graphics.TOP);

        textX = screenCenterX-(font.stringWidth("Completed")>>1);
        g.drawString("Completed",textX, 27, Graphics.LEFT | Graphics.TOP);

        playerSprites[17].drawAnchoredBottomAlt(46,81,g);
        tileSprites[15].draw(63, 61, g);

        // The next-level text appears only when another level follows.
        if(level+1<=15){
            textX = screenCenterX-(font.stringWidth("Get Ready For")>>1);
            g.drawString("Get Ready For",textX, 110, Graphics.LEFT | Graphics.TOP);

            textX = screenCenterX-(font.stringWidth("Level "+ (level+1))>>1);
            g.drawString("Level "+ (level+1),textX, 130, Graphics.LEFT | Graphics.TOP);
        }

        stateTimer++;

        // The screen stays 101 frames.
        if (stateTimer>100)
        {
            level++;

            // level reaches 16 here once the last level is done.
            if (level>15){
                releaseScreenAssets(stateId);
                stateId = 14;
                loadScreenAssets(stateId);

                if (soundEnabled)
                {
                    host.sounds.stopSound(99);
                    host.sounds.startSound(10); //play selected sfx
                }
            }else{
                // These camera values match the start tile x=2, y=3; see drawMap for the numbers.
                cameraX = 998;
                cameraY = -432;
                f_RunMsg=false;
                i_RunMsg=0;

                f_Map=false;
                i_Message=0;
                moveStepsLeft=0;
                f_Moving=false;
                moveDeltaX=0;
                moveDeltaY=0;
                stepDeltaCol=0;
                stepDeltaRow=0;

                x=2;
                y=3;

                walkFrame=0;
                b_Pose=0;

                // Order matters here. Monsters and floor slots are cleared before loadLevel
                // refills them, and resetMonsterFloor needs the i_FloorImage that loadLevel sets.
                resetMonsters();

                //release the floor items of the previous level
                clearFloorItems();

                // Not a reload, so monsterSet moves on to the next of the four sets before the
                // images load.
                loadMonsterImages(false); //Load monster images for this level
                loadLevel(); //Initialise the map and objects for this level

                resetMonsterFloor();

                // releaseScreenAssets(9) frees nothing. stateId is set directly, because
                // loadScreenAssets(8) would restart the game.
                releaseScreenAssets(stateId);
                stateId = 8; //go to level!
            }
        }
    }

    /**
     * Updates and draws the Game Over overlay (state 10).
     * Draws the map and HUD with the game over image
     * before returning to the main menu (state 4)
     */
    public final void updateGameOver()
    {
        drawMap();
        drawHud();
        drawFloorLabel();

        //draw the Game Over message
        if (stateTimer > 55)
        {
            // The overlay appears after 55 ticks over the frozen map; the menu returns after 120.
            g.drawImage(imgOverlay,screenCenterX-32,20, Graphics.LEFT | Graphics.TOP);
        }

        stateTimer++;

        //reset to main menu
        if (stateTimer > 120)
        {
            releaseScreenAssets(stateId);
            // State 8 assets were kept so the map could still be drawn behind the overlay. They
            // are released only now.
            releaseScreenAssets(8);
            stateId = 4;
            loadScreenAssets(stateId);
        }
    }

    /**
     * Paints the "Select" label in the bottom-left corner
     */
    public final void drawSelectButton()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255, 255, 255);
        g.drawString("Select",5,displayHeight-16,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Paints the "Back" label in the bottom-right corner
     */
    public final void drawBackButton()
    {
        int w = 0;
        //display back text at bottom right
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255, 255, 255);
        w = font.stringWidth("Back")+5;
        g.drawString("Back",displayWidth-w,displayHeight-16,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Sets the draw color for a given menu item index:
     *   - During gameplay (no pause):  flashing red when selected,
     *                                   grey otherwise
     *   - In menus/other states:       fading yellow when selected,
     *                                   light grey otherwise
     *
     * @see #colorFade the current fade cycle position
     */
    public final void setMenuItemColor(int index)
    {
        // States above 7 outside pause mean the battle menu here: a red flicker of 205..254.
        if (stateId>7 && !paused)
        {
            if (menuSelection == index)
                g.setColor(205+randomScaled(50), 0, 0);
            else
                g.setColor(100, 100, 100);
        }
        else
        {
            if (menuSelection == index)
            {
                g.setColor(colorFade, colorFade, 0);
            }
            else
            {
                g.setColor(176, 175, 171);
            }
        }
    }

    /**
     * Draws text horizontally centred at the bottom of the screen.
     * Advances the colorFade cycle and draws a black outline
     * when outline is 1
     */
    public final void drawCenteredText(String text, int outline)
    {
        colorFade += 32;
        if (colorFade > 255)
            colorFade = 0;

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(font);

        //position the text
        int w = screenCenterX-(font.stringWidth(text)>>1);
        int h = displayHeight-(font.getHeight()+4);

        //draw black outline to make it stand out
        if (outline == 1)
        {
            g.setColor(0, 0, 0);
            // Four diagonal copies in black form a 1 px outline around the text.
            g.drawString(text,w-1,h-1,Graphics.TOP | Graphics.LEFT);
            g.drawString(text,w-1,h+1,Graphics.TOP | Graphics.LEFT);
            g.drawString(text,w+1,h-1,Graphics.TOP | Graphics.LEFT);
            g.drawString(text,w+1,h+1,Graphics.TOP | Graphics.LEFT);

        }

        //draw the text
        g.setColor(255, 255, colorFade);
        g.drawString(text,w,h,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws a single menu item entry in the colour for its selection state.
     */
    public final void drawMenuItem(int aIndex,String msg,int x, int y)
    {
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        //sets color based on whether the line is selected
        setMenuItemColor(aIndex);

        g.drawString(msg,x,y,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns (random & 0xFF) * limit >> 8 -- i.e. a non-negative
     * integer in [0, limit-1]. Used for dice rolls and random
     * choices throughout combat/exploration
     */
    public final int randomScaled(int limit)
    {
        // Only the low 8 bits are used, and the multiply happens before the shift, so the result
        // is 0..limit-1 for limit 1..256. For example, limit 100 maps byte 0 to 0 and byte 255 to
        // 25500>>8 = 99. The 256 byte values do not divide evenly, so some results come up
        // slightly more often.
        return (random.nextInt() & 0xFF) * limit >> 8; //return a random number in a given range
    }

    /**
     * Resets every key marked RELEASED (-1) back to 0, so a release
     * is only seen for one frame.
     *
     * @return always 1
     * @see #isKeyReleased
     */
    final int consumeReleasedKeys() {
        int i;

        for (i=0;i<128;++i)
        {
            // paint calls this after its handler, so a release is seen for exactly one frame.
            if (keyStates[i]==-1) keyStates[i]=0;
        }

        return 1;
    }

    /**
     * Sets all keyStates values to 0
     *
     * @see #keyStates
     */
    public final void clearKeys() //clear the buffer to remove "stuck" keys
    {
        int i;
        for (i=0;i<128;++i) keyStates[i]=0;
    }

    /** Records that a key has been pressed.
     *  @see #isKeyHeld
     *  @see #releaseKey
     */
    public final void holdKey(int key)
    {
        // key must be 0..127; 999 is accepted only by the two queries.
        keyStates[key]=1;
    }

    /** Records that a key has been let up.
     *  @see #isKeyReleased
     */
    public final void releaseKey(int key)
    {
        keyStates[key]=-1;
    }

    /**
     * Reports whether the given key is currently pressed down.
     * If key is "any key" (999), indicates whether any of the keys
     * is pressed
     *
     * @return true if the key is held
     * @see #keyStates
     * @see #isKeyReleased
     */
    public final boolean isKeyHeld(int key)
    {
        int i;
        if (key==999)	/* "Any key was pressed */
        {
            for (i=0;i<128;++i)
            {
                // Only 0..127 are passed on, so the recursion ends after one level.
                if (isKeyHeld(i)) return true;
            }
            return false;
        }

        if (keyStates[key]==1)
        {
            return true;
        }
        return false;
    }

    /**
     * Tells if a key has been pressed and released
     * if key is "any key" (999), indicates whether any of the keys
     * has been pressed AND released in the last cycle

     * @return true if the key equals RELEASED
     * @see #keyStates
     * @see #isKeyHeld
     */
    public final boolean isKeyReleased(int key)
    {
        int i;
        if (key==999)
        {
            for (i=0;i<128;++i)
            {
                if (isKeyReleased(i)) return true;
            }
            return false;
        }

        if (keyStates[key]==-1)
        {
            return true;
        }
        return false;
    }

    /** Loads a game. **/
    public final void loadGame() {
        level = 1;
        monsterSet = 1;

        f_Map=false;
        i_Message=0;
        f_RunMsg=false;
        i_RunMsg=0;
        cameraX = 998;
        cameraY = -432;

        try
        {
            imgLogo = Image.createImage("/scroll.PNG");
        }
        catch (IOException e)
        {
        }

        resetPlayerState();

        //create the inventory with the starting items
        createInventory();
        clearInventoryGrid();

        //create required array of monster objects
        createMonsters();
        resetMonsters();

        loadTileImages();
        loadPlayerImages();

        // Built with level 1, as set above; pause.loadGame runs after the map and inventory exist.
        loadLevel();

        //load the saved player information
        pause.loadGame();

        //load the monsters for the current level
        loadMonsterImages(true);

        // The reload keeps monsterSet as it is instead of advancing it. resetMonsterFloor again
        // comes after loadLevel.
        resetMonsterFloor();

        f_InBattle = false;

        f_NoAction = false;
        i_NoAction = 0;
    }

    /** Starts a new game. **/
    public final void startNewGame() //Starts a NEW game
    {
        level = 1;
        // monsterSet starts at 1, and loadMonsterImages(false) advances it before loading. Level 1
        // therefore uses set 2 (Zombie), level 2 Skeleton, level 3 Ghost, level 4 Bat, and so on.
        monsterSet = 1;

        f_Map=false;
        i_Message=0;
        f_RunMsg=false;
        i_RunMsg=0;
        cameraX = 998;
        cameraY = -432;

        try
        {
            // During play imgLogo holds this image, which drawHud draws as the HUD background.
            // unloadLevel clears it.
            imgLogo = Image.createImage("/scroll.PNG");
        }
        catch (IOException e)
        {
        }

        //create the inventory with the starting items
        createInventory();
        clearInventoryGrid();

        //create required array of monster objects
        createMonsters();
        // Monsters must exist before they are reset, and before loadLevel spawns into them.
        resetMonsters();

        loadTileImages();
        loadPlayerImages();

        //load the monsters for the current level
        loadMonsterImages(false);

        //create the level (add tiles, monsters,  items)
        loadLevel();

        // Needs the i_FloorImage that loadLevel sets, so it comes after loadLevel.
        resetMonsterFloor();

        // resetPlayerState follows and runs last, so its x=2, y=3 replace the start tile found by
        // loadLevel. The camera values above match that tile.
        f_InBattle = false;

        f_NoAction = false;
        i_NoAction = 0;

        //Set up player statistics
        resetPlayerState();
    }

    /**
     * The main gameplay tick - runs every frame while state 8 is active.
     * In order of execution:
     *   1. Draw the map, HUD, goal label and control hints
     *   2. Draw/expire the encounter, run-away, map-found, key-found
     *      and no-action messages (all timed); the encounter message
     *      switches to the battle screen when it runs out
     *   3. Advance the monster animation frame counters
     *   4. If the player is mid-step, move the camera toward the new tile,
     *      otherwise check for monster encounters and process move keys
     *   5. Check player health (game over if dead)
     */
    public final void updateGameplayTick()
    {
        drawMap();
        drawHud();
        drawFloorLabel();
        drawPauseInventoryLabels();

        //check for encounter
        if (f_InBattle)
        {
            drawPrepareBattleMessage();
            i_BattleMessage--;
            // The prepare message runs 30 ticks. The battle then starts with keys cleared, so the
            // held key does not pick a battle option.
            if (i_BattleMessage<=0)
            {
                i_BreakEquipment=0;
                i_BreakAlpha=255;
                clearKeys(); //reset keys to avoid auto menu select
                this.stateTimer=0;
                menuSelection=0;

                battlePhase = 1;

                // Only stateId changes, which keeps the level loaded behind the battle.
                stateId = 11; //go to battle loop
            }
        }

        //Display "Run for your life!" message (for running away from battle)
        if (f_RunMsg)
        {
            drawRunAwayMessage();
            i_RunMsg--;
            if (i_RunMsg<=0)
            {
                f_RunMsg=false;
            }
        }

        //If we found the map, the message is displayed for a specified time
        if (i_Message>0)
        {
            i_Message--;
            drawFoundMapMessage();
        }

        //If we find the key, display message for a specified time
        if (f_KeyMessage==true)
        {
            drawFoundKeyMessage();
            i_Timer++;
            // The key message stays 31 ticks.
            if (i_Timer>30)
            {
                i_Timer=0;
                f_KeyMessage=false;
            }
        }

        //Display "Cant Do that here!" message
        if (f_NoAction==true)
        {
            drawCantDoMessage();
            i_NoAction++;
            // The 'cant do' message stays 21 ticks.
            if (i_NoAction > 20)
            {
                i_NoAction=0;
                f_NoAction=false;
            }
        }

        //Update the monster animation frame
        b_FrameCount++;
        // The monster frame advances every 3 ticks and cycles through 0..3, one full cycle every
        // 12 ticks.
        if(b_FrameCount>=3)
        {
            b_FrameCount=0;
            b_Frame++;
            if(b_Frame>3)
                b_Frame = 0;
        }

        if (!f_Moving) //If the player is moving, continue to move them, otherwise process keys to get the new direction
        {
            // moveStepsLeft is -1 after a finished step, so encounters are checked only between
            // steps and never while a message is up. f_RunMsg keeps the monster the player just
            // fled from from starting a new battle for 100 ticks.
            if (moveStepsLeft <= 0  && !f_InBattle && !f_KeyMessage && !f_NoAction && !f_RunMsg && i_Message <= 0 && health > 0)
                checkMonsterEncounter();

            if (f_InBattle || f_KeyMessage || f_NoAction || i_Message > 0)
                ;// Ignore keystrokes when messages are displayed
            else
                handleMovementInput();
        }
        else //move player toward the new square
            updatePlayerMove();

        if (health <= 0)
        {
            if (soundEnabled)
            {
                host.sounds.stopSound(99);
                host.sounds.startSound(10); //play death sound effect
            }
            // Setting walkFrame to 0 restarts the smoke frames that drawPlayer shows over the
            // crucifix.
            walkFrame=0;
            health=0;
            stateId = 10;
            loadScreenAssets(stateId);                             //LOAD GAME OVER SCREEN
        }
    }

    /** Clears the items lying on the floor (slots 0-14 and 24-31). **/
    public final void clearFloorItems()
    {
        int i = 0;

        i_InvNumber = 0;
        // Slots 15..23 (equipment, carried and held) carry over to the next level.
        for (i = 0; i <= 14; i++)
        {
            inventorySlots[i].power = 0;
            inventorySlots[i].cost = 0;
            inventorySlots[i].level = 0;
            inventorySlots[i].row = 0;
            inventorySlots[i].col = 0;
        }
        for (i = 24; i <= 31; i++)
        {
            inventorySlots[i].power = 0;
            inventorySlots[i].cost = 0;
            inventorySlots[i].level = 0;
            inventorySlots[i].row = 0;
            inventorySlots[i].col = 0;
        }
    }

    /** Resets player state values (health, stamina etc). **/
    public final void resetPlayerState()
    {
        moveStepsLeft = 0;
        f_Moving = false;
        moveDeltaX = 0;
        moveDeltaY = 0;
        stepDeltaCol = 0;
        stepDeltaRow = 0;

        x = 2;
        y = 3;
        walkFrame = 0;
        b_Pose = 0; 			// set the default pose...
        health = 100;
        bonusHealth = 0;
        // Each completed step and each attack takes one point; drainStamina takes health once this
        // reaches 0.
        stamina = 500;

        maxHealth = health;
        maxStamina = 500;
        f_KeyMessage=false;
        i_Timer=0;
    }

    /**
     * Draws the "Run for your life!" balloon
     * (shown after running away from a battle)
     */
    public final void drawRunAwayMessage()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(54,19,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(53,19,53,47);
        g.drawLine(113,19,113,47);
        g.drawLine(54,18,112,18);
        g.drawLine(54,48,112,48);

        playerSprites[18].draw(81, 47, g);
        g.setColor(0,0,0);
        g.drawString("Run for",56,19,Graphics.LEFT | Graphics.TOP);
        g.drawString("your life!",56,32,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the "Found the level map!" balloon
     * (shown after stepping onto tile 24)
     */
    public final void drawFoundMapMessage()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(54,19,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(53,19,53,47);
        g.drawLine(113,19,113,47);
        g.drawLine(54,18,112,18);
        g.drawLine(54,48,112,48);

        playerSprites[18].draw(81, 47, g);
        g.setColor(0,0,0);
        g.drawString("Found the",56,19,Graphics.LEFT | Graphics.TOP);
        g.drawString("level map!",56,32,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the "Found The Gold Key!" balloon
     * (shown after stepping onto the key tile)
     */
    public final void drawFoundKeyMessage()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(54,19,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(53,19,53,47);
        g.drawLine(113,19,113,47);
        g.drawLine(54,18,112,18);
        g.drawLine(54,48,112,48);

        playerSprites[18].draw(81, 47, g);
        g.setColor(0,0,0);
        g.drawString("Found The",56,19,Graphics.LEFT | Graphics.TOP);
        g.drawString("Gold Key!",56,32,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the "Cant Do that here!" balloon
     * (shown when the inventory is opened on a tile where no item can be placed)
     */
    public final void drawCantDoMessage()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(54,19,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(53,19,53,47);
        g.drawLine(113,19,113,47);
        g.drawLine(54,18,112,18);
        g.drawLine(54,48,112,48);

        playerSprites[18].draw(81, 47, g);
        g.setColor(0,0,0);
        g.drawString("Cant Do",56,19,Graphics.LEFT | Graphics.TOP);
        g.drawString("that here!",56,32,Graphics.LEFT | Graphics.TOP);
    }

	/** Unloads all images and objects for current level. **/
    public final void unloadLevel()
    {
        unloadMonsterImages();
        unloadPlayerImages();
        unloadTileImages();
        clearMonsters();
        destroyInventory();
        imgLogo=null;
    }

    /**
     * Draws the "Prepare for battle!" balloon
     * (shown right before transitioning into a battle)
     */
    public final void drawPrepareBattleMessage()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(54,19,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(53,19,53,47);
        g.drawLine(113,19,113,47);
        g.drawLine(54,18,112,18);
        g.drawLine(54,48,112,48);

        playerSprites[18].draw(81, 47, g);
        g.setColor(0,0,0);
        g.drawString("Prepare ",56,19,Graphics.LEFT | Graphics.TOP);
        g.drawString("for battle!",56,33,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Examines the 3x3 tile grid around the player for monster tiles
     * (any tile value >= 50) and, for each found, starts a battle:
     * sets f_InBattle, sets the transition message timer to 30,
     * records the index of the encountered monster and plays a sound.
     */
    public final void checkMonsterEncounter()
    {
        int col = 0;
        int row = 0;

        // x-1..x+1 and y-1..y+1 are read with no bounds check, so the player must never stand on
        // row or column 0 or 63.
        for (col = x - 1; col <= x + 1; col++)
        {
            for (row = y - 1; row <= y + 1; row++)
            {
                // Each monster found overwrites the one before, so the last one in column-then-row
                // order is fought. The player's own tile is part of the 3x3 scan.
                if (layer[row][col] >= 50)
                {
                    f_InBattle = true;
                    i_BattleMessage=30;

                    //setup monster for combat
                    i_AttackingMonsterNo = layer[row][col] - 50;

                    if (soundEnabled)
                    {
                        host.sounds.stopSound(99);                    //stop any previous sfx
                        host.sounds.startSound(1);
                    }
                }
            }
        }
    }

    /**
     * Resets every monster of the pool
     */
    public final void resetMonsters()
    {
        int i = 0;
        for (i = 0; i < 15; i++)
        {
            monsters[i].reset();
        }
        // i_monsterCount is also the next free index in monsters.
        i_monsterCount = 0;
    }

    /**
     * Instantiates the full monster pool (15 monsters).
     */
    public final void createMonsters()
    {
        int i = 0;

        for (i = 0; i < 15; i++)
        {
            monsters[i] = new Monster();
        }
    }

    /**
     * Null-fills the monster pool (frees references)
     */
    public final void clearMonsters()
    {
        int i = 0;

        for (i = 0; i < 15; i++)
        {
            monsters[i] = null;
        }
    }

    /**
     * Builds the current level's tile map from the per-level map class.
     *   1. Reset the item and monster counters
     *   2. Instantiate the map class of the current level
     *   3. Clear the 64x64 working `layer` grid
     *   4. Copy every tile and handle special values:
     *        - 30 (PLAYER START)  -> set x,y to this tile; replace
     *                               with the level's floor type
     *        - 48 (EXIT)          -> record i_ExitY/i_ExitX
     *        - 50 (MONSTER)       -> spawn a monster (max 15)
     *        - 12..17 (ITEMS)     -> spawn an item (max 14, the key excluded)
     *   5. Release the map class
     *
     * @see #spawnMonster
     * @see #spawnItem
     */
    public final void loadLevel() {
        int i = 0;
        int j = 0;

        //reset items/enemy indexing
        i_InvNumber = 0;
        i_monsterCount = 0;

        //load the current level
        switch (level) {
            case 1:
                level1 = new Level1Map();
                break;
            case 2:
                level2 = new Level2Map();
                break;
            case 3:
                level3 = new Level3Map();
                break;
            case 4:
                level4 = new Level4Map();
                break;
            case 5:
                level5 = new Level5Map();
                break;
            case 6:
                level6 = new Level6Map();
                break;
            case 7:
                level7 = new Level7Map();
                break;
            case 8:
                level8 = new Level8Map();
                break;
            case 9:
                level9 = new Level9Map();
                break;
            case 10:
                level10 = new Level10Map();
                break;
            case 11:
                level11 = new Level11Map();
                break;
            case 12:
                level12 = new Level12Map();
                break;
            case 13:
                level13 = new Level13Map();
                break;
            case 14:
                level14 = new Level14Map();
                break;
            case 15:
                level15 = new Level15Map();
                break;
            default:
                break;
        }

        //clear current level data
        for (i = 0; i < 64; i++) {
            for (j = 0; j < 64; j++) {
                // With a level outside 1..15 no map is copied, and the grid stays empty.
                layer[i][j] = 0;
            }
        }

        //copy the map and set the floor image used for this level
        for (i = 0; i < 64; i++) {
            for (j = 0; j < 64; j++) {
                switch (level) {
                    case 1:
                        layer[i][j] = level1.c_Map[i][j];
                        // The level's base floor (1, 4 or 7) is drawn under objects and monsters
                        // and replaces removed start, item and monster tiles.
                        i_FloorImage = 4;
                        break;

                    case 2:
                        layer[i][j] = level2.c_Map[i][j];
                        i_FloorImage = 1;
                        break;

                    case 3:
                        layer[i][j] = level3.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 4:
                        layer[i][j] = level4.c_Map[i][j];
                        i_FloorImage = 1;
                        break;

                    case 5:
                        layer[i][j] = level5.c_Map[i][j];
                        i_FloorImage = 1;
                        break;

                    case 6:
                        layer[i][j] = level6.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 7:
                        layer[i][j] = level7.c_Map[i][j];
                        i_FloorImage = 1;
                        break;
                    case 8:
                        layer[i][j] = level8.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 9:
                        layer[i][j] = level9.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 10:
                        layer[i][j] = level10.c_Map[i][j];
                        i_FloorImage = 1;
                        break;

                    case 11:
                        layer[i][j] = level11.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 12:
                        layer[i][j] = level12.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    case 13:
                        layer[i][j] = level13.c_Map[i][j];
                        i_FloorImage = 1;
                        break;

                    case 14:
                        layer[i][j] = level14.c_Map[i][j];
                        i_FloorImage = 4;
                        break;

                    case 15:
                        layer[i][j] = level15.c_Map[i][j];
                        i_FloorImage = 7;
                        break;

                    default:
                        break;
                }

                //update player, monster and item data required to track their information
                if (layer[i][j] == 30) {
                    // Tile 30 marks the start and becomes plain floor. If a map had several, the
                    // last one found would win.
                    y = i; //set players row
                    x = j; //set players column
                    layer[i][j] = i_FloorImage; //add the floor image
                } else if(layer[i][j] == 48){ //level exit
                    // 48 is left in place. Picking up the key turns this cell into 21.
                    i_ExitY=i;
                    i_ExitX=j;
                }else if (layer[i][j] == 50) //Index for spawning a monster
                {
                    // Monster tiles beyond the 15th become floor, because the monsters array has
                    // 15 entries.
                    if (i_monsterCount < 15) //can only create a limited number of monsters because the array for them is fixed
                    {
                        spawnMonster(i, j);
                    }
                    else
                        layer[i][j] = i_FloorImage; //add the floor image
                } else if (layer[i][j] >= 12 && layer[i][j] <= 17) //Spawn an item at a selected location
                {
                    // Items go into floor slots 1..14, and item tiles past the 14th become floor.
                    // The key (15) stays a tile only and takes no slot.
                    if(i_InvNumber<14){
                        if(layer[i][j] != 15) spawnItem(i, j);
                    }
                    else if(layer[i][j] != 15)
                        layer[i][j] = i_FloorImage; //add the floor image
                }
            }
        }

        //release the level data
        switch (level)
        {
            case 1:
                // Only the map class is dropped; layer keeps the copy.
                level1 = null;
                break;
            case 2:
                level2 = null;
                break;
            case 3:
                level3 = null;
                break;
            case 4:
                level4 = null;
                break;
            case 5:
                level5 = null;
                break;
            case 6:
                level6 = null;
                break;
            case 7:
                level7 = null;
                break;
            case 8:
                level8 = null;
                break;
            case 9:
                level9 = null;
                break;
            case 10:
                level10 = null;
                break;
            case 11:
                level11 = null;
                break;
            case 12:
                level12 = null;
                break;
            case 13:
                level13 = null;
                break;
            case 14:
                level14 = null;
                break;
            case 15:
                level15 = null;
                break;
            default:
                break;

        }
    }

	/** Spawns an item lying on the floor at the given map position. **/
	public final void spawnItem(int row, int col)
	{
		//increase the number of items
		i_InvNumber++;
		// The count rises before it is used, so slot 0 is never filled here: the first item goes
		// to slot 1 and the 14th to slot 14.
		if(i_InvNumber>14) return;

		//set the type of item from the tile
		if(layer[row][col] == 12) {												//Health potion
			// Tile 12 gives power 2 and tile 17 gives power 3. dropItemOnFloor maps them back the
			// same way.
			inventorySlots[i_InvNumber].power = 2;
		} else if(layer[row][col] == 17) {										//Stamina potion
			inventorySlots[i_InvNumber].power = 3;
		} else if(layer[row][col] == 13) {										//Armour all types
			// Power 4..8 covers both armours, both shields and the helmet: 4 + 0..4.
			inventorySlots[i_InvNumber].power = 4+randomScaled(5);			// 4-8

		} else if(layer[row][col] == 16) {										//Weapon all types
			inventorySlots[i_InvNumber].power = 9+randomScaled(7);			// 9-15

		} else if(layer[row][col] == 14) {										//Ration
			inventorySlots[i_InvNumber].power = 1;
		}

		//store the position of this specific item
		inventorySlots[i_InvNumber].row = row;
		// pickUpItem finds the item from the player's position.
		inventorySlots[i_InvNumber].col = col;

		//get a value between 10 and 99
		inventorySlots[i_InvNumber].cost=10+randomScaled(90);

		// rollItemStats reads power from this same slot, so it must run after power is set.
		rollItemStats(); //sets the item level based on its type
	}

	/** Sets the level of the last spawned item based on its type. **/
	public final void rollItemStats()
	{
		switch(inventorySlots[i_InvNumber].power)
		{
			//Light Armour
			case 4:
				inventorySlots[i_InvNumber].level = 1;
				break;

			//Metal Armour
			case 5:
				// 1 + 0..2 gives level 1..3.
				inventorySlots[i_InvNumber].level = 1+randomScaled(3);
				break;

			//Wood Shield
			case 6:
				inventorySlots[i_InvNumber].level = 1;
				break;

			//Metal Shield
			case 7:
				inventorySlots[i_InvNumber].level = 1+randomScaled(2);
				break;

			//Metal Helmet
			case 8:
				inventorySlots[i_InvNumber].level = 1;
				break;

			//Dagger
			case 9:
				inventorySlots[i_InvNumber].level = 1;
				break;

			//Short Sword
			case 10:
				inventorySlots[i_InvNumber].level = 1+randomScaled(3);
				break;

			//Long Sword
			case 11:
				inventorySlots[i_InvNumber].level = 2+randomScaled(3);
				break;

			//Club
			case 12:
				inventorySlots[i_InvNumber].level = 2;
				break;

			//Mace
			case 13:
				inventorySlots[i_InvNumber].level = 1+randomScaled(3);
				break;

			//Staff
			case 14:
				inventorySlots[i_InvNumber].level = 1+randomScaled(3);
				break;

			//Axe
			case 15:
				inventorySlots[i_InvNumber].level = 2+randomScaled(3);
				break;


			default:						//not armour or weapon
				inventorySlots[i_InvNumber].level = 0;
				break;
		}

	}

	/**Spawns a monster in a given position.**/
	public final void spawnMonster(int row, int col)
	{
		//the tile holds 50 + monster index
		layer[row][col] += i_monsterCount;

		// The tile now reads 50 + index. checkMonsterEncounter, drawMap and updateAndDrawMonster
		// subtract 50 to find this monster, so the index must be used before i_monsterCount is
		// advanced. The direction is 0, 3, 6 or 9, the base of a three-image walk group.
		monsters[i_monsterCount].spawn(col, row, randomScaled(4)*3);

		//determine hit points and attack based on level
		if(level<=3){
			// Level 2, for example, gives 8 + 0..3 = 8..11 hit points. tier is added to every hit
			// this monster lands.
			monsters[i_monsterCount].hitPoints=8+randomScaled(2*level);
			monsters[i_monsterCount].tier=0; //increases attack
		}else if(level<=6){
			monsters[i_monsterCount].hitPoints=12+randomScaled(level);
			monsters[i_monsterCount].tier=1; //increases attack
		}else if(level<=9){
			monsters[i_monsterCount].hitPoints=16+randomScaled(level);
			monsters[i_monsterCount].tier=2; //increases attack
		}else if(level<=12){
			monsters[i_monsterCount].hitPoints=22+randomScaled(level);
			monsters[i_monsterCount].tier=4; //increases attack
		}else{
			// Levels 13..15 give 30 + 0..level-1 hit points and tier 8.
			monsters[i_monsterCount].hitPoints=30+randomScaled(level);
			monsters[i_monsterCount].tier=8; //increases attack
		}

		//increment the monster index
		i_monsterCount++;
	}

    /** Draws the HUD with the current health and stamina values. **/
    public final void drawHud() {
        if (stateId == 8) {
            colorFade += 32;
            if (colorFade > 255)
                colorFade = 0;
        }

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        //draw the hud
        g.drawImage(imgLogo, 0, 0, Graphics.LEFT | Graphics.TOP);

        //Show percentage of health and stamina remaining
        int healthPercent = 100 * health / maxHealth;
        // Both values are percent of max: health 37 of 100 shows 37%, and stamina 123 of 500 shows
        // 24%. maxHealth and maxStamina must be non-zero; resetPlayerState sets both before any
        // gameplay draw.
        int staminaPercent = 100 * stamina / maxStamina;

        // At 10% or less the value flashes red with colorFade.
        if (healthPercent > 10)
            g.setColor(0, 0, 0);
        else
            g.setColor(colorFade, 0, 0);

        g.drawString("" + healthPercent + "%", 27, 125, Graphics.TOP | Graphics.LEFT);

        if (staminaPercent > 10)
            g.setColor(0, 0, 0);
        else
            g.setColor(colorFade, 0, 0);

        g.drawString("" + staminaPercent + "%", 83, 125, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the current goal at the top of the screen:
     * "Find The Key!" until the exit has been opened,
     * "Find The Exit!" afterwards
     */
    public final void drawFloorLabel()
    {
        int w = 0;

        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        String goal="";

        // The exit cell turns into 21 only when the key is taken, so its value tells which goal is
        // current. i_ExitY and i_ExitX must point inside the map.
        if(layer[i_ExitY][i_ExitX]==21)goal="Find The Exit!";
        else goal="Find The Key!";

        w=screenCenterX-(font.stringWidth(goal)>>1);

        g.setColor(255,255,255);
        g.drawString(goal,w,0,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Walks the player one step toward the new target tile:
     *   - While steps remain: advance cameraX/cameraY by
     *     (moveDeltaX/moveDeltaY) and animate the walk
     *   - When the move completes: drain stamina, apply the
     *     step deltas if set, and run onArriveTile
     */
    public final void updatePlayerMove()
    {
        // The decrement comes first. From 4, the camera moves while the value is 3, 2, 1 and 0:
        // four times 4 px across and 2 px up or down, one tile of 16 x 8. The fifth call completes
        // the step and leaves the value at -1.
        moveStepsLeft--;
        if (moveStepsLeft>= 0)
        {
            cameraX += moveDeltaX;
            cameraY += moveDeltaY;

            animFrameTimer ++;
            // animFrameTimer is never negative here, so the walk frame advances on every moving
            // tick.
            if(animFrameTimer >=1)
            {
                animFrameTimer =0;
                walkFrame++;
                if(walkFrame>3)
                    walkFrame= 0;                // reset animation frame counter
            }
        }
        else //move complete
        {
            drainStamina();                                                                                                        //Drain stamina when we walk
            // NW and NE steps change x/y only here, at the end of the move. SE and SW changed them
            // when the step began. movingAlongX tells which kind of step is running.
            if (movingAlongX)
            {
                x+= stepDeltaCol;
                y+= stepDeltaRow;
            }
            f_Moving=false;
            onArriveTile();
        }
    }

    /**
     * Post-movement hook called after the step finishes
     *   - Tile 15 (KEY): pick up, turn the level exit into tile 21,
     *                    show the key message and play a sound
     *   - Tile 21 (exit tile): advance state to 9 (level complete) if the player lives
     *   - Tile 24 (MAP): replace with floor image, set f_Map, i_Message=30, play a sound
     */
    public final void onArriveTile()
    {
        if(layer[y][x] == 15) { // Key
            layer[y][x] = i_FloorImage; // Ground level
            // Opens the exit cell recorded by loadLevel. Stepping onto this 21 is the only way to
            // finish the level.
            layer[i_ExitY][i_ExitX] = 21; // open the level exit
            b_Pose = 6;
            f_KeyMessage=true;
            i_Timer=0;
            if (soundEnabled)
            {
                host.sounds.stopSound(99); // Stop previous sfx
                host.sounds.startSound(7); // Play selected sfx
            }
        }
        else if (layer[y][x] == 21 && health > 0) // Exit to next level
        {
            // State 9 is entered without releasing state 8. Tile and player images stay loaded for
            // the level-complete screen, and only the monster images are dropped. A player whose
            // last health point went on this step gets the game over screen instead.
            stateId = 9;
            loadScreenAssets(stateId);
        }else if(layer[y][x] == 24){ //map
            layer[y][x] = i_FloorImage;                      // Ground level
            b_Pose=6;
            f_Map=true;
            // For 30 ticks input and encounter checks are held back.
            i_Message = 30;
            if (soundEnabled)
            {
                host.sounds.stopSound(99);                    // Stop previous sfx
                host.sounds.startSound(4);                      // Play selected sfx
            }
        }
    }

    /**
     * Reads the keypad and sets up the next step.
     * For each of the 4 directions: set b_Pose to that direction,
     * and if the target tile is walkable start the move.
     * If no key is held, set walkFrame=0 (stand still).
     */
    public final void handleMovementInput()
    {
        // SE
        if (isKeyHeld(6) || isKeyHeld(56))
        {
            // b_Pose picks the direction group even when the target tile is blocked, so the player
            // turns in place.
            b_Pose=6;    //set animation

            // DOWN (MIDP game action 6) or keypad 8. The row changes now, and the camera catches
            // up over the next 4 ticks.
            if (isWalkable(x, y+1))
            {
                f_Moving = true; //flag to indicate movement is in process
                moveStepsLeft = 4;
                moveDeltaX = -4;
                moveDeltaY = -2;
                movingAlongX = false;

                y++;
            }
        }
        // NW
        else if ( isKeyHeld(1) || isKeyHeld(50)) {
            // UP or keypad 2: row minus one, applied through stepDeltaRow when the step completes.
            b_Pose=3;
            if (isWalkable(x, y-1)) {
                f_Moving =  true;
                moveStepsLeft = 4;
                moveDeltaX = 4;
                moveDeltaY = 2;
                stepDeltaCol = 0;
                stepDeltaRow = -1;
                movingAlongX = true;
            }
        }
        // SW
        else if (isKeyHeld(2) || isKeyHeld(52))
        {
            // LEFT or keypad 4: column minus one, applied now.
            b_Pose = 9;
            if (isWalkable(x - 1, y))
            {
                f_Moving = true;
                moveStepsLeft = 4;
                moveDeltaX = 4;
                moveDeltaY = -2;
                movingAlongX = false;
                x--;
            }
        }
        // NE
        else if (isKeyHeld(5) || isKeyHeld(54))
        {
            // RIGHT or keypad 6: column plus one, applied when the step completes.
            b_Pose = 0;
            if (isWalkable(x + 1, y))
            {
                f_Moving = true;
                moveStepsLeft = 4;
                moveDeltaX = -4;
                moveDeltaY = 2;
                //Set the distance to be moved
                stepDeltaCol = 1;
                stepDeltaRow = 0;
                movingAlongX = true;
            }
        }
        else {
            // With no key held, the player stands on the first walk image.
            walkFrame = 0;
        }
    }

    /** Returns whether the given tile can be walked on. **/
    final boolean isWalkable(int x, int y)
    {
        int tile = 0;

        // No bounds check is made: x and y must lie in 0..63. Floors, items, scenery 18..24 and
        // code 30 are walkable. Code 0, obstacles 31..49 and monster tiles 50+ are not.
        tile = layer[y][x];

        //normal tiles and objects
        if (tile > 0 && tile <= 30) {
            return true;
        }
        return false;
    }

    /** Draws all map tiles that are currently visible. **/
    public final void drawMap()
    {
        int i = 0;
        int j = 0;
        // Tile (column i, row j) lands at cameraX-14 + 16*j - 16*(63-i), cameraY-9 + 8*j +
        // 8*(63-i). With the start camera 998/-432 and x=2, y=3 this gives 56, 71, where
        // drawPlayer draws the player.
        int roomX = cameraX - 14; //origin X
        int roomY = cameraY - 9; //origin Y
        int k = 0;

        //Determine the range over which the player can "see"
        computeViewBounds();

        //columns are drawn from the last to the first
        for (i = 63; i >= 0; i--)
        {
            // Columns run from 63 down and rows run upward. Anything drawn later covers what was
            // drawn before, so this order decides which tiles, monsters and the player overlap
            // which.
            for (j = 0; j <= 63; j++)
            {
                //is this part of the map in the player range?
                if (i >= viewMinX && i <= viewMaxX && j >= viewMinY && j <= viewMaxY)
                {
                    k = layer[j][i];

                    // Cells starting below y 138 or right of x 170 are skipped. The player is
                    // still drawn on his own tile.
                    if (roomY + j * 8 < 138 && roomX + j * 16 < 170 && k != 0)
                    {
                        if (k <= 11) //floor tiles
                            tileSprites[k].drawAt(roomX + j * 16, roomY + j * 8, g);
                        else if (k >= 12 && k <= 49) //others are drawn as a single object above the floor tile
                        {
                            // The candle stand uses the light shade of the level floor
                            // (i_FloorImage+2: 1 becomes 3, 4 becomes 6, 7 becomes 9). A random
                            // flame image 50..53 is drawn 30 px above it each frame.
                            if(k == 33){
                                tileSprites[i_FloorImage+2].drawAt(roomX + j * 16, roomY + j * 8, g);
                                tileSprites[k].drawAnchoredBottom(roomX + j * 16, roomY + j * 8, g);
                                tileSprites[50+randomScaled(4)].drawAnchoredBottom(roomX + j * 16-1, roomY + j * 8-30, g);
                            }
                            else{
                                tileSprites[i_FloorImage].drawAt(roomX + j * 16, roomY + j * 8, g);
                                tileSprites[k].drawAnchoredBottom(roomX + j * 16, roomY + j * 8, g);
                            }
                        }
                        else if (k >= 50) //contains a monster
                        {
                            //draw the tile the monster is standing on
                            if(monsters[k - 50].underTile <= 11)
                                tileSprites[monsters[k - 50].underTile].drawAt(roomX + j * 16, roomY + j * 8, g);
                            else
                            {
                                // An object under a monster needs the level floor drawn beneath
                                // it, the same as for items.
                                tileSprites[i_FloorImage].drawAt(roomX + j * 16, roomY + j * 8, g);
                                tileSprites[monsters[k - 50].underTile].drawAnchoredBottom(roomX + j * 16, roomY + j * 8, g);
                            }

                            //updates the monster AI and draws the monster
                            updateAndDrawMonster(k, roomX + j * 16, roomY + j * 8);
                        }
                    }

                    //draw the player when his tile is reached
                    if (x == i && y == j)
                    {
                        // Drawn right after the player's own tile, so objects on cells drawn later
                        // can overlap the player.
                        drawPlayer(); //draw player
                    }
                }
            }

            //update the map position origin to the next column
            roomY += 8;
            roomX -= 16;

        }
    }

    /** Draws the player. **/
    public final void drawPlayer()
    {
        //for the death animation
        int[] smokeFrames={16,16,16,17,17,17,18,18,18,19,19,19};

        if (stateId == 8)
        {
            // While a found message is up, the player holds up the key or the map instead of
            // walking.
            if(f_KeyMessage==true){
                playerSprites[17].drawAnchoredBottomAlt(56,72, g);
                tileSprites[15].draw(73,52, g);
                return;
            }
            if(i_Message>0){
                playerSprites[17].drawAnchoredBottomAlt(56,72, g);
                tileSprites[24].draw(73,52, g);
                return;
            }
            // b_Pose is 0, 3, 6 or 9 and a_ChaseWalk adds 0..2, so the index stays within 0..11.
            playerSprites[b_Pose+a_ChaseWalk[walkFrame]].drawAnchoredBottomAlt(56,72, g);
            return;
        }

        //player is dead
        playerSprites[21].drawAnchoredBottomAlt(56,72, g);

        // Outside state 8 (game over) the crucifix is shown with 12 smoke draws over it, 3 per
        // image. walkFrame was set to 0 on death, so the smoke plays once.
        if (walkFrame <= 11)
        {
            monsterSprites[smokeFrames[walkFrame]].drawAnchoredBottomAlt(56,72, g);
            walkFrame++;
        }
    }

    /** Moves the monster on the given tile and draws it. **/
    public final void updateAndDrawMonster(int k, int roomX, int roomY)
    {
        int l=0;
        byte walkStep=0;

        //index of the monster
        l = k-50;

        // Monsters hold still during a battle and are only drawn.
        if (f_InBattle == false) //only move when there is no battle in progress
        {
            if(monsters[l].animated)
                walkStep=b_Frame;
            else
                walkStep=0;

            // This runs from drawMap, so monsters move only while their tile is inside the view
            // range. Each one moves at most one tile every 16 draws.
            monsters[l].moveTick--;       //decrease movement timer counter for the monster
            if (monsters[l].moveTick <= 0)
            {
                monsters[l].moveTick = 16;
                // state is both the walk direction and the sprite base: 0 is column+1, 3 is row-1,
                // 6 is row+1, 9 is column-1. A blocked monster turns to the next group, wrapping 9
                // back to 0.
                if(monsters[l].state==6)
                {
                    if(isTraversable(monsters[l].row+1,monsters[l].col))
                    {
                        // The saved tile is restored before the move, and the new tile is saved
                        // before k is written, so the map under a monster is never lost.
                        layer[monsters[l].row][monsters[l].col] = monsters[l].underTile;                  //restore the under tile in the map
                        monsters[l].row++;
                        monsters[l].underTile = layer[monsters[l].row][monsters[l].col];                        //store the new under tile
                        layer[monsters[l].row][monsters[l].col] = k;                                           //put the monster on the tile
                    }
                    else
                    {
                        monsters[l].state+=3; //turn to the next direction
                        monsters[l].frame =0;

                        if(monsters[l].state>9) monsters[l].state=0;
                    }
                }
                else if(monsters[l].state==9)
                {
                    if(isTraversable(monsters[l].row,monsters[l].col-1))
                    {
                        layer[monsters[l].row][monsters[l].col] = monsters[l].underTile;
                        monsters[l].col--;
                        monsters[l].underTile = layer[monsters[l].row][monsters[l].col];
                        layer[monsters[l].row][monsters[l].col] = k;
                    }
                    else
                    {
                        monsters[l].state+=3;
                        monsters[l].frame =0;

                        if(monsters[l].state>9) monsters[l].state=0;
                    }
                }
                else if(monsters[l].state==0)
                {
                    if(isTraversable(monsters[l].row,monsters[l].col+1))
                    {
                        layer[monsters[l].row][monsters[l].col] = monsters[l].underTile;
                        monsters[l].col++;
                        monsters[l].underTile = layer[monsters[l].row][monsters[l].col];
                        layer[monsters[l].row][monsters[l].col] = k;
                    }
                    else
                    {
                        monsters[l].state+=3;
                        monsters[l].frame =0;

                        if(monsters[l].state>9) monsters[l].state=0;
                    }
                }
                else if(monsters[l].state==3)
                {
                    if(isTraversable(monsters[l].row-1,monsters[l].col))
                    {
                        layer[monsters[l].row][monsters[l].col] = monsters[l].underTile;
                        monsters[l].row--;
                        monsters[l].underTile = layer[monsters[l].row][monsters[l].col];
                        layer[monsters[l].row][monsters[l].col] = k;
                    }
                    else
                    {
                        monsters[l].state+=3;
                        monsters[l].frame =0;

                        if(monsters[l].state>9) monsters[l].state=0;
                    }
                }
            }

            //every now and again, switch direction
            k=randomScaled(100);
            // k is reused only after its last write to the map. Values 0 and 1 out of 0..99 pick a
            // new random direction, about 2 draws in 100.
            if(k<=1){
                monsters[l].state=(randomScaled(4)*3);
            }
        }

        // The direction base plus 0, 1, 0, 2 gives the walk cycle. A monster that is not animated
        // stays on image 0 of its group.
        monsterSprites[monsters[l].state+a_ChaseWalk[walkStep]].drawAnchoredBottomAlt(roomX, roomY, g);
    }

    /** Returns whether a monster can move onto the given tile. **/
    final boolean isTraversable(int row, int col)
    {
        // Same walkable range as the player, but monsters keep off the key (15), the open exit
        // (21) and wood (10, 11). A monster standing on the exit would replace 21 in layer, and
        // then neither drawFloorLabel nor onArriveTile would find it.
        if( layer[row][col] > 0 && layer[row][col] <= 30) //if it is a floor tile or object
        {
            //do not allow the monster onto the key, the exit or the wood tiles
            if (layer[row][col]!=15 && layer[row][col]!=21 && layer[row][col]!=10 && layer[row][col]!=11) return true;
            return false;
        }
        return false;
    }

	/** Computes the range of tiles currently visible. **/
	public final void computeViewBounds(){
		// The view reaches 6 columns either side, 8 rows back and 4 forward, clamped to 0..63. At
		// x=2, y=3 that is columns 0..8 and rows 0..7.
		viewMaxX = x + 6;
		viewMinX = x - 6;
		viewMaxY = y + 4;
		viewMinY = y - 8;

		if (viewMaxX > 63)		viewMaxX = 63;
		if (viewMinX < 0)		viewMinX = 0;
		if (viewMaxY > 63)		viewMaxY = 63;
		if (viewMinY < 0)		viewMinY = 0;
	}

	/** Loads all tile images **/
	public final void loadTileImages()
	{
		// The index equals the tile code in layer. Codes 25..30 and 41 have no image, so they must
		// not appear in a visible map cell.
		tileSprites = new Sprite[54];                                   //create sprite array

		tileSprites[0] = null;                                         //tile 0 is empty
		tileSprites[1] = new Sprite("/Tiles/Floor_Normal.PNG");//Normal
		tileSprites[2] = new Sprite("/Tiles/Floor_Medium.PNG");
		tileSprites[3] = new Sprite("/Tiles/Floor_Light.PNG");
		tileSprites[4] = new Sprite("/Tiles/Grass_Normal.PNG"); //Normal
		tileSprites[5] = new Sprite("/Tiles/Grass_Medium.PNG");
		tileSprites[6] = new Sprite("/Tiles/Grass_Light.PNG");
		tileSprites[7] = new Sprite("/Tiles/Mud_Normal.PNG"); //Normal
		tileSprites[8] = new Sprite("/Tiles/Mud_Medium.PNG");
		tileSprites[9] = new Sprite("/Tiles/Mud_Light.PNG");
		tileSprites[10] = new Sprite("/Tiles/wood.PNG");
		tileSprites[11] = new Sprite("/Tiles/wood2.PNG");

	    tileSprites[12] = new Sprite("/Items/BlueBottle.PNG");
	    tileSprites[13] = new Sprite("/Items/Floor_armour.PNG");
	    tileSprites[14] = new Sprite("/Items/Floor_food1.PNG");
	    tileSprites[15] = new Sprite("/Items/Floor_key.PNG");
	    tileSprites[16] = new Sprite("/Items/Floor_weapon.PNG");
	    tileSprites[17] = new Sprite("/Items/RedBottle.PNG");

	    tileSprites[18] = new Sprite("/Scenery/Flowers.PNG");
	    tileSprites[19] = new Sprite("/Scenery/Rocks.PNG");
	    tileSprites[20] = new Sprite("/Scenery/Skull.PNG");
	    tileSprites[21] = new Sprite("/Scenery/StepsDown.PNG");
	    tileSprites[22] = new Sprite("/Scenery/OpenDoor_NESE.PNG");
	    tileSprites[23] = new Sprite("/Scenery/OpenDoor_NWSE.PNG");
	    tileSprites[24] = new Sprite("/Items/Map.PNG");
		tileSprites[25] = null;
		tileSprites[26] = null;
		tileSprites[27] = null;
		tileSprites[28] = null;
		tileSprites[29] = null;
		tileSprites[30] = null;

		tileSprites[31] = new Sprite("/Scenery/Barrel.PNG");
		tileSprites[32] = new Sprite("/Scenery/Boulder.PNG");
		tileSprites[33] = new Sprite("/Scenery/CandleStand.PNG");
		tileSprites[34] = new Sprite("/Scenery/CellDoor_NESW.PNG");
		tileSprites[35] = new Sprite("/Scenery/ChestClosed.PNG");
		tileSprites[36] = new Sprite("/Scenery/ClosedDoor_NWSE.PNG");
		tileSprites[37] = new Sprite("/Scenery/ClosedDoor_SWNE.PNG");
		tileSprites[38] = new Sprite("/Scenery/Crate.PNG");
		tileSprites[39] = new Sprite("/Scenery/Mushroom.PNG");
		tileSprites[40] = new Sprite("/Scenery/Grave.PNG");
		tileSprites[41] = null;
		tileSprites[42] = new Sprite("/Scenery/Pillar.PNG");
		tileSprites[43] = new Sprite("/Scenery/PillarBroken.PNG");
		tileSprites[44] = new Sprite("/Scenery/Plant.PNG");
		tileSprites[45] = new Sprite("/Scenery/Statue_SE.PNG");
		tileSprites[46] = new Sprite("/Scenery/Statue_SW.PNG");
		tileSprites[47] = new Sprite("/Scenery/StepsUp.PNG");
		tileSprites[48] = new Sprite("/Scenery/Trapdoor.PNG");

		tileSprites[49] = new Sprite("/Tiles/Floor_LOS.PNG");

		// Candle flame frames, drawn above the candle stand
		tileSprites[50] = new Sprite("/Scenery/Candle_1.PNG");
		tileSprites[51] = new Sprite("/Scenery/Candle_2.PNG");
		tileSprites[52] = new Sprite("/Scenery/Candle_3.PNG");
		tileSprites[53] = new Sprite("/Scenery/Candle_4.PNG");
	}

	/** Unloads all tile images. **/
	public final void unloadTileImages()
	{
		int i = 0;

		for (i = 0; i < 54; i++)
			tileSprites[i] = null;
	}

	/** Loads player image data **/
	public final void loadPlayerImages()
	{
		//allocate player sprite array
		playerSprites = new Sprite[23];

		//Walking in each direction
		playerSprites[0] = new Sprite("/Player/NE_1.PNG");
		playerSprites[1] = new Sprite("/Player/NE_2.PNG");
		playerSprites[2] = new Sprite("/Player/NE_3.PNG");
		playerSprites[3] = new Sprite("/Player/NW_1.PNG");
		playerSprites[4] = new Sprite("/Player/NW_2.PNG");
		playerSprites[5] = new Sprite("/Player/NW_3.PNG");
		playerSprites[6] = new Sprite("/Player/SE_1.PNG");
		playerSprites[7] = new Sprite("/Player/SE_2.PNG");
		playerSprites[8] = new Sprite("/Player/SE_3.PNG");

		playerSprites[9] = new Sprite("/Player/SW_1.PNG");
		playerSprites[10] = new Sprite("/Player/SW_2.PNG");
		playerSprites[11] = new Sprite("/Player/SW_3.PNG");

		//Fighting in Battle
		playerSprites[12] = new Sprite("/Player/Fight_1.PNG");
		playerSprites[13] = new Sprite("/Player/Fight_2.PNG");
		playerSprites[14] = new Sprite("/Player/Fight_3.PNG");
		playerSprites[15] = new Sprite("/Player/Fight_4.PNG");
		playerSprites[16] = new Sprite("/Player/Fight_5.PNG");
		playerSprites[17] = new Sprite("/Player/Fight_6.PNG");

		playerSprites[18] = new Sprite("/Player/Speech.PNG");

		playerSprites[19] = new Sprite("/MenuBack.PNG");
		playerSprites[20] = new Sprite("/Hand.PNG");

		playerSprites[21] = new Sprite("/Player/crucifix.PNG");
		playerSprites[22] = new Sprite("/Player/Head.PNG");

	}

	/** Unloads all player images. **/
	public final void unloadPlayerImages()
	{
		for (int i = 0; i < 23; i++)
			playerSprites[i] = null;
	}

	/** Resets the tile the monsters are standing on to the floor tile **/
	public final void resetMonsterFloor()
	{
		// Run after loadLevel; before that, i_FloorImage may still hold the previous level's
		// floor.
		for (int i = 0; i < 15; i++)
			monsters[i].underTile = i_FloorImage; // setting all monsters to stand over the floor tile initially
	}

    /**
     * Loads the monster images for the current level.
     *   1. Allocate 20 monsterSprites[] slots
     *   2. Level 1-12: the monster set cycles through 1..4 on each new level
     *      (unless reloading): 1 = Bat, 2 = Zombie, 3 = Skeleton, 4 = Ghost.
     *      Level 13-15: always Demon
     *   3. Load 12 walking frames (NE/NW/SE/SW, 3 each) and
     *      4 fighting frames at indices 0-15
     *   4. Append 4 smoke frames at indices 16-19
     */
    public final void loadMonsterImages(boolean bReloading){
        // Indexes 0..11 are the walk groups matching monster states 0, 3, 6, 9. Indexes 12..15 are
        // the battle images, and 16..19 the smoke used for a monster's death and the player's
        // death.
        monsterSprites = new Sprite[20];

        if(level<=12){
            if(!bReloading){
                monsterSet++;
                if(monsterSet>4) monsterSet=1;
            }
            if(monsterSet==1){
                // Bat has two walk images per direction, so index +2 repeats +1.
                monsterSprites[0] = new Sprite("/Monsters/Bat/NE_1.PNG");
                monsterSprites[1] = new Sprite("/Monsters/Bat/NE_2.PNG");
                monsterSprites[2] = new Sprite("/Monsters/Bat/NE_2.PNG");
                monsterSprites[3] = new Sprite("/Monsters/Bat/NW_1.PNG");
                monsterSprites[4] = new Sprite("/Monsters/Bat/NW_2.PNG");
                monsterSprites[5] = new Sprite("/Monsters/Bat/NW_2.PNG");
                monsterSprites[6] = new Sprite("/Monsters/Bat/SE_1.PNG");
                monsterSprites[7] = new Sprite("/Monsters/Bat/SE_2.PNG");
                monsterSprites[8] = new Sprite("/Monsters/Bat/SE_2.PNG");
                monsterSprites[9] = new Sprite("/Monsters/Bat/SW_1.PNG");
                monsterSprites[10] = new Sprite("/Monsters/Bat/SW_2.PNG");
                monsterSprites[11] = new Sprite("/Monsters/Bat/SW_2.PNG");
                monsterSprites[12] = new Sprite("/Monsters/Bat/Fight_1.PNG");
                monsterSprites[13] = new Sprite("/Monsters/Bat/Fight_1.PNG");
                monsterSprites[14] = new Sprite("/Monsters/Bat/Fight_2.PNG");
                monsterSprites[15] = new Sprite("/Monsters/Bat/Fight_3.PNG");
            }else if(monsterSet==2){
                monsterSprites[0] = new Sprite("/Monsters/Zombie/NE_1.PNG");
                monsterSprites[1] = new Sprite("/Monsters/Zombie/NE_2.PNG");
                monsterSprites[2] = new Sprite("/Monsters/Zombie/NE_3.PNG");
                monsterSprites[3] = new Sprite("/Monsters/Zombie/NW_1.PNG");
                monsterSprites[4] = new Sprite("/Monsters/Zombie/NW_2.PNG");
                monsterSprites[5] = new Sprite("/Monsters/Zombie/NW_3.PNG");
                monsterSprites[6] = new Sprite("/Monsters/Zombie/SE_1.PNG");
                monsterSprites[7] = new Sprite("/Monsters/Zombie/SE_2.PNG");
                monsterSprites[8] = new Sprite("/Monsters/Zombie/SE_3.PNG");
                monsterSprites[9] = new Sprite("/Monsters/Zombie/SW_1.PNG");
                monsterSprites[10] = new Sprite("/Monsters/Zombie/SW_2.PNG");
                monsterSprites[11] = new Sprite("/Monsters/Zombie/SW_3.PNG");
                monsterSprites[12] = new Sprite("/Monsters/Zombie/Fight_1.PNG");
                monsterSprites[13] = new Sprite("/Monsters/Zombie/Fight_2.PNG");
                monsterSprites[14] = new Sprite("/Monsters/Zombie/Fight_3.PNG");
                monsterSprites[15] = new Sprite("/Monsters/Zombie/Fight_4.PNG");
            }else if(monsterSet==3){
                monsterSprites[0] = new Sprite("/Monsters/Skeleton/NE_1.PNG");
                monsterSprites[1] = new Sprite("/Monsters/Skeleton/NE_2.PNG");
                monsterSprites[2] = new Sprite("/Monsters/Skeleton/NE_3.PNG");
                monsterSprites[3] = new Sprite("/Monsters/Skeleton/NW_1.PNG");
                monsterSprites[4] = new Sprite("/Monsters/Skeleton/NW_2.PNG");
                monsterSprites[5] = new Sprite("/Monsters/Skeleton/NW_3.PNG");
                monsterSprites[6] = new Sprite("/Monsters/Skeleton/SE_1.PNG");
                monsterSprites[7] = new Sprite("/Monsters/Skeleton/SE_2.PNG");
                monsterSprites[8] = new Sprite("/Monsters/Skeleton/SE_3.PNG");
                monsterSprites[9] = new Sprite("/Monsters/Skeleton/SW_1.PNG");
                monsterSprites[10] = new Sprite("/Monsters/Skeleton/SW_2.PNG");
                monsterSprites[11] = new Sprite("/Monsters/Skeleton/SW_3.PNG");
                monsterSprites[12] = new Sprite("/Monsters/Skeleton/Fight_2.PNG");
                monsterSprites[13] = new Sprite("/Monsters/Skeleton/Fight_1.PNG");
                monsterSprites[14] = new Sprite("/Monsters/Skeleton/Fight_3.PNG");
                monsterSprites[15] = new Sprite("/Monsters/Skeleton/Fight_4.PNG");
            }else if(monsterSet==4){
                monsterSprites[0] = new Sprite("/Monsters/Ghost/NE_1.PNG");
                monsterSprites[1] = new Sprite("/Monsters/Ghost/NE_2.PNG");
                monsterSprites[2] = new Sprite("/Monsters/Ghost/NE_3.PNG");
                monsterSprites[3] = new Sprite("/Monsters/Ghost/NW_1.PNG");
                monsterSprites[4] = new Sprite("/Monsters/Ghost/NW_2.PNG");
                monsterSprites[5] = new Sprite("/Monsters/Ghost/NW_3.PNG");
                monsterSprites[6] = new Sprite("/Monsters/Ghost/SE_1.PNG");
                monsterSprites[7] = new Sprite("/Monsters/Ghost/SE_2.PNG");
                monsterSprites[8] = new Sprite("/Monsters/Ghost/SE_3.PNG");
                monsterSprites[9] = new Sprite("/Monsters/Ghost/SW_1.PNG");
                monsterSprites[10] = new Sprite("/Monsters/Ghost/SW_2.PNG");
                monsterSprites[11] = new Sprite("/Monsters/Ghost/SW_3.PNG");
                monsterSprites[12] = new Sprite("/Monsters/Ghost/Fight_2.PNG");
                monsterSprites[13] = new Sprite("/Monsters/Ghost/Fight_1.PNG");
                monsterSprites[14] = new Sprite("/Monsters/Ghost/Fight_3.PNG");
                monsterSprites[15] = new Sprite("/Monsters/Ghost/Fight_4.PNG");
            }
        }else{ //Demon on the last levels
            monsterSprites[0] = new Sprite("/Monsters/Demon/NE_1.PNG");
            monsterSprites[1] = new Sprite("/Monsters/Demon/NE_2.PNG");
            monsterSprites[2] = new Sprite("/Monsters/Demon/NE_3.PNG");
            monsterSprites[3] = new Sprite("/Monsters/Demon/NW_1.PNG");
            monsterSprites[4] = new Sprite("/Monsters/Demon/NW_2.PNG");
            monsterSprites[5] = new Sprite("/Monsters/Demon/NW_3.PNG");
            monsterSprites[6] = new Sprite("/Monsters/Demon/SE_1.PNG");
            monsterSprites[7] = new Sprite("/Monsters/Demon/SE_2.PNG");
            monsterSprites[8] = new Sprite("/Monsters/Demon/SE_3.PNG");
            monsterSprites[9] = new Sprite("/Monsters/Demon/SW_1.PNG");
            monsterSprites[10] = new Sprite("/Monsters/Demon/SW_2.PNG");
            monsterSprites[11] = new Sprite("/Monsters/Demon/SW_3.PNG");
            monsterSprites[12] = new Sprite("/Monsters/Demon/Fight_2.PNG");
            monsterSprites[13] = new Sprite("/Monsters/Demon/Fight_1.PNG");
            monsterSprites[14] = new Sprite("/Monsters/Demon/Fight_3.PNG");
            monsterSprites[15] = new Sprite("/Monsters/Demon/Fight_4.PNG");
        }

        monsterSprites[16] = new Sprite("/Monsters/smoke_2.PNG");
        monsterSprites[17] = new Sprite("/Monsters/smoke_3.PNG");
        monsterSprites[18] = new Sprite("/Monsters/smoke_4.PNG");
        monsterSprites[19] = new Sprite("/Monsters/smoke_5.PNG");
    }

	/** Unloads monster images. **/
	public final void unloadMonsterImages()
	{
		for (int i = 0; i < 20; i++)
			monsterSprites[i] = null;
	}

    /**
     * Draws the battle screen (state 11):
     *   1. Clear the screen, draw the HUD and the floor tiles
     *   2. If the monster HP <= 0: phase 4, else if player HP <= 0: phase 5
     *   3. Dispatch to the current phase:
     *      1 = player turn (battle menu),
     *      2 = player attack,
     *      3 = monster attack,
     *      4 = monster dies (victory),
     *      5 = player dies
     */
    public final void drawBattleScreen()
    {
        int[] smokeFrames={16,16,16,17,17,17,18,18,18,19,19,19};

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(0,0,0);
        g.fillRect(0, 0, displayWidth, displayHeight);

        //draw Game HUD elements
        drawHud();

        // The Select label shows only while both sides are alive.
        if(health>0 && monsters[i_AttackingMonsterNo].hitPoints>0)
            drawSelectButton();

        //draw the floor tiles
        tileSprites[i_FloorImage].draw(66, 57, g);
        // Three cells of the level's floor in a diagonal row form the battle ground.
        tileSprites[i_FloorImage].draw(50, 65, g);
        tileSprites[i_FloorImage].draw(34, 73, g);

        // Checked every frame. If both sides are at 0, the monster's death wins over the player's.
        if(monsters[i_AttackingMonsterNo].hitPoints<=0) battlePhase=4;
        else if(health<=0) battlePhase=5;

        switch(battlePhase){
            case 1:
                drawBattleMonster();
                updateBattlePlayerSprite();

                drawBattleDamageText();

                drawBattleMenu(); 				//shows the battle options and controls player input

                break;

            case 2:
                drawBattleMonster();
                updateBattlePlayerSprite();

                drawBattleDamageText();

                break;

            case 3:
                drawBattleMonster();
                updateBattlePlayerSprite();

                drawBattleDamageText();

                break;

            case 4: //monster defeated

                playerSprites[17].drawAnchoredBottomAlt(38,72, g); 	//Standing victor
                tileSprites[20].drawAt(75, 56, g); //draw a skull to indicate the creature has been defeated

                drawBattleMonster();

                drawBattleDamageText();

                drawVictoryBanner();

                //the negative hit points are used as a timer
                monsters[i_AttackingMonsterNo].hitPoints--;
                // After death, hitPoints goes on below zero as a timer. From 0 the victory banner
                // stays 40 frames, fewer if the last hit pushed it further below zero.
                if(monsters[i_AttackingMonsterNo].hitPoints<=-40){

                    // Gameplay resumes by setting stateId only. loadScreenAssets(8) would start a
                    // new game instead.
                    f_InBattle = false;

                    //return to gameplay scene
                    stateId=8;

                    // Replacing the 50+ tile removes the monster from the map for good. Floors up
                    // to 9 get a skull; anything else that was under it comes back.
                    if(monsters[i_AttackingMonsterNo].underTile<=9) layer[monsters[i_AttackingMonsterNo].row][monsters[i_AttackingMonsterNo].col] = 20;            //leave a skull
                    else layer[monsters[i_AttackingMonsterNo].row][monsters[i_AttackingMonsterNo].col] = monsters[i_AttackingMonsterNo].underTile;            //restore whatever was under the monster
                }

                break;

            case 5: //player defeated

                playerSprites[22].drawAnchoredBottomAlt(38,72, g); 	//Standing vanquished

                // The first 12 frames draw the smoke over the fallen player, 3 frames per image.
                if (walkFrame <= 11)
                    monsterSprites[smokeFrames[walkFrame]].drawAnchoredBottomAlt(38,72, g);

                monsterSprites[a_MonsterChaseWalk[0]].drawAnchoredBottomAlt(62, 61, g);

                drawBattleDamageText();

                walkFrame++;
                // After 80 frames of the defeat scene the game returns to state 8. There
                // updateGameplayTick sees health <= 0 and opens the game over screen.
                if(walkFrame>=80)
                {
                    walkFrame=0;
                    //return to gameplay scene
                    f_InBattle = false;
                    stateId=8;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws floating damage numbers and transient break messages
     * over the battle screen:
     *   1. i_BreakEquipment != 0: "<item> Broke!" message
     *      (Weapon / Helmet / Shield / Armour), fading 4/frame
     *   2. hp_PlayerDamage > 0: "-N" moving from the player, fading 4/frame
     *   3. hp_MonsterDamage > 0: same for the monster side
     */
    public final void drawBattleDamageText()
    {
        int w = 0;

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        if (i_BreakEquipment!=0)
        {
            //draw item broke message
            g.setColor(i_BreakAlpha,i_BreakAlpha,i_BreakAlpha);
            switch(i_BreakEquipment)
            {
                case 1:
                    w = screenCenterX-(font.stringWidth("Weapon Broke!")>>1);
                    g.drawString("Weapon Broke!",w,1,Graphics.LEFT | Graphics.TOP);
                    break;

                case 2:
                    w = screenCenterX-(font.stringWidth("Helmet Broke!")>>1);
                    g.drawString("Helmet Broke!",w,1,Graphics.LEFT | Graphics.TOP);
                    break;

                case 3:
                    w = screenCenterX-(font.stringWidth("Shield Broke!")>>1);
                    g.drawString("Shield Broke!",w,1,Graphics.LEFT | Graphics.TOP);
                    break;

                case 4:
                    w = screenCenterX-(font.stringWidth("Armour Broke!")>>1);
                    g.drawString("Armour Broke!",w,1,Graphics.LEFT | Graphics.TOP);
                    break;

                default:
                    break;
            }

            // Fades 4 per frame and is gone after 64 frames.
            i_BreakAlpha-=4;
            if(i_BreakAlpha<=0)
            {
                i_BreakEquipment=0;
                i_BreakAlpha=255;
            }

        }

        if(hp_PlayerDamage>0)
        {

            g.setColor(AlphaPlayer,0,0);
            // From Y 90 with accel -10, the number rises to 45 after 9 frames, is back at 90 after
            // 19, and passes 100 on frame 21, when it is cleared.
            g.drawString("-"+hp_PlayerDamage,38, i_PlayerDamageY-20,Graphics.TOP | Graphics.LEFT);
            if(i_PlayerDamageAccel<=8) i_PlayerDamageAccel++;
            i_PlayerDamageY += i_PlayerDamageAccel;
            AlphaPlayer-=4;
            if(AlphaPlayer<=0||i_PlayerDamageY>=100)
            {
                hp_PlayerDamage = 0;
                AlphaPlayer=255;
            }

        }

        if(hp_MonsterDamage>0)
        {
            g.setColor(AlphaMonster,0,0);
            // The same curve from Y 70: back at 70 after 19 frames and cleared on frame 23, at
            // 106.
            g.drawString("-"+hp_MonsterDamage,62, i_MonsterDamageY-13,Graphics.TOP | Graphics.LEFT);

            if(i_MonsterDamageAccel<=8) i_MonsterDamageAccel++;
            i_MonsterDamageY += i_MonsterDamageAccel;
            AlphaMonster-=4;
            if(AlphaMonster<=0||i_MonsterDamageY>=100)
            {
                hp_MonsterDamage = 0;
                AlphaMonster=255;
            }

        }
    }

    /**
     * Draws the "Victory !!" balloon shown when the monster is defeated
     * (battle phase 4)
     */
    public final void drawVictoryBanner()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255,222,173);  //draw fill
        g.fillRect(44,9,60,29);

        g.setColor(181,148,82); //draw border
        g.drawLine(43,9,43,37);
        g.drawLine(103,9,103,37);
        g.drawLine(44,8,102,8);
        g.drawLine(44,38,102,38);

        playerSprites[18].draw(71, 37, g); //draw player speech

        g.setColor(0,0,0);
        g.drawString("Victory !!",48,15,Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Runs one player attack.
     *   1. Hit roll: rnd >= 50 + level hits, otherwise a miss
     *   2. On hit, a second roll >= 20 + level deals
     *        1 + rnd8 + weapon level damage to the monster,
     *      otherwise the weapon loses durability (and may break)
     *   3. Monster HP <= 0 -> victory phase
     */
    public final void playerAttack() {
        int damage = 0;
        int roll = 0;

        roll = randomScaled(100);
        // randomScaled(100) is 0..99, so a hit needs 50+level or more: about 49 in 100 at level 1
        // and about 35 at level 15.
        if (roll >= 50+level) //the attack hits
        {
            if (soundEnabled)
            {
                host.sounds.stopSound(99);
                host.sounds.startSound(3);
            }

            roll = randomScaled(100);
            // Second roll: at level 1, values 21..99 deal damage and the rest wear down the weapon
            // instead.
            if (roll >= 20+level)
            {
                // 1..8 plus the weapon level: the starting dagger (level 1) deals 2..9.
                damage = 1+randomScaled(8);
                damage += inventorySlots[15].level;
                monsters[i_AttackingMonsterNo].hitPoints -= damage;
                hp_MonsterDamage = damage;
                f_PlayerAttack = true;
                AlphaMonster = 255;
                i_MonsterDamageAccel = -10; 				//set initial accleration
                i_MonsterDamageY = 70; 				//set initial damage Y position
                if (monsters[i_AttackingMonsterNo].hitPoints <= 0) //the monster is dead
                {
                    battlePhase = 4;
                    // The smoke animation starts from frame 0.
                    monsters[i_AttackingMonsterNo].frame = 0;
                    if (soundEnabled)
                    {
                        host.sounds.stopSound(99);
                        return;
                    }
                }
            }
            else //the weapon takes the damage
            {
                // Each miss on the monster wears off 3..10 durability. The starting dagger's 60
                // lasts at least 6 such rolls.
                inventorySlots[15].cost -= 3+ randomScaled(8);	//reduce the weapon durability
                if (inventorySlots[15].cost <= 0)
                {
                    // With no weapon, power and cost are both 0, so the slot is cleared without
                    // the broke message.
                    if (inventorySlots[15].power != 0)
                    {
                        i_BreakEquipment = 1; //tell the player it has broken
                        i_BreakAlpha = 255;
                    }
                    //remove the weapon
                    inventorySlots[15].power = inventorySlots[15].cost = inventorySlots[15].level = inventorySlots[15].row = inventorySlots[15].col=0;
                    return;
                }
            }
        }
        else
        {
            //attack missed
            f_PlayerAttack = false;
            if (soundEnabled)
            {
                host.sounds.stopSound(99);
                host.sounds.startSound(6);
            }
        }
    }

    /**
     * Runs one monster attack.
     *   1. Defence score = (helmet + shield + armour level) * 10
     *   2. Hit roll: rnd > 70 - level hits, otherwise a miss
     *   3. On hit, a second roll > defence score deals
     *        1 + rnd4 + monster tier damage to the player,
     *      otherwise the shield, armour or helmet (in that order)
     *      loses durability and may break
     *   4. Player HP <= 0 -> player death phase
     */
    public final void monsterAttack() {
        int hitRoll = 0;
        int blockRoll = 0;
        int currentDamage = 0;
        int defenceScore = 0;

        // Slot 16 is the helmet, 18 the armour and 17 the shield. The levels rollItemStats can
        // give are at most 1, 3 and 2, so the score is 0..60.
        defenceScore = 10 *(inventorySlots[16].level
            +inventorySlots[18].level
            +inventorySlots[17].level);

        hitRoll = randomScaled(100);
        // At level 1, values 71..99 hit; at level 15, values 56..99 hit.
        if (hitRoll  > 70 - level) //percentage chance for current difficulty
        {
            blockRoll = randomScaled(100);
            // blockRoll is 0..99, so a defence of 30 lets the values 31..99 through.
            if (blockRoll > defenceScore) //the player takes the damage
            {
                f_MonsterAttack = true;

                // The hit sound is left alone when the player's own attack hit in this round.
                if (soundEnabled && !f_PlayerAttack)
                {
                    host.sounds.stopSound(99);						//stop any previous sfx
                    host.sounds.startSound(3);
                }

                // 1..4 plus the tier spawnMonster gave: 0, 1, 2, 4 or 8.
                currentDamage= 1+randomScaled(4)+monsters[i_AttackingMonsterNo].tier;
                health -= currentDamage;
                AlphaPlayer = 255;
                hp_PlayerDamage = currentDamage;
                i_PlayerDamageAccel = -10; 				//set initial accleration
                i_PlayerDamageY = 90; 				//set initial damage Y position

                if (health  <= 0)
                {
                    battlePhase = 5;
                    // walkFrame 0 starts the defeat animation and its 80-frame timer.
                    walkFrame = 0;
                    return;
                }
            }
            else if (inventorySlots[17].power != 0) //Shield gets depleted first
            {
                // Blocked hits wear 3..12 durability off the shield first, then the armour, then
                // the helmet. Only the first equipped one of these is worn per hit.
                inventorySlots[17].cost -= 3 + randomScaled(10);
                if (inventorySlots[17].cost  <= 0)
                {
                    if (inventorySlots[17].power != 0)
                    {
                        i_BreakEquipment = 3; //tell the player it has broken
                        i_BreakAlpha = 255;
                    }
                    inventorySlots[17].power = inventorySlots[17].cost = inventorySlots[17].level = inventorySlots[17].row = inventorySlots[17].col=0;
                    return;
                }
            }
            else if (inventorySlots[18].power != 0) //Armour next
            {
                inventorySlots[18].cost -= 3 + randomScaled(10);
                if (inventorySlots[18].cost  <= 0)
                {
                    inventorySlots[18].power = inventorySlots[18].cost = inventorySlots[18].level = inventorySlots[18].row = inventorySlots[18].col=0;
                    i_BreakEquipment = 4; //tell the player it has broken
                    i_BreakAlpha = 255;
                    return;
                }
            }
            else if (inventorySlots[16].power != 0) //Helmet last
            {
                inventorySlots[16].cost -= 3 + randomScaled(10);
                if (inventorySlots[16].cost  <= 0)
                {
                    inventorySlots[16].power = inventorySlots[16].cost = inventorySlots[16].level = inventorySlots[16].row = inventorySlots[16].col=0;
                    i_BreakEquipment = 2; //tell the player it has broken
                    i_BreakAlpha = 255;
                    return;
                }
            }
        }
        else
        {
            f_MonsterAttack = false;
        }
    }

    /**
     * Draws the in-battle Attack / Inventory / Run Away menu and
     * handles input after a 5-tick delay:
     *   - keys 5/54: next option, keys 2/52: previous option
     *   - fire: Attack -> drain stamina and go to phase 2,
     *           Inventory -> state 12,
     *           Run Away -> 70% chance to lose 2..11 health, then back to state 8
     */
    public final void drawBattleMenu()
    {
        int roll = 0;

        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        //flash the menu items
        colorFade+=32;
        if(colorFade>255) colorFade=0;

        //draw menu options
        if(menuSelection==0)
            drawMenuItem(0,"<< Attack >>",screenCenterX-(font.stringWidth("<< Attack >>")>>1), 96);
        else if(menuSelection==1)
            drawMenuItem(1,"<< Inventory >>",screenCenterX-(font.stringWidth("<< Inventory >>")>>1), 96);
        else
            drawMenuItem(2,"<< Run Away >>",screenCenterX-(font.stringWidth("<< Run Away >>")>>1), 96);

        stateTimer++;

        // The delay stops the key that started the battle from acting on this menu.
        if(stateTimer>5)
        {
            //If the RIGHT button is pressed...
            if(isKeyReleased(5) || isKeyReleased(54))
            {
                if(soundEnabled)
                {
                    host.sounds.stopSound(99);
                    host.sounds.startSound(4);
                }
                // RIGHT or keypad 6 moves to the next option, and LEFT or keypad 4 to the previous
                // one, wrapping 0..2.
                if(++menuSelection>2){
                    menuSelection=0;
                    return;
                }
            }
            else if(isKeyReleased(2) || isKeyReleased(52))
            {
                if(soundEnabled)
                {
                    host.sounds.stopSound(99);
                    host.sounds.startSound(4); //play selected sfx
                }
                if(--menuSelection<0)
                {
                    menuSelection=2;
                    return;
                }
            }
            else if(isKeyReleased(53) || isKeyReleased(8) || isKeyReleased(121)) //FIRE OR SELECT
            {
                // These are reset before any branch, so the attack phase, the inventory return and
                // the next menu all start their counters from 0.
                animFrameTimer=0;
                walkFrame=0;
                monsters[i_AttackingMonsterNo].frame =0;
                f_MonsterAttack=f_PlayerAttack=false;
                switch(menuSelection)
                {
                    case 0:						//FIGHT MENU SELECTED
                        // Each attack costs one stamina point, or one health point at zero
                        // stamina.
                        drainStamina();

                        battlePhase = 2;
                        break;

                    case 1:						//SHOW INVENTORY MENU
                        // Coming back from the inventory sends the battle to phase 3.
                        this.stateId=12;
                        loadScreenAssets(stateId);
                        break;

                    case 2:						//RUN AWAY!
                        // Values 0..70 cost 2..11 health, about 71 rolls in 100. Health may fall
                        // to 0 here; the next gameplay tick then ends the game.
                        roll = randomScaled(100);
                        if(roll <= 70)
                            health -= 2+randomScaled(10); //consequence for trying to run away

                        f_InBattle = false;
                        f_RunMsg=true;
                        // The run message lasts 100 ticks and holds off encounter checks
                        // meanwhile, giving the player time to walk away.
                        i_RunMsg=100;
                        this.stateId=8;

                        hp_PlayerDamage = hp_MonsterDamage=0; //reset animation effects
                        i_BreakEquipment=0;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Advances player battle animation frame and draws
     * the correct combat pose per phase
     */
    public final void updateBattlePlayerSprite()
    {
        switch(battlePhase)
        {
            case 1: //Pick actions screen

                //handle animation counters
                animFrameTimer++;
                // Every 3 frames the player's idle frame and the monster frame both advance, each
                // cycling 0..3.
                if(animFrameTimer>=3)
                {
                    animFrameTimer=0;
                    walkFrame++;
                    if(walkFrame>3)
                        walkFrame= 0;
                    monsters[i_AttackingMonsterNo].frame +=1;
                    if (monsters[i_AttackingMonsterNo].frame>3)
                        monsters[i_AttackingMonsterNo].frame =0;
                }

                //draw the player sprites
                if(inventorySlots[15].power==0) //unarmed
                    playerSprites[0].drawAnchoredBottomAlt(38,72, g);
                else //armed
                    playerSprites[a_AttackWalk[walkFrame]].drawAnchoredBottomAlt(38,72, g);
                break;

            case 2: //Attack phase

                animFrameTimer++;
                // Phase 2 lasts 8 frames before the attack roll, then hands over to the monster.
                if(animFrameTimer>=8)
                {
                    animFrameTimer=0;
                    if(health>0)
                        playerAttack();
                    battlePhase=3; //monster turn
                }

                //draw the player sprites
                if(inventorySlots[15].power==0) //unarmed
                    playerSprites[16].drawAnchoredBottomAlt(38,72, g);
                else //armed
                    playerSprites[14].drawAnchoredBottomAlt(38,72, g);
                break;

            case 3:
                // drawBattleMonster runs first and also advances animFrameTimer in phase 3, so it
                // climbs by 2 a frame. The monster attacks on frame 10, and its attack pose (value
                // <= 10) shows for the first 5 frames.
                animFrameTimer++;

                //monster attack after 20 frames
                if(animFrameTimer>=20)
                {
                    animFrameTimer=0;
                    if(monsters[i_AttackingMonsterNo].hitPoints>0)
                        monsterAttack();
                    battlePhase = 1;                            //return to the action choice menu
                }

                //draw the player sprites
                if(f_MonsterAttack)												//the player was hit
                    playerSprites[15].drawAnchoredBottomAlt(38,72, g);
                else if(inventorySlots[15].power==0) 			    			//unarmed
                    playerSprites[0].drawAnchoredBottomAlt(38,72, g);
                else 															//armed
                    playerSprites[a_AttackWalk[walkFrame]].drawAnchoredBottomAlt(38,72, g);
                break;

            default:
                break;
        }
    }

    /**
     * Advances monster battle animation frame and draws
     * the correct combat pose per phase
     */
    public final void drawBattleMonster()
    {
        switch(battlePhase)
        {
            case 1:
                // The frame 0..3 selects images 9, 9, 12, 12.
                monsterSprites[a_MonsterChaseWalk[monsters[i_AttackingMonsterNo].frame]].drawAnchoredBottomAlt(62, 61, g);
                break;

            case 2:
                if(f_PlayerAttack) //hit the monster
                {
                    monsterSprites[14].drawAnchoredBottomAlt(62, 61, g);
                }
                else //missed
                {
                    monsterSprites[a_MonsterChaseWalk[monsters[i_AttackingMonsterNo].frame]].drawAnchoredBottomAlt(62, 61, g);
                }
                break;

            case 3:
                animFrameTimer++;
                if(animFrameTimer<=10)
                    monsterSprites[15].drawAnchoredBottomAlt(62, 61, g); //ATTACK
                else
                    monsterSprites[13].drawAnchoredBottomAlt(62, 61, g);
                break;

            case 4: //monster goes up in smoke
                animFrameTimer++;
                // Smoke frames 16..19 show 4 frames each. At frame 4 nothing is drawn, so the
                // monster stays gone for the rest of the victory timer.
                if(animFrameTimer>=4)   //manage animation speed
                {
                    animFrameTimer=0;
                    monsters[i_AttackingMonsterNo].frame +=1;
                    if (monsters[i_AttackingMonsterNo].frame>3)
                        monsters[i_AttackingMonsterNo].frame =4;
                }

                if (monsters[i_AttackingMonsterNo].frame<=3)
                    monsterSprites[16+monsters[i_AttackingMonsterNo].frame].draw(75,41, g);

                break;

            default:
                break;
        }
    }

    /**
     * Takes one point of stamina, or one point of health
     * when no stamina is left
     */
    public final void drainStamina()
    {
        // With 0 stamina and 20 health, 20 more steps or attacks kill the player.
        if(stamina>0)
            stamina--;
        else
            health--;
    }

    /**
     * Inventory screen (state 12):
     *   - draws the selection box, the bars of the selected item,
     *     the labels and the name of every slot
     *   - keys 6/56 or 1/50: move the cursor (b_InvCurrentY, 15..22)
     *   - keys 53/8: swap the selected item with the held item (slot 23)
     *   - key 120: use the selected item
     *   - key 121: put the held item on the floor and leave the screen,
     *     back to battle phase 3 if in battle
     */
    public final void updateInventoryScreen()
    {
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(255,255,255);
        g.drawImage(imgOverlay,0,0, Graphics.LEFT | Graphics.TOP);

        drawSelectionBox(); //draw selection reactangle

        //draw bars to indicate the selected item's status
        drawInventoryBars();

        drawExitLabel();

        //draw item in every slot
        drawItemName(15, 43, 1); //Weapon
        drawItemName(16, 43, 16); //Helmet
        drawItemName(17, 43, 31); //Shield
        drawItemName(18, 43, 47); //Armour
        drawItemName(19, 43, 66); //Items
        drawItemName(20, 43, 81);
        drawItemName(21, 43, 96);
        drawItemName(22, 43, 111);
        drawItemName(23, 43, 131); //Queued for take/place action

        //If the DOWN button or 8 is pressed, move the inventory selection bar down
        if (isKeyReleased(6) || isKeyReleased(56))
        {
            if (soundEnabled)
            {
                host.sounds.stopSound(99);
                host.sounds.startSound(4); 			//play selected sfx
            }
            b_InvCurrentY++;
            if(b_InvCurrentY>22) b_InvCurrentY= 15;
            return;
        }

        //If the UP button or 2 is pressed, move the inventory selection bar up
        else if (isKeyReleased(1) || isKeyReleased(50))
        {
            if (soundEnabled)
            {
                host.sounds.stopSound(99);
                host.sounds.startSound(4); //play selected sfx
            }
            b_InvCurrentY--;
            if(b_InvCurrentY<15) b_InvCurrentY= 22;
            return;
        }

        if(isKeyReleased(53) || isKeyReleased(8)) //FIRE OR SELECT BUTTON
        {
            swapItem();
        }
        else if(isKeyReleased(120))
            useItem(); //use a stackable item
        else if(isKeyReleased(121)) //exit
        {
            imgOverlay=null;

            // A held item goes to the floor. With nothing held, an item tile becomes plain floor,
            // which removes the tile of an item picked up when the screen opened.
            b_InvCurrentY= 22;
            //If an item is held, put it on the floor
            if(inventorySlots[23].power != 0)
                dropItemOnFloor();
            else if(layer[y][x] >= 12 && layer[y][x] <= 17)
                layer[y][x] = i_FloorImage;

            // Both exits set stateId without loadScreenAssets, which keeps the level as it is. In
            // battle, phase 3 gives the monster its attack, so opening the inventory costs the
            // player a round.
            if(f_InBattle)      //return to the battle, the monster attacks
            {
                battlePhase = 3;
                stateId=11;
            }
            else
                stateId=8;     //go to gameplay
        }
    }

    /**
     * Draws the bar meters for the currently selected item:
     *   - Ration / potions: durability bar and the eat/drink label
     *   - armour, shields, helmet: durability and defence bars
     *   - weapons: durability and power bars
     */
    public final void drawInventoryBars()
    {
        g.setColor(255,255,255);

        switch(inventorySlots[b_InvCurrentY].power)
        {
            case 0: //Nothing, no bars
                return;

            case 1: //Ration
            case 2: //Health Potion
            case 3: //Stamina Potion
                drawDurabilityBar(7, 111);

                //draw the hints now
                drawEatDrinkLabel();
                break;

            case 4: //Armour all types
            case 5:
            case 6:
            case 7:
            case 8:
                drawThreeBars(7, 111);
                break;

            case 9: //Weapons
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                drawRedBlueBars(7, 111);
                break;

            default:
                break;
        }
    }

    /** Draws the durability bar. **/
    public final void drawDurabilityBar(int x, int y)
    {
        int durabilityHeight = 0;

        // Half the cost, at most 50 px, growing up from y 141: a cost of 60 gives a 30 px bar.
        durabilityHeight = inventorySlots[b_InvCurrentY].cost/2;
        if(durabilityHeight>50) durabilityHeight=50;
        g.setColor(64,64,255);
        g.fillRect(x+1, 141-durabilityHeight, 7, durabilityHeight);
    }

    /** Draws the durability and power bar meters. **/
    public final void drawRedBlueBars(int x,int y)
    {
        int powerHeight = 0;
        int durabilityHeight = 0;

        durabilityHeight = inventorySlots[b_InvCurrentY].cost/2;
        if(durabilityHeight>50) durabilityHeight=50;

        //weapon power
        powerHeight=inventorySlots[b_InvCurrentY].level*10;
        // 10 px per weapon level, at most 50.
        if(powerHeight>50) powerHeight=50;

        g.setColor(255,64,64);
        g.fillRect(x+9, 141-powerHeight, 7, powerHeight);
        g.setColor(64,64,255);
        g.fillRect(x+1, 141-durabilityHeight, 7, durabilityHeight);
    }

    /** Draws the durability, total defence and item defence bar meters. **/
    public final void drawThreeBars(int x, int y)
    {
        int defenceHeight = 0;
        int totalDefence = 0;
        int durabilityHeight = 0;

        durabilityHeight = inventorySlots[b_InvCurrentY].cost/2;
        if(durabilityHeight>50) durabilityHeight=50;

        //total defence of helmet, shield and armour
        totalDefence=10*(inventorySlots[16].level
                    +inventorySlots[18].level
                    +inventorySlots[17].level);

        // Total defence bar, with the selected item's own level drawn over it in lighter green,
        // both at 10 px per level.
        defenceHeight=totalDefence;
        if(defenceHeight>50) defenceHeight=50;

        g.setColor(0,128,0);
        g.fillRect(x+16, 141-defenceHeight, 7, defenceHeight);
        g.setColor(64,255,64);
        g.fillRect(x+16, 141-(inventorySlots[b_InvCurrentY].level*10), 7, (inventorySlots[b_InvCurrentY].level*10));
        g.setColor(64,64,255);
        g.fillRect(x+1, 141-durabilityHeight, 7, durabilityHeight);
    }

    /**
     * Uses the selected item:
     *   - Health potion: adds its value to health (max 100)
     *   - Stamina potion: adds 5 times its value to stamina (max 500)
     *   - Ration: adds half its value to health and 5 times that to stamina
     */
    public final void useItem()
    {
        if (soundEnabled)
        {
            host.sounds.stopSound(99);                    //stop any previous sfx
            host.sounds.startSound(2);
        }

        if(inventorySlots[b_InvCurrentY].power==2) //Health potion
        {
            // A health potion adds its cost, 50 for the starting one, capped at 100.
            health += inventorySlots[b_InvCurrentY].cost;
            if(health>100) health=100;
            inventorySlots[b_InvCurrentY].power=0;
            inventorySlots[b_InvCurrentY].cost=0;
        }
        else if(inventorySlots[b_InvCurrentY].power==3) //Stamina potion
        {
            // Cost 40 gives 200 stamina, capped at 500.
            stamina += (inventorySlots[b_InvCurrentY].cost*5);
            if(stamina>500) stamina=500;
            inventorySlots[b_InvCurrentY].power=0;
            inventorySlots[b_InvCurrentY].cost=0;
        }
        else if(inventorySlots[b_InvCurrentY].power==1) //Food ration
        {
            // The division comes first: cost 55 gives 27 health and 27*5 = 135 stamina.
            health += inventorySlots[b_InvCurrentY].cost/2;               // Eat ration
            stamina += (inventorySlots[b_InvCurrentY].cost/2*5);
            if(health>100) health=100;
            if(stamina>500) stamina=500;
            inventorySlots[b_InvCurrentY].power=0;
            inventorySlots[b_InvCurrentY].cost=0;
        }

        //clear these values once the item is used up; a weapon or armour keeps its level
        if(inventorySlots[b_InvCurrentY].power==0)
            inventorySlots[b_InvCurrentY].row = inventorySlots[b_InvCurrentY].col=inventorySlots[b_InvCurrentY].level = 0;
    }

    /**
     * Swaps the held item (slot 23) with the selected inventory slot:
     *   1. Both hold an item and the held item fits the slot
     *      (items slots 19-22, weapon 15, helmet 16, shield 17,
     *      armour 18): the items are swapped.
     *   2. Nothing is held: the selected item is taken into slot 23.
     *   3. An item is held and the selected slot is empty and fits:
     *      the held item is put into the slot.
     */
    public final void swapItem()
    {
        int heldPower = 0;
        int heldCost = 0;
        int heldLevel = 0;

        if(inventorySlots[23].power > 0 && inventorySlots[b_InvCurrentY].power>0)
        {
            // Slots 19..22 accept any item. Slot 15 takes only weapons (power 9 and up), 16 the
            // helmet (8), 17 shields (6, 7) and 18 armour (4, 5). A held item that fits none of
            // these stays held.
            if( (b_InvCurrentY>=19 && b_InvCurrentY<=22) ||   						//stackable item slots
                (b_InvCurrentY==15 && inventorySlots[23].power>=9) ||   			//weapon
                (b_InvCurrentY==16 && inventorySlots[23].power==8) ||					//helmet
                (b_InvCurrentY==17 && (inventorySlots[23].power==6||inventorySlots[23].power==7)) ||//shield
                (b_InvCurrentY==18 && (inventorySlots[23].power==4||inventorySlots[23].power==5)) )       //armour
            {
                //swap the items with temp values
                heldPower=inventorySlots[23].power;
                heldCost=inventorySlots[23].cost;
                heldLevel=inventorySlots[23].level;

                inventorySlots[23].power=inventorySlots[b_InvCurrentY].power;
                inventorySlots[23].cost=inventorySlots[b_InvCurrentY].cost;
                inventorySlots[23].level=inventorySlots[b_InvCurrentY].level;
                // row and col take the player's, tying the item to the tile the player stands on
                // when it is dropped.
                inventorySlots[23].row  =y;
                inventorySlots[23].col  =x;

                inventorySlots[b_InvCurrentY].power=heldPower;
                inventorySlots[b_InvCurrentY].cost=heldCost;
                inventorySlots[b_InvCurrentY].level=heldLevel;
                inventorySlots[b_InvCurrentY].row = y;
                inventorySlots[b_InvCurrentY].col = x;
                return;
            }
        }
        else if(inventorySlots[23].power==0) //no item held
        {
            if(inventorySlots[b_InvCurrentY].power>0)
            {
                //take the selected item into the held slot
                inventorySlots[23].power=inventorySlots[b_InvCurrentY].power;
                inventorySlots[23].cost=inventorySlots[b_InvCurrentY].cost;
                inventorySlots[23].level=inventorySlots[b_InvCurrentY].level;
                inventorySlots[23].row  =y;
                inventorySlots[23].col  =x;
                //And clear the previous inventory slot
                inventorySlots[b_InvCurrentY].power=inventorySlots[b_InvCurrentY].cost=inventorySlots[b_InvCurrentY].level=inventorySlots[b_InvCurrentY].row=inventorySlots[b_InvCurrentY].col=0;
                return;
            }
        }
        else if( inventorySlots[23].power>0 && inventorySlots[b_InvCurrentY].power==0 &&
                ((b_InvCurrentY>=19 && b_InvCurrentY<=22) || 						//stackable item slots
                (b_InvCurrentY==15 && inventorySlots[23].power >= 9) ||   			//weapon
                (b_InvCurrentY==16 && inventorySlots[23].power == 8) ||					//helmet
                (b_InvCurrentY==17 && (inventorySlots[23].power==6||inventorySlots[23].power==7)) ||//shield
                (b_InvCurrentY==18 && (inventorySlots[23].power==4||inventorySlots[23].power==5))))      //armour
        {
            //put the held item into the selected slot
            inventorySlots[b_InvCurrentY].power=inventorySlots[23].power;
            inventorySlots[b_InvCurrentY].cost=inventorySlots[23].cost;
            inventorySlots[b_InvCurrentY].level=inventorySlots[23].level;
            inventorySlots[b_InvCurrentY].row  =y;
            inventorySlots[b_InvCurrentY].col  =x;

            //And clear the held slot
            inventorySlots[23].power=inventorySlots[23].cost=inventorySlots[23].level=inventorySlots[23].row=inventorySlots[23].col=0;
        }
    }

    /**
     * Drops the held item (slot 23) onto the floor at the player position:
     *   - sets the item tile for the item type on layer[y][x]
     *   - stores the item in the first empty floor slot (0-14 or 24-31)
     */
    public final void dropItemOnFloor()
    {
        int i = 0;

        // The tile shows only the item group. The exact type, cost and level live in the floor
        // slot.
        switch(inventorySlots[23].power)
        {
            case 1: //Ration
                layer[y][x] = 14;
                break;

            case 2: //Health potion
                layer[y][x] = 12;
                break;

            case 3: //Stamina potion
                layer[y][x] = 17;
                break;

            case 4: //Armour all types
            case 5:
            case 6:
            case 7:
            case 8:
                layer[y][x] = 13;
                break;

            case 9: //Weapon
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                layer[y][x] = 16;
                break;

            default:
                break;
        }

        for(i=0;i<32;i++)
        {
            // The first empty floor slot is used. Slots 15..23 are skipped because they are the
            // equipment, carried and held slots.
            if((i<=14||(i>=24&&i<=31)) && inventorySlots[i].power==0)
            {
                inventorySlots[i].power=inventorySlots[23].power;
                inventorySlots[i].cost=inventorySlots[23].cost;
                inventorySlots[i].level=inventorySlots[23].level;
                inventorySlots[i].row = y;
                inventorySlots[i].col = x;

                inventorySlots[23].power=inventorySlots[23].cost=inventorySlots[23].level=inventorySlots[23].row=inventorySlots[23].col=0;
                return;
            }
        }
    }

    /** Draws the selection rectangle. **/
    public final void drawSelectionBox()
    {
        int row = 0;
        int [][] rowBounds;

        // Rows 0..7 belong to cursor slots 15..22. Row 8 frames slot 23, which the cursor (15..22)
        // never selects.
        row=b_InvCurrentY-15;	//rebase the number for the row selection

        rowBounds = new int[][]
                {{2,17},
                        {17,32},
                        {32,47},
                        {47,62},
                        {66,81},
                        {81,96},
                        {96,111},
                        {111,126},
                        {131,146}};

        colorFade+=32;
        if(colorFade>255) colorFade=0;

        g.setColor(colorFade,colorFade,0);
        g.drawLine(40,rowBounds[row][0]	,40	 ,rowBounds[row][1]); 		//left
        g.drawLine(123,rowBounds[row][0]	,123 ,rowBounds[row][1]); 			//right

        g.drawLine(40	,rowBounds[row][0]	,123 ,rowBounds[row][0]);			//top
        g.drawLine(40	,rowBounds[row][1]	,123 ,rowBounds[row][1]);			//bottom
    }

    /**
     * Draws the item name for one inventory slot.
     *
     * @see #inventorySlots
     */
    public final void drawItemName(int slot, int x, int y)
    {
        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(128,128,128);

        switch(inventorySlots[slot].power)
        {
            case 0:
                g.drawString("Nothing",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 1: //Ration
                g.drawString("Ration",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 2: //Health potion
                g.drawString("Health Elixier",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 3: //Stamina potion
                g.drawString("Stamina Elixier",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 4: //Armour
                g.drawString("Light Armour",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 5: //Armour
                g.drawString("Metal Armour",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 6: //Shield
                g.drawString("Wood Shield",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 7: //Shield
                g.drawString("Metal Shield",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 8: //Helmet
                g.drawString("Metal Helmet",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 9:									//Weapons
                g.drawString("Dagger",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 10:								//Weapons
                g.drawString("Short Sword",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 11:								//Weapons
                g.drawString("Long Sword",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 12:								//Weapons
                g.drawString("Club",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 13:								//Weapons
                g.drawString("Mace",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 14:								//Weapons
                g.drawString("Staff",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            case 15:								//Weapons
                g.drawString("Axe",x,y,Graphics.TOP | Graphics.LEFT);
                break;

            default:
                break;
        }
    }

    // ********************************* METHODS ********************************

    /** Creates the inventory objects. **/
    public final void createInventory()
    {
        int i = 0;

        for(i=0;i<32;i++){
            inventorySlots[i] = new Slot();
        }

        i_InvNumber=0;
    }

    /** Frees the inventory object array. **/
    public final void destroyInventory()
    {
        int i = 0;

        for(i=0;i<32;i++){
            inventorySlots[i] = null;
        }
        i_InvNumber=0;
    }

    /** Clears the inventory and gives the starting items. **/
    public final void clearInventoryGrid()
    {
        int i = 0;

        for(i=0;i<32;i++)
        {
            inventorySlots[i].row=0;
            inventorySlots[i].col=0;
            inventorySlots[i].power=0;
            inventorySlots[i].cost=0;
        }

        //starting weapon (Dagger)
        inventorySlots[15].row	=inventorySlots[15].col=0;
        inventorySlots[15].power=9;
        inventorySlots[15].cost	=60;
        inventorySlots[15].level=1;

        //starting health potion
        inventorySlots[19].row	=inventorySlots[19].col=0;
        inventorySlots[19].power=2;
        inventorySlots[19].cost	=50;
        inventorySlots[19].level=0;

        i_InvNumber=0;
    }

    /**
     * Picks up the item lying on the player's tile into the held slot 23,
     * searching the floor slots 0-14 and then 24-31.
     **/
    public final void pickUpItem()
    {
        int i = 0;

        for(i=0;i<=14;i++)
        {
            // Floor items are matched by position. With two items recorded on one tile, the lower
            // slot is taken first.
            if(inventorySlots[i].row==y && inventorySlots[i].col==x)
            {
                inventorySlots[23].power=inventorySlots[i].power;
                inventorySlots[23].cost =inventorySlots[i].cost;
                inventorySlots[23].level=inventorySlots[i].level;
                inventorySlots[23].row =y;
                inventorySlots[23].col =x;

                //remove the item from the floor
                inventorySlots[i].power=inventorySlots[i].cost=inventorySlots[i].level=inventorySlots[i].row=inventorySlots[i].col=0;
                return;
            }
        }

        for(i=24;i<=31;i++)
        {
            if(inventorySlots[i].row==y && inventorySlots[i].col==x)
            {
                inventorySlots[23].power=inventorySlots[i].power;
                inventorySlots[23].cost =inventorySlots[i].cost;
                inventorySlots[23].level=inventorySlots[i].level;
                inventorySlots[23].row =y;
                inventorySlots[23].col =x;

                //remove the item from the floor
                inventorySlots[i].power=inventorySlots[i].cost=inventorySlots[i].level=inventorySlots[i].row=inventorySlots[i].col=0;
                return;
            }
        }
    }

    /** Draws the eat/drink label at bottom right. **/
    public final void drawEatDrinkLabel()
    {
        int w = 0;

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255, 255, 255);
        w = displayWidth-(font.stringWidth("Eat/Drink")+1);
        g.drawString("Eat/Drink",w,displayHeight-12,Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the inventory exit label. **/
    public final void drawExitLabel()
    {
        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255, 255, 255);

        //draw exit text at bottom left
        g.drawString("Exit",1,displayHeight-12,Graphics.TOP | Graphics.LEFT);
    }

    /** Draws a repeating background tile. **/
    public final void drawTitleBackground()
    {
        int x = 0;

        // Repeats the background every 32 px: four copies across 128.
        for (x = 0; x < displayWidth; x += 32)                               //Horizontal
            g.drawImage(imgBackground, x, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the gameplay control hints at the bottom:
     * "Pause" on the right, "Inventory" on the left
     */
    public final void drawPauseInventoryLabels()
    {
        int w = 0;

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);

        g.setColor(255, 255, 255);
        w = displayWidth-((font.stringWidth("Pause")+5));
        g.drawString("Pause",w,displayHeight-15,Graphics.TOP | Graphics.LEFT);

        g.drawString("Inventory",5,displayHeight-15,Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the in-game map screen (state 13):
     *   - The map image and the back label
     *   - one pixel for every non-empty tile: blue for items
     *     (12..17 or 24), black otherwise
     *   - flashing yellow square for the player, flashing red square
     *     for the level exit, and the legend
     * Key 120 or 12 returns to the game (state 8) after 10 ticks
     */
    public final void drawMapScreen()
    {
        int row = 0;
        int col = 0;

        Font font = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);

        //draw map image
        g.drawImage(imgOverlay,0,0, Graphics.LEFT | Graphics.TOP);

        //draw back button label
        drawBackButton();

        g.setColor(0,0,0);
        colorFade+=32;
        // Wraps to 128 instead of 0, so the markers cycle through 128..224 and never go fully
        // dark.
        if(colorFade>=255)
            colorFade=128;

        for (col = 63; col>=0; col--)
        {
            for (row = 0; row<64; row++)
            {
                // Each non-empty cell is one pixel at 24+column, 15+row, so the map fills 24..87 by
                // 15..78.
                if(layer[row][col]!=0)
                {
                    if((layer[row][col]>=12&&layer[row][col]<=17) ||layer[row][col]==24)    //any item related tiles = blue
                    {
                        g.setColor(0,0,255);
                    }
                    else
                        g.setColor(0,0,0);

                    g.fillRect(24+col,15+row,1,1);
                }
            }
        }

        //player position
        g.setColor(colorFade,colorFade,0);
        g.fillRect(24+x,15+y,2,2);

        g.fillRect(5,118,10,10);

        //level exit
        g.setColor(colorFade,0,0);
        g.fillRect(24+i_ExitX,15+i_ExitY,2,2);

        g.fillRect(5,133,10,10);

        g.setColor(0,0,255);
        g.fillRect(5,148,10,10);

        //legend
        g.setColor(255,255,255);
        g.drawString("= Your Location",20,115,Graphics.TOP | Graphics.LEFT);
        g.drawString("= Level Exit",20,130,Graphics.TOP | Graphics.LEFT);
        g.drawString("= Items",20,145,Graphics.TOP | Graphics.LEFT);

        stateTimer++;

        if(stateTimer>10 && (isKeyReleased(120) || isKeyReleased(12))) //Go back to game
        {
            releaseScreenAssets(stateId);
            // Only stateId is set. Going through loadScreenAssets(8) would run startNewGame and
            // rebuild the level, inventory and player from scratch.
            stateId=8;
        }
    }

    /**
     * Draws the closing congratulations screen (state 14)
     * after the player completes level 15, then returns
     * to the main menu after 350 ticks
     */
    public final void drawCongratulations()
    {
        int w = 0;

        Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD, Font.SIZE_SMALL);

        drawTitleBackground();
        g.setFont(boldFont);

        g.setColor(255,255,0);
        w= screenCenterX-((font.stringWidth("Congratulations!")>>1));
        g.drawString("Congratulations!",w, 2, Graphics.TOP | Graphics.LEFT);

        g.setFont(font);
        g.setColor(255,255,255);
        g.drawString("You have completed ",1, 35, Graphics.TOP | Graphics.LEFT);
        g.drawString("all 15 levels ",1, 50, Graphics.TOP | Graphics.LEFT);
        g.drawString("and defeated the",1, 65, Graphics.TOP | Graphics.LEFT);
        g.drawString("demons!",1, 80, Graphics.TOP | Graphics.LEFT);

        g.drawString("But there are many",1, 100, Graphics.TOP | Graphics.LEFT);
        g.drawString("more dungeons in",1, 115, Graphics.TOP | Graphics.LEFT);
        g.drawString("the Chaos Realms!",1, 130, Graphics.TOP | Graphics.LEFT);

        stateTimer++;

        //go back to the main menu
        if (stateTimer>350)
        {
            releaseScreenAssets(stateId);
            stateId = 4;
            loadScreenAssets(stateId);
        }
    }
}
