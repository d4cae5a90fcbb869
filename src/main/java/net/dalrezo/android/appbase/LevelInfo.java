/*
 * Describes one level by ID and display name, plus its position in the level list. The index stays
 * -1 until LevelListBase assigns it while building the list.
 */
package net.dalrezo.android.appbase;

//
//レベル情報
//

public class LevelInfo  {
    //
    //定数
    //
    static public final int DEFAULT_LEVEL_ID = 1;
    //
    //フィールド
    //
    private String  name_;
    private int     levelId_;
    private int     levelIndex_ = -1;  // LevelListBase生成時に設定する
    //
    //コンストラクタ
    //
    public LevelInfo(int levelId, String name){
        levelId_   = levelId;
        name_      = name;
    }
    //
    //アクセッサ
    //
    public int getLevelIndex() {
        return levelIndex_;
    }
    public void setLevelIndex(int index){
        levelIndex_ = index;
    }
    public int getLevelId() {
        return levelId_;
    }

    public String getName() {
        return name_;
    }
}
