package app.text;

import com.badlogic.gdx.graphics.g2d.j_2;
import com.brarito.milelia.MileLiaGame;

public class BatchHelper {
    public static void resetGlState(j_2 batch) {
        batch.F();
        // These extra calls run only when the settings report API level 21 or higher.
        if (MileLiaGame.getSettings().getApiLevel() >= 21) {
            batch.H().E();
            batch.H().t();
        }
    }
}
