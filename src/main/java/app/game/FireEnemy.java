/*
 * Pickup that waits in the world (state 0) until the player comes close, then adds three fire
 * ammo, plays a sound and switches to state 1. In state 1 it shows its label for 60 ticks and then
 * deactivates. Position, player, scroll and boost values are all read from the shared parent
 * context.
 */
package app.game;

import android.graphics.Color;
import engine.Label;
import engine.MathUtil;
import engine.Painter;

/** Pickup that adds fire ammo when the player touches it. */
public class FireEnemy extends PooledObject
{
    /** Label shown after pickup. */
    public Label sprite;

    /** Current state. */
    public int state;

    /** State timer. */
    public int timer;

    /** Current location. */
    public float x, y;

    /** Parent reference. */
    public ShooterLevel2 context;

    /** Default constructor. */
    public FireEnemy(final ShooterLevel2 context)
    {
        this.context = context;
        sprite = context.getEngine().createLabel(context.getCanvas());
        sprite.setStyle(Color.YELLOW, 22, 1, 128f, 32f);
        sprite.setShadow(Color.BLACK, 1f, 1f);
        sprite.setText("Fire +3");
    }

    @Override
    public void update()
    {
        if (state == 0)
        {
            final float distX = context.playerX - x;
            final float distY = context.playerY - y;
            // The check is a square, not a circle: both axis distances must be within 64. It only
            // fires while the parent's boost timer is zero.
            if ((context.boostTimer == 0) && (Math.abs(distX) <= 64f) && (Math.abs(distY) <= 64f))
            {
                state = 1;
                // Keeps the label inside the visible span. For example, with scrollX 100 and x 50,
                // x becomes 196.
                x = MathUtil.clamp(x, context.scrollX + 96f, context.scrollX + 640 - 96f);
                timer = 60;
                context.addAmmo(3);
                context.getSoundPlayer().play(2);
            }

            // Because of the clamp above, a just-collected item never fails this test in the same
            // tick.
            if (x < (context.scrollX - 64f))
            {
                deactivate();
            }
        }
        else if (state == 1)
        {
            // With the timer set to 60, deactivation happens on the 60th update.
            if (--timer <= 0)
            {
                deactivate();
            }
        }
    }

    @Override
    public void draw()
    {
        final Painter canvas = context.getCanvas();
        if (state == 0)
        {
            canvas.drawIcon(9, context.toScreenX((int) x), context.toScreenY((int) y), 0.5f, 0.5f);
        }
        else if (state == 1)
        {
            sprite.draw(context.toScreenX((int) x), context.toScreenY((int) y), 0.5f, 0.5f);
        }
    }

    /**
     * Initializes an Item instance at specified position.
     * @param x position in world
     * @param y position in world
     */
    public void reset(final int x, final int y)
    {
        // Clearing state and timer lets a reused pooled instance start out idle again.
        super.activate();
        this.x = x;
        this.y = y;
        this.state = 0;
        this.timer = 0;
    }
}
