/*
 * Drives the game's particle effects: each emit or spawn method takes sprites from one of the
 * shared static pools, works out start points from a LetterBlock's cell geometry or given
 * coordinates, scales sizes and speeds through LayoutManager, and hands everything to the sprite's
 * spawn call. The pools are static, so every Particles instance feeds and reads the same sprites.
 * render draws all pools in one pass under the texture shader, and anyActive asks the same pools
 * whether any sprite is still live. Spawning only queues sprites; nothing shows until render runs
 * with a frame's delta.
 */
package com.brarito.milelia;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.brarito.letterGrid.GrowthController;
import com.brarito.letterGrid.KnotweedGrowthHandler;
import com.brarito.letterGrid.LetterBlock;
import com.brarito.letterGrid.LetterGridControl;

import app.assets.Palette;
import app.effect.BeamEffect;
import app.effect.FadingSprite;
import app.effect.PhysicsSprite;
import app.effect.PooledEffect;
import app.effect.ScaledSprite;
import app.effect.SpeedScaledSprite;
import app.effect.SpinningSprite;
import app.effect.TextureFlyer;
import app.util.Rng;

/**
 * Holds no instance state; instance methods all write into the static pools below, so two
 * instances share and compete for the same sprites.
 */
public class Particles {
    public enum Position {
        BOTTOM,
        TOP
    }

    public static final BeamEffect ripples = new BeamEffect();

    /**
     * dustPool is the only pool built with a third constructor argument; the others pass only the
     * sprite class and a capacity of 1000.
     */
    public static final PooledEffect dustPool = new PooledEffect(PhysicsSprite.class, 1000, 3);
    public static final PooledEffect streaks = new PooledEffect(FadingSprite.class, 1000);
    public static final PooledEffect spirals = new PooledEffect(SpinningSprite.class, 1000);
    public static final PooledEffect bursts = new PooledEffect(TextureFlyer.class, 1000);
    public static final PooledEffect embers = new PooledEffect(ScaledSprite.class, 1000);
    public static final PooledEffect trails = new PooledEffect(SpeedScaledSprite.class, 1000);
    public static final PooledEffect leafPool = new PooledEffect(PhysicsSprite.class, 1000);
    public static final PooledEffect sparkPool = new PooledEffect(PhysicsSprite.class, 1000);

    /**
     * render and anyActive both walk this array. With a SpriteBatch, later pools are drawn over
     * earlier ones, so dustPool lands on top and embers at the bottom. A pool left out here would
     * still hand out sprites but never be drawn or counted as active.
     */
    public static final PooledEffect[] allPools = {
            embers, spirals, bursts, streaks,
            leafPool, trails, ripples, sparkPool, dustPool
    };

    /**
     * Points a sprite along the segment from (sx, sy) to (ex, ey) through spawnLine.
     */
    public static void configureLine(
            TextureRegion region, PhysicsSprite sprite,
            float sx, float sy, float ex, float ey,
            float startRatio, float fadeSpeed, float minDuration, Color color
    ) {
        // atan2 gives radians measured from the positive x axis. For a segment from (0, 0) to (30,
        // 40) the angle is about 0.927 and the length 50; if start and end coincide, atan2(0, 0)
        // yields 0.
        float angle = (float) Math.atan2(ey - sy, ex - sx);
        float length = Vector2.dst(sx, sy, ex, ey);

        // The third argument is length divided by startRatio, so the example above with startRatio
        // 10 passes 5. A startRatio of 0 makes this Infinity, or NaN when the length is also 0.
        sprite.spawnLine(
                region,
                sx, sy,
                length / startRatio,
                0,
                angle,
                startRatio,
                color,
                fadeSpeed,
                0f,
                0,
                0f,
                minDuration,
                0f
        );
    }

    /**
     * Draws from leafPool and returns the configured sprite so the caller can keep adjusting it.
     */
    public PhysicsSprite spawnParticle(TextureRegion region,
                                    float sx, float sy, float ex, float ey,
                                    float startRatio, float fadeSpeed, float minDuration, Color color) {
        PhysicsSprite particle = (PhysicsSprite) leafPool.nextEntry();
        configureLine(region, particle, sx, sy, ex, ey, startRatio, fadeSpeed, minDuration, color);
        return particle;
    }

