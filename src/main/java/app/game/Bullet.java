package app.game;

public class Bullet extends PooledObject
{
    /** Current location. */
    public float x, y;

    /** Bullet direction and speed. */
    public float velocityY;

    /** Hit count, used as score multiplier. */
    public int hits;

    /** Parent reference. */
    public ShooterLevel2 context;

    /** Default constructor. */
    public Bullet(final ShooterLevel2 context)
    {
        this.context = context;
    }

    @Override
    public void update()
    {
        // velocityY is applied to x, one third per tick.
        x += velocityY * 0.33333334f;

        // Deactivation does not stop this update; the hit loop below still runs this tick.
        if (((x - context.scrollX) < -100f) || ((x - context.scrollX) > 740f))
        {
            deactivate();
        }

        // Only the first 8 entries of context.enemies are checked, so the list must hold at least
        // 8.
        for (int i = 0; i < 8; ++i)
        {
            final Seeker wave = context.enemies.get(i);
            if (wave.isActive() && (wave.state == 0))
            {
                if ((Math.abs(wave.x - x) <= 54f) && (Math.abs(wave.y - y) <= 54f))
                {
                    // The bullet stays active after a hit, so each further hit pays more: 500,
                    // 1000, 1500.
                    final int points = ++hits * 500;
                    wave.collect(points);
                }
            }
        }
    }

    @Override
    public void draw()
    {
        // The sign of velocityY picks the icon and a 20-pixel screen offset of the opposite sign.
        final int iconId = (velocityY < 0) ? 12 : 13;
        final int offset = (velocityY < 0) ? 20 : -20;
        context.getCanvas().drawIcon(iconId, context.toScreenX((int) x) + offset, context.toScreenY((int) y), 0.5f, 0.5f);
    }

    /**
     * Initializes a Bullet instance at specified position.
     * @param x bullet position
     * @param y bullet position
     * @param velocityY bullet direction and speed
     */
    public void reset(final float x, final float y, final float velocityY)
    {
        super.activate();
        this.x = x;
        this.y = y;
        this.velocityY = velocityY;
        // Restarts the hit multiplier for a reused bullet.
        this.hits = 0;
    }
}
