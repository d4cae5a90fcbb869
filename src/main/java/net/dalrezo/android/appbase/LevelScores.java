/*
 * Keeps one level's recent and best scores in a properties file named by level ID inside a private
 * app directory. Callers load, call registerScore, then save, as GameActivityBase.gameOver does.
 * Each saved entry carries a CRC32 of the app's web secret key, the level ID, the score and the
 * time, and load drops entries whose stored value does not match.
 */
package net.dalrezo.android.appbase;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import net.dalrezo.android.appbase.announce.AMUtils;

//
//レベルごとのハイスコア情報を保持する
//

public class LevelScores {
    //
    //定数
    //
    public static final String TAG = LevelScores.class.getSimpleName();
    public static final String kLevelScoresDirName = "levelScores";
    /**
     * Filled with the level ID, so level 3 uses 3.properties.
     */
    public static final String kLevelScoresFileName = "%d.properties";
    public static final String kKeyLevelScoresVersion = "levelScoresVersion";
    public static final int kLevelScoresVersion = 1;
    //
    //フィールド
    //
    private AppInfoBase appInfo_;
    private int levelId_;
    private ArrayList<LevelScoreElem> recentScores_ = new ArrayList<LevelScoreElem>(); // 最近の記録
    private ArrayList<LevelScoreElem> highScores_ = new ArrayList<LevelScoreElem>(); // ベスト記録
    //
    //レベルスコア情報
    //

    public class LevelScoreElem{
        public int score;
        public long timeMs;
        public LevelScoreElem(int score, long timeMs){
            this.score = score;
            this.timeMs = timeMs;
        }

        public Date getDate(){
            return new Date(timeMs);
        }

        /**
         * An inner class so the hash can include the outer appInfo_ and levelId_: the same score
         * and time under another level give a different value.
         */
        public long getHash(){
            return MiscUtil.calcCrc32(
                                      appInfo_.getWebSecretKey()
                                      + ","
                                      + levelId_
                                      + ","
                                      + this.score
                                      + ","
                                      + this.timeMs);
        }
    }

    public LevelScores(AppInfoBase appInfo, int levelId ){
        appInfo_ = appInfo;
        levelId_  = levelId;
    }

    public ArrayList<LevelScoreElem> getRecentScores(){
        return recentScores_;
    }
    public ArrayList<LevelScoreElem> getHighScores(){
        return highScores_;
    }

    protected File getFile(){
        final File dirPath = appInfo_.getContext().getDir(kLevelScoresDirName, Context.MODE_PRIVATE);
        return new File(dirPath, String.format(kLevelScoresFileName, levelId_));
    }

    public void load(){
        File f = getFile();
        // A missing file leaves both lists as they are, which is empty for a new object.
        if(! f.exists()){
            return;
        }
        try {
            final Properties p = new Properties();
            FileInputStream inps = new FileInputStream(f);
            try {
                p.load(inps);
            } finally {
                inps.close();
            }
            // A missing or non-numeric key makes a parse throw; the catch below logs it, leaving
            // the lists filled only up to that point.
            loadList(p, recentScores_ , "recentScore");
            loadList(p, highScores_   , "highScore");
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void loadList(Properties p, ArrayList<LevelScoreElem> scores, String keyPrefix){
        scores.clear();
        // Keys take the form prefix.num, then prefix.i.score, prefix.i.time and prefix.i.hash for
        // i from 0.
        final int num = Integer.parseInt(p.getProperty(keyPrefix + ".num"));
        for(int i = 0; i < num; i++){
            final int score = Integer.parseInt(p.getProperty(keyPrefix + "." + i + ".score"));
            final long timeMs = Long.parseLong(p.getProperty(keyPrefix + "." + i + ".time"));
            final long hash = Long.parseLong(p.getProperty(keyPrefix + "." + i + ".hash"));
            final LevelScoreElem ls = new LevelScoreElem(score , timeMs);    
            // Entries whose hash does not match are left out, so the loaded list can be shorter
            // than num.
            if(ls.getHash() == hash){
                scores.add(ls);
            }else{
                appInfo_.logD(TAG, "score hash doesn't match: " + keyPrefix + i);
            }
        }
    }

    public void save(){
        File f = getFile();
        Properties p = new Properties();
        try{
            p.setProperty(kKeyLevelScoresVersion, Integer.toString(LevelScores.kLevelScoresVersion));
            saveList(p, recentScores_ , "recentScore");
            saveList(p, highScores_   , "highScore");
            // Properties are first written to memory, then handed to saveToFileAtomically as one
            // byte array.
            final ByteArrayOutputStream outs = new ByteArrayOutputStream();
            PropertiesUtil.storeProperties(p, outs);
            outs.close();
            AMUtils.saveToFileAtomically(f, outs.toByteArray());
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void saveList(Properties p, ArrayList<LevelScoreElem> scores, String keyPrefix){
        final int num = scores.size();
        p.setProperty(keyPrefix + ".num", Integer.toString(num));
        for(int i = 0; i < num; i++){
            final LevelScoreElem ls = scores.get(i);
            p.setProperty(keyPrefix + "." + i + ".score", Integer.toString(ls.score));
            p.setProperty(keyPrefix + "." + i + ".time", Long.toString(ls.timeMs));
            p.setProperty(keyPrefix + "." + i + ".hash", Long.toString(ls.getHash()));
        }
    }

    //
    //スコアの登録
    //
    public void registerScore(LevelScoreElem sc){
        //
        //最近のレコードに登録
        //
        recentScores_.add(0, sc);
        // Newest first; when the list grows past the maximum only the last, oldest entry is
        // dropped, so it shrinks by at most one per call.
        if(recentScores_.size() > appInfo_.getRecentScoresMaxNum()){
            recentScores_.remove(recentScores_.size() - 1);
        }
        //
        //ハイスコアーに登録
        //
        final int num = highScores_.size();
        int i; 
        // Stops at the first strictly lower score, so a tie goes after the existing equal scores.
        for(i = 0; i < num; i++){
            LevelScoreElem scinfo = highScores_.get(i);
            if(scinfo.score < sc.score){
                break;
            }
        }
        // For example, with a maximum of 2 and [90, 70]: 80 gives i=1, so the list becomes [90,
        // 80, 70] and the last entry is removed; 60 gives i=2, which is not below 2, so it is not
        // kept.
        if(i < appInfo_.getHighScoresMaxNum()){
            highScores_.add(i, sc);
            if(num + 1 > appInfo_.getHighScoresMaxNum()){
                highScores_.remove(highScores_.size() - 1);
            }
        }
    }

    public void clearHighScores() {
        highScores_.clear();
    }
}