    /**
     * Spawns count bubbles at one point; a count of zero or below spawns none.
     */
    public void spawnBubbles(float x, float y, float scale, int count) {
        for (int i = 0; i < count; i++) {
            TextureFlyer bubble = (TextureFlyer) bursts.nextEntry();

            // The base speed scales with the screen's short side: a short side of 800 gives 1200,
            // so speed is 1080 plus a random term scaled by 240.
            float degreeVelocity = LayoutManager.getShortSide() * 1.5f;
            float speed = 0.9f * degreeVelocity + Rng.nextScaledFloat(degreeVelocity * 0.2f);
            float dimension = LayoutManager.toMinPixels(0.03f);
            // The direction is drawn on a 360 scale, so it is in degrees, unlike the radian angles
            // from randomAngle.
            float direction = Rng.nextScaledFloat(360);

            bubble.spawn(x, y, scale,
                    direction,
                    speed,
                    Color.WHITE,
                    dimension,
                    MileLiaGame.getAssets().bubbleRegion);
        }
    }

    /**
     * Spawns a single sparkPool sprite at the horizontal middle of the block's cell and at the
     * bubble's vertical offset from the block centre.
     */
    public void spawnSpark(
        LetterBlock information,
        TextureRegion spark,
        float scale
    ) {
        PhysicsSprite particle = (PhysicsSprite) sparkPool.nextEntry();

        float startRatio = 10.0f;
        float minDuration = 0.0f;
        // -1.5707964 is -π/2 as a float, so in the usual y-up orientation the sprite starts
        // pointing straight down.
        float angle = -1.5707964f;
        float fadeSpeed = 0.0f;
        float xRevolutions = 0.0f;
        float yRevolutions = 0.0f;
        // Gravity is tied to the short side, so the fall looks the same across screen sizes.
        float gravity = -LayoutManager.getShortSide();

        float width = spark.getRegionWidth();
        float padding = 0.0f;

        particle.spawn(spark,
                information.position.x + LetterGridControl.halfCellWidth, information.center.y + information.bubble.getOffsetY(), 0.5f, 0.5f, startRatio, padding,
                angle,
                scale,
                Color.WHITE,
                width,
                fadeSpeed,
                xRevolutions,
                yRevolutions,
                minDuration,
                gravity
        );
    }

    /**
     * 6.2831855 is 2π as a float, so the result is meant as an angle in radians, as emitRadial and
     * the other spawn calls take it.
     */
    public static float randomAngle() {
        return Rng.nextScaledFloat(6.2831855f);
    }

    public static Color randomColor() {
        // Cases 0 to 2 pick distinct colours and every other result falls to Color.WHITE. With ten
        // equally likely values, Color.WHITE comes up seven times in ten.
        switch (Rng.nextInt(10)) {
            case 0: return Palette.crimson;
            case 1: return Color.YELLOW;
            case 2: return Color.GREEN;
            default: return Color.WHITE;
        }
    }

    /**
     * The loop compares an int with a float, so fractional counts round up. For example, intensity
     * 0.2 gives 5.0 and five stars, while 0.5 gives 12.5 and thirteen stars (i from 0 to 12). Zero
     * or a negative intensity spawns nothing.
     */
    public static void emitRadial(PooledEffect pool, float x, float y, float intensity) {
        for (int i = 0; i < 25 * intensity; i++) {
            PhysicsSprite sprite = (PhysicsSprite) pool.nextEntry();

            // Size and downward pull both grow with i, so later stars in one burst are larger and
            // heavier. At i = 0 the size is 0.01 of the short side; at i = 24 it is 0.202.
            float dimension = LayoutManager.toMinPixels(0.01f + i * 0.008f);
            float speed = LayoutManager.toMinPixels(0.06f);

            float startRatio = 2f;
            // The phase argument is minus half the speed, the same rule burst uses.
            float phase = -speed / 2.0f;
            float minDuration = 1.0f;
            float fadeSpeed = 0.5f;


            float angle = randomAngle();
            Color color = randomColor();
            // Each star gets its own spin values, offset by -360 so that both directions occur.
            float xRevolutions = Rng.nextInt(720) - 360;
            float yRevolutions = Rng.nextInt(720) - 360;
            float gravity = -LayoutManager.toMinPixels(i * 0.01f);

            sprite.spawn(
                    MileLiaGame.getAssets().starRegion,
                    x, y,
                    0.5f, 0.5f,
                    startRatio,
                    minDuration,
                    angle,
                    dimension,
                    color,
                    speed,
                    fadeSpeed,
                    xRevolutions,
                    yRevolutions,
                    phase,
                    gravity
            );
        }
    }

