/*
 * Base for timed grid messages: show stores the text, sets progress to the subclass's
 * getDuration() and registers the banner with the grid; subclass draw methods then render the text
 * and count progress down.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.screens.GameScreen;

public abstract class MessageBanner {

   /**
    * Seconds left to show; show sets it to getDuration(), and the subclasses' draw counts it down.
    */
   public float progress;
   public GameScreen container;
   public LetterGridControl grid;
   public String text = "";

   public MessageBanner(LetterGridControl grid, GameScreen widget) {
      this.grid = grid;
      this.container = widget;
   }

   public void show(String message) {
      this.text = message;
      this.progress = this.getDuration();
      this.grid.setMessageBanner(this);
   }

   public abstract float getDuration();

   public abstract void draw(SpriteBatch sb, float delta);
}
