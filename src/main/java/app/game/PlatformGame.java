package app.game;

import android.graphics.Color;
import engine.Counter;
import engine.Label;
import engine.MathUtil;
import engine.Painter;
import engine.Pointer;
import engine.PrefStore;

public final class PlatformGame extends GameScene
{

    /** Component array PLT-X: Position along the X-axis */
    public int[] platformX = new int[32];

    /** Component array PLT-Y: Position along the Y-axis */
    public int[] platformY = new int[32];

    /** Component array PLT-SY: Speed along the Y-axis */
    public float[] platformVy = new float[32];

    /** Component array PLT-T: Type of platform */
    public int[] platformType = new int[32];

    /** Player position. */
    public float playerX, playerY;

    /** Player speed. */
    public float playerVx, playerVy;

    /** Screen scroll length. */
    public int scrollY;

    /** Candidate position for spawning */
    public int nextSpawnY;

    /** Local game phase */
    public int phase = 0;

    /** Whether to show a key hint to the player. */
    public boolean showHint = true;

    /** Label showing the chain score. */
    public Label popupLabel;

    /** Screen position of the chain score. */
    public float popupX, popupY;

    /** Ticks the chain score is still shown. */
    public int popupTimer = 0;

    /** Current combo. */
    public Counter chain = new Counter(0);

    /** Last touched platform type. */
    public int lastType = 0;

    /** Default constructor, invokes {@linkplain GameScene}. */
    public PlatformGame(final PrefStore prefStore)
    {
        super(prefStore);
        createHud(24, Color.WHITE, Color.BLACK, 2);
        createMessage(24, Color.YELLOW, Color.BLACK, 2);
        setPace(1500);
        resetCanvas();
    }

    /** Resets game canvas properties. */
    @Override
    public void resetCanvas()
    {
        super.resetCanvas();
        getEngine().setOffset(-27, 25);

        // initialize sprite positions
        scrollY = 0;

        // World x runs 0..640 and is drawn at half scale, so 320 is the centre. Negative playerVy
        // means falling.
        playerX = 320;
        playerY = 200;
        playerVx = 0;
        playerVy = -10;

        // initialize platforms
        for (int i = 0; i < 32; ++i)
        {
            // Type 0 marks a free slot, reusable by spawnPlatform.
            platformType[i] = 0;
        }

        // create a platform below player (pseudo jump)
        nextSpawnY = (int) playerY - 32 - 8;

        // Three platforms at y 160, 110 and 60 under the player. nextSpawnY stays at 160, so
        // spawning continues from there.
        for (int i = 0; i < 3; ++i)
        {
            platformType[i] = randomType();
            platformX[i] = (int) playerX;
            platformY[i] = nextSpawnY - i * 50;
        }

        // fill playfield
        while (spawnPlatform())
        {
            // no code here
        }

        // A new label is created on every reset.
        popupLabel = getEngine().createLabel(getCanvas());
        popupLabel.setStyle(Color.WHITE, 22f, 1, 128f, 64f);
        popupLabel.setShadow(Color.BLACK, 1f, 1f);

        // initialize game state
        setState(2);
    }

    /** Game speed in pixels/second. */
    @Override
    public float getScrollSpeed()
    {
        // With setPace(1500), this gives a game-over pace of 150 ticks.
        return 10f;
    }

