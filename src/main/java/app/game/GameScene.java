package app.game;

import engine.Counter;
import engine.Label;
import engine.MathUtil;
import engine.Painter;
import engine.PrefStore;
import engine.Scene;
import engine.SoundPlayer;
import engine.TextUtil;

/**
 * Abstract {@linkplain Scene} implementation that runs a state machine, keeps the score, draws HUD and messages and submits the score when the game is over.
 */
public abstract class GameScene extends Scene
{
    /** Current {@linkplain #setState(int) state} machine value. */
    public int state = -1;

    /** Timestamp taken when this instance was initialized. */
    public int startTick;

    /** Tick counter. */
    public int ticks = 0;

    /** Tick at which the current {@linkplain #setState(int) state} started. */
    public int stateStart = 0;

    /** Ticks the game-over state lasts before the score is submitted. */
    public int pace;

    /** Current game score */
    public Counter score = new Counter(0);

    /** Whether {@linkplain #hud} counter label needs to be updated. */
    public boolean hudDirty = true;

    /** Tick until which {@linkplain #message} is shown. */
    public int messageUntil = 0;

    /** {@linkplain Painter} object used for drawing HUD and messages. */
    public Painter canvas = getEngine().getPainter();

    /** {@linkplain Label} object for message texts. */
    public Label message;

    /** {@linkplain Label} object for HUD text. */
    public Label hud;

    /** Default constructor. */
    public GameScene(PrefStore store)
    {
        super(store);
        // startTick is read from the store's clock once, at construction.
        startTick = store.getClock().now();
    }

    /** Sets game state. */
    public void setState(final int state)
    {
        // -1 means no state yet, so the first setState call runs no onExit hook.
        if (this.state != -1)
        {
            onExit(this.state);
        }

        this.state = state;
        // Reset before onStateEnter runs, so getStateTime() counts from zero in the new state,
        // including inside the hook.
        stateStart = ticks;

        if (state != -1)
        {
            onStateEnter(state);
        }
    }

    /** Cleanup state on end. */
    public void onExit(final int state)
    {
        // no default implementation
    }

    /** Initialization upon entering state. */
    public void onStateEnter(final int state)
    {
        // no default implementation
    }

    /** Passes control to state. */
    public void runState(final int state)
    {
        // Only states 0 and 1 are handled here; any other value does nothing unless a subclass
        // overrides runState, as the games do for state 2.
        switch (state)
        {
            case 0:
                updateState();
                break;
            case 1:
                onTimeout();
                break;
        }
    }

    /** Placeholder for state run code. */
    public abstract void updateState();

    /** Submits the score once the game-over state has lasted {@linkplain #pace} ticks. */
    public void onTimeout()
    {
        // Equality means the score is submitted exactly once. tick() raises ticks before running,
        // so the first call in this state sees 1, and pace is at least 1, so the match is always
        // reached.
        if (getStateTime() == pace)
        {
            getEngine().submitScore(getScore());
        }
    }

    /** Advances the tick counter and runs the current state. */
    public final void tick()
    {
        // trigger state
        ++ticks;
        // The counter is raised first, so the first run of a new state sees getStateTime() == 1.
        runState(state);
    }

    /** Scene width. */
    @Override
    public int getSystemWidth()
    {
        return 320;
    }

    /** Scene height. */
    @Override
    public int getSystemHeight()
    {
        return 480;
    }

    /** Initializes {@linkplain #message} */
    public final void createMessage(final int size, final int color, final int shadowColor, final int shadowOffset)
    {
        // Clears any pending display time so a new label never shows at once.
        messageUntil = 0;
        message = getEngine().createLabel(getCanvas());
        message.setStyle(color, size, 1, getSystemWidth(), 32f);

        // A zero offset means no shadow at all.
        if (shadowOffset != 0)
        {
            message.setShadow(shadowColor, shadowOffset, shadowOffset);
        }
    }

