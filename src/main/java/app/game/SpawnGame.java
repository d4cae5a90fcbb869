package app.game;

import android.graphics.Color;
import java.util.ArrayList;
import engine.MathUtil;
import engine.Painter;
import engine.Pointer;
import engine.PrefStore;

public final class SpawnGame extends GameScene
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

    /** Candidate position for spawning new reward items. */
    public int nextBonusY;

    /** Pooled reward items. */
    public ArrayList<PooledObject> sprites = new ArrayList<>();

    /** Local game phase */
    public int phase = 0;

    /** Whether to show a key hint to the player. */
    public boolean showHint = true;

    /** Default constructor, invokes {@linkplain GameScene}. */
    public SpawnGame(final PrefStore prefStore)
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

        playerX = 320;
        playerY = 200;
        playerVx = 0;
        playerVy = -10;

        // initialize platforms
        for (int i = 0; i < 32; ++i)
        {
            platformType[i] = 0;
        }

        // initialize sprites
        sprites.clear();
        for (int i = 0; i < 16; ++i)
        {
            // Coins are reused via findInactive rather than created during play.
            sprites.add(new Coin(this));
        }

        // create a platform below player (pseudo jump)
        nextSpawnY = (int) playerY - 32 - 8;

        for (int i = 0; i < 1; ++i)
        {
            // A single type 3 platform sits under the player.
            platformType[i] = 3;
            platformX[i] = (int) playerX;
            platformY[i] = nextSpawnY - i * 50;
        }

        // fill playfield
        while (spawnPlatform())
        {
            // no code here
        }
        // The first bonus appears once scrollY reaches 200.
        nextBonusY = 200;

        // initialize game state
        setState(2);
    }

    /** Game speed in pixels/second. */
    @Override
    public float getScrollSpeed()
    {
        return 10f;
    }

    @Override
    public void updateState()
    {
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
                    if ((keyMap & 0xc) != 0)
                    {
                        showHint = false;
                    }
                    else if ((getStateTime() % 500) == 300)
                    {
                        getMessage().setStyle(Color.YELLOW, 20f, 1, 256f, 32f);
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
            // Only types 1 and 3 can be landed on; 2 and 4 are touched ones, now falling.
            if ((platformType[i] != 1) && (platformType[i] != 3))
            {
                continue;
            }

            final int capY = platformY[i] + 32;
            if (((platformX[i] - 27) < (playerX + 32f)) && ((platformX[i] + 27) > (playerX - 32f)))
            {
                // falling on platform
                if ((playerY >= capY) && ((playerY + playerVy * 0.33333334f) < capY))
                {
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
            playerY = minY;
            platformVy[minIndex] = 0;
            // 1→2 and 3→4. Both bounce at the same speed, and drawing keeps the icon per pair.
            if (platformType[minIndex] == 1)
            {
                platformType[minIndex] = 2;
                playerVy = getSpacing((int) playerY);
            }
            else
            {
                platformType[minIndex] = 4;
                playerVy = getSpacing((int) playerY);
            }
            getSoundPlayer().play(1);
        }

        // update player speed
        playerX += playerVx * 0.33333334f;
        playerY += playerVy * 0.33333334f;

        // check if player goes off horizontal screen sides
        if (playerX < -32f)
        {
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
            setState(1);
        }
        else
        {
            // proceed with game
            playerVy -= 0.33333334f;

            // arrived at center screen
            if (((int) playerY - scrollY) > 500)
            {
                final int newScrollY = (int) playerY - 500;
                // Score is height scrolled. Player at 720 with scrollY 200 gives +20.
                addScore(newScrollY - scrollY);
                scrollY = newScrollY;
            }

            for (int i = 0; i < 32; ++i)
            {
                int type = platformType[i];
                // Touched platforms fall, twice as fast as player gravity.
                if ((type == 2) || (type == 4))
                {
                    platformVy[i] -= 0.6666667f;
                    platformY[i] += platformVy[i] * 0.33333334f;
                }

                if ((platformType[i] != 0) && ((platformY[i] - scrollY) < 0))
                {
                    platformType[i] = 0;
                }
            }

            while (spawnPlatform())
            {
                // spawn platforms upwards
            }

            // create new bonusses
            if (nextBonusY <= scrollY)
            {
                // With all coins active, this bonus is skipped but nextBonusY still advances.
                final Coin coin = (Coin) PooledObject.findInactive(sprites);
                if (coin != null)
                {
                    // Spawned 700 above scrollY, beyond the 640-unit view, so it enters from the
                    // top.
                    coin.reset(MathUtil.randomInt(64, 576), scrollY + 700);
                }

                // The compound assignment truncates the float sum to int.
                nextBonusY += (MathUtil.randomFloat() + 1f) * 100f;
            }

            // Coins move only during play, not in the tutorial or game-over states.
            PooledObject.updateAll(sprites);
        }
    }

    @Override
    public void onTimeout()
    {
        // The camera follows the fall, with the player held 64 below it. Fall speed grows until
        // -70.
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
        // Unlike PlatformGame, there is no popup timer to count down here.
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
    }

    /** Spawn a new platform. */
    public boolean spawnPlatform()
    {
        // check if screen is full
        if ((nextSpawnY - scrollY - 8) > 640)
        {
            // Stops once the spawn point is more than one 640-unit view above scrollY.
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

        if (index < 32)
        {
            final float platformDX = getSpacing(nextSpawnY + 32);
            // Launch speed 40 near the start gives (int)(40*40.33/2) = 806 units of rise.
            final int platformStep = (int) (platformDX * (0.33333334f + platformDX) / 2f);
            final int skillRange = (getDifficulty(nextSpawnY) * MathUtil.randomInt(1, 100) / 100);

            // The jitter scale is 4096 here, matching getSpacing's step size.
            final int spawnStep = platformStep - MathUtil.jitter(Math.max(0, platformStep - getGap()), 4096, skillRange);
            nextSpawnY += spawnStep;

            platformX[index] = MathUtil.randomInt(27, 613);
            platformY[index] = nextSpawnY;
            // Newly spawned platforms are always type 3.
            platformType[index] = 3;

            return true;
        }
        return false;
    }

    /** Base gap value used for spawning. */
    public final int getGap()
    {
        return 30;
    }

    /** Jump speed given to the player at the given height. */
    public final int getSpacing(final int posY)
    {
        final int skill = getDifficulty(posY) / 4096;
        final int off = 20 - skill;
        // Speed is 40 near height 0 and drops by 2 per 4096 units. It is floored at 4 from height
        // 77824 (19 × 4096).
        return (((off * 2) < 4) ? 4 : (off * 2));
    }

    /** Calculates difficulty based on height. */
    public int getDifficulty(final int height)
    {
        // Difficulty is the raw height, unlike PlatformGame's offset band.
        return height;
    }

    /** Initiates the slow and easy tutorial phase. */
    public final void updateHint()
    {
        final int tick = getStateTime();
        if ((tick % 50) == 1)
        {
            // Hints at state ticks 1, 51 and 101, each shown 25 ticks; state 0 follows at 150.
            showMessage(getEngine().getHints().nextHint(), 25);
        }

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
        drawGround(200);
    }

    /** Update game view. */
    public final void drawScene()
    {
        final Painter canvas = getCanvas();

        // draw initial background
        for (int x = 0; x < 320; x += 160)
        {
            for (int y = (scrollY / 2) % 160 - 160; y < 480; y += 160)
            {
                canvas.drawIcon(14, x, y, 0f, 0f);
            }
        }

        // Coins are drawn first, so platforms appear over them.
        PooledObject.drawAll(sprites);

        // draw platforms
        for (int i = 0; i < 32; ++i)
        {
            final int type = platformType[i];
            if (type == 0)
            {
                continue;
            }

            int icon = 6;
            // Types 1 and 2 share one icon; 3 and 4 share the other.
            if ((type == 1) || (type == 2))
            {
                icon = 5;
            }
            canvas.drawIcon(icon, toScreenX(platformX[i]), toScreenY(platformY[i]), 0.5f, 0.5f);
        }

        // draw player
        canvas.drawIcon(1, toScreenX((int) playerX), toScreenY((int) playerY - 32), 0.5f, 1f);
    }

    /** Set top level phase. */
    public void setPhase(final int value)
    {
        phase = value;
    }

    /** Screen X-coordinate. */
    public int toScreenX(final int worldX)
    {
        return worldX * 320 / 640;
    }

    /** Screen Y-coordinate. */
    public int toScreenY(final int worldY)
    {
        return 480 - (worldY - scrollY) * 480 / 640;
    }

    @Override
    public void update()
    {
        tick();
    }

}
