package achievements;

import com.brarito.milelia.MileLiaGame;

import app.assets.GamePrefs;
import app.control.BubbleControl;

import json.objects.storage.UserAchievement;

/**
 * Represents an Achievement / Trophy.
 */
public class Achievement {

    // Achievement Name (for the Description)
    public String title;

    // Achievement Description (for the Description)
    public String description;

    // Key for the server.
    public String key;

    // Number of points for this Achievement
    public int points;

    // goal for the Achievement
    public int goal = 0;

    // Our custom renderer
    public AchievementRenderer renderer;

    // Icon for the Achievement
    public BubbleControl icon;

    // -------------------------------------

    public Achievement(String title, String description, String key, int points, AchievementRenderer renderer){
        // Without a goal, goal stays 0, so hasGoal() is false and completion depends only on the
        // stored achieved flag.
        this.title = title;
        this.description = description;
        this.key = key;
        this.points = points;
        this.renderer = renderer;
    }

    public Achievement(String title, String description, String key, int points, int goal, AchievementRenderer renderer){
        this.title = title;
        this.description = description;
        this.key = key;
        this.points = points;
        this.goal = goal;
        this.renderer = renderer;
    }

    // --------------------------------------

    public AchievementRenderer getRenderer(){
        return renderer;
    }

    public String getTitle(){
        return title;
    }

    /** Used to get the current Progress */
    public int getProgress(){
        // Progress is read from the server player's map on every call. A key with no entry counts
        // as 0.
        UserAchievement achieve = MileLiaGame.getSocialCache().getPlayer().getAchievements().get(key);
        if(achieve == null){
            return 0;
        }
        return achieve.current;
    }

    public String getKey(){
        return key;
    }

    public BubbleControl getIcon(){
        return icon;
    }

    /** Used to get this Achievement's current Progress fraction */
    public float getFraction(){
        if(hasGoal()){
            // For example, progress 15 with goal 20 gives 0.75.
            return ((float)getProgress()) / goal;
        }
        // Achievements without a goal are all-or-nothing: 1 when achieved, otherwise 0.
        if(isAchieved()){
            return 1.0f;
        }
        return 0;
    }

    public int getEarnedPoints(){
        if(isAchieved()){
            return points;
        }
        return 0;
    }

    public int getGoal(){
        return goal;
    }

    public int getPoints(){
        return points;
    }

    public boolean isAchieved(){
        UserAchievement achieve = MileLiaGame.getSocialCache().getPlayer().getAchievements().get(key);
        if(achieve == null){
            return false;
        }

        // if we have a Progress, the Achievement is complete if we've met the Goal
        if(hasGoal()){
            // With a goal, the stored achieved flag is ignored and only current against goal
            // decides.
            if(achieve.current >= goal){
                return true;
            }
        }
        // otherwise, we just need to have unlocked it
        else{
            return achieve.achieved;
        }
        return false;
    }

    public boolean hasGoal(){
        return goal > 0;
    }


    public void setAchieved(boolean answer){
        // Stored locally first. Passing false only changes the local value; the server is never
        // asked to relock.
        GamePrefs.putBooleanValue(key, answer);
        if(answer){
            MileLiaGame.getSocialCache().getPlayer().unlockAchievement(key);
        }
    }

    public void setProgress(int progress){
        // Save it locally
        GamePrefs.putIntValue(key, progress);

        // and also tell the server
        int diff = progress - MileLiaGame.getSocialCache().getPlayer().getAchievementProgress(key);
        // Only forward movement reaches the server. With server progress 7 and a new value of 10,
        // the increment is 3. A lower value sends nothing, although the local store still takes
        // it.
        if(diff > 0){
            MileLiaGame.getSocialCache().getPlayer().incrementAchievement(key, diff);
        }
    }

    public void setIcon(BubbleControl icon){
        this.icon = icon;
    }
}
