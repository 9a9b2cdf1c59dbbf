/*
 * Runs a Spine spider that answers taps with one-shot cheer, somersault, star jump or look-at
 * animations, each followed by a queued IDLE. isBusy blocks a new action until the track is back
 * on IDLE. The shadow control fades out during jumps and back in on IDLE or look-at, driven by the
 * current animation name on each draw.
 */
package app.enemy;

import app.screens.DialogScreen;
import app.util.Rng;

public class SpiderControl extends SpineActorControl {
    public int idleCount=0, behaviorCount=0;
    public boolean flagBool;
    public SpiderControl(DialogScreen gameScreen) {
        super(gameScreen, "gamepack1", "spine/spider/spider.json","body");
        offsetFactorY = 0.22f;
        baseScaleFactor = 1.2f;
        loadAllAnimations();
        // initialize must run before fitToWidth, since it creates skeletonBounds and measures
        // boundsWidth, which fitToWidth divides by.
        initialize();
        initBehavior();
        fitToWidth(0.16f);
    }

    @Override
    public void handleAnimationChange(String nextAnim) {
        if (!nextAnim.equals("IDLE") && !nextAnim.equals("LOOK_AT_PLAYER")) {
            // Called on every draw with the track 0 name; CHEER and any other name leave the
            // shadow fade unchanged.
            if (nextAnim.equals("SOMERSAULT") || nextAnim.equals("STARJUMP")) behaviorControl.gradualFadeOut();
        } else behaviorControl.gradualFadeIn();
    }

    public final void enqueueSomersault(float delayTime)  { queueAnimation("SOMERSAULT", false, delayTime); }
    public final void enqueueStarJump(float delayTime)  { queueAnimation("STARJUMP", false, delayTime); }

    //region === Core Spider Behaviors ===
    // Idle-state action variants: the first call always plays the star jump
    public void performIdleAction() {
        if (!isBusy()) {
            if (!flagBool) {
                flagBool = true;
                playStarjump();
            } else {
                playRandomAction();
            }
        }
    }

    public static final int CHEER=1, STARJUMPDIRECT=2, STARJUMP=3, SOMERSAULTDIRECT=4, SOMERSAULT=5;
    public void playAction(int n) {
        // Values outside 1 to 5 fall through and play nothing.
        switch(n){
        case CHEER: playCheer(); break;
        case STARJUMP: playStarjump(); break;
        case SOMERSAULT: playSomersault(); break;
        case SOMERSAULTDIRECT: playSomersaultDirect(); break;
        case STARJUMPDIRECT: playStarjumpDirect(); break;
        }
    }
    // Primary movement animations
    public void playCheer() {
        if (isBusy()) return;
        setCheerAnim();
        queueIdle(0f);
    }
    public void playSomersault() {
        if (isBusy()) return;
        setSomersaultAnim();
        // The somersault is set and then queued once more, so it plays twice before IDLE;
        // playSomersaultDirect plays it once, and the star jump pair works the same way.
        enqueueSomersault(0f); queueIdle(0f);
    }
    public void playStarjump() {
        if (isBusy()) return;
        setStarJumpAnim();
        enqueueStarJump(0f); queueIdle(0f);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        idleCount++;
        // Trace from zero: taps 1 to 4 cheer, tap 5 looks at the player (behaviorCount 1,
        // idleCount 0), taps 6 to 9 cheer, tap 10 looks again (behaviorCount 2), and tap 11 plays
        // a random action and resets only behaviorCount, so idleCount is 1 and the next look-at
        // comes on tap 15.
        if (behaviorCount >= 2) {
            playRandomAction();

            behaviorCount=0;
        } else if (idleCount >= 5) {
            playLookAtIfIdle();
            behaviorCount++;
            idleCount=0;
        } else playCheer();

        return super.touchDown(screenX, screenY, pointer, button);
    }
    // Picks 0..5; 0 plays nothing
    public void playRandomAction() {
        playAction(Rng.nextInt(6));
    }
    // Direct call variants: start/restart + queue automatic return to base state
    public void playSomersaultDirect() {
        if (isBusy()) return;
        setSomersaultAnim();
        queueIdle(0f);
    }
    public void playStarjumpDirect() {
        if (isBusy()) return;
        setStarJumpAnim();
        queueIdle(0f);
    }
    //endregion

    // Initialize Spine animation data objects
    public com.esotericsoftware.spine.Animation spiderCheerAnim,
        spiderSomersaultAnim, spiderStarJumpCycleAnim;
    public final void loadAllAnimations() {
        // These fields are only stored; playback goes through the animation names.
        spiderCheerAnim = skeletonData.findAnimation("CHEER");
        spiderSomersaultAnim = skeletonData.findAnimation("SOMERSAULT");
        spiderStarJumpCycleAnim = skeletonData.findAnimation("STARJUMP");
    }

    public final void setCheerAnim() { playAnimation("CHEER", false); }
    public final void setSomersaultAnim() { playAnimation("SOMERSAULT", false); }
    public final void setStarJumpAnim() { playAnimation("STARJUMP", false); }

    @Override
    public void playLookAtIfIdle() {
        if (isBusy()) return;
        // Unlike the parent version, the look-at is followed by a queued IDLE.
        playLookAt();
        queueIdle(0f);
    }
}