    /**
     * One star per angle (degrees) thrown out from (x, y), size wide and speed fast, with spin
     * turns either way.
     */
    public void burst(float x, float y, float spin, float[] angles, Color color, float size, float speed) {
        // An empty angles array spawns nothing; each entry takes one sprite from sparkPool.
        for (float degrees : angles) {
            PhysicsSprite sprite = (PhysicsSprite) sparkPool.nextEntry();
            sprite.spawn(
                    MileLiaGame.getAssets().starRegion,
                    x, y,
                    0.5f, 0.5f,
                    2f,
                    1f,
                    degrees * MathUtils.degreesToRadians,
                    size,
                    color,
                    speed,
                    0.5f,
                    Rng.nextScaledFloat(spin * 2) - spin,
                    Rng.nextScaledFloat(spin * 2) - spin,
                    -speed / 2.0f,
                    0f
            );
        }
    }

    /**
     * Sends region from (x, y) towards (targetX, targetY) at speed (pixels a second), on the line
     * set-up of spawnParticle: it lives as long as the flight takes and is drawn size wide.
     */
    public PhysicsSprite flyTo(TextureRegion region, float x, float y, float targetX, float targetY,
                               float speed, float size, float delay, Color color) {
        // Forwards its arguments by position into spawnParticle, so the sprite comes from
        // leafPool.
        return spawnParticle(region, x, y, targetX, targetY, speed, size, delay, color);
    }

    /** A small radial sparkle, as on each letter of a found word. */
    public void addSparkle(float x, float y) {
        // An intensity of 0.2 yields exactly five stars in emitRadial.
        emitRadial(sparkPool, x, y, 0.2f);
    }

    /** A radial blast of count stars; spin is kept for the callers and the stars spin as emitRadial's do. */
    public void explode(float x, float y, float spin, int count) {
        // Dividing by 25 undoes emitRadial's factor of 25, so count 50 gives intensity 2 and fifty
        // stars. The stars come from dustPool rather than sparkPool.
        emitRadial(dustPool, x, y, count / 25f);
    }

    /** A radial shower sized by amount, as for a bonus on the progress meter. */
    public void emit(float x, float y, float amount) {
        // An amount of 1 gives 25 stars; 0.5 gives 13 because emitRadial rounds fractional counts
        // up.
        emitRadial(sparkPool, x, y, amount);
    }

    /**
     * Stops at the first pool that reports an active entry and returns false only after all nine
     * pools report none.
     */
    public boolean anyActive() {
        for (PooledEffect pool : allPools) {
            if (pool.hasActive()) return true;
        }
        return false;
    }

