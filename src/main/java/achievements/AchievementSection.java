/*
 * Groups achievements under a name and a texture region, and sums the points of its members. Both
 * totals come from getPoints, and the earned sum counts an achievement only while isAchieved holds
 * for it.
 */
package achievements;

import com.badlogic.gdx.utils.Array;

/**
 * A section of Achievements, including its font
 */
public class AchievementSection {
    /**
     * Built from the two point sums on the first getLabel call and then returned unchanged for as
     * long as it stays non-null.
     */
    public String cachedLabel = null;
    public Array<Achievement> achievements;
    public final String name;
    public final com.badlogic.gdx.graphics.g2d.TextureRegion font;

    public AchievementSection(String name, com.badlogic.gdx.graphics.g2d.TextureRegion font){
        this.achievements = new Array<>();
        this.name = name;
        this.font = font;
    }

    /**
     * Adds an achievement that has a goal, which makes it progress-based whenever goal > 0.
     */
    public void a(String title, String desc, String key, int points, int goal, AchievementRenderer renderer){
        achievements.add(new Achievement(title, desc, key, points, goal, renderer));
    }


    /**
     * Adds an achievement with goal left at 0, so it counts as earned only through the stored
     * achieved flag.
     */
    public void b(String title, String desc, String key, int points, AchievementRenderer renderer){
        achievements.add(new Achievement(title, desc, key, points, renderer));
    }


    // ------------------------------------------------------


    public Array<Achievement> getAchievements(){
        return achievements;
    }

    public com.badlogic.gdx.graphics.g2d.TextureRegion getFont(){
        return font;
    }

    /**
     * Sums the points of the achieved members rather than counting them; for example, members
     * worth 10 and 25 with only the first achieved give 10.
     */
    public int getCompletedCount(){
        int points = 0;
        for(int i = 0; i < achievements.size; i++){
            points += achievements.get(i).getEarnedPoints();
        }
        return points;
    }

    public String getLabel(){
        if(cachedLabel == null) {
            // Produces text such as "(10/35)": the earned points over the section's total points.
            cachedLabel = "(" + getCompletedCount() + "/" + getTotalCount() + ")";
        }
        return cachedLabel;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds up the points of every member, achieved or not.
     */
    public int getTotalCount(){
        int total = 0;
        for(int i = 0; i < achievements.size; i++) {
            total += achievements.get(i).getPoints();
        }
        return total;
    }


}
