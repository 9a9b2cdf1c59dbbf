/*
 * A letter grid whose cells are picked by touch and then edited in bulk. touchDown toggles a block
 * in selectedBlocks, and touchDragged applies the same state to the blocks it crosses. The setters
 * for text, cover, attached cover, style and bubble type then apply to every selected block, and
 * the growth and wasp helpers spawn or remove decorations on them. Game-flow overrides are stubbed
 * out, so no letters drop and no level completes.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import java.util.Iterator;
import json.objects.storage.level.AttachedCoverType;
import json.objects.storage.level.BubbleType;
import json.objects.storage.level.CoverType;
import app.screens.DialogScreen;
import app.text.BlendStack;

public class PuzzleGrid extends LetterGridControl {

   /**
    * When false, the cover layer is drawn at 40% alpha under blend preset 2.
    */
   public boolean interactive = true;
   // selection state applied to blocks passed over while dragging
   public boolean pendingSelect = false;

   public PuzzleGrid(DialogScreen parent) {
      super(parent);
   }

   /**
    * These overrides leave game flow inert: target counts, round state, filling empty cells, pair
    * highlights, powerup icons and selected-word drawing do nothing, and dropNextLetter returns
    * false.
    */
   @Override
   public void updateTargetCounts() {
   }

   @Override
   public void drawCoverLayer(SpriteBatch sb) {
      if (!this.interactive) {
         sb.setColor(1.0F, 1.0F, 1.0F, 0.4F);
         BlendStack.setBlendPreset(sb, 2);
      }

      // The blend push and pop both depend on interactive, so the pair stays balanced within one
      // call.
      super.drawCoverLayer(sb);
      if (!this.interactive) {
         sb.setColor(Color.WHITE);
         BlendStack.popBlendFunc(sb);
      }

   }

   @Override
   public boolean highlightRandomPair() {
      return false;
   }

   @Override
   public void drawPowerupIcon(SpriteBatch sb, float scale) {
   }

   @Override
   public void drawSelectedWord(SpriteBatch sb) {
   }

   /**
    * Creates the GrowthController on first use and spawns one growth per selected block, skipping
    * cells (column, row) that already have one.
    */
   public void markHintBlocks() {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         if (this.knotweedController == null) {
            this.knotweedController = new GrowthController(this);
         }

         if (!this.knotweedController.hasGrowthAt(block.getColumn(), block.getRow())) {
            this.knotweedController.spawn(block);
         }
      }

   }

   /**
    * Creates the WaspSpawner on first use and spawns on every selected block, without checking for
    * an existing wasp.
    */
   public void highlightAll() {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         if (this.waspSpawner == null) {
            this.waspSpawner = new WaspSpawner(this);
         }

         this.waspSpawner.spawnOnBlock(block, true);
      }

   }

   /**
    * Selects all 49 cells so each setter reaches every block, sets text "?", no cover, style 0 and
    * no attached cover, then clears the selection; wasps and growths are cleared for the whole
    * board when their controllers exist.
    */
   public void resetBoard() {
      this.setAllSelected(true);
      this.setAllText("?");
      this.setCover(CoverType.NONE);
      this.setAllStyle(0);
      this.setAttachedCover(AttachedCoverType.NONE);
      this.setAllSelected(false);
      if (this.waspSpawner != null) {
         this.waspSpawner.clearWasps();
      }

      if (this.knotweedController != null) {
         this.knotweedController.removeAllGrowths();
      }

   }

   /**
    * Removes growths only from the selected blocks; does nothing before markHintBlocks has created
    * the controller.
    */
   public void clearHints() {
      if (this.knotweedController != null) {
         Iterator iterator = this.selectedBlocks.iterator();

         while(iterator.hasNext()) {
            LetterBlock block = (LetterBlock)iterator.next();
            this.knotweedController.removeBlock(block);
         }

      }
   }

   public void refreshBubbles() {
      if (this.waspSpawner != null) {
         Iterator iterator = this.selectedBlocks.iterator();

         // The outer loop runs once: the inner loop drains the iterator, and then the method
         // returns.
         while(true) {
            while(iterator.hasNext()) {
               LetterBlock block = (LetterBlock)iterator.next();
               this.waspSpawner.removeWasp(block.getFirstAttachment());
            }

            return;
         }
      }
   }

   @Override
   public void updateRoundState() {
   }

   /**
    * Walks the grid column by column; addBlockToSelection ignores blocks already selected, so
    * repeated calls add no duplicates.
    */
   public void setAllSelected(boolean newState) {
      for(int col = 0; col < 7; ++col) {
         for(int row = 0; row < 7; ++row) {
            this.addBlockToSelection(this.board.get(row).get(col), newState);
         }
      }

   }

   public void setAttachedCover(AttachedCoverType newAttachedCover) {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         block.bubble.setCover(newAttachedCover);
      }

   }

   public void setCover(CoverType cover) {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         block.setCover(cover);
      }

      // The cover lists are rebuilt once, after every selected block has changed.
      this.refreshCoverLists();
   }

   @Override
   public void fillEmptyCells() {
   }

   public void setBubbleType(BubbleType newType) {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         // By enum order, BOMB_4 and every type declared after it clear the block's text to "?";
         // clearSprite makes the bubble re-render with the new type.
         if (newType.compareTo(BubbleType.BOMB_4) >= 0) {
            block.setContent("?", 0.0F, 0.0F);
         }

         block.setBubbleType(newType);
         block.bubble.clearSprite();
      }

   }

   public final void setBlockText(String newText, LetterBlock block) {
      // A single space also resets the bubble type to NONE; any other text, null included, goes
      // straight to setContent.
      if (newText != null && newText.equals(" ")) {
         block.setContent(" ", 0.0F, 0.0F);
         block.setBubbleType(BubbleType.NONE);
      } else {
         block.setContent(newText, 0.0F, 0.0F);
      }

      block.bubble.clearSprite();
   }

   public void setAllText(String newText) {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         this.setBlockText(newText, block);
      }

   }

   public void setAllStyle(int newStyle) {
      Iterator iterator = this.selectedBlocks.iterator();

      while(iterator.hasNext()) {
         LetterBlock block = (LetterBlock)iterator.next();
         // Writes damageLevel directly, without clearing the sprite.
         block.damageLevel = newStyle;
      }

   }

   @Override
   public void addBlockToSelection(LetterBlock block, boolean selected) {
      // Comparisons are by identity; the block's highlight flag mirrors its membership in
      // selectedBlocks.
      if (selected) {
         if (this.selectedBlocks.indexOf(block, true) == -1) {
            this.selectedBlocks.add(block);
            block.setHighlighted(true);
         }
      } else {
         this.selectedBlocks.removeValue(block, true);
         block.setHighlighted(false);
      }

   }

   @Override
   public boolean hasSelection() {
      return this.selectedBlocks.size > 0;
   }

   @Override
   public boolean touchDown(int screenX, int screenY, int pointer, int button) {
      LetterBlock block = this.findBlockAt(screenX, screenY, 0.5D);
      if (block != null) {
         // A tap toggles the block and stores its new state. A drag that starts on an unselected
         // block therefore selects what it passes over, and one that starts on a selected block
         // deselects. Tapping empty space keeps the previous drag state.
         this.addBlockToSelection(block, !block.isHighlighted());
         this.pendingSelect = block.isHighlighted();
      }

      this.refreshCoverLists();
      return true;
   }

   @Override
   public boolean dropNextLetter() {
      return false;
   }

   @Override
   public boolean touchDragged(int screenX, int screenY, int pointer) {
      LetterBlock block = this.findBlockAt(screenX, screenY, 0.4D);
      if (block != null) {
    	  this.addBlockToSelection(block, this.pendingSelect);
      }

      this.refreshCoverLists();
      return true;
   }

   @Override
   public boolean touchUp(int x, int y, int pointer, int button) {
      this.refreshCoverLists();
      return true;
   }

   /**
    * Always reports replay mode, never a complete level, and every cell as active.
    */
   @Override
   public boolean isReplayMode() {
      return true;
   }

   @Override
   public boolean isLevelComplete(boolean gotLines) {
      return false;
   }

   @Override
   public boolean isCellActive(int row, int col) {
      return true;
   }
}