    /**
     * Spawns one ember at the corner of the cell that matches the block's damage level.
     */
    public void emitEmbers(LetterBlock information, boolean strong) {

        ScaledSprite ember = (ScaledSprite) embers.nextEntry();

        float startRatio = 10.0f;
        float phase = 0.4f;
        float angle = Rng.nextScaledFloat(360);
        float speedScaleFactor = strong ? 5.0f : 1.0f ;
        float speed = speedScaleFactor * (Rng.nextScaledFloat(LayoutManager.toMinPixels(0.1f)) + LayoutManager.toMinPixels(0.1f));
        float fadeSpeed = LetterGridControl.halfCellWidth;
        // Gravity follows cell size: a halfCellWidth of 40 gives 40 / 10 × 0.5 = 2, so the value
        // passed is -2.
        float gravity = -fadeSpeed / startRatio * 0.5f;
        float xOffset = 0;
        float yOffset = 0;
        float scale = 0;

        TextureRegion teir = null;

        // Levels 1 to 4 pick the bottom-right, bottom-left, top-right and top-left quarter points
        // with matching textures. Level 1, for example, starts the ember 0.75 of a cell width
        // right and 0.25 of a cell height up from position. For level 0 or any value outside 1 to
        // 4, teir stays null and the offsets and scale stay 0, and those values go to spawn as
        // they are.
        switch (information.damageLevel) {
            case 0 -> {}
            case 1 -> {
                xOffset = LetterGridControl.cellWidth * 0.75f;
                yOffset = LetterGridControl.cellHeight * 0.25f;
                scale = 0;
                teir = MileLiaGame.getAssets().emberBottomRight;
            }
            case 2 -> {
                xOffset = LetterGridControl.cellWidth * 0.25f;
                yOffset = LetterGridControl.cellHeight * 0.25f;
                scale = 1;
                teir = MileLiaGame.getAssets().emberBottomLeft;
            }
            case 3 -> {
                scale = 1;
                xOffset = LetterGridControl.cellWidth * 0.75f;
                yOffset = LetterGridControl.cellHeight * 0.75f;
                teir = MileLiaGame.getAssets().emberTopRight;
            }
            case 4 -> {
                scale = 0;
                xOffset = LetterGridControl.cellWidth * 0.25f;
                yOffset = LetterGridControl.cellHeight * 0.75f;
                teir = MileLiaGame.getAssets().emberTopLeft;
            }
        }

        ember.spawn(
                teir,
                information.position.x + xOffset, information.position.y + yOffset,
                scale, 0.0f,
                startRatio,
                phase,
                angle,
                speed,
                fadeSpeed,
                gravity
        );
    }

