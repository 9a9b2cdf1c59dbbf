package app.enemy;

import app.assets.MileLiaAssetManager;
import app.screens.DialogScreen;
import com.esotericsoftware.spine.l_2;
import com.esotericsoftware.spine.m_2;
import com.esotericsoftware.spine.n_2;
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
    public static final n_2 sharedRenderer = new n_2();
    public static final HashMap<String, l_2> skeletonCache = new HashMap<>();

    public DialogScreen game;
    public m_2 skeletonLoader;
    public l_2 skeletonData;
    public com.esotericsoftware.spine.c_2 animationStateData;
    public com.badlogic.gdx.graphics.g2d.k_2 atlas;
    public n_2 renderer;
    public com.esotericsoftware.spine.j_2 skeleton;
    public com.esotericsoftware.spine.b_2 animationState;
    public String rootBoneName;

    public float boundsWidth, boundsHeight;
    public com.esotericsoftware.spine.k_2 bounds3;
    public com.esotericsoftware.spine.a_2 IDLE, LOOKATPLAYER;
    public boolean visible2;
    public float offsetFactorX=0, offsetFactorY=0, baseScaleFactor=1, maxScaleFactor=1;
    public boolean hasBehavior;
    public boolean freezing;
    public float lookAtFactorX=0, lookAtFactorY=0;
    public Shadow behaviorControl;

    public SpineActorControl(DialogScreen game, String atlasName, String spinePath, String rootBoneName) {
        super(game);
        this.game = game;
        atlas = MileLiaGame.getGameSession().getAtlas(atlasName);
        skeletonLoader = new m_2(atlas);
        skeletonData = loadSkeletonData(spinePath);
        animationStateData = new com.esotericsoftware.spine.c_2(skeletonData);
        renderer = sharedRenderer; renderer.b(true);
        skeleton = new com.esotericsoftware.spine.j_2(skeletonData);
        animationState = new com.esotericsoftware.spine.b_2(animationStateData);
        this.rootBoneName=rootBoneName;
    }

    // Skeleton data is cached per path and shared across instances
    public final l_2 loadSkeletonData(String atlasPath) {
        if ((skeletonData = skeletonCache.get(atlasPath)) == null) {
            skeletonCache.put(atlasPath, skeletonData = skeletonLoader.d(
               MileLiaAssetManager.fileHandles.resolve(atlasPath)));
        }
        return skeletonData;
    }

    @Override public float getY() { return skeleton.f(); }

    @Override public float getX() { return skeleton.e(); }

    public void setSkeletonFlipX(boolean fl) { skeleton.d().o(fl); }

    public void drawActor(com.badlogic.gdx.graphics.g2d.j_2 batch, float elapsed) {
        if(hasBehavior) {
            com.esotericsoftware.spine.b_2.c_2 trackEntry = animationState.h(0);
            if(trackEntry!=null) handleAnimationChange(trackEntry.a().e());
            behaviorControl.drawContent(batch, elapsed);
        }
        renderer.a(batch, skeleton);
    }
    @Override public float getRight() { return getX() + boundsWidth; }
    public float getRootScaleFactor() { return skeleton.c().d; }
    public String getCurrentAnimationName() {
        com.esotericsoftware.spine.b_2.c_2 trackEntry = animationState.h(0);
        if(trackEntry==null) return null;
        return trackEntry.a().e();
    }
    @Override public float getTop() { return getY() + boundsHeight; }
    public float getMiddleX() {return super.getY();}
    @Override public float getWidth() {return boundsWidth;}
    public float getMiddleY() {return super.getX();}
    @Override public float getHeight() {return boundsHeight;}
    public com.esotericsoftware.spine.d_2 getRootBone() {return skeleton.a(rootBoneName);}


    public void initAnimation() {
        animationState.j(0,"IDLE",false);
        setVisible(true);
        bounds3 = new com.esotericsoftware.spine.k_2();
        updateBounds();
        setupListeners();
    }

    public boolean hasAnimationOnTrack(int trackIndex) {
        if (animationState.h(trackIndex)!=null) {
            this.setTrackState(true);
            return true;
        } else {
            this.setTrackState(false);
            return false;
        }
    }

    public void loadIdleAnimations() {
        IDLE = skeletonData.a("IDLE"); LOOKATPLAYER = skeletonData.a("LOOK_AT_PLAYER");
    }

    public void updateSkeleton(float angle) { // Updates skeleton with given angle
        getRootBone().q(angle); skeleton.k();
        if(hasBehavior) behaviorControl.updateSkeleton(angle);
    }

    public void handleAnimationChange(String nextAnim) {}

    public void applyMoveX(float y) {
        if(!isAnchored()) super.setY(y);
        skeleton.i(y);
        if(hasBehavior) behaviorControl.setY(y-boundsHeight*offsetFactorY);
    }

    public void applyMoveY(float x) {
        if(!isAnchored()) super.setX(x);
        skeleton.h(x);
        if(hasBehavior) {
            behaviorControl.setX(x+boundsWidth*offsetFactorX);
            behaviorControl.followOwner();
        }
    }


    public void playAnimation(String animName, boolean loop) {
        animationState.j(0,animName,loop);
    }

    public void setBodyScale(float sc) {
        skeleton.c().d = sc;
        if(hasBehavior) behaviorControl.setBodyScale(sc);
    }

    public void moveMiddleX(float x) { super.setY(x); }

    @Override
    public void drawContent(com.badlogic.gdx.graphics.g2d.j_2 batch, float elapsed) {
        if(visible2) {
            drawActor(batch, elapsed);
        }
    }

    public void moveMiddleY(float y) { super.setX(y); }
    public void moveXY(float x, float y) { moveMiddleY(x); moveMiddleX(y); }
    public void setupListeners() {}


    public void defaultMix() { animationStateData.c(0.3f); }
    public void playIdle() {
        playAnimation("IDLE",false);
    }


    @Override
    public void setY(float y) {
        if(isAnchored()) moveMiddleX(y);
        else applyMoveX(y);
    }


    public void playLookAt() {
        playAnimation("LOOK_AT_PLAYER",false);
    }

    // Rotates the skeleton's root bone rather than the named body bone
    public void updateRootRotation(float angle) {
        skeleton.d().q(angle); skeleton.k();
        if(hasBehavior) behaviorControl.updateSkeleton(angle);
    }

    public void setRootScaleFactor(float scale) { skeleton.d().r(scale); updateBounds(); }

    public void setRootScaleFactorXY(float scaleFactorX, float scaleFactorY) {
        skeleton.d().s(scaleFactorX); skeleton.d().t(scaleFactorY); updateBounds();
    }

    public void fitWidthFactor(float widthFactor) {
        float targetWidth = LayoutManager.toMinPixels(widthFactor);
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
        applyMoveY(super.getX()+boundsWidth*lookAtFactorX);
        applyMoveX(super.getY()+boundsHeight*lookAtFactorY);
    }


    public void updateBounds() {
        skeleton.k();
        bounds3.d(skeleton, true);
        boundsWidth = bounds3.c();
        boundsHeight = bounds3.b();
        bounds.size.d(boundsHeight);
        bounds.size.e(boundsWidth);

    }

    public boolean isAnchored() {return false;}
    @Override public void setPosition(float x, float y) { setX(x); setY(y); }

    @Override public void setRight(float x) {
        setX(x-boundsWidth); if(hasBehavior) behaviorControl.setRight(x);
    }



    @Override public void setVisible(boolean bool) { visible2 = bool; }

    @Override public void setWidth(float w) { setRootScaleFactor(w/skeletonData.i()); }


    @Override
    public boolean isWithinBounds(float elapsed) {
        boolean withinBounds = super.isWithinBounds(elapsed);
        applyLookOffset();
        animationState.l(elapsed);
        animationState.d(skeleton);
        skeleton.k();
        if(hasBehavior) behaviorControl.isWithinBounds(elapsed);
        if(hasBehavior) behaviorControl.isWithinBounds(elapsed);

        return withinBounds? true:hasAnimationOnTrack(0);
    }

    public void setBodyFlipX(boolean flip) { getRootBone().o(flip); }

    public void queueAnimation(String animName, boolean loop, float delay) {
        animationState.b(0,animName, loop, delay);
    }

    public void enqueueIdle(float delayTime) { queueAnimation("IDLE", false, delayTime); }

    public void updateTrackState(int trackIndex) {
        trackState = hasAnimationOnTrack(trackIndex);
    }

    public final void setTrackState(boolean trackState) {
        this.trackState = trackState;
    }

    public void initBehavior() {
        hasBehavior=true; behaviorControl = new Shadow(this);
    }
    public boolean isBusy() { return (getCurrentAnimationName()!=null && !getCurrentAnimationName().equals("IDLE")) || freezing; }

    public void playLookAtIfIdle() {
        if (isBusy()) return;
        playLookAt();
    }
}
