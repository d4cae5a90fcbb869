/*
 * Registers one level, with id kLevel_Normal, as the only entry when the base list calls
 * setupLevels.
 */
package net.dalrezo.android.papijump;

import net.dalrezo.android.appbase.LevelInfo;
import net.dalrezo.android.appbase.LevelListBase;

/* start MyLevelList */
public class MyLevelList extends LevelListBase {

	/* レベル識別ID */
	public static final int kLevel_Normal = 1;

	protected void setupLevels() {

		LevelInfo lvl = new LevelInfo(kLevel_Normal, null);

		addLevelInfo(lvl);
	}
}
/* end MyLevelList */
