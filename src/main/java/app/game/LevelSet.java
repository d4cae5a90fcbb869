/*
 * Supplies the stage graph, the stage descriptions and the scene factory for the level-set base
 * class. Ten stage indices between 20 and 32 are used consistently across the link list, the
 * descriptions and createStage. Because isHardMode returns false, the second link list is added,
 * the tilt and touch wording is kept, and no scene gets the phase or mode 2 tuning.
 */
package app.game;

import java.util.ArrayList;
import engine.LevelSetBase;
import engine.PrefStore;
import engine.StageInfo;
import engine.StageLink;

public class LevelSet extends LevelSetBase {

  public LevelSet(PrefStore prefs) { super(prefs); }

  public final boolean isHardMode() { return false; }
  
  @Override
  public void addStageLinks(ArrayList<StageLink> links) {
    // Links only ever lead forward in the order the descriptions list the stages (20, 21, 22, 25,
    // 31, 27, 29, 32, 28, 30). So 20 has no incoming link and 30 has no outgoing one.
    if (isHardMode()) {
      links.add(new StageLink(20, 3000, 21));
      links.add(new StageLink(20, 7500, 22));
      links.add(new StageLink(21, 3500, 22));
      links.add(new StageLink(21, 6500, 25));
      links.add(new StageLink(22, 12000, 25));
      links.add(new StageLink(22, 20000, 31));
      links.add(new StageLink(25, 11000, 31));
      links.add(new StageLink(22, 25000, 27));
      links.add(new StageLink(25, 14000, 27));
      links.add(new StageLink(31, 40000, 27));
      links.add(new StageLink(25, 18000, 29));
      links.add(new StageLink(31, 51000, 29));
      links.add(new StageLink(27, 9000, 29));
      links.add(new StageLink(31, 58000, 32));
      links.add(new StageLink(27, 11000, 32));
      links.add(new StageLink(29, 18000, 32));
      links.add(new StageLink(27, 13000, 28));
      links.add(new StageLink(29, 26000, 28));
      links.add(new StageLink(32, 4100, 28));
      links.add(new StageLink(29, 53000, 30));
      links.add(new StageLink(32, 5100, 30));
      links.add(new StageLink(28, 40000, 30));
    } else {
      // For example, stage 20 links to 21 with 3500 and to 22 with 10000, while the first list
      // uses 3000 and 7500 for those same pairs.
      links.add(new StageLink(20, 3500, 21));
      links.add(new StageLink(20, 10000, 22));
      links.add(new StageLink(21, 4500, 22));
      links.add(new StageLink(21, 10000, 25));
      links.add(new StageLink(22, 11000, 25));
      links.add(new StageLink(22, 22000, 31));
      links.add(new StageLink(25, 11000, 31));
      links.add(new StageLink(22, 32000, 27));
      links.add(new StageLink(25, 16000, 27));
      links.add(new StageLink(31, 50000, 27));
      links.add(new StageLink(25, 25000, 29));
      links.add(new StageLink(31, 70000, 29));
      links.add(new StageLink(27, 12000, 29));
      links.add(new StageLink(31, 80000, 32));
      links.add(new StageLink(27, 14000, 32));
      links.add(new StageLink(29, 20000, 32));
      links.add(new StageLink(27, 16000, 28));
      links.add(new StageLink(29, 30000, 28));
      links.add(new StageLink(32, 4600, 28));
      links.add(new StageLink(29, 55000, 30));
      links.add(new StageLink(32, 6300, 30));
      links.add(new StageLink(28, 40000, 30));
    }
  }
  
