/*
 * A player's name, id, rating and leaderboard rank, sortable by rating with the highest first, and
 * written to JSON by a serializer that addSerializer registers. The rank is set later through
 * setRank, and the creation time stays local because the serializer leaves it out.
 */
package json.objects.storage;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import java.io.Serializable;

public class PlayerRank implements Serializable, Comparable<PlayerRank> {
  private static final double SORT_MULTIPLIER = 10000000;

  public static void addSerializer(Json json) {
    json.setSerializer(PlayerRank.class, new Json.Serializer<PlayerRank>() {

      @Override
      public PlayerRank read(Json json, JsonValue jsonData, Class type) {
        // Built through the private constructor, so a rank that was read back has time 0.
        PlayerRank player = new PlayerRank();
        player.name = jsonData.getString("name");
        player.facebookId = jsonData.getString("facebook_id");
        player.rank = jsonData.getInt("rank");
        player.rating = jsonData.getDouble("rating");

        return player;
      }

      @Override
      public void write(Json json, PlayerRank object, Class knownType) {
        json.writeObjectStart();
        json.writeValue("name", object.name);
        json.writeValue("facebook_id", object.facebookId);
        json.writeValue("rank", object.rank);
        json.writeValue("rating", object.rating);
        json.writeObjectEnd();
      }

    });
  }

  private double rating;
  private int rank;

  private String name;
  private String facebookId;
  private long time;

  public PlayerRank(String name, String playerId, double rating) {
    super();
    this.name = name;
    // The playerId argument is stored as facebookId and sent under facebook_id.
    this.facebookId = playerId;
    this.rating = rating;
    time = System.currentTimeMillis();
  }

  private PlayerRank() {
    super();
  }

  @Override
  public int compareTo(PlayerRank o) {
    // Scales both ratings by 10,000,000 and truncates to int: o at 1.5 against this at 1.2 gives
    // 3,000,000, placing this after o; ratings closer than 0.0000001 compare equal.
    return (int) (o.rating * SORT_MULTIPLIER - rating * SORT_MULTIPLIER);
  }

  public String getFacebookId() {
    return facebookId;
  }

  public String getName() {
    return name;
  }

  public int getRank() {
    return rank;
  }

  public double getRating() {
    return rating;
  }

  public long getTime() {
    return time;
  }

  public void setFacebookId(String facebookId) {
    this.facebookId = facebookId;
  }

  public void setRank(int rank) {
    this.rank = rank;
  }
}
