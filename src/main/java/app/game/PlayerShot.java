/*
 * Player bullet that travels horizontally and scores every enemy it overlaps, staying active after
 * a hit so one shot can chain several kills. The scene spawns it with a signed velX. Each update
 * moves it, frees it once it is off screen, then scans the seeker, shooter and orbiter pools.
 * Every kill raises comboCount, which spawn resets.
 */
package app.game;

public class PlayerShot extends PooledObject {

    public ShooterScene owner;

    public float posX;
    public float posY;

    public float velX;

    public int comboCount;

    private static final int HIT_HALF = 54;

    private static final int SCORE_ENEMY = 500;
    private static final int SCORE_ORBITER = 200;

    public PlayerShot(ShooterScene scene) {
        owner = scene;
    }

    @Override
    public void draw() {
        // The image is shifted 20 screen units against the direction of flight.
        int icon = velX < 0 ? 12 : 13;
        int dx = velX < 0 ? 20 : -20;
        owner.getCanvas().drawImage(icon,
                owner.toScreenX((int) posX) + dx,
                owner.toScreenY((int) posY), 0.5f, 0.5f);
    }

    @Override
    public void update() {
        posX += velX * 0.33333334f;

        if (posX < -100 || posX > 740) {
            deactivate();
        }

        // Each loop reads the first eight pool entries, matching the eight enemies of each kind
        // that ShooterScene.resetCanvas allocates.
        for (int i = 0; i < 8; i++) {
            SeekerEnemy e = (SeekerEnemy)owner.seekers.get(i);
            if (!e.isActive() || e.mode != 0) continue;
            if (Math.abs(e.posX - posX) <= HIT_HALF
                    && Math.abs(e.posY - posY) <= HIT_HALF) {
                comboCount++;
                // Points grow with the combo: a seeker, then a shooter, then an orbiter hit in one
                // flight score 500, 1000 and 600.
                int pts = comboCount * SCORE_ENEMY;
                e.hit(pts);
            }
        }
        for (int i = 0; i < 8; i++) {
            ShooterEnemy e = (ShooterEnemy)owner.shooters.get(i);
            if (!e.isActive() || e.mode != 0) continue;
            if (Math.abs(e.posX - posX) <= HIT_HALF
                    && Math.abs(e.posY - posY) <= HIT_HALF) {
                comboCount++;
                int pts = comboCount * SCORE_ENEMY;
                e.hit(pts);
            }
        }
        for (int i = 0; i < 8; i++) {
            OrbitEnemy e = (OrbitEnemy)owner.orbiters.get(i);
            if (!e.isActive() || e.mode != 0) continue;
            if (Math.abs(e.posX - posX) <= HIT_HALF
                    && Math.abs(e.posY - posY) <= HIT_HALF) {
                comboCount++;
                int pts = comboCount * SCORE_ORBITER;
                e.hit(pts);
            }
        }
    }

    public void spawn(float x, float y, float vx) {
        super.activate();
        posX = x;
        posY = y;
        velX = vx;
        comboCount = 0;
    }
}
