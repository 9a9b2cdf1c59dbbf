/*
 * Compiles five shader programs from internal files and keeps them in public fields. loadShaders,
 * prepare and register all compile only the fields that are still null, so repeated calls keep the
 * programs that already exist. dispose releases each program and nulls its field, so a later load
 * compiles a fresh program. Until a load runs, or after dispose, every getter, alias names
 * included, returns null.
 */
package app.text;

import util.StringUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.brarito.milelia.MileLiaGame;

public class ShaderSet {

    public ShaderProgram grayscaleShader;

    public ShaderProgram distanceFieldShader;

    public ShaderProgram distanceFieldGradientShader;

    public ShaderProgram multiplyAlphaShader;

    public ShaderProgram lightningShader;

    /**
     * A failed compile is sent to the crash reporter with its log, but the program is still
     * returned. The field is then non-null, and later loads do not retry it.
     */
    public final ShaderProgram compileShader(FileHandle vs, FileHandle fs) {
        ShaderProgram shader = new ShaderProgram(vs, fs);
        String log = shader.getLog();
        if (!shader.isCompiled()) {
            MileLiaGame.getCrashReporter().report("WARNING", "Shader Compile Error: " + log, null, 0L);
        }
        // A non-empty log is printed at debug level even after a successful compile, so warnings
        // show up as well.
        if (!StringUtils.isEmpty(log)) {
            Gdx.app.debug("Shader", shader.getLog());
        }
        return shader;
    }

    /**
     * Nulling each field after dispose is what lets loadShaders compile that program again.
     */
    public void dispose() {
        if (grayscaleShader != null) {
            grayscaleShader.dispose();
            grayscaleShader = null;
        }

        if (distanceFieldShader != null) {
            distanceFieldShader.dispose();
            distanceFieldShader = null;
        }

        if (distanceFieldGradientShader != null) {
            distanceFieldGradientShader.dispose();
            distanceFieldGradientShader = null;
        }

        if (multiplyAlphaShader != null) {
            multiplyAlphaShader.dispose();
            multiplyAlphaShader = null;
        }

        if (lightningShader != null) {
            lightningShader.dispose();
            lightningShader = null;
        }
    }

    public ShaderProgram getDistanceFieldShader() {
        return distanceFieldShader;
    }

    public ShaderProgram getDistanceFieldGradientShader() {
        return distanceFieldGradientShader;
    }

    public ShaderProgram getGrayscaleShader() {
        return grayscaleShader;
    }

    public ShaderProgram getLightningShader() {
        return lightningShader;
    }

    public ShaderProgram getMultiplyAlphaShader() {
        return multiplyAlphaShader;
    }

    /**
     * Both distance field programs share one vertex shader, and the other three share basic_v.c.
     * Each fragment shader still gets its own program.
     */
    public void loadShaders() {
        if (grayscaleShader == null) {
            grayscaleShader = compileShader(Gdx.files.internal("shaders/basic_v.c"),
                    Gdx.files.internal("shaders/grayscale_f.c"));
        }
        if (distanceFieldShader == null) {
            distanceFieldShader = compileShader(Gdx.files.internal("shaders/distancefield_v.c"),
                    Gdx.files.internal("shaders/distancefield_f.c"));
        }
        if (distanceFieldGradientShader == null) {
            distanceFieldGradientShader = compileShader(Gdx.files.internal("shaders/distancefield_v.c"),
                    Gdx.files.internal("shaders/distancefieldGradient_f.c"));
        }
        if (multiplyAlphaShader == null) {
            multiplyAlphaShader = compileShader(Gdx.files.internal("shaders/basic_v.c"),
                    Gdx.files.internal("shaders/multiplyAlpha_f.c"));
        }
        if (lightningShader == null) {
            lightningShader = compileShader(Gdx.files.internal("shaders/basic_v.c"),
                    Gdx.files.internal("shaders/lightning_f.c"));
        }
    }

    // Other names the callers use for these shaders.

    public void prepare() {
        loadShaders();
    }

    /** The distance field shader the outlined fonts draw with. */
    public ShaderProgram getFontShader() {
        return distanceFieldShader;
    }

    /** Grey for disabled or inactive controls. */
    public ShaderProgram getDisabledShader() {
        return grayscaleShader;
    }

    /**
     * Same program as getDisabledShader.
     */
    public ShaderProgram getInactiveShader() {
        return grayscaleShader;
    }

    /** Multiplies by alpha, for masked and glowing sprites. */
    public ShaderProgram getMaskShader() {
        return multiplyAlphaShader;
    }

    /**
     * This and getTexture return the same program as getMaskShader.
     */
    public ShaderProgram getGlowTexture() {
        return multiplyAlphaShader;
    }

    public ShaderProgram getTexture() {
        return multiplyAlphaShader;
    }

    /** The lightning shader of the beam effects. */
    public ShaderProgram getBeamTexture() {
        return lightningShader;
    }

    /** Assets registers this set once it is loaded: registering compiles the shaders. */
    public void register() {
        loadShaders();
    }

    /** The shader set schedules no notifications, so there are none to cancel. */
    public void cancelAll() {
    }
}
