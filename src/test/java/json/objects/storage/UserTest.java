/*
 * Checks User's JSON round trip and its merge with a server copy of the same user. level builds a
 * UserLevel in language en whose total score equals its high score. client builds a User in en
 * marked with the CLIENT system type. Merges go through update, whose SyncOption decides whether
 * levels are merged along with the inventory.
 */
package json.objects.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import json.JsonManager;
import json.objects.request.SyncRequest;
import json.objects.response.BaseResponse;

public class UserTest {

    private static UserLevel level(int id, boolean complete, int highScore, int jars) {
        UserLevel level = new UserLevel();
        level.levelId = id;
        level.complete = complete;
        level.highScore = highScore;
        level.totalScore = highScore;
        level.jarsAchieved = jars;
        level.language = "en";
        return level;
    }

    private static User client(String id) {
        User user = new User("en");
        // Every user built here gets CLIENT, because update throws when the receiving user has no
        // system type.
        user.setSystemType(User.SystemType.CLIENT);
        user.setId(id);
        return user;
    }

    @Test
    public void jsonRoundTripKeepsLevelsInventoryAndRatings() {
        User user = client("u1");
        user.updateLevel(level(3, true, 500, 2));
        // Adding 3 and then removing 1 should leave a count of 2 after the round trip.
        user.addToInventory("swap", 3);
        user.removeFromInventory("swap", 1);
        user.setGameTypeRating("classic", 1234.5);

        User back = JsonManager.getObject(JsonManager.getString(user), User.class);

        // Levels are keyed by the level id written as a string.
        UserLevel read = back.getLevels().get("3");
        assertTrue(read.complete);
        assertEquals(500, read.highScore);
        assertEquals(2, read.jarsAchieved);
        assertEquals(2, back.getItemCount("swap"));
        // A delta of 0.0 means the rating must come back exactly.
        assertEquals(1234.5, back.getGameTypeRatings().get("classic"), 0.0);
        assertEquals("u1", back.getId());
    }

    @Test
    public void mergeKeepsTheHigherScoreAndCompletion() {
        User local = client("u1");
        local.updateLevel(level(1, true, 900, 3));
        local.updateLevel(level(2, false, 100, 0));
        User server = client("u1");
        server.updateLevel(level(1, true, 400, 1));
        server.updateLevel(level(2, true, 300, 2));

        // Level 1: local 900 beats server 400, so the local score and its 3 jars stay. Level 2:
        // server 300 beats local 100, and the server's completion carries over.
        local.update(server, SyncRequest.SyncOption.ALL);

        assertEquals(900, local.getLevels().get("1").highScore);
        assertEquals(3, local.getLevels().get("1").jarsAchieved);
        assertEquals(300, local.getLevels().get("2").highScore);
        assertTrue(local.getLevels().get("2").complete);
    }

    @Test
    public void inventoryOnlySyncLeavesLevelsAlone() {
        User local = client("u1");
        User server = client("u1");
        server.updateLevel(level(5, true, 700, 3));
        server.addToInventory("shuffle", 4);

        // INVENTORY_ONLY must copy the server's inventory while leaving levels untouched.
        local.update(server, SyncRequest.SyncOption.INVENTORY_ONLY);

        assertFalse(local.getLevels().containsKey("5"));
        assertEquals(4, local.getItemCount("shuffle"));
    }

    @Test(expected = RuntimeException.class)
    public void mergeNeedsTheSystemType() {
        // The receiving user has no system type, so update must throw a RuntimeException.
        new User("en").update(client("u2"), SyncRequest.SyncOption.ALL);
    }

    /** Every response result, NEW_VERSION_REQUIRED too, reads back as it is written. */
    @Test
    public void everyResponseResultReadsBackAsWritten() {
        for (BaseResponse.ResponseResult result : BaseResponse.ResponseResult.values()) {
            // Each result is wrapped in a BaseResponse with a null second argument, written to
            // JSON and read back.
            BaseResponse back = JsonManager.getObject(JsonManager.getString(new BaseResponse(result, null)), BaseResponse.class);
            assertEquals(result, back.request_result);
        }
    }
}
