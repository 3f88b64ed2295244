/*
 * Draws every screen of the game onto the shared Graphics `g`: the loading, intro, result and end
 * screens, the zone map, the dialog screen, and the in-game overlay. render is the per-frame entry
 * point. It picks one screen from GameWorld.state; otherwise it draws the weapon indicator and
 * popups, then the HUD panel, the health and anti-radiation bars and the bonus counter.
 * loadResources has to succeed before the in-game overlay is drawn, because drawIndicator and
 * drawPopup read the images it loads. loadMessageSprites has to run before the dialog screen,
 * because the dialog lists read the line layouts it builds. Animation progress lives in static
 * fields between frames and is restarted by startIntro, resetScrollTimer, startLineAnimation and
 * showPointsBonus.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * All members are static, so the scroll, route, intro and bonus progress below carries over from
 * one frame and screen to the next.
 */
public final class GameHud {

    /* Map rendering */
    private static final int MAP_ZONE_COUNT = 17;

    /* Path traversal */
    private static final int ANIM_SPEED_PX_PER_SEC = 30;

    /* Intro timing */
    private static final int INTRO_HOLD_MS = 2000;
    /**
     * startIntro backdates the start by three of these, and drawIntro holds the text still until
     * six have passed, so the text stays still for about 3000 ms after startIntro.
     */
    private static final int INTRO_FADEIN_MS = 1000;

    /**
     * Copied from GameCanvas.graphics when the class initialises, and every draw method here
     * paints through this one reference.
     */
    public static Graphics g = GameCanvas.graphics;

    /**
     * Font index passed to FontRenderer; white marks selected, active or normal text.
     */
    private static final int FONT_WHITE = 0;
    /**
     * Font index for unselected answers, answers that do not yet fit the box, and buttons in state
     * 1.
     */
    private static final int FONT_GREEN = 1;

    public static final int screenWidth = CarouselScreen.width;
    public static final int screenHeight = CarouselScreen.height;

    /**
     * Indexed by weapon number 0 to 3 in drawIndicator and filled from the first four images of
     * the pack.
     */
    public static Image[] infoImages = new Image[4];
    /**
     * Indexed by popup number 0 to 2 in drawPopup and filled from the three pack images that
     * follow the indicators.
     */
    public static Image[] popupImages = new Image[3];
    private static Image infoLock;
    private static Image damageMark;
    public static Image muzzleFlash;
    public static Image background;
    public static Image antiRad;

    public static boolean resourcesLoaded = false;

    /**
     * Each posN holds the {x, y} of frame N of sprite 41; loadZoneCoords sets them all.
     */
    public static int[] pos4;
    public static int[] pos5;
    public static int[] pos6;
    public static int[] pos7;
    public static int[] pos8;
    public static int[] pos9;
    public static int[] pos10;
    public static int[] pos11;
    public static int[] pos12;
    public static int[] pos13;
    public static int[] pos14;
    public static int[] pos15;
    public static int[] pos16;
    public static int[] pos17;
    public static int[] pos18;
    public static int[] pos19;
    public static int[] pos20;
    /**
     * Zone number to {x, y}, used by drawMap for markers and by drawRouteLine for the crosshair
     * and the moving marker.
     */
    public static int[][] zonePositions;
    /**
     * While set, drawHealthBar draws the screen-edge damage marks until GameWorld.gameTime reaches
     * damageEndTime.
     */
    public static boolean damageActive;
    public static int damageEndTime;
    /**
     * One laid-out line list per entry of GameData.messageIds. Prompts sit at even indices
     * (promptIndex * 2) and answers at odd ones; entries whose id is -1 stay null.
     */
    private static Vector vmessagesList[];

