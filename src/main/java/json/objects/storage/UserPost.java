/*
 * Records a post by its date and status; new posts start at STATUS_POSTED (0).
 */
package json.objects.storage;

import java.io.Serializable;
import java.util.Date;

public class UserPost implements Serializable {
    public static final int STATUS_POSTED = 0;
    public Date addedDate;
    public int status;

    public UserPost() {
        this.status = 0;
    }
}
