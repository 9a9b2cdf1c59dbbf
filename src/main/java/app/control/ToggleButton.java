/*
 * A button that flips between two textures on each release: textures[1] holds the on texture,
 * passed first, and textures[0] the off texture. setToggled picks the icon, and fireRelease flips
 * the state before the superclass handling runs.
 */
package app.control;

import com.brarito.milelia.MileLiaGame;
import ui.stage.NestedControl;

/**
 * A button with two states that switches between them
 * on release.
 *
 */
public class ToggleButton extends AnimatedButton {

  public com.badlogic.gdx.graphics.g2d.TextureRegion[] textures;  
  public boolean toggled;
  public boolean drawBackdrop = true;

  /**
   * Creates a button with two states, starting toggled on.
   */
  public ToggleButton(NestedControl parent, com.badlogic.gdx.graphics.g2d.TextureRegion goldTextureId,
      com.badlogic.gdx.graphics.g2d.TextureRegion silverTextureId, float size) {
    super(parent, goldTextureId, size);
    textures = new com.badlogic.gdx.graphics.g2d.TextureRegion[2];
    textures[0] = silverTextureId;
    textures[1] = goldTextureId;
    setToggled(true);
  }
  
  public boolean isToggled() {
    return toggled;
  }
  
  public void setDrawBackdrop(boolean q) {
    drawBackdrop = q;
  }
  
  public void setToggled(boolean toggled) {
    this.toggled = toggled;
    // Without an off texture the on texture stays in both states, and drawContent marks the off
    // state with the inactive shader unless drawBackdrop is false.
    if(textures[0] == null || toggled) {
      icon = textures[1];
    } else {
      icon = textures[0];
    }
  }

  @Override
  public void drawContent(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float alpha) {
    if(textures[0] == null && !toggled && drawBackdrop) {
      batch.setShader(MileLiaGame.getShaders().getInactiveShader());
      super.drawContent(batch, alpha);
      // Passing null restores the batch's default shader for later draws.
      batch.setShader(null);
    } else {
      super.drawContent(batch, alpha);
    }
  }
  
  @Override public void fireRelease() {
    setToggled(!toggled);
    super.fireRelease();
  }
}