    @Override
    public void updateState()
    {
        // Phase picks input. Pointer (1) and keys (2) add to playerVx each tick; tilt (0)
        // overwrites it.
        switch (phase)
        {
            case 1:
            {
                final Pointer pointer = getCanvas().getPointer();
                if (pointer.isPressed())
                {
                    final float mouseX = pointer.getX();
                    if (mouseX < (getSystemWidth() / 2))
                    {
                        // move left
                        playerVx -= 0.40000004f;
                    }
                    else
                    {
                        // move right
                        playerVx += 0.40000004f;
                    }
                }

                // hide key hint
                if (showHint)
                {
                    showHint = false;
                }

                break;
            }
            case 2:
            {
                final int keyMap = getEngine().getKeys().getBits();
                if (MathUtil.hasBit(keyMap, 2))
                {
                    // move left
                    playerVx -= 0.40000004f;
                }

                if (MathUtil.hasBit(keyMap, 3))
                {
                    // move right
                    playerVx += 0.40000004f;
                }

                // hide key hint once a direction key is used
                if (showHint)
                {
                    // 0xc has bits 2 and 3 set.
                    if ((keyMap & 0xc) != 0)
                    {
                        showHint = false;
                    }
                    else if ((getStateTime() % 500) == 300)
                    {
                        // This changes the shared message label's style for all later messages
                        // too.
                        getMessage().setStyle(Color.YELLOW, 20f, 1, 256f, 32f);
                        // Repeats at state ticks 300, 800 and so on until a direction key is
                        // pressed.
                        showMessage("LEFT / RIGHT keys to move!", 300);
                    }
                }

                break;
            }
            case 0:
            {
                // tilt controls
                playerVx = (int) (getEngine().getTilt().getValue() * 64f);
            }
        }

        // check if player touches platform on the way down
        int minY = -100000;
        int minIndex = -1;

        for (int i = 0; i < 32; ++i)
        {
            // Only types 1..3 can be landed on; 4..6 are platforms already touched and now
            // falling.
            if ((platformType[i] < 1) || (platformType[i] > 3))
            {
                continue;
            }

            final int capY = platformY[i] + 32;
            // Horizontal overlap between platform half-width 27 and player half-width 32.
            if (((platformX[i] - 27) < (playerX + 32f)) && ((platformX[i] + 27) > (playerX - 32f)))
            {
                // falling on platform
                if ((playerY >= capY) && ((playerY + playerVy * 0.33333334f) < capY))
                {
                    // If one step crosses several tops, the highest one wins.
                    if (capY > minY)
                    {
                        // highest platform hit
                        minY = capY;
                        minIndex = i;
                    }
                }
            }
        }

        // check for collision
        if (minIndex >= 0)
        {
            // Snaps the player onto the top surface before bouncing.
            playerY = minY;
            platformVy[minIndex] = 0;
            final int type = platformType[minIndex];
            if ((type >= 1) && (type <= 3))
            {
                // Adding 3 marks it touched: 1→4, 2→5, 3→6. Touched platforms fall and keep their
                // icon.
                platformType[minIndex] = type + 3;
                // Bounce speed depends on the landing height, through getSpacing.
                playerVy = getSpacing((int) playerY);
            }

            switch (type)
            {
                case 1:
                {
                    getSoundPlayer().play(1);
                    break;
                }
                case 2:
                {
                    getSoundPlayer().play(6);
                    break;
                }
                case 3:
                {
                    getSoundPlayer().play(7);
                    break;
                }
            }

            // handle chain
            if (lastType != type)
            {
                // Landing on a different type restarts the chain, so it becomes 1 below.
                lastType = type;
                setChain(0);
            }

            setChain(getChain() + 1);
            // 10 points per chain step, capped at 200 from chain 20 on.
            final int addScore = Math.min(getChain(), 20) * 10;

            // Keeps the popup on screen: x 64..256, y 64..416.
            popupX = MathUtil.clampInt(toScreenX(platformX[minIndex]), 64, 256);
            popupY = MathUtil.clampInt(toScreenY(platformY[minIndex]), 64, 416);
            // Counted down in runState every tick, whatever the state.
            popupTimer = 80;
            popupLabel.setText(((getChain() >= 2) ? (getChain() + " chain\n") : "") + "+" + addScore + " pts.");
            addScore(addScore);
        }

        // update player speed
        playerX += playerVx * 0.33333334f;
        playerY += playerVy * 0.33333334f;

        // check if player goes off horizontal screen sides
        if (playerX < -32f)
        {
            // Wraps around, 32 units beyond either side of the 640-wide world.
            playerX = 672f;
        }
        if (playerX > 672f)
        {
            playerX = -32f;
        }

        // check if player reaches bottom of screen
        if ((playerY - scrollY + 32) < 0)
        {
            // end game
            getSoundPlayer().play(0);
            // State 1 is game over; onTimeout then runs each tick.
            setState(1);
        }
        else
        {
            // proceed with game
            playerVy -= 0.33333334f;

            // arrived at center screen
            if (((int) playerY - scrollY) > 350)
            {
                // The view only scrolls up, keeping the player at most 350 units above scrollY.
                scrollY = (int) playerY - 350;
            }

            for (int i = 0; i < 32; ++i)
            {
                int type = platformType[i];
                if ((type >= 4) && (type <= 6))
                {
                    // Touched platforms accelerate downward, twice the player's gravity.
                    platformVy[i] -= 0.6666667f;
                    platformY[i] += platformVy[i] * 0.33333334f;
                }

                if ((type != 0) && ((platformY[i] - scrollY) < 0))
                {
                    // Frees platforms below the bottom of the view.
                    platformType[i] = 0;
                }
            }

            while (spawnPlatform())
            {
                // spawn platforms upwards
            }
        }
    }

    @Override
    public void onTimeout()
    {
        // The camera follows the fall, with the player held 64 units below it. Fall speed grows
        // until -70.
        scrollY += (int) (playerVy * 0.33333334f);
        playerY = scrollY - 64;

        if (playerVy > -70f)
        {
            playerVy -= 0.33333334f;
        }

        super.onTimeout();
    }

    @Override
    public void runState(int state)
    {
        // State 2 is the tutorial; other states go to the base class.
        switch (state)
        {
            case 2:
            {
                updateHint();
                break;
            }
            default:
            {
                super.runState(state);
            }
        }

        if (popupTimer > 0)
        {
            --popupTimer;
        }
    }

