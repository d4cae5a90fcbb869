/*
 * Holds a game's levels in order, found by position or by ID. A subclass adds levels through
 * addLevelInfo inside setupLevels, and the constructor then numbers them and builds the ID map.
 */
package net.dalrezo.android.appbase;

import java.util.ArrayList;
import java.util.HashMap;

//
//ゲームに使用するレベルリストを保有する
//
public abstract class LevelListBase {
    //
    //フィールド
    //
    private ArrayList<LevelInfo>       levelInfos_ = new ArrayList<LevelInfo>();
    private HashMap<Integer,LevelInfo> levelIdToInfo_ = new HashMap<Integer,LevelInfo>();
    //
    //コンストラクタ
    //
    public LevelListBase(){
        setupLevels();
        // index設定
        for(int i = 0; i < levelInfos_.size(); i++){
            LevelInfo lvl = levelInfos_.get(i);
            lvl.setLevelIndex(i);
            // With duplicate IDs the later level replaces the earlier one in the map, while both
            // stay in the list.
            levelIdToInfo_.put(lvl.getLevelId(), lvl);
        }
    }
    //
    //レベルを順序どおりに登録する
    //
    abstract protected void setupLevels(); // 派生クラスでaddLevelInfoするようにする

    //
    //アクセッサ
    //
    public LevelInfo getLevelInfoById(int levelId){
        // Returns null for an ID that was never added.
        return levelIdToInfo_.get(levelId);
    }
    public LevelInfo getLevelInfoByIndex(int levelIndex){
        return levelInfos_.get(levelIndex);
    }
    protected void addLevelInfo(LevelInfo lvl){
        levelInfos_.add(lvl);
    }
    public int getSize(){
        return levelInfos_.size();
    }
}
