/*
 * Shuffles the bubbles of the 7x7 letter grid by flying interactable blocks' bubbles to other
 * interactable blocks. start resets the grid, fills waitingBlocks and candidates with the same
 * blocks and snapshots every bubble. Then each frame isWithinBounds calls advanceLaunches, which
 * pairs the last waiting block with a random remaining candidate and launches a BubbleFlight on
 * the render thread. activeFlights rises per launch and falls in onBubbleArrived; isIdle turns
 * true once nothing is waiting and no flight remains, and then shows every block. getInstance
 * keeps one manager per GameScreen.
 */
package com.brarito.letterGrid;

import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.MileLiaGame;
import app.control.BlankControl;
import com.badlogic.gdx.Gdx;
import java.util.HashMap;
import app.screens.GameScreen;
import app.util.Rng;

public class BubbleManager extends BlankControl {
   /**
    * Shared instance returned by getInstance, replaced whenever a different GameScreen asks for
    * one.
    */
   public static BubbleManager instance;
   public final GameScreen board;
   public final LetterGridControl grid;
   /**
    * Blocks not yet chosen as a destination; pickRandom removes each one as it is used.
    */
   public Array<LetterBlock> candidates;
   /**
    * Blocks not yet launched, popped from the end.
    */
   public Array<LetterBlock> waitingBlocks;
   /**
    * Snapshot of each block's bubble taken in rebuildLists, so a flight carries the source's
    * original look even if that source block has already received another bubble.
    */
   public HashMap<LetterBlock, Bubble> bubbles;
   public int activeFlights;
   public float spawnTimer;
   public boolean finishing;
   public boolean idle = true;

   public BubbleManager(GameScreen board) {
      this.board = board;
      this.grid = board.getGrid();
      this.grid.resetBoardState();

   }

   public static HashMap getBubbles(BubbleManager bubbleManager) {
      return bubbleManager.bubbles;
   }

   public static BubbleManager getInstance(GameScreen board) {
      if (instance == null || instance.board != board) {
         instance = new BubbleManager(board);
      }

      return instance;
   }

   public final HashMap<LetterBlock, Bubble> createBubbles() {
      HashMap<LetterBlock, Bubble> result = new HashMap<>();

      for(int r = 0; r < 7; ++r) {
         for(int c = 0; c < 7; ++c) {
            LetterBlock block = this.grid.board.get(r).get(c);
            Bubble bubble = new Bubble(block);
            Bubble.copyState(block.bubble, bubble);
            result.put(block, bubble);
         }
      }

      return result;
   }

   public boolean isIdle() {
      if (this.idle) {
         return true;
      } else {
         // By precedence this means waitingBlocks is null, or it is empty with no flights left.
         // Once true, idle stays true until start clears it, and the first true result makes every
         // block visible again.
         this.idle = this.waitingBlocks == null || this.waitingBlocks.size == 0 && this.activeFlights == 0;
         if (this.idle) {
            this.showAllBlocks();
         }

         return this.idle;
      }
   }

   public void rebuildLists() {
      // Two separate lists of the same blocks: each block is launched once and picked as a target
      // once, so the bubbles end up permuted over the interactable cells.
      this.waitingBlocks = this.collectMovableBlocks();
      this.candidates = this.collectMovableBlocks();
      this.bubbles = this.createBubbles();
   }

   public void setFinishing(boolean state) {
      this.finishing = state;
   }

   public void launchBubble(final LetterBlock from, final LetterBlock to) {

      // A block drawn as its own target launches nothing and stays visible, yet it is still used
      // up in both lists.
      if (from == to)
         return;

      // Runs on the render thread; the flight starts at the snapshot's old position, then the
      // snapshot is re-bound to the target so configureMotion aims at the target.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            Bubble bubble = (Bubble) BubbleManager.getBubbles(BubbleManager.this).get(from);
            to.bubble.ensureLoaded(null);
            from.setVisibility(LetterBlock.Visibility.HIDDEN);
            BubbleFlight b = new BubbleFlight(BubbleManager.this, MileLiaGame.getCurrentGameScreen(), bubble, to);
            b.setX(bubble.position.x);
            b.setY(bubble.position.y);
            bubble.setBlock(to);
            bubble.updatePosition();
            b.configureMotion();
            BubbleManager.this.activeFlights++;

         }
      });
   }

   public void start() {
      if (this.isIdle()) {
         this.grid.resetBoardState();
         this.grid.resetWordFlags();
         this.idle = false;
         this.spawnTimer = 0.0F;
         this.rebuildLists();
      }
   }

   @Override
   public boolean isWithinBounds(float delta) {
      if (this.board.isDialogShowing()) {
         return false;
      }

      if (!this.isIdle()) {
         this.advanceLaunches(delta);
         // Flags the board as loaded while launches remain; the method always returns false.
         this.board.isLoaded = this.waitingBlocks != null && this.waitingBlocks.size > 0;
      }

      return false;
   }

   public void onBubbleArrived() {
      --this.activeFlights;
      if (this.activeFlights == 0) {
         this.finishing = false;
      }

   }

   public final boolean isAvailable(LetterBlock block) {
      return block.isInteractable();
   }

   public final void showAllBlocks() {
      for(int r = 0; r < 7; ++r) {
         for(int c = 0; c < 7; ++c) {
            this.grid.board.get(r).get(c).setVisibility(LetterBlock.Visibility.NORMAL);
         }
      }
   }

   public void advanceLaunches(float delta) {
      if (!this.isIdle()) {
         // Example: with spawnTimer 0 and delta 0.05, the loop launches four bubbles (-0.05,
         // -0.035, -0.02, -0.005) and leaves spawnTimer at 0.01.
         this.spawnTimer -= delta;

         // one launch every 0.015 seconds of accumulated time
         while(this.waitingBlocks.size > 0 && this.spawnTimer < 0.0F) {
            LetterBlock from = this.waitingBlocks.removeIndex(this.waitingBlocks.size - 1);
            LetterBlock to = this.pickRandom(this.candidates);
            this.launchBubble(from, to);
            this.spawnTimer += 0.015F;
         }
      }

   }

   /**
    * Row-major list of the 7x7 cells whose block is interactable.
    */
   public final Array<LetterBlock> collectMovableBlocks() {
      Array<LetterBlock> result = new Array<>(true, 16);

      for(int r = 0; r < 7; ++r) {
         for(int c = 0; c < 7; ++c) {
            LetterBlock block = this.grid.board.get(r).get(c);
            if (this.isAvailable(block)) {
               result.add(block);
            }
         }
      }

      return result;
   }

   public final LetterBlock pickRandom(Array<LetterBlock> source) {
      return source.removeIndex(Rng.nextInt(source.size));
   }
}
