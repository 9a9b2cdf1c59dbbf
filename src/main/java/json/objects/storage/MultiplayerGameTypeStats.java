/*
 * Win and loss tallies, players beaten and current win streak for one game type, updated per
 * result or merged from another copy.
 */
package json.objects.storage;

import java.io.Serializable;

public class MultiplayerGameTypeStats implements Serializable {
  private int wins;
  private int losses;
  private int playersBeaten;
  private int winStreak;
  
  public MultiplayerGameTypeStats() {
    super();
  }
  
  public int getLosses() {
    return losses;
  }

  public int getPlayersBeaten() {
    return playersBeaten;
  }

  public int getWinStreak() {
    return winStreak;
  }

  public int getWins() {
    return wins;
  }
  
  /**
   * Keeps the larger wins and losses, always takes other's streak, leaves playersBeaten alone, and
   * returns true only if wins or losses rose.
   */
  public boolean merge(MultiplayerGameTypeStats other) {
    boolean result = false;

    if (other.wins > wins) {
      wins = other.wins;
      result = true;
    }

    if (other.losses > losses) {
      losses = other.losses;
      result = true;
    }
    
    winStreak = other.winStreak;
    
    return result;
  }
  
  public void addLoss() {
    ++losses;
    winStreak = 0;
  }
  
  public void addWin(int playersBeatenNew) {
    ++wins;
    ++winStreak;
    playersBeaten += playersBeatenNew;
  }
  
}
