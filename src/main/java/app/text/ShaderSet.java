package app.text;

import app.common.StringUtils;
import app.core.GameContext;
import app.files.DataFile;
import app.graphics.Shader;
import com.brarito.milelia.MileLiaGame;

/**
 * Holds five shaders. loadShaders compiles only fields that are null, so calling it again is
 * harmless. dispose nulls every field, so a later loadShaders rebuilds all five. The getters
 * return null before loading and after disposal.
 */
public class ShaderSet {

    public Shader grayscaleShader;

    public Shader distanceFieldShader;

    public Shader distanceFieldGradientShader;

    public Shader multiplyAlphaShader;

    public Shader lightningShader;

    public final Shader compileShader(DataFile vs, DataFile fs) {
        Shader shader = new Shader(vs, fs);
        String log = shader.getLog();
        // A failed compile is reported, but the shader is still returned and stored. Because the
        // field is then non-null, loadShaders will not compile it again.
        if (!shader.isCompiled()) {
            MileLiaGame.getCrashReporter().report("WARNING", "Shader Compile Error: " + log, null, 0L);
        }
        // A non-empty log is written even when compilation succeeded.
        if (!StringUtils.isEmpty(log)) {
            GameContext.app.b("Shader", shader.getLog());
        }
        return shader;
    }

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

    public Shader getDistanceFieldShader() {
        return distanceFieldShader;
    }

    public Shader getDistanceFieldGradientShader() {
        return distanceFieldGradientShader;
    }

    public Shader getGrayscaleShader() {
        return grayscaleShader;
    }

    public Shader getLightningShader() {
        return lightningShader;
    }

    public Shader getMultiplyAlphaShader() {
        return multiplyAlphaShader;
    }

    public void loadShaders() {
        if (grayscaleShader == null) {
            grayscaleShader = compileShader(GameContext.files.a("shaders/basic_v.c"),
                    GameContext.files.a("shaders/grayscale_f.c"));
        }
        if (distanceFieldShader == null) {
            distanceFieldShader = compileShader(GameContext.files.a("shaders/distancefield_v.c"),
                    GameContext.files.a("shaders/distancefield_f.c"));
        }
        // The plain and gradient distance field shaders share one vertex file and differ only in
        // the fragment file.
        if (distanceFieldGradientShader == null) {
            distanceFieldGradientShader = compileShader(GameContext.files.a("shaders/distancefield_v.c"),
                    GameContext.files.a("shaders/distancefieldGradient_f.c"));
        }
        if (multiplyAlphaShader == null) {
            multiplyAlphaShader = compileShader(GameContext.files.a("shaders/basic_v.c"),
                    GameContext.files.a("shaders/multiplyAlpha_f.c"));
        }
        if (lightningShader == null) {
            lightningShader = compileShader(GameContext.files.a("shaders/basic_v.c"),
                    GameContext.files.a("shaders/lightning_f.c"));
        }
    }
}