  @Override
  public void addStageDescriptions(ArrayList<StageInfo> infos) {
    // One StageInfo is made per stage, in a fixed order. Each gets a title and a default text, and
    // only stages 20, 22 and 29 have a second text for the hard flag.
    boolean isHard = isHardMode();
    StageInfo it;

    it = createInfo(20);
    it.setTitle("Level: Normal");
    it.setDescription("" +
    "Mr.Papi (red ball guy) is jumping eternally. Tilt your device to move him left or right, and go up platforms.\n" +
    " Note that the left side of the screen is connected with the right side.");
    // The hard text replaces only the control instructions, naming keys instead of tilting or
    // touching.
    if (isHard) {
      it.setDescription("" +
      "Mr.Papi (red ball guy) is jumping eternally. Press LEFT or RIGHT keys to move him, and go up platforms.\n" +
      " Note that the left side of the screen is connected with the right side.");
    }
    infos.add(it);

    it = createInfo(21);
    it.setTitle("Level: Fall");
    it.setDescription("" +
    "Similar to the Level-Normal, but platforms fall when Mr.Papi jumps on them.\n" +
    " Red platforms make him jump higher.");
    // The info is added only after its description is final, because the same variable is reused
    // for the next stage.
    infos.add(it);

    it = createInfo(22);
    it.setTitle("Level: Enemy");
    it.setDescription("" +
    "Mr.Papi is chased by enemies named Green Stone Men. When he is caught, he is flicked away.\n" +
    " Touch the left or right side of him to shoot the enemies with a fireball. Eat hamburgers to make more fireballs.");
    if (isHard) {
      it.setDescription("" +
      "Mr.Papi is chased by enemies named Green Stone Men. When he is caught, he is flicked away.\n" +
      " Press D or F keys to shoot the enemies with a fireball. Eat hamburgers to make more fireballs.");
    }
    infos.add(it);

    it = createInfo(25);
    it.setTitle("Level: Right");
    it.setDescription("" +
    "Mr.Papi is going towards the right, and platforms fall when he jumps on them.");
    infos.add(it);

    it = createInfo(31);
    it.setTitle("Level: Trampoline");
    it.setDescription("" +
    "Similar to the Level-Fall, but Mr.Papi jumps higher. Eat hamburgers to get bonus score.");
    infos.add(it);

    it = createInfo(27);
    it.setTitle("Level: Down");
    it.setDescription("" +
    "The screen is automatically scrolling down. Get down platforms to keep Mr.Papi within the screen.");
    infos.add(it);

    it = createInfo(29);
    it.setTitle("Level: Right+Enemy");
    it.setDescription("Combination of Level-Right and Level-Enemy");
    if (isHard) {
      it.setDescription("" +
      "Combination of Level-Right and Level-Enemy.\n" +
      " Press D or F keys to shoot the enemies with a fireball.");
    }
    infos.add(it);

    it = createInfo(32);
    it.setTitle("Level: Colors");
    it.setDescription("" +
    "Similar to the Level-Fall, but platforms have three colors. If Mr.Papi jumps on the same color platforms continuously, you get chain bonus.");
    infos.add(it);

    it = createInfo(28);
    it.setTitle("Level: Enemy2");
    it.setDescription("" +
    "Similar to the Level-Enemy, but Mr.Papi is attacked by three types of enemies!");
    infos.add(it);

    it = createInfo(30);
    it.setTitle("Level: Fall+Enemy2");
    it.setDescription("Combination of Level-Fall and Level-Enemy2");
    infos.add(it);

  }
  
  @Override
  public void createStage(int index) {
    PrefStore prefs = getPrefs();
    // Every branch, including default, assigns scene, so the value passed on below is never null.
    GameScene scene = null;
    boolean isHard = isHardMode();
    switch(index) {
      case 21: {
        DodgeScene s = new DodgeScene(prefs);
        scene = s;
        // The hard tuning calls setPhase(2) on some scene types and setMode(2) on others,
        // depending on which method each class offers.
        if (isHard) s.setPhase(2);
      } break;
      case 22: {
        CannonScene s = new CannonScene(prefs);
        scene = s;
        if (isHard) s.setMode(2);
      } break;
      case 25: {
        SidescrollLevel s = new SidescrollLevel(prefs);
        scene = s;
        if (isHard) s.setPhase(2);
      } break;
      case 27: {
        JumpLevel s = new JumpLevel(prefs);
        scene = s;
        if (isHard) s.setPhase(2);
      } break;
      case 29: {
        ShooterLevel2 s = new ShooterLevel2(prefs);
        scene = s;
        if (isHard) s.setMode(2);
      } break;
      case 28: {
        ShooterLevel s = new ShooterLevel(prefs);
        scene = s;
        if (isHard) s.setMode(2);
      } break;
      case 30: {
        ShooterScene s = new ShooterScene(prefs);
        scene = s;
        if (isHard) s.setMode(2);
      } break;
      case 31: {
        SpawnGame s = new SpawnGame(prefs);
        scene = s;
        if (isHard) s.setPhase(2);
      } break;
      case 32: {
        PlatformGame s = new PlatformGame(prefs);
        scene = s;
        if (isHard) s.setMode(2);
      } break;
      default: {
        // Any other index (including 20) starts the normal level.
        ObstacleLevel s = new ObstacleLevel(prefs);
        scene = s;
        if (isHard) s.setPhase(2);
      } break;
    }
    // The finished scene is handed to the preference store, which is the only result of this
    // method.
    prefs.setScene(scene);
  }
}
