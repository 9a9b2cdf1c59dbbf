package json.objects.storage;

import java.io.Serializable;
import java.util.Date;

/**
 * A gift sent to the user: who sent it, its type code and message, when it arrived and whether it
 * has been claimed (status 0 new, 1 claimed).
 */
public class UserGift implements Serializable {
    public String fromName;
    public int type;
    public String message;
    public Date addedDate;
    public int status;

    /**
     * New gifts start unclaimed; the fields are filled by the sender or the JSON reader.
     */
    public UserGift() {
        this.status = 0;
    }
}