    /**
     * Spawns one bubble-shaped core sprite plus twenty spark dots, all from the bubble's position
     * over the block.
     */
    public void emitTrail(LetterBlock information, boolean strong) {

        PhysicsSprite core = (PhysicsSprite) sparkPool.nextEntry();
        float startRatio = 0.5f;
        // The radius always comes from bubbleIdle.getRegionWidth(), even when the target region is drawn.
        float radius = LayoutManager.scaleFromBaseHeight(MileLiaGame.getAssets().bubbleIdle.getRegionWidth());
        float angle = -1.5707964f;
        float padding = 0.5f;
        // Target bubbles draw the bubbleTarget texture; every other bubble type draws bubbleIdle.
        TextureRegion teir = information.bubble.getType().isTarget() ?  MileLiaGame.getAssets().bubbleTarget : MileLiaGame.getAssets().bubbleIdle;

        core.spawn(
                teir,
                information.position.x + LetterGridControl.halfCellWidth, information.center.y + information.bubble.getOffsetY(), startRatio, padding,
                startRatio,
                padding,
                angle,
                information.bubble.getSize(),
                Color.WHITE,
                radius,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f
        );

        // The trail count is fixed at twenty whatever the strong flag; strong changes only speed.
        int trailParticles = 20;

        for (int i = 0; i < trailParticles; i++) {
            SpeedScaledSprite particle = (SpeedScaledSprite) trails.nextEntry();


            float width = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.03f)) + LayoutManager.toMinPixels(0.03f);
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.4f)) + LayoutManager.toMinPixels(0.2f);
            if (strong) {
                speed *= 3.0f;
            }

            // startRatio and angle are reassigned for each dot, so the core's 0.5 and -π/2 apply
            // only to the core sprite, while padding keeps 0.5 for every dot.
            startRatio = 10.0f;
            float phase = 0.1f;
            angle = randomAngle();

            float fadeSpeed = 0.0f;
            float gravity = -LayoutManager.getShortSide();
            // The value passed here is minus a quarter of each dot's own width, so wider dots get
            // a larger negative value.
            float referenceValue = -width / 4.0f;

            particle.spawn(
                    MileLiaGame.getAssets().sparkDot,
                    information.position.x + LetterGridControl.halfCellWidth, information.center.y + information.bubble.getOffsetY(), 0.5f, padding,
                    startRatio,
                    fadeSpeed,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    phase,
                    0.0f,
                    0.0f,
                    referenceValue,
                    gravity
            );
            // orient the sprite along its direction of travel
            particle.followsVelocity = true;
        }
    }

    /**
     * Spawns size sparks of the given texture. base and range are fractions of the short side:
     * width is base plus a random share scaled by range, and size 0 or less spawns none.
     */
    public void emitSparks(LetterBlock information, boolean strong, TextureRegion spark, int size, float base, float range) {

        int trailParticles = size;

        for (int i = 0; i < trailParticles; i++) {
            PhysicsSprite particle = (PhysicsSprite) sparkPool.nextEntry();


            float width = LayoutManager.toMinPixels(base) + Rng.nextScaledFloat(LayoutManager.toMinPixels(range));

            float startRatio = 10.0f;
            float phase = 0.1f;
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.4f)) + LayoutManager.toMinPixels(0.2f);
            if (strong) {
                speed *= 3.0f;
            }
            float angle = randomAngle();

            // A random value on a 360 scale is passed in the slot after phase, and the spin before
            // it is offset by -360.
            float fadeSpeed = Rng.nextScaledFloat(360);
            float xRevolutions = Rng.nextScaledFloat(720) - 360;
            float yRevolutions = 0;
            float referenceValue = 0f;
            float gravity = -LayoutManager.getShortSide();


            particle.spawn(
                    spark,
                    information.position.x + LetterGridControl.halfCellWidth, information.center.y + information.bubble.getOffsetY(), 0.5f, 0.5f,
                    startRatio,
                    referenceValue,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    phase,
                    fadeSpeed,
                    xRevolutions,
                    yRevolutions,
                    gravity
            );
        }
    }

    /**
     * Throws one leaf sprite for each growth segment that targets this block; an empty target list
     * spawns nothing.
     */
    public void emitGrowth(LetterBlock info, GrowthController information, boolean strong) {
        float startRatio = 10.0f;
        // result unused; the call only advances the random sequence
        Rng.nextScaledFloat(360);
        float padding = 0;


        for (KnotweedGrowthHandler.GrowthSegment growth : information.targetsFor(info)) {

            TextureRegion clip;

            float xRevolutions;
            float minDuration;
            float phase;
            float xRef;
            float scale;
            float gravity;
            // When clipRegion.getTexture() returns null, the segment's own region is used with an
            // off-centre x pivot. Otherwise the clip region is used with a centred pivot.
            if (growth.clipRegion.getTexture() == null) {


                clip = growth.getRegion();
                xRef = growth.mirrored ? 0.75f : 0.25f;
                // By operator precedence, the strong factor multiplies only the fixed
                // toMinPixels(0.1f) term, not the random one.
                xRevolutions = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.1f)) + LayoutManager.toMinPixels(0.1f) * (strong ? 5.0f : 1.0f);
                gravity = -LayoutManager.getShortSide() * 0.25f;
                scale = growth.scale;
                minDuration = 0.8f;
                phase = 0.4f;

            } else {
                clip = growth.clipRegion;
                // When strong is false this is the constant 0.2, not a value scaled by
                // toMinPixels.
                xRevolutions = strong ? Rng.nextScaledFloat(LayoutManager.toMinPixels(0.2f)) + LayoutManager.toMinPixels(0.8f) : 0.2f;
                gravity = -LayoutManager.getShortSide();
                xRef = 0.5f;
                minDuration = 0.5f;
                phase = padding;
                scale = 1.0f;
            }

            PhysicsSprite pocket = (PhysicsSprite) leafPool.nextEntry();
            // The flip is set before spawn so the sprite starts with the segment's mirroring.
            pocket.setFlip(growth.mirrored,false);

            pocket.spawn(
                    clip,
                    growth.x + (growth.width * 0.5f), growth.y + (growth.height * 0.5f),
                    xRef, minDuration,
                    startRatio,
                    phase,
                    randomAngle(),
                    xRevolutions,
                    Color.WHITE,
                    growth.width * scale,
                    0.1f,
                    0.0f,
                    Rng.nextInt(720) - 360,
                    scale,
                    gravity
            );
        }
    }

    /**
     * Works like explode, but the caller gives the intensity directly: by 1 gives 25 dust stars.
     */
    public void emitRadialBurst(float x, float y, float by) {

        emitRadial(dustPool,x, y, by);
    }

    /**
     * Spawns ten spinning sprites at (x, y) tinted with the block's colour; strong multiplies
     * speed by five.
     */
    public void emitSpiral(float x, float y, LetterBlock components, boolean strong) {

        int pairs = 10;

        for (int i = 0; i < pairs; i++) {

            SpinningSprite wrapper = (SpinningSprite) spirals.nextEntry();

            float startRatio = 0.6f + Rng.nextScaledFloat(0.6f);
            float degreeVelocity = 0.2f;

            float angle = Rng.nextScaledFloat(360);
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.2f));
            speed = strong ? speed * 5.0f : speed ;
            float width =  Rng.nextScaledFloat(LayoutManager.toMinPixels(0.04f)) + LayoutManager.toMinPixels(0.04f);

            float xRevolutions = 2.0f;
            // The last argument shrinks with a larger startRatio. A width of 30 with startRatio
            // 1.0 gives -30; with 1.2 it gives -25.
            float yRevolutions = -width / startRatio;

            wrapper.spawn(x, y,
                    startRatio,
                    degreeVelocity,
                    angle,
                    speed,
                    components.getColor(),
                    width,
                    xRevolutions, yRevolutions);

        }
    }

    /**
     * Spawns fifty leafPool stars at one point, sized from 0.01 of the short side for i = 0 up to
     * 0.50 for i = 49.
     */
    public void emitStarfield(float x, float y) {
        int i = 0;
        int layers = 50;

        Color color = new Color();
        while (i < layers) {
            PhysicsSprite shard = (PhysicsSprite) leafPool.nextEntry();

            float speed = Rng.nextScaledFloat(0.5f) + 1.5f;
            float dimension = LayoutManager.toMinPixels(i * 0.01f + 0.01f);
            // The base hover is scaled by toMinPixels but the random addition of up to 0.1 is not,
            // so the random part counts for little on large screens.
            float hover = LayoutManager.toMinPixels(0.15f) + Rng.nextScaledFloat(0.1f);
            // Dividing by speed, which sits near 1.5 to 2, gives a weight of about minus half to
            // minus two thirds of hover.
            float weight = -hover / speed;

            color.set(Rng.nextFloat(), Rng.nextFloat(),0, 1);

            shard.spawn(
                    MileLiaGame.getAssets().starRegion,
                    x, y, 0.5f, 0.5f,
                    speed,
                    1,
                    randomAngle(),
                    dimension,
                    randomColor(),
                    hover,
                    0.5f,
                    Rng.nextInt(720) - 360,
                    Rng.nextInt(720) - 360,
                    weight,
                    0f
            );

            i++;
        }
    }

    /**
     * Spawns twelve pairs of horizontal and vertical streaks from the block centre. All
     * twenty-four share the one length drawn before the loop, and strong doubles it.
     */
    public void emitStreaks(LetterBlock information, boolean strong) {
        float length = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.1f)) + LayoutManager.toMinPixels(0.3f);
        float speedScaleFactor = strong ? 2.0f : 1.0f ;


        for (int i = 0; i < 12; i++) {
            FadingSprite horizontal = (FadingSprite) streaks.nextEntry();

            float width = LayoutManager.toMinPixels(0.0105f);
            float padding = 0.0f;

            float startRatio = 3.0f;
            float phase = width * 0.5f;

            float fadeSpeed = 0.0f;

            TextureRegion region = MileLiaGame.getAssets().horizontalStreak;
            horizontal.spawn(
                    region,
                    information.center.x - phase, information.center.y,
                    region.getRegionWidth() * 0.5f, padding,
                    startRatio,
                    i * 30 - 15,
                    length * speedScaleFactor,
                    width,
                    fadeSpeed
            );

            FadingSprite vertical = (FadingSprite) streaks.nextEntry();

            width = LayoutManager.toMinPixels(0.03f);
            padding = 0.0f;

            startRatio = 3.0f;
            phase = width * 0.6f;
            // The vertical streak starts this far above the centre and gets the negative of the
            // same value as its second pivot argument.
            float minDuration = LayoutManager.toMinPixels(0.056f);
            fadeSpeed = 0.0f;

            TextureRegion teir = MileLiaGame.getAssets().verticalStreak;
            vertical.spawn(
                    teir,
                    information.center.x - phase, information.center.y + minDuration,
                    teir.getRegionWidth() * 0.5f, -minDuration,
                    startRatio,
                    i * 30,
                    length * speedScaleFactor,
                    width,
                    fadeSpeed
            );
        }
    }


    /**
     * Stacks four dust sprites in a column at the block's horizontal centre, each spaced 1.12
     * sprite widths apart.
     */
    public void emitRowSparks(LetterBlock information) {
        int i = 1;
        int layers = 4;
        // With a cellWidth of 100, dimension is 14.4, the upward offset 12.96 and the left shift
        // 1.44. The sprites then sit at position.y + 12.96 + i × 16.128, so from about 29.09 for i
        // = 1 up to 77.47 for i = 4.
        float dimension = LetterGridControl.cellWidth * 0.144f;
        float vertical = 0.9f * dimension;
        float horizontal = 0.1f * dimension;

        TextureRegion spark = MileLiaGame.getAssets().dustRegion;

        while (i < layers + 1) {
            PhysicsSprite dust = (PhysicsSprite) leafPool.nextEntry();

            float startRatio = 10.0f;
            float padding = 0.0f;

            float angle = randomAngle();
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.8f)) + LayoutManager.toMinPixels(0.4f);
            float minDuration = 0.1f;
            // Each sprite picks one of two opposite angles, 90 or 270.
            float yOffset = Rng.nextInt(2) == 0 ? 90f : 270f;
            float xOffset = Rng.nextInt(720) -360;
            float gravity = -LayoutManager.getShortSide();

            float width = dimension;

            dust.spawn(
                    spark,
                    information.center.x - horizontal, (information.position.y + vertical + i * width * 1.12f), 0.5f, 0.5f,
                    startRatio,
                    padding,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    minDuration,
                    yOffset,
                    xOffset,
                    padding,
                    gravity
            );

            i++;
        }
    }

    /**
     * Lays out dust sprites in four groups: a row of four across the centre, two along the
     * vertical centre line, two across the centre at wider spacing, and a two-by-two grid of
     * cornerDust. The groups all come from leafPool.
     */
    public void emitBorderSparks(LetterBlock information) {
        int i = 1;
        int layers = 4;
        float dimension = LetterGridControl.cellWidth * 0.144f;

        TextureRegion spark = MileLiaGame.getAssets().dustRegion;

        // The row uses i from 1 to 4, so the first sprite already sits one step of 1.12 widths
        // right of the half-width inset.
        while (i < layers + 1) {
            PhysicsSprite dust = (PhysicsSprite) leafPool.nextEntry();

            float startRatio = 10.0f;
            float phase = 0.5f;
            float padding = 0.0f;

            float angle = randomAngle();
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.8f)) + LayoutManager.toMinPixels(0.4f);
            float minDuration = 0.1f;
            float yOffset = Rng.nextInt(2) == 0 ? 0f : 180f;
            float xRevolutions = Rng.nextInt(720) - 360;
            float gravity = -LayoutManager.getShortSide();

            float width = dimension;

            dust.spawn(
                    spark,
                    information.position.x + (width * phase) + i * width * 1.12f, information.center.y + 0.13f * dimension, phase, phase,
                    startRatio,
                    padding,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    minDuration,
                    yOffset,
                    xRevolutions,
                    padding,
                    gravity
            );

            i++;
        }

        // The next two groups reuse i and layers, so both must be reset before each loop.
        i = 0;
        layers = 2;

        while (i < layers ) {
            PhysicsSprite dust = (PhysicsSprite) leafPool.nextEntry();

            float startRatio = 10.0f;
            float phase = 0.5f;
            float padding = 0.0f;

            float angle = randomAngle();
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.8f)) + LayoutManager.toMinPixels(0.4f);
            float minDuration = 0.1f;
            float yOffset = Rng.nextInt(2) == 0 ? 90f : 270f;
            float xRevolutions = Rng.nextInt(720) - 360;
            float gravity = -LayoutManager.getShortSide();

            float width = dimension;

            // 5.5 widths apart; with a cellWidth of 100 that is 79.2 pixels between the two
            // sprites.
            dust.spawn(
                    spark,
                    information.center.x , (information.position.y + width + i * width * 5.5f), phase, phase,
                    startRatio,
                    padding,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    minDuration,
                    yOffset,
                    xRevolutions,
                    padding,
                    gravity
            );

            i++;
        }

        i = 0;
        layers = 2;

        while (i < layers ) {
            PhysicsSprite dust = (PhysicsSprite) leafPool.nextEntry();

            float startRatio = 10.0f;
            float phase = 0.5f;
            float padding = 0.0f;

            float angle = randomAngle();
            float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.8f)) + LayoutManager.toMinPixels(0.4f);
            float minDuration = 0.1f;
            float yOffset = Rng.nextInt(2) == 0 ? 0f : 180f;
            float xRevolutions = Rng.nextInt(720) - 360;
            float gravity = -LayoutManager.getShortSide();

            float width = dimension;

            dust.spawn(
                    spark,
                    information.position.x + (width * phase) + i * width * 5.5f, information.center.y + 0.13f * dimension, phase, phase,
                    startRatio,
                    padding,
                    angle,
                    speed,
                    Color.WHITE,
                    width,
                    minDuration,
                    yOffset,
                    xRevolutions,
                    padding,
                    gravity
            );

            i++;
        }

        // Corner grid: i picks the column and j the row, with spacing 5.5 × dimension. With a
        // cellWidth of 100, the four sprites sit at x = position.x + 7.2 or 86.4 and y =
        // position.y + 14.4 or 93.6.
        i = 0;
        int j = 0;
        layers = 2;
        // Corner sprites are drawn at 0.6 of the normal dust width, but their positions still use
        // the full dimension.
        float width = dimension * 0.6f;

        while (i < layers ) {

            while (j < layers ) {
                PhysicsSprite dust = (PhysicsSprite) leafPool.nextEntry();


                // spark is reassigned here, so any code added after this loop that uses spark
                // would get cornerDust, not dustRegion.
                spark = MileLiaGame.getAssets().cornerDust;

                float startRatio = 10.0f;
                float phase = 0.5f;
                float padding = 0.0f;

                float angle = randomAngle();
                // Half the speed range of the other border groups.
                float speed = Rng.nextScaledFloat(LayoutManager.toMinPixels(0.4f)) + LayoutManager.toMinPixels(0.2f);
                float minDuration = 0.1f;
                float yOffset = Rng.nextInt(2) == 0 ? 0f : 180f;
                float xRevolutions = Rng.nextInt(720) - 360;
                float gravity = -LayoutManager.getShortSide();


                dust.spawn(
                        spark,
                        information.position.x + (dimension * phase) + i * dimension * 5.5f, ((information.position.y + dimension) + j * dimension * 5.5f), phase, phase,
                        startRatio,
                        padding,
                        angle,
                        speed,
                        Color.WHITE,
                        width,
                        minDuration,
                        yOffset,
                        xRevolutions,
                        padding,
                        gravity
                );

                j++;
            }
            i++;
            // j must go back to 0 here; without it the inner loop would run only for the first
            // column and only two corner sprites would appear.
            j = 0;
        }
    }

    /**
     * Spawns one dot per angle in angles, and an empty array spawns none. delta is used as
     * the dot's size and minDuration as its speed. x is shifted left by half the size.
     */
    public void emitDots(float x, float y, float scale, float[] angles, TextureRegion resource, float delta, float minDuration)
    {

        for (float degree : angles) {
            // Dots come from the bursts pool, the same one spawnBubbles uses, and each dot is
            // tinted white.
            TextureFlyer dot = (TextureFlyer) bursts.nextEntry();
            float layers = delta;

            float velocity = minDuration;
            Color filter = Color.WHITE;
            dot.spawn(x - 0.5f * layers, y, scale, degree, velocity, filter, layers, resource);
        }
    }

    /**
     * Draws every pool in allPools order with the same delta. All of this happens between passing
     * the shader set's texture shader to batch.setShader and passing null.
     */
    public void render(SpriteBatch batch, float delta) {
        batch.setShader(MileLiaGame.getShaders().getTexture());
        for (PooledEffect pool : allPools) {
            pool.render(batch, delta);
        }
        // Passing null puts the batch back on its default shader, so anything drawn with this
        // batch afterwards is not run through the texture shader.
        batch.setShader(null);
    }

}
