package app.game;

import java.util.ArrayList;

/**
 * Pool members are reused and never removed during a run, so spawn methods must reset every field
 * they rely on.
 */
public abstract class PooledObject {
  
  public boolean active = false;
  
  public void update() { }
  public void draw() { }
  
  public void deactivate() { active = false; }
  public void activate() { active = true; }
  public final boolean isActive() { return active; }

  // Returns the first unused object of the pool, or null when all are in use.
  public static PooledObject findInactive(ArrayList<PooledObject> pool) {
    for (int i = 0, size = pool.size(); i < size; i++) {
      PooledObject p = pool.get(i);
      if (!p.isActive()) return p;
    }
    return null;
  }
  
  public static void drawAll(ArrayList<PooledObject> pool) {
    for (int i = 0, size = pool.size(); i < size; i++) {
      PooledObject p = pool.get(i);
      if (p.isActive()) p.draw();
    }
  }
  
  public static void updateAll(ArrayList<PooledObject> pool) {
    // Objects that deactivate during this pass stay in the list and are skipped on later passes.
    for (int i = 0, size = pool.size(); i < size; i++) {
      PooledObject p = pool.get(i);
      if (p.isActive()) p.update();
    }
  }
  
}
