/*
 * Wraps a Spine skeleton in a BaseControl. Skeleton data is loaded once per path, the base
 * control's position is mirrored onto the skeleton, and isWithinBounds advances and applies track
 * 0 each frame. drawContent then renders it through one renderer shared by all instances. After
 * initBehavior, a Shadow companion follows every position, scale, angle and frame update with its
 * own offsets. The constructor only loads data; initialize must run before anything that calls
 * updateBounds.
 */
package app.enemy;

import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import java.util.HashMap;

/**
 * Spine-animated control with an optional companion behaviour control.
 *
 * Methodology:
 * - Shared renderer + skeleton cache prevent duplicate Spine loads.
 */
 public class SpineActorControl extends BaseControl {
    /**
     * Every constructor calls setPremultipliedAlpha(true) on this shared renderer, so the setting
     * holds for all instances.
     */
    public static final SkeletonRenderer sharedRenderer = new SkeletonRenderer();
    /**
     * Keyed by path alone, so data read with the first instance's atlas is reused by later
     * instances, whatever atlasName they pass.
     */
    public static final HashMap<String, SkeletonData> skeletonCache = new HashMap<>();

    public DialogScreen game;
    public SkeletonJson skeletonLoader;
    public SkeletonData skeletonData;
    public com.esotericsoftware.spine.AnimationStateData animationStateData;
    public com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;
    public SkeletonRenderer renderer;
    public com.esotericsoftware.spine.Skeleton skeleton;
    public com.esotericsoftware.spine.AnimationState animationState;
    public String rootBoneName;

    public float boundsWidth, boundsHeight;
    public com.esotericsoftware.spine.SkeletonBounds skeletonBounds;
    public com.esotericsoftware.spine.Animation IDLE, LOOKATPLAYER;
    public boolean skeletonVisible;
    public float offsetFactorX=0, offsetFactorY=0, baseScaleFactor=1, maxScaleFactor=1;
    public boolean hasBehavior;
    public boolean trackState;
    public boolean freezing;
    public float lookAtFactorX=0, lookAtFactorY=0;
    public Shadow behaviorControl;

    public SpineActorControl(DialogScreen game, String atlasName, String spinePath, String rootBoneName) {
        super(game);
        this.game = game;
        atlas = MileLiaGame.getAssets().getAtlas(atlasName);
        skeletonLoader = new SkeletonJson(atlas);
        skeletonData = loadSkeletonData(spinePath);
        animationStateData = new com.esotericsoftware.spine.AnimationStateData(skeletonData);
        renderer = sharedRenderer; renderer.setPremultipliedAlpha(true);
        skeleton = new com.esotericsoftware.spine.Skeleton(skeletonData);
        animationState = new com.esotericsoftware.spine.AnimationState(animationStateData);
        this.rootBoneName=rootBoneName;
    }

    // Skeleton data is cached per path and shared across instances
    public final SkeletonData loadSkeletonData(String atlasPath) {
        // This also assigns the skeletonData field as a side effect, and the constructor then
        // assigns it again.
        if ((skeletonData = skeletonCache.get(atlasPath)) == null) {
            skeletonCache.put(atlasPath, skeletonData = skeletonLoader.readSkeletonData(
               Gdx.files.internal(atlasPath)));
        }
        return skeletonData;
    }

    @Override public float getY() { return skeleton.getY(); }

    @Override public float getX() { return skeleton.getX(); }

    public void setSkeletonFlipX(boolean fl) { skeleton.setFlipX(fl); }

    public void drawActor(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float elapsed) {
        if(hasBehavior) {
            // handleAnimationChange gets the track 0 name on every draw, and the shadow is drawn
            // before the skeleton so it lies underneath.
            com.esotericsoftware.spine.AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
            if(trackEntry!=null) handleAnimationChange(trackEntry.getAnimation().getName());
            behaviorControl.drawContent(batch, elapsed);
        }
        renderer.draw(batch, skeleton);
    }
    @Override public float getRight() { return getX() + boundsWidth; }
    /**
     * The scale value is kept in the skeleton colour's alpha, which setBodyScale writes.
     */
    public float getRootScale() { return skeleton.getColor().a; }
    public String getCurrentAnimation() {
        com.esotericsoftware.spine.AnimationState.TrackEntry trackEntry = animationState.getCurrent(0);
        if(trackEntry==null) return null;
        return trackEntry.getAnimation().getName();
    }
    @Override public float getTop() { return getY() + boundsHeight; }
    /**
     * getMiddleX reads the base control's Y and getMiddleY its X; moveMiddleX and moveMiddleY
     * follow the same swap.
     */
    public float getMiddleX() {return super.getY();}
    @Override public float getWidth() {return boundsWidth;}
    public float getMiddleY() {return super.getX();}
    @Override public float getHeight() {return boundsHeight;}
    public com.esotericsoftware.spine.Bone getRootBone() {return skeleton.findBone(rootBoneName);}


    public void initialize() {
        // IDLE starts on track 0 without looping. skeletonBounds is created here, so updateBounds,
        // and every scale setter that goes through it, fails with a null reference if called
        // first.
        animationState.setAnimation(0,"IDLE",false);
        setVisible(true);
        skeletonBounds = new com.esotericsoftware.spine.SkeletonBounds();
        updateBounds();
        setupListeners();
    }

    public boolean hasAnimationOnTrack(int trackIndex) {
        if (animationState.getCurrent(trackIndex)!=null) {
            // Besides answering, this records the result in trackState.
            this.setTrackState(true);
            return true;
        } else {
            this.setTrackState(false);
            return false;
        }
    }

    public void loadIdleAnimations() {
        IDLE = skeletonData.findAnimation("IDLE"); LOOKATPLAYER = skeletonData.findAnimation("LOOK_AT_PLAYER");
    }

    public void updateSkeleton(float angle) { // Updates skeleton with given angle
        // Rotates the bone named by rootBoneName, then recomputes world transforms so bounds and
        // drawing see the new angle.
        getRootBone().setRotation(angle); skeleton.updateWorldTransform();
        if(hasBehavior) behaviorControl.updateSkeleton(angle);
    }

    public void handleAnimationChange(String nextAnim) {}

    public void applyMoveX(float y) {
        if(!isAnchored()) super.setY(y);
        skeleton.setY(y);
        // The shadow sits below the body by offsetFactorY of the bounds height; with boundsHeight
        // 100 and offsetFactorY 0.22 it goes to y minus 22.
        if(hasBehavior) behaviorControl.setY(y-boundsHeight*offsetFactorY);
    }

    public void applyMoveY(float x) {
        if(!isAnchored()) super.setX(x);
        skeleton.setX(x);
        if(hasBehavior) {
            behaviorControl.setX(x+boundsWidth*offsetFactorX);
            // The horizontal shadow offset is offsetFactorX of the bounds width, and the shadow's
            // scale is refreshed on every horizontal move.
            behaviorControl.updateScale();
        }
    }


    public void playAnimation(String animName, boolean loop) {
        animationState.setAnimation(0,animName,loop);
    }

    public void setBodyScale(float sc) {
        skeleton.getColor().a = sc;
        if(hasBehavior) behaviorControl.setBodyScale(sc);
    }

    public void moveMiddleX(float x) { super.setY(x); }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float elapsed) {
        if(skeletonVisible) {
            drawActor(batch, elapsed);
        }
    }

    public void moveMiddleY(float y) { super.setX(y); }
    public void moveRaw(float x, float y) { moveMiddleY(x); moveMiddleX(y); }
    public void setupListeners() {}


    /**
     * A crossfade of 0.3 seconds between any two animations that have no mix of their own.
     */
    public void applyDefaultMix() { animationStateData.setDefaultMix(0.3f); }
    public void playIdle() {
        playAnimation("IDLE",false);
    }


    @Override
    public void setY(float y) {
        // isAnchored is false in this class, so setX and setY always move base control, skeleton
        // and shadow together.
        if(isAnchored()) moveMiddleX(y);
        else applyMoveX(y);
    }


    public void playLookAt() {
        playAnimation("LOOK_AT_PLAYER",false);
    }

    // Rotates the skeleton's root bone rather than the named body bone
    public void setRootAngle(float angle) {
        skeleton.getRootBone().setRotation(angle); skeleton.updateWorldTransform();
        if(hasBehavior) behaviorControl.updateSkeleton(angle);
    }

    public void setRootScaleFactor(float scale) { skeleton.getRootBone().setScale(scale); updateBounds(); }

    public void setRootScaleFactorXY(float scaleFactorX, float scaleFactorY) {
        skeleton.getRootBone().setScaleX(scaleFactorX); skeleton.getRootBone().setScaleY(scaleFactorY); updateBounds();
    }

    public void fitToWidth(float widthFactor) {
        float targetWidth = LayoutManager.toMinPixels(widthFactor);
        // boundsWidth is measured at the current root scale while the new scale replaces it, so
        // the result matches the target only when the root scale is 1 beforehand; a 400 wide
        // skeleton and a 160 target give scale 0.4.
        float screenWidthScale = targetWidth / boundsWidth;
        setRootScaleFactor(screenWidthScale);
    }


    @Override
    public void setX(float x) {
        if(isAnchored()) moveMiddleY(x);
        else applyMoveY(x);
    }

    public void applyLookOffset() {
        if(!isAnchored()) return;
        // When anchored, the base position stays put as the anchor, and only skeleton and shadow
        // move to it plus the look factors; boundsWidth 200 with lookAtFactorX 0.02 shifts them 4
        // to the right.
        applyMoveY(super.getX()+boundsWidth*lookAtFactorX);
        applyMoveX(super.getY()+boundsHeight*lookAtFactorY);
    }


    public void updateBounds() {
        // World transforms are refreshed first so the attachment boxes measured next reflect the
        // latest bone scale.
        skeleton.updateWorldTransform();
        skeletonBounds.update(skeleton, true);
        boundsWidth = skeletonBounds.getWidth();
        boundsHeight = skeletonBounds.getHeight();
        bounds.size.setHeight(boundsHeight);
        bounds.size.setWidth(boundsWidth);

    }

    public boolean isAnchored() {return false;}
    @Override public void setPosition(float x, float y) { setX(x); setY(y); }

    @Override public void setRight(float x) {
        // The shadow gets its own setRight after setX has already placed it with the horizontal
        // offset.
        setX(x-boundsWidth); if(hasBehavior) behaviorControl.setRight(x);
    }



    @Override public void setVisible(boolean bool) { skeletonVisible = bool; }

    /**
     * Divides by the width stored in the skeleton data, not by the measured boundsWidth.
     */
    @Override public void setWidth(float w) { setRootScaleFactor(w/skeletonData.getWidth()); }


    @Override
    public boolean isWithinBounds(float elapsed) {
        // The per-frame step runs in this order: parent check, look offset, animation advance and
        // apply, world transform, then the shadow's update.
        boolean withinBounds = super.isWithinBounds(elapsed);
        applyLookOffset();
        animationState.update(elapsed);
        animationState.apply(skeleton);
        skeleton.updateWorldTransform();
        if(hasBehavior) behaviorControl.isWithinBounds(elapsed);
        if(hasBehavior) behaviorControl.isWithinBounds(elapsed);

        // Stays active while the parent reports in bounds or track 0 still holds an entry.
        return withinBounds? true:hasAnimationOnTrack(0);
    }

    public void setBodyFlipX(boolean flip) { skeleton.setFlipX(flip); }

    public void queueAnimation(String animName, boolean loop, float delay) {
        animationState.addAnimation(0,animName, loop, delay);
    }

    public void queueIdle(float delayTime) { queueAnimation("IDLE", false, delayTime); }

    public void updateTrackState(int trackIndex) {
        trackState = hasAnimationOnTrack(trackIndex);
    }

    public final void setTrackState(boolean trackState) {
        this.trackState = trackState;
    }

    public void initBehavior() {
        hasBehavior=true; behaviorControl = new Shadow(this);
    }
    /**
     * Busy while anything but IDLE is current or freezing is set; an empty track counts as idle.
     */
    public boolean isBusy() { return (getCurrentAnimation()!=null && !getCurrentAnimation().equals("IDLE")) || freezing; }

    public void playLookAtIfIdle() {
        if (isBusy()) return;
        playLookAt();
    }
}