    /** Spawn a new platform. */
    public boolean spawnPlatform()
    {
        // check if screen is full
        if ((nextSpawnY - scrollY - 8) > 640)
        {
            // Stops once the spawn point is more than 640 units, a full view, above scrollY.
            return false;
        }

        int index = 0;
        while (index < 32)
        {
            if (platformType[index] == 0)
            {
                break;
            }
            ++index;
        }

        // With no free slot it returns false, which also ends the fill loops.
        if (index < 32)
        {
            final float platformDX = getSpacing(nextSpawnY + 32);
            // This is about the rise of a jump at that launch speed, since gravity is 1/3 and
            // motion is v/3 per tick. Speed 20 gives (int)(20*20.33/2) = 203.
            final int platformStep = (int) (platformDX * (0.33333334f + platformDX) / 2f);
            final int skillRange = (getHeightBand(nextSpawnY) * MathUtil.randomInt(1, 100) / 100);

            final int spawnStep = platformStep - MathUtil.jitter(Math.max(0, platformStep - getGap()), 8192, skillRange);
            nextSpawnY += spawnStep;

            // 27..613 keeps the platform's 27-unit half-width inside 0..640.
            platformX[index] = MathUtil.randomInt(27, 613);
            platformY[index] = nextSpawnY;
            platformType[index] = randomType();

            return true;
        }

        return false;
    }

    /** Initiates the slow and easy tutorial phase. */
    public final void updateHint()
    {
        final int tick = getStateTime();
        // Hints at state ticks 1, 51 and 101, each shown for 25 ticks.
        if ((tick % 50) == 1)
        {
            showMessage(getEngine().getHints().nextHint(), 25);
        }

        // After 150 ticks of tutorial, play starts in state 0.
        if (tick == 150)
        {
            setState(0);
        }
    }

    @Override
    public void draw()
    {
        drawScene();
        drawHud(12, 12);
        drawMessage(getSystemHeight() / 2);
        // Draws only in state 1.
        drawGround(200);
    }

    /** Update game view. */
    public final void drawScene()
    {
        final Painter canvas = getCanvas();

        // draw initial background
        for (int x = 0; x < 320; x += 160)
        {
            // The background scrolls at half speed; starting 160 above the top leaves no gap.
            for (int y = (scrollY / 2) % 160 - 160; y < 480; y += 160)
            {
                canvas.drawIcon(14, x, y, 0f, 0f);
            }
        }

        for (int i = 0; i < 32; ++i)
        {
            final int type = platformType[i];
            if (type != 0)
            {
                int icon;
                switch (type)
                {
                    case 2:
                    {
                        icon = 7;
                        break;
                    }
                    case 3:
                    {
                        icon = 8;
                        break;
                    }
                    case 5:
                    {
                        icon = 7;
                        break;
                    }
                    case 6:
                    {
                        icon = 8;
                        break;
                    }
                    default:
                    {
                        icon = 4;
                    }
                }
                canvas.drawIcon(icon, toScreenX(platformX[i]), toScreenY(platformY[i]), 0.5f, 0.5f);
            }
        }

        // draw player
        canvas.drawIcon(1, toScreenX((int) playerX), toScreenY((int) playerY - 32), 0.5f, 1f);

        // show chain score
        if (popupTimer > 0)
        {
            popupLabel.draw(popupX, popupY, 0.5f, 0.5f);
        }
    }

    /** Screen X-coordinate. */
    public int toScreenX(final int worldX)
    {
        // 640 world units map to 320 pixels, half scale.
        return worldX * 320 / 640;
    }

    /** Screen Y-coordinate. */
    public int toScreenY(final int worldY)
    {
        // World y points up. scrollY sits at the screen bottom, at scale 3/4. scrollY+320 gives
        // 480 - 240 = 240.
        return 480 - (worldY - scrollY) * 480 / 640;
    }

    /** Base gap value used for spawning and difficulty. */
    public final int getGap()
    {
        return 30;
    }

    /** Jump speed given to the player at the given height. */
    public final int getSpacing(final int posY)
    {
        // 20 below height 600, one less per further 8192 units, never below 4. posY 16984 gives
        // 18.
        final int skill = getHeightBand(posY) / 8192;
        final int spacing = 20 - skill;
        return ((spacing < 4) ? 4 : spacing);
    }

    /** Get random platform type. */
    public final int randomType()
    {
        // (1 & 0x00) is 0, so the upper bound is 4.
        return MathUtil.randomInt(1, (1 & 0x00) + 3 + 1);
    }

    @Override
    public void update()
    {
        tick();
    }

    /** Set current chain value. */
    public void setChain(final int value)
    {
        chain.set(value);
    }

    /** Returns current chain value. */
    public int getChain()
    {
        return chain.get();
    }

    /** Calculates height band difficulty based on height. */
    public int getHeightBand(final int height)
    {
        // Zero up to height 600 (gap 30 × 20), then grows one per unit.
        return Math.max(0, height - getGap() * 20);
    }

    /** Set top level phase. */
    public void setPhase(final int value)
    {
        phase = value;
    }
}