    /**
     * Pixels the top prompt has scrolled up since the last reset.
     */
    public static int topScrollOffset;
    /**
     * Frames counted in phase 21 before the lower list starts its automatic scroll; it scrolls
     * once this reaches 50.
     */
    public static int lowerScrollFrames;
    /**
     * Y at which the prompt's first line is drawn; it starts at 12 plus one line height and falls
     * as topScrollOffset grows.
     */
    public static int topListY;
    private static int scrollStartTimeMs;
    /**
     * Elapsed ms since scrollStartTimeMs at the last scroll step, used to space steps 200 ms
     * apart.
     */
    public static int lastScrollTimeMs;
    /**
     * Answer box spans 66 px from just below mid-screen: with screenHeight 208 that is y 110 to
     * 176.
     */
    private static final int LOWER_LIST_TOP_Y = screenHeight / 2 + 6;
    private static final int LOWER_LIST_BOTTOM_Y = LOWER_LIST_TOP_Y + 66;
    private static final int BOX_WIDTH = 150;
    private static final int SCROLL_DELAY_MS = 4000;
    /**
     * Pixels the answer list is shifted up so the selected answer sits inside the box.
     */
    private static int lowerListOffset;
    /**
     * Selection seen on the previous line checked, so drawLowerList notices when the player moves
     * to another answer.
     */
    private static byte previousSelection;
    /**
     * Set once the list has been scrolled to the current selection, and cleared when the selection
     * changes, so the jump happens once per selection.
     */
    private static boolean scrolledToSelection;
    public static final int halfWidth = screenWidth / 2;
    public static Vector menuItems;
    private static Vector fallbackMenuItems;
    /**
     * Set by drawIntro when the scroll time has run out.
     */
    public static boolean finished;
    private static Vector introLines;
    private static int introTotalDuration;
    private static int introStartTimeMs;
    /**
     * When set and no prop or exit is targeted, render shows the lock image in place of popup 1.
     */
    public static boolean lockShown;
    public static boolean bonusVisible = false;
    /**
     * Frames the bonus counter has been shown; drawPointsBonus hides it after PackReader.frameRate
     * frames.
     */
    private static byte bonusFrames;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The menu vectors start empty, so drawMenuItems can call size() before any text has been
        // laid out.
        menuItems = new Vector();
        fallbackMenuItems = new Vector();
        introLines = new Vector();
    }

    /**
     * Fills zonePositions so that index n holds the x,y of frame n+4 of sprite 41, so zone 0 uses frame
     * 4. drawMap and drawRouteLine index zonePositions by zone number, so its order must match the zone
     * order.
     */
    public static void loadZoneCoords() {
        // Each position keeps only elements 0 and 1 of the frame rectangle, taken as x and y.
        pos4 = new int[]{Layout.getFrameRect(41, 4, 0)[0], Layout.getFrameRect(41, 4, 0)[1]};
        pos5 = new int[]{Layout.getFrameRect(41, 5, 0)[0], Layout.getFrameRect(41, 5, 0)[1]};
        pos6 = new int[]{Layout.getFrameRect(41, 6, 0)[0], Layout.getFrameRect(41, 6, 0)[1]};
        pos8 = new int[]{Layout.getFrameRect(41, 8, 0)[0], Layout.getFrameRect(41, 8, 0)[1]};
        pos7 = new int[]{Layout.getFrameRect(41, 7, 0)[0], Layout.getFrameRect(41, 7, 0)[1]};
        pos9 = new int[]{Layout.getFrameRect(41, 9, 0)[0], Layout.getFrameRect(41, 9, 0)[1]};
        pos10 = new int[]{Layout.getFrameRect(41, 10, 0)[0], Layout.getFrameRect(41, 10, 0)[1]};
        pos11 = new int[]{Layout.getFrameRect(41, 11, 0)[0], Layout.getFrameRect(41, 11, 0)[1]};
        pos12 = new int[]{Layout.getFrameRect(41, 12, 0)[0], Layout.getFrameRect(41, 12, 0)[1]};
        pos13 = new int[]{Layout.getFrameRect(41, 13, 0)[0], Layout.getFrameRect(41, 13, 0)[1]};
        pos14 = new int[]{Layout.getFrameRect(41, 14, 0)[0], Layout.getFrameRect(41, 14, 0)[1]};
        pos15 = new int[]{Layout.getFrameRect(41, 15, 0)[0], Layout.getFrameRect(41, 15, 0)[1]};
        pos16 = new int[]{Layout.getFrameRect(41, 16, 0)[0], Layout.getFrameRect(41, 16, 0)[1]};
        pos17 = new int[]{Layout.getFrameRect(41, 17, 0)[0], Layout.getFrameRect(41, 17, 0)[1]};
        pos18 = new int[]{Layout.getFrameRect(41, 18, 0)[0], Layout.getFrameRect(41, 18, 0)[1]};
        pos19 = new int[]{Layout.getFrameRect(41, 19, 0)[0], Layout.getFrameRect(41, 19, 0)[1]};
        pos20 = new int[]{Layout.getFrameRect(41, 20, 0)[0], Layout.getFrameRect(41, 20, 0)[1]};
        zonePositions = new int[][]{pos4, pos5, pos6, pos7, pos8, pos9, pos10, pos11, pos12, pos13, pos14, pos15, pos16, pos17, pos18, pos19, pos20};
    }


    public static void loadResources() {
        // Resources load only once. resourcesLoaded is set only after every step succeeds, so a failed
        // load is tried again on the next call.
        if (resourcesLoaded) return;
        loadZoneCoords();
        try {
            AssetLoader.loadTextures();
            AssetLoader.loadActionTables();
            AssetLoader.initLight();
            // Images are read from the pack in order: the next four become the weapon indicators
            // and the three after them the popups, so this order must match the pack.
            PackReader.open("/g2d");
            for (int i = 0; i < 4; i++)
                infoImages[i] = PackReader.nextImage();
            for (int i = 0; i < 3; i++)
                popupImages[i] = PackReader.nextImage();
            // A missing image makes createImage throw; the catch below then leaves resourcesLoaded
            // false.
            background = Image.createImage("/fr_game.png");
            infoLock = Image.createImage("/lock.png");
            damageMark = Image.createImage("/dmgL.png");
            muzzleFlash = Image.createImage("/wm.png");
            antiRad = Image.createImage("/antirad.png");
            resourcesLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The indicator rests at the bottom-right corner with its bottom edge at desiredY. Reload and
     * weapon-switch animations move it from its resting Y using the time elapsed since their
     * start.
     */
    private static void drawIndicator(byte type) {

        int desiredY = screenHeight - Layout.getSpriteHeight(8) + 10;
        int startX = screenWidth - infoImages[type].getWidth();
        int startY = desiredY - infoImages[type].getHeight();

        // The muzzle flash image is drawn centred on a per-weapon point behind the indicator. A requested
        // flash is cleared after one frame, but camera shake keeps it showing.
        if (GameWorld.shaking || GameData.flashRequested) {
            // The offsets are the muzzle point for each weapon; weapon 0 uses 0,0, the indicator's
            // top-left corner.
            int dx = 0, dy = 0;
            switch (type) {
                case 1:
                    dx = 25;
                    dy = 10;
                    break;
                case 2:
                    dx = 10;
                    dy = 25;
                    break;
                case 3:
                    dx = 10;
                    dy = 20;
                    break;
            }
            g.drawImage(muzzleFlash, startX + dx - (muzzleFlash.getWidth() >> 1), startY + dy - (muzzleFlash.getHeight() >> 1), 0);
            GameData.flashRequested = false;
        }

        if (GameData.reloading) {
            // Reload progress runs against reloadDuration; the frame after it runs out clears the
            // flag and draws the indicator at rest.
            int currentTime = (int) GameWorld.gameTime - GameData.reloadStartTime;
            if (currentTime <= GameData.reloadDuration) {
                if (currentTime <= GameData.reloadDuration / 2) {

                    // First half: the image sinks by (desiredY - h) * t / R. With desiredY 200, h
                    // 40 and R 1000, at t = 250 startY is 160 + 40 = 200.
                    startY += (desiredY - infoImages[type].getHeight()) * currentTime / GameData.reloadDuration;
                } else {

                    // Second half: the image rises to desiredY - h * t / R, so at t = 750 it is at
                    // 170 and at t = 1000 it is back at rest, 160.
                    startY = desiredY - infoImages[type].getHeight() * currentTime / GameData.reloadDuration;
                }
            } else {
                GameData.reloading = false;
            }
        }
        if (GameData.switchingWeapon) {
            int currentTime = (int) GameWorld.gameTime - GameData.switchStartTime;
            if (currentTime <= GameData.switchDuration) {
                if (currentTime <= GameData.switchDuration / 2) {

                    // During the first half of a switch, the previous weapon's image sinks 10 px
                    // less than in a reload. Returning here keeps the new weapon's image from
                    // being drawn in the same frame.
                    startY = desiredY - infoImages[GameData.previousWeapon].getHeight() + (desiredY - infoImages[GameData.previousWeapon].getHeight() - 10) * currentTime / GameData.switchDuration;
                    startX = screenWidth - infoImages[GameData.previousWeapon].getWidth();
                    g.drawImage(infoImages[GameData.previousWeapon], startX, startY, 0);
                    return;
                } else {

                    // During the second half the new weapon rises exactly as in the second half of
                    // a reload.
                    startY = desiredY - infoImages[type].getHeight() * currentTime / GameData.switchDuration;
                }
            } else {
                GameData.switchingWeapon = false;
            }
        }
        g.drawImage(infoImages[type], startX, startY, 0);
    }

    /**
     * Centres the chosen popup image on the screen. Popup 0 is also shown for exits, but the label
     * above it appears only when findTargetProp finds a prop.
     */
    private static void drawPopup(byte popup) {
        int startX = GameHud.screenWidth / 2 - popupImages[popup].getWidth() / 2;
        int startY = GameHud.screenHeight / 2 - popupImages[popup].getHeight() / 2;
        GameHud.g.drawImage(popupImages[popup], startX, startY, 0);
        if (GameWorld.findTargetProp() && popup == 0) {
            short spriteIndex;
            // The prop's trigger code picks the label text; codes outside 4 to 21 give -1, so no
            // label is drawn.
            if ((spriteIndex = spriteForCode(GameWorld.getPropTrigger(GameWorld.targetProp))) == -1) return;
            // The label sits one white line height above the popup, centred and shifted 5 px
            // right.
            FontRenderer.drawSequence(FONT_WHITE, spriteIndex, GameHud.screenWidth / 2 - FontRenderer.getWidthOf(FONT_WHITE, spriteIndex) / 2 + 5, startY - FontRenderer.getLineHeight(FONT_WHITE), 0);
        }

    }

    /**
     * The lock image is centred on the screen and appears only once GameWorld.deathAnimDone is
     * set.
     */
    private static void drawLock() {
        if (GameWorld.deathAnimDone)
            g.drawImage(infoLock, screenWidth / 2 - infoLock.getWidth() / 2, screenHeight / 2 - infoLock.getHeight() / 2, 0);
    }

    /**
     * Draws a bar up to 55 px wide, scaled by health / maxHealth. With health 50 of 100 it is 55 *
     * 50 / 100 = 27 px. It sits beside sprite 38 frame 6 on the map and inside sprite 10 frame 1
     * in game.
     */
    public static void drawHealthBar(boolean map) {
        if (background == null) return;
        int w = 0x0037;
        int i;
        int color = 0;
        int startX, startY;
        // Clip is reset to the full screen because the dialog and intro draws leave it narrowed.
        g.setClip(0, 0, screenWidth, screenHeight);
        // On the map the damage mark is never drawn. It expires once game time passes damageEndTime.
        if (damageActive && !map) {

            // The flag is cleared on the frame time runs out, but the mark is still drawn on that
            // frame.
            if (GameWorld.gameTime >= damageEndTime) damageActive = false;
            // When not taking damage with the enemy on the right, only the left mark is drawn. In
            // every other case the mirrored mark is drawn at the right edge, with the left one
            // added while taking damage.
            if (!GameWorld.takingDamage && GameWorld.isEnemyOnRight()) {
                g.drawImage(damageMark, 0, screenHeight / 2 - damageMark.getHeight() / 2, 0);
            } else {
                // the alarm shows the damage mark on both sides
                if (GameWorld.takingDamage)
                    g.drawImage(damageMark, 0, screenHeight / 2 - damageMark.getHeight() / 2, 0);
                g.drawRegion(damageMark, 0, 0, damageMark.getWidth(), damageMark.getHeight(), Sprite.TRANS_MIRROR, screenWidth - damageMark.getWidth(), screenHeight / 2 - damageMark.getHeight() / 2, 0);
            }
        }
        int barWidth = w * GameData.health / GameData.maxHealth;
        if (map) {
            startX = Layout.getFrameRect(38, 6, 0)[0] + Layout.getSpriteWidth(10);
            startY = Layout.getFrameRect(38, 6, 0)[1] + Layout.getSpriteHeight(10) / 2 - 1;
        } else {
            startX = Layout.getFrameRect(10, 1, 0)[0] + 1;
            startY = Layout.getFrameRect(10, 1, 0)[1] + Layout.getSpriteHeight(10) / 2 - 1;
        }
        // Three 1 px rows, at offsets 0, 1 and 2 (3 * i / 3 equals i): dark, light, dark.
        for (i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                case 2:
                    color = 0x8D2B1E;
                    break;
                case 1:
                    color = 0xEFA383;
                    break;
            }
            g.setColor(color);
            g.fillRect(startX, startY + 3 * i / 3, barWidth, 1);
        }
    }

    /**
     * Draws the anti-radiation icon and a 55 px bar scaled against 20000. A timer of 10000 gives
     * 55 * 10000 / 20000 = 27 px.
     */
    private static void drawRad() {
        int w = 0x0037;
        int i;
        int color = 0;

        int startX = Layout.getFrameRect(11, 0, 0)[0];
        int startY = Layout.getFrameRect(11, 1, 0)[1] + Layout.getSpriteHeight(11) / 2 - 1;
        int sX = Layout.getFrameRect(11, 1, 0)[0] + 1;
        // A timer above 20000 would make the bar wider than 55 px; nothing here clamps it.
        int barWidth = w * GameData.antiradTimer / 20000;
        g.drawImage(antiRad, startX, startY - (Layout.getSpriteHeight(11) / 2 - 1), 0);
        for (i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                case 2:
                    color = 0x185303;
                    break;
                case 1:
                    color = 0x28BE38;
                    break;
            }
            g.setColor(color);
            g.fillRect(sX, startY + 3 * i / 3, barWidth, 1);
        }
    }


    /**
     * Paints a black strip half the height of sprite 7 at the bottom, then the background image
     * from 0,0. It then draws the soft-key labels and the ammo count in the form current /
     * capacity.
     */
    private static void drawHud() {
        if (background == null) return;
        g.setColor(0);
        g.fillRect(0, screenHeight - (Layout.getSpriteHeight(7) >> 1), screenWidth, Layout.getSpriteHeight(7) >> 1);
        g.drawImage(background, 0, 0, 0);
        final int panelStartX = screenWidth / 2 - 36 + 7;
        final int panelStartY = screenHeight - Layout.getSpriteHeight(12);


        drawButton(1, 0, 1, true);

        // Right soft-key text: 388 while phase 21 is pending, otherwise 38 if a new area is known,
        // else 389. drawButton greys 389 when none of items 117, 118 or 119 is equipped.
        final int frameToUse = GameData.phase21Pending ? 388 : (GameData.newAreaKnown ? 38 : 389);
        drawButton(1, 0, 1, true);

        drawButton(0, 1, frameToUse, true);

        int ammoWidth;
        int panelHeight = Layout.getSpriteHeight(12);
        int labelX;
        int labelY;
        int separatorWidth = FontRenderer.getWidthOf(FONT_GREEN, 377), capacity = 0;


        ammoWidth = separatorWidth;
        // The ammo number is right-aligned to the separator by guessing its width from the
        // separator's. Ten or more counts as two separator widths, less as one plus 1 px.
        if (GameData.ammo[GameData.currentWeapon] / 10 > 0) ammoWidth *= 2;
        else ammoWidth += 1;
        labelX = panelStartX + 24 - ammoWidth;
        labelY = panelStartY + panelHeight / 2 - FontRenderer.getLineHeight(FONT_GREEN) / 2;
        FontRenderer.drawDecimal(FONT_GREEN, GameData.ammo[GameData.currentWeapon], labelX, labelY, 0);
        FontRenderer.drawSequence(FONT_GREEN, 377, panelStartX + 24, labelY, 0);
        labelX = panelStartX + 24 + separatorWidth;

        // Magazine capacity shown after the separator: 12, 30, 20 and 25 for weapons 0 to 3. Any
        // other weapon shows 0.
        switch (GameData.currentWeapon) {
            case 0:
                capacity = 0x000c;
                break;
            case 1:
                capacity = 0x001e;
                break;
            case 2:
                capacity = 0x0014;
                break;
            case 3:
                capacity = 0x0019;
                break;
        }
        FontRenderer.drawDecimal(FONT_GREEN, capacity, labelX, labelY, 0);

    }


    /**
     * Lays out every message once at box width in the white font. It must be called again whenever
     * GameData.messageIds changes, because the dialog draws index this array by the same
     * positions.
     */
    public static void loadMessageSprites() {
        lowerScrollFrames = 0;
        vmessagesList = new Vector[GameData.messageIds.length];
        for (int i = 0; i < vmessagesList.length; i++) {
            if (!(GameData.messageIds[i] == -1))
                vmessagesList[i] = FontRenderer.layoutLines(GameData.messageIds[i], BOX_WIDTH, FONT_WHITE);
        }
    }

    /**
     * Restarts the prompt's 4000 ms wait and puts its first line just below the title row at 12
     * plus one line height.
     */
    public static void resetScrollTimer() {
        scrollStartTimeMs = (int) System.currentTimeMillis();
        topListY = 12 + FontRenderer.getLineHeight(FONT_WHITE);
        topScrollOffset = 0;
        lastScrollTimeMs = 0;
    }

    /**
     * Scrolls the prompt only when it has more lines than fit in 66 px. After SCROLL_DELAY_MS it
     * moves textHeight / 4 px every 200 ms. With 12 px lines, 5 lines fit, and an 8-line prompt
     * (96 px) needs 33 steps of 3 px before it wraps.
     */
    private static void drawTopScroll() {
        int textHeight = FontRenderer.getLineHeight(FONT_WHITE);
        int linesVisible = 66 / textHeight;
        int totalTextHeight = FontRenderer.getLineHeight(FONT_WHITE) * vmessagesList[GameData.promptIndex * 2].size();
        if (vmessagesList[GameData.promptIndex * 2].size() > linesVisible) {

            int elapsedMs = (int) (System.currentTimeMillis() - scrollStartTimeMs);
            boolean readyToStartScrolling = elapsedMs >= SCROLL_DELAY_MS;
            boolean readyToScrollOneStep = (elapsedMs - lastScrollTimeMs) >= 200;
            if (readyToStartScrolling && readyToScrollOneStep) {
                lastScrollTimeMs = elapsedMs;
                topScrollOffset += textHeight / 4;
                topListY = 12 + textHeight - topScrollOffset;
                // Once the whole text has scrolled past, it jumps back to the top and waits the
                // full delay again.
                if (topScrollOffset > totalTextHeight) {
                    topListY = 12 + textHeight;
                    resetScrollTimer();
                }
            }
        } else {
            topListY = 12 + textHeight;
        }
        // The clip keeps the prompt inside a 150 x 65 box starting under the title.
        GameHud.g.setClip(10, 12 + textHeight, BOX_WIDTH, 65);
        FontRenderer.drawList(GameData.messageIds[GameData.promptIndex * 2], 10, topListY, 0, FONT_WHITE, GameHud.g, 0, -1, vmessagesList[GameData.promptIndex * 2]);
    }

    /**
     * Draws the answers of the current step, one below another with half a line between them. Only
     * the selected answer is white unless the phase is 21. If the selected answer would cross the
     * box bottom, the list is shifted up so that answer's bottom meets the box bottom.
     */
    private static void drawLowerList() {
        boolean spriteToChange = GameData.currentPhase == 21;
        GameHud.g.setClip(10, LOWER_LIST_TOP_Y, BOX_WIDTH, 65);

        // The clip is set before these early returns, so later drawing this frame stays inside the
        // answer box.
        if (GameData.dialogDone) return;
        if (GameData.answerCounts.length == 0) return;
        int index = 0, scriptStart = 0;

        int y = LOWER_LIST_TOP_Y;
        for (byte line = 0; line < GameData.answerCounts[GameData.stepIndex]; line++) {
            int fontIdx = (line == GameData.selectedAnswer || spriteToChange) ? FONT_WHITE : FONT_GREEN;
            // resIndex uses scriptStart before it is advanced below.
            int resIndex = (GameData.promptIndex + scriptStart) * 2 + 1;
            index = GameData.stepIndex + 1 + scriptStart;
            // The count after this step is read to advance scriptStart; past the end of
            // answerCounts it counts as 0.
            byte linesUsed = index > GameData.answerCounts.length - 1 ? (byte) 0 : GameData.answerCounts[index];

            if (linesUsed > 1)
                scriptStart += linesUsed + 1;
            else
                scriptStart += linesUsed;


            // Lines are laid out again every frame with the font chosen for this answer, because
            // the line breaks depend on that font.
            vmessagesList[resIndex] = FontRenderer.layoutLines(GameData.messageIds[resIndex], BOX_WIDTH, fontIdx);
            int textHeight = FontRenderer.getLineHeight(fontIdx);

            // A change of selection clears scrolledToSelection, so the new choice can scroll itself into
            // view.
            boolean newSelected = GameData.selectedAnswer != previousSelection;
            previousSelection = GameData.selectedAnswer;
            if (newSelected) scrolledToSelection = false;

            // True when this answer's last line would reach LOWER_LIST_BOTTOM_Y at its unshifted
            // y.
            boolean requiresScroll = y + vmessagesList[resIndex].size() * textHeight >= LOWER_LIST_BOTTOM_Y;
            boolean aboveTop = y - lowerListOffset < LOWER_LIST_TOP_Y;
            if (aboveTop) {
                if (line == GameData.selectedAnswer && !spriteToChange) {
                    lowerListOffset = 0;
                }

            }
            // An answer that does not fit yet is drawn green until the list has scrolled to the
            // selection.
            if (requiresScroll && !scrolledToSelection) fontIdx = FONT_GREEN;

            if (spriteToChange) fontIdx = FONT_WHITE;

            // In phase 21 the list waits 50 frames, then scrolls textHeight / 8 px per frame. When
            // the answer's bottom is within 33 px of the box top it returns to 0 and waits again.
            if (spriteToChange && requiresScroll) {
                lowerScrollFrames++;
                if (lowerScrollFrames >= 50) {
                    lowerListOffset += textHeight >> 3;
                    if (y + vmessagesList[resIndex].size() * textHeight - lowerListOffset <= LOWER_LIST_TOP_Y + 33) {
                        lowerListOffset = 0;
                        lowerScrollFrames = 0;
                    }
                }
            }
            FontRenderer.drawList(GameData.messageIds[resIndex], 10, y - lowerListOffset, 0, fontIdx, GameHud.g, 0, -1, vmessagesList[resIndex]);
            // Advances by this answer's height plus half a line of spacing.
            y += vmessagesList[resIndex].size() * textHeight + textHeight / 2;

            if (requiresScroll && (line == GameData.selectedAnswer && !scrolledToSelection && !spriteToChange)) {
                // scroll until the bottom of the selected answer meets the bottom of the box
                lowerListOffset = y - textHeight / 2 - LOWER_LIST_BOTTOM_Y;
                scrolledToSelection = true;
                // Stops here, so answers below the selection are not drawn on this frame.
                break;
            }
        }

    }


    /**
     * Maps phases 4 to 21 to the title text for the dialog screen; any other phase gives -1.
     */
    private static short spriteForState() {
        switch (GameData.currentPhase) {
            case 4:
                return 340;
            case 5:
                return 339;
            case 6:
                return 337;
            case 7:
                return 338;
            case 8:
                return 343;
            case 9:
                return 345;
            case 10:
                return 344;
            case 11:
                return 348;
            case 12:
                return 350;
            case 13:
                return 349;
            case 14:
                return 351;
            case 15:
                return 342;
            case 16:
                return 341;
            case 17:
                return 347;
            case 18:
                return 346;
            case 19:
                return 352;
            case 20:
                return 353;
            case 21:
                return 387;
            default:
                return -1;
        }

    }

    /**
     * Same table as spriteForState, keyed by a prop trigger code; drawPopup uses it for the prop
     * label.
     */
    private static short spriteForCode(short code) {
        switch (code) {
            case 4:
                return 340;
            case 5:
                return 339;
            case 6:
                return 337;
            case 7:
                return 338;
            case 8:
                return 343;
            case 9:
                return 345;
            case 10:
                return 344;
            case 11:
                return 348;
            case 12:
                return 350;
            case 13:
                return 349;
            case 14:
                return 351;
            case 15:
                return 342;
            case 16:
                return 341;
            case 17:
                return 347;
            case 18:
                return 346;
            case 19:
                return 352;
            case 20:
                return 353;
            case 21:
                return 387;
            default:
                return -1;

        }
    }

    /**
     * Clears the screen to black before checking the data, so a missing message table leaves a
     * black screen.
     */
    private static void drawDialogScreen() {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (GameData.messageIds == null || GameData.answerCounts == null) return;

        Layout.drawSprite(g, 35, 0, -3);

        final int topMargin = 8;
        int titleY = topMargin;
        final int newSpriteIdx = spriteForState();
        // Only phase 21 maps to 387; its title is moved down by the heights of frames 3, 4 and 5
        // of sprite 1.
        if (newSpriteIdx == 387)
            titleY += (Layout.getFrameRect(1, 3, 0)[3] +
                    Layout.getFrameRect(1, 4, 0)[3] +
                    Layout.getFrameRect(1, 5, 0)[3]);
        FontRenderer.drawSequence(FONT_WHITE, newSpriteIdx, 20, titleY, 0);

        // The right button is drawn before the lists, which set their own clips.
        drawButton(0, 1, 371, true);
        drawTopScroll();
        drawLowerList();
    }

    /**
     * buttonType 1 draws the left soft key; otherwise only slot 1, the right key, is drawn, and
     * any other slot draws nothing. When canBeUsed is false the key's sprite (7 left, 8 right) is
     * drawn and the text sits 1 px lower. A spriteIndex of -1 stops before the text.
     */
    public static void drawButton(int buttonType, int slot, int spriteIndex, boolean canBeUsed) {

        int x, y;
        int font;
        if (buttonType == 1) {
            if (!canBeUsed) {
                Layout.drawSprite(g, 7, 0, 0);
                x = Layout.getSpriteWidth(7) / 4;
                y = screenHeight - Layout.getSpriteHeight(7) + 2;
            } else {
                x = Layout.getSpriteWidth(7) / 4;
                y = screenHeight - Layout.getSpriteHeight(7) + 1;
            }
            if (spriteIndex == -1) return;
            font = GameWorld.state == 1 ? FONT_GREEN : FONT_WHITE;
        } else if (slot == 1) {
            if (!canBeUsed) {
                Layout.drawSprite(g, 8, 0, 0);
                x = screenWidth - 3 * Layout.getSpriteWidth(7) / 4;
                y = screenHeight - Layout.getSpriteHeight(7) + 2;
            } else {
                x = screenWidth - 3 * Layout.getSpriteWidth(7) / 4;
                y = screenHeight - Layout.getSpriteHeight(7) + 1;
            }
            if (spriteIndex == -1) return;
            if (GameWorld.state == 1 || (spriteIndex == 389 && !GameData.isEquipped((short) 117) && !GameData.isEquipped((short) 118) && !GameData.isEquipped((short) 119)))
                font = FONT_GREEN;
            else
                font = FONT_WHITE;
        } else {
            return;
        }
        FontRenderer.drawSequence(font, spriteIndex, x, y, 0);
    }


    /**
     * Draws the map picture, the route and cursor, a marker for each open zone, the current zone
     * and the route start, then the zone text, the sprite 40 overlay and the right button 390.
     */
    private static void drawMap() {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(Layout.images[12], 0, 0, 0);
        //Draw way
        drawRouteLine();
        g.setColor(0xff0000);
        byte currentPoint;
        for (currentPoint = 0; currentPoint < MAP_ZONE_COUNT; currentPoint++) {
            // Zones are marked when open, current, or the start of the route in progress. Zone 0
            // always gets frame 59. Other zones get frame 58 until levelUnlocked.
            if ((GameData.isAreaOpen(currentPoint) || currentPoint == GameWorld.levelNumber || currentPoint == lineStartZone)) {
                if (!GameWorld.levelUnlocked[currentPoint] && currentPoint != 0)
                    Layout.drawFrame(g, 58, zonePositions[currentPoint][0] - 5, zonePositions[currentPoint][1] - 5, 0);
                else
                    Layout.drawFrame(g, 59, zonePositions[currentPoint][0] - 5, zonePositions[currentPoint][1] - 5, 0);
            }
        }
        drawMenuItems();
        Layout.drawSprite(g, 40, 0, 0);
        drawButton(0, 1, 390, true);
    }

    public static byte lineStartZone;
    public static boolean lineAnimating;
    public static boolean lineAnimDone;
    public static int lineStartTime;

    /**
     * Starts a route animation from the current level's zone. drawRouteLine runs it toward
     * GameWorld.mapCursor, so moving the cursor during the animation changes its target.
     */
    public static void startLineAnimation() {
        lineStartTime = (int) System.currentTimeMillis();
        lineStartZone = (byte) GameWorld.levelNumber;
        lineAnimating = true;
    }

    /**
     * While animating, it moves frame 61 along the line from lineStartZone to the cursor's zone,
     * then ends the animation. A crosshair through the cursor's zone is drawn on every call.
     */
    private static void drawRouteLine() {
        g.setColor(0x00FF00);
        int duration;
        if (lineAnimating) {
            int elapsed = (int) System.currentTimeMillis() - lineStartTime;
            int distance = (int) Math.sqrt((zonePositions[GameWorld.mapCursor][0] - zonePositions[lineStartZone][0]) * (zonePositions[GameWorld.mapCursor][0] - zonePositions[lineStartZone][0]) + (zonePositions[GameWorld.mapCursor][1] - zonePositions[lineStartZone][1]) * (zonePositions[GameWorld.mapCursor][1] - zonePositions[lineStartZone][1]));//расстояние
            // Example: from (10,10) to (40,50) the distance is 50 px, so the duration is 1000 * 50
            // / 30 = 1666 ms. A zero distance gives 0 and ends at once.
            duration = 1000 * distance / ANIM_SPEED_PX_PER_SEC;
            if (elapsed <= duration && duration > 0) {
                // The marker is interpolated linearly from the start zone to mapCursor's
                // zone.
                int pX = zonePositions[lineStartZone][0] + (zonePositions[GameWorld.mapCursor][0] - zonePositions[lineStartZone][0]) * elapsed / duration;
                int pY = zonePositions[lineStartZone][1] + (zonePositions[GameWorld.mapCursor][1] - zonePositions[lineStartZone][1]) * elapsed / duration;
                Layout.drawFrame(g, 61, pX, pY, 0);
            } else {
                g.drawLine(zonePositions[GameWorld.mapCursor][0], 0, zonePositions[GameWorld.mapCursor][0], screenHeight);
                g.drawLine(0, zonePositions[GameWorld.mapCursor][1], screenWidth, zonePositions[GameWorld.mapCursor][1]);
                lineAnimating = false;
                lineAnimDone = true;
                // lineStartZone = -1 matches no zone, so drawMap stops marking the start point.
                lineStartZone = -1;
            }
        }
        g.drawLine(zonePositions[GameWorld.mapCursor][0], 0, zonePositions[GameWorld.mapCursor][0], screenHeight);
        g.drawLine(0, zonePositions[GameWorld.mapCursor][1], screenWidth, zonePositions[GameWorld.mapCursor][1]);
    }

    /**
     * Places the zone text above the sprite 7 bar, leaving room for menuItems.size() + 1 lines.
     * The size comes from the last layout stored in menuItems.
     */
    private static void drawMenuItems() {

        int startY = screenHeight - Layout.getSpriteHeight(7) - FontRenderer.getLineHeight(FONT_WHITE) * (GameHud.menuItems.size() + 1);
        // areaTextIndex is offset by 354, so a negative index gives an id below 354.
        int textId = GameData.areaTextIndex((byte) GameWorld.mapCursor) + 354;
        if (GameWorld.mapCursor == 0) {
            // Zone 0 lays text 385 out at half-screen width into menuItems, which the startY of
            // later calls then uses.
            menuItems = FontRenderer.layoutLines(385, halfWidth, FONT_WHITE);
            FontRenderer.drawList(385, 5, startY, 0, FONT_WHITE, GameHud.g, 0, -1, menuItems);
        } else {
            // A negative areaTextIndex means the zone has no text of its own. Only zones 1, 6 and
            // 12 fall back to text 386.
            if (textId < 354) {
                if (GameWorld.mapCursor == 1 || GameWorld.mapCursor == 6 || GameWorld.mapCursor == 12) {
                    fallbackMenuItems = FontRenderer.layoutLines(386, halfWidth, FONT_WHITE);
                    FontRenderer.drawList(386, 5, startY, 0, FONT_WHITE, GameHud.g, 0, -1, fallbackMenuItems);
                }
            } else {
                // Other zones draw textId using the lines currently held in menuItems.
                FontRenderer.drawList(textId, 5, startY, 0, FONT_WHITE, GameHud.g, 0, -1, menuItems);
            }
        }
    }

    private static void drawResultScreen() {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Text 368 is centred by treating it as 11 glyphs of the width stored at
        // srcWidth[FONT_WHITE][10], then shifted 5 px left. Text 369 below uses 7 glyphs.
        FontRenderer.drawSequence(FONT_WHITE, 368, screenWidth / 2 - FontRenderer.srcWidth[FONT_WHITE][10] * 11 / 2 - 5, screenHeight / 2 - FontRenderer.lineHeight[FONT_WHITE], 0);
        FontRenderer.drawSequence(FONT_WHITE, 369, screenWidth / 2 - FontRenderer.srcWidth[FONT_WHITE][10] * 7 / 2 - 5, screenHeight / 2 + FontRenderer.lineHeight[FONT_WHITE], 0);
    }

    private static void drawEndScreen() {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Text 370 is centred the same way, as 9 glyphs wide.
        FontRenderer.drawSequence(FONT_WHITE, 370, screenWidth / 2 - FontRenderer.srcWidth[FONT_WHITE][10] * 9 / 2, screenHeight / 2, 0);

    }

    private static void drawLoadingScreen() {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        FontRenderer.drawSequence(FONT_WHITE, 41, screenWidth / 2 - 20, screenHeight / 2 - FontRenderer.getLineHeight(FONT_WHITE) / 2, 0);
    }


    /**
     * Lays out text 378 in a 115 px column. The scroll lasts (lines - 1) * 2000 ms: 10 lines give
     * 18000 ms.
     */
    public static void startIntro() {
        introLines = FontRenderer.layoutLines(378, 115, FONT_WHITE);
        introTotalDuration = (introLines.size() - 1) * INTRO_HOLD_MS;
        introStartTimeMs = (int) System.currentTimeMillis() - INTRO_FADEIN_MS * 3;
    }

    private static void drawIntro() {
        final int totalHeight = introLines.size() * FontRenderer.getLineHeight(FONT_WHITE);
        final int startY = 45;
        int y = 0;
        boolean scrollPhase = false;
        // Time since the backdated start: the first 6000 ms hold the text still at y 45, and the
        // scroll clock starts after them.
        int timeMs = (int) (System.currentTimeMillis() - introStartTimeMs);
        if (timeMs < INTRO_FADEIN_MS * 6) {
            scrollPhase = false;
        } else {
            scrollPhase = true;
            timeMs -= INTRO_FADEIN_MS * 6;
        }
        int totalDuration = introTotalDuration;
        MAIN:
        {
            if (scrollPhase) {
                // Once scrolling time runs out, finished is set and nothing is drawn on this
                // frame.
                if (timeMs > totalDuration) {
                    finished = true;
                    break MAIN;
                }
                // The text moves up linearly by its whole height. With 10 lines of 12 px (120 px)
                // over 18000 ms, at 9000 ms y is 45 - 60 = -15.
                y = startY - totalHeight * timeMs / totalDuration;
            } else {
                y = startY;
            }
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            Layout.drawSprite(g, 44, 0, 0);
            // The clip keeps the text inside a 115 x 130 window at (38, 45); it is reset to the
            // full screen afterwards.
            g.setClip(38, 45, 115, 130);
            FontRenderer.drawList(378, 38, y, 0, FONT_WHITE, g, 0, -1, introLines);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Restarts the bonus counter; render then shows it for PackReader.frameRate frames.
     */
    public static void showPointsBonus() {
        bonusFrames = 0;
        bonusVisible = true;
    }

    /**
     * Counts one frame per call; on the first call past frameRate it hides itself and resets the
     * count.
     */
    private static void drawPointsBonus() {
        bonusFrames++;
        int xOffsetForCounterWithPostfix = 2;
        // The counter stays for frameRate calls and then hides itself until showPointsBonus is called again.
        if (bonusFrames <= PackReader.frameRate) {
            // The digit count sets the x position at 6 px per digit: under 100 counts as 2 digits,
            // under 1000 as 3, otherwise 4; one more 6 px cell is the postfix's, at the right edge.
            if (GameData.lastBonus < 100) xOffsetForCounterWithPostfix = 2;
            else if (GameData.lastBonus < 1000) xOffsetForCounterWithPostfix = 3;
            if (GameData.lastBonus >= 1000) xOffsetForCounterWithPostfix = 4;
            // Example: a bonus of 250 counts as 3 digits, so the number starts at screenWidth -
            // 24. Postfix text 66 is drawn at screenWidth - 6.
            int numberX = screenWidth - 6 * (xOffsetForCounterWithPostfix + 1);
            int numberY = screenHeight / 2;
            int postfixX = screenWidth - (4 + 2);
            int postfixY = numberY;
            FontRenderer.drawDecimal(FONT_WHITE, GameData.lastBonus, numberX, numberY, 0);
            FontRenderer.drawSequence(FONT_WHITE, 66, postfixX, postfixY, 0);
        } else {
            bonusFrames = 0;
            bonusVisible = false;
        }
    }


    /**
     * Loading and the intro are drawn even when renderSuspended is set. All later screens are
     * skipped while it is set.
     */
    public static void render() {

        //loading screen
        if (GameWorld.state == 0 || GameWorld.state == 13 || GameWorld.state == -2) {
            drawLoadingScreen();
            return;
        }

        //intro screen
        if (GameWorld.state == 14) {
            drawIntro();
            drawButton(0, 1, 371, true);
            return;
        }

        // Everything below, from the result screen to the in-game overlay, is skipped while
        // rendering is suspended.
        if (GameData.renderSuspended) return;

        if (GameWorld.state == 11) {
            drawResultScreen();
            return;
        }

        if (GameWorld.state == 4) {
            drawEndScreen();
            return;
        }

        //map screen
        if (GameWorld.state == 5) {
            drawMap();
            return;
        }

        //dialog screen
        if (GameWorld.state == 9) {
            drawDialogScreen();
            return;
        }

        // Indicator and popups are hidden while the player walks a route. The HUD, bars and counter
        // are still drawn.
        if (!GameWorld.walkingRoute) {
            byte mark;
            // With the scope on, the indicator is not drawn and popup 2 is shown instead.
            if (!GameData.scopeOn) {
                drawIndicator(GameData.currentWeapon);
                byte popup = 1;
                // Popup 0 is for a visible prop or exit. Otherwise the lock is shown if lockShown
                // is set, and popup 1 if not. With the scope on, popup 2 replaces both.
                if (GameWorld.findTargetProp() || GameWorld.findTargetExit()) {
                    popup = 0;
                    drawPopup(popup);
                } else {
                    if (lockShown) {
                        drawLock();
                    } else drawPopup(popup);
                }
            } else {
                mark = 2;
                drawPopup(mark);
            }
        }

        // The HUD runs after the indicator and popups, so its strip and background image are
        // painted over them.
        drawHud();
        drawHealthBar(false);
        // The anti-radiation bar appears only while GameData.antiradActive is set.
        if (GameData.antiradActive) drawRad();
        if (bonusVisible) drawPointsBonus();

        if (GameData.markerActive) g.setColor(0x00FF00);
        g.setColor(0x00FF00);
    }

}
