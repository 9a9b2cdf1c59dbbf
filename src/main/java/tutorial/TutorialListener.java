/*
 * Callback that TutorialControl.finish invokes on each registered listener.
 */
package tutorial;

import java.util.EventListener;

public interface TutorialListener extends EventListener {

    void onFinish();

}