    /** Initializes {@linkplain #hud} */
    public final void createHud(final int size, final int color, final int shadowColor, final int shadowOffset)
    {
        hud = getEngine().createLabel(getCanvas());
        hud.setStyle(color, size, 0, 256f, 32f);

        if (shadowOffset != 0)
        {
            hud.setShadow(shadowColor, shadowOffset, shadowOffset);
        }
    }

    /** Shows a message for the given number of ticks. */
    public final void showMessage(final String text, final int delay)
    {
        // Null or empty text, or no label yet, leaves the current message and its timer untouched.
        if ((text != null) && (text.length() != 0) && (message != null))
        {
            message.setText(text);
            // Shown while ticks < messageUntil. At ticks 100 with delay 25, it draws through tick
            // 124.
            messageUntil = getTicks() + delay;
        }
    }

    /**
     * Sets pace timeout: <i>milliseconds</i> divided by game speed, at least 1.
     * @param milliseconds base time in milliseconds
     */
    public void setPace(final int milliseconds)
    {
        // The cast truncates, and the max keeps pace at least 1 so onTimeout can still match it.
        // 1500 ms at speed 10 gives 150 ticks.
        pace = Math.max(1, (int)((float) milliseconds / getScrollSpeed()));
    }

    /** Draws the ground in the game-over state. */
    public void drawGround(final int groundY)
    {
        if (getState() == 1)
        {
            // With pace 150, this is 7.5 for the dampen rate and 75 for the cap. The time passed
            // in stops growing after pace/2 ticks.
            final float recoveryTime = (float) pace / 20;
            final float recoveryTimeMax = (float) pace / 2;
            final float recover = MathUtil.dampen(groundY, recoveryTime, Math.min(recoveryTimeMax, (float) getStateTime()));
            getCanvas().drawIcon(0, getSystemWidth() / 2, groundY - recover, 0.5f, 0.5f);
        }
    }

    /** Draws current score. */
    public final void drawHud(final int x, final int y)
    {
        // The text is rebuilt only after addScore marks it dirty. The initial true builds it on
        // the first draw.
        if (hudDirty)
        {
            final StringBuilder str = hud.beginText(true);
            str.append("Score: ");
            TextUtil.appendInt(str, getScore());
            hud.endText(str);
            hudDirty = false;
        }
        hud.draw(x, y, 0f, 0f);
    }

    /** Current {@linkplain #setState(int) state} value. */
    public final int getState()
    {
        return state;
    }

    /** Ticks spent in the current {@linkplain #setState(int) state}. */
    public final int getStateTime()
    {
        return ticks - stateStart;
    }

    /** Tick counter. */
    public final int getTicks()
    {
        return ticks;
    }

    /** Resets game canvas properties. */
    public void resetCanvas()
    {
        getCanvas().setSmoothing(false);
    }

    /** Home {@linkplain Painter} object. */
    public final Painter getCanvas()
    {
        return canvas;
    }

    /** Message {@linkplain Label} object. */
    public final Label getMessage()
    {
        return message;
    }

    /** Current game score. */
    public final int getScore()
    {
        return score.get();
    }

    /**
     * Adds to current game score.
     * @param add points
     */
    public final void addScore(final int add)
    {
        // Flags the HUD so the next drawHud rebuilds its text.
        score.set(score.get() + add);
        hudDirty = true;
    }

    /**
     * Gets game sound player.
     * @return {@linkplain SoundPlayer} object
     */
    public final SoundPlayer getSoundPlayer()
    {
        return getEngine().getSoundPlayer();
    }

    /** Draws the message while it is shown. */
    public final void drawMessage(final float y)
    {
        // A strict comparison, so the tick equal to messageUntil is already hidden.
        if (messageUntil > getTicks())
        {
            message.draw(getSystemWidth() / 2, y, 0.5f, 0.5f);
        }
    }
}
