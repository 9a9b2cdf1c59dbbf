/*
 * Builds a set of power-up buttons for the current level and lays them out inside a rectangle.
 * Presses either start a power-up at once on the game screen or record a selection in the intro
 * screen's powerUpMap. createButtons picks the buttons from the level's game-over and completion
 * types. layoutArea trims a margin, chooses a grid through fitGridBest or layoutGrid, sizes every
 * button square and places each one by index with buttonX and buttonY. Unowned power-ups go
 * through openStore, the purchase callbacks select the bought type with activateButton, and
 * game-mode picks add their cost to coinsSpent.
 */
package com.brarito.control;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.brarito.iap.CoinPurchaseHandler;
import com.brarito.iap.PurchaseCallback;
import com.brarito.iap.StoreList;
import com.brarito.levels.Level;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;

import com.badlogic.gdx.Gdx;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.PowerUpButton;
import app.control.PowerUpPanel;
import app.control.ToggleButton;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import ui.stage.NestedControl;

import java.util.ArrayList;
import java.util.HashMap;

import json.objects.storage.User;
import json.objects.storage.level.CompletionType;
import json.objects.storage.level.GameOverType;
import json.objects.storage.level.LevelStructure.LevelType;

import static com.brarito.control.PowerUpType.*;

/**
 * Row of power-up toggle buttons built either inside a LevelIntroControl (game mode, pre-level picks
 * paid from coinsSpent) or on a GameScreen (menu, each press starts the power-up at once). Which
 * constructor ran decides inMenu, isGameMode and which of gameScreen or game is set.
 */
public class PowerUpControl extends BaseControl implements PurchaseCallback
{
	public PowerUpShopDialog powerUpDialog;

	/**
	 * Maps each of the nine types to true in initUnlocked; isFree reads it only when neither
	 * inMenu nor isGameMode is set.
	 */
	public HashMap<PowerUpType, Boolean> powerUpUnlocked;
	public PowerUpPanel infoPopup;
	public PowerUpType selectedPowerUp;
	public CoinPurchaseHandler purchaseHandler;
	public Array<PowerUpButton> buttons;
	public String[] powerUpNames;

	/**
	 * Grid shape read by buttonX and buttonY: index / columns picks the horizontal slot and index
	 * % columns the vertical one, so columns counts buttons stacked top to bottom and rows counts
	 * slots across.
	 */
	public int columns;
	public int rows;

	public final User user = MileLiaGame.getSocialCache().getUser();
	public boolean inputDisabled = false;
	public final boolean coinsEnabled = true;
	public final int maxPowerUps = 10;
	/**
	 * Sum of the costs of the types currently selected in game mode; hasCoinsFor adds a
	 * candidate's cost to it before comparing with the balance.
	 */
	public int coinsSpent = 0;

	public final boolean inMenu;
	public boolean isGameMode = false;
	public LevelIntroControl gameScreen;

	public final DialogScreen stage;
	public final NestedControl target;
	public GameScreen game;

	public final Level level;


	public PowerUpControl( LevelIntroControl parentScreen)
	{
		super(parentScreen);

		gameScreen = parentScreen;
		stage = parentScreen.getScreen();
		target = gameScreen;
		inMenu = false;
		isGameMode = true;
		level = parentScreen.level;
		initUnlocked();
		createButtons();
	}

	public PowerUpControl(GameScreen screen)
	{
		super(screen);

		game = screen;
		target = screen;
		stage = screen;
		inMenu = true;
		level = screen.letterGrid.getLevel();

		// For a level that is not a GAME level, the constructor stops here, so createButtons never
		// runs and buttons and powerUpUnlocked stay unassigned.
		if( level.levelType != LevelType.GAME){ return; }

		createButtons();
	}

	public static boolean canUsePowerUps()
	{
		return true;
	}

	public final boolean hasCoinsFor(PowerUpType type)
	{
		// Example: with 20 coins already committed, a cost of 15 and a balance of 30, the sum 35
		// exceeds 30, so the result is false.
		return (coinsSpent + type.getCost() <= user.getCurrentCoinBalance());
	}

	public final boolean canUse(PowerUpType type, boolean coinType)
	{
		// canUsePowerUps always returns true, so for an unowned coin type the coin check alone
		// decides.
		return !coinType || (canUsePowerUps() && hasCoinsFor(type)) || type.isOwned();
	}

	public void onPowerUpClicked(final PowerUpType type)
	{
		// In game mode isFree is always true, so a click opens the info panel; in the menu it is
		// always false and goes straight to usePowerUp.
		if (isFree(type)) { showInfo(type); }
		else{ usePowerUp(type); }
	}

	public final void hideInfoPopup()
	{
		if (infoPopup != null){ infoPopup.requestClose(); }
	}

	public void closeDialog()
	{
		if ( powerUpDialog != null )  { powerUpDialog.requestClose(); }
		// Clearing the reference turns a repeated call into a no-op.
		powerUpDialog = null;
	}

	public final void addButton( final TextureRegion icon, final PowerUpType type )
	{
		final PowerUpButton button = new PowerUpButton( target, icon, null, 0.13f, type, this );
		button.setDrawBackdrop(false);
		button.setToggled(false);
		buttons.add(button);
		// Buttons added while input is disabled start hidden, which matches what setInputEnabled
		// does to the existing ones.
		button.setVisible( ! inputDisabled );

		if ( inMenu ) { button.setProgressBar( game.progressBar ); }

		button.addListener( new ControlListener() {
			@Override
			public boolean onRelease(BaseControl finger)
			{
				if ( inMenu )
				{
					button.setToggled(false);
					game.startPowerUp( type.getPowerUpClass() );
				}
				else if ( isGameMode  )
				{
					// isFree is always true in game mode, so a button that reads as toggled is
					// untoggled again and the info panel opens; the real selection comes later
					// through activateButton. A button that reads as untoggled takes the else
					// branch, which removes the type and subtracts its cost.
					if ( button.isToggled() && ( isFree(type) || ! canUse(type, button.isToggled() ) ) )
					{
						button.setToggled(false);
						onPowerUpClicked( type );
					}else {  setPowerUpActive( type, button.isToggled() );}
				}
				return true;
			}
		});
	}

	public final void showConfirm(final PowerUpType type)
	{
		DialogFilter listener = new DialogFilter()
		{
			@Override
			public boolean accepts(Dialog dialog)
			{
				// The filter returns false in every case and only acts as a hook: if the type is
				// owned by the time it runs, the button is activated.
				if ( type.isOwned())  {  activateButton(type);   }
				return false;
			}
		};

		BaseShopDialog.show( stage, type.toString(), listener);
	}

	public final float fitScale( float lengthT, float widthT, int cols, int rows)
	{
		// Each cell is widthT / cols wide and lengthT / rows tall, and the smaller side is the
		// square that fits. Example: lengthT 300, widthT 600, 3 cols and 2 rows give 200 and 150,
		// so 150.
		float widthC = widthT / cols;
		float heightC = lengthT / rows;

		float scale;

		if (widthC > heightC)
		{
			scale = heightC;
		} else
		{
			scale = widthC;
		}
		return scale;
	}

	public final float fitScaleByRows( float height, float width, int rows)
	{
		// The other dimension comes from the button count: 5 buttons over 2 rows gives ceil(5 / 2)
		// = 3 columns.
		columns = rowsFor(rows);
		return fitScale( height, width, columns, rows);
	}

	public final float fitScaleByColumns( float height, float width, int columns)
	{
		rows = rowsFor(columns);
		return fitScale( height, width, columns, rows);
	}

	public final void computeGrid()
	{
		final int maxRows = 2;
		final int maxCols = 3;

		// Up to three buttons share one row; more use two rows, with 4 split 2 by 2 and 5 or 6
		// taking 3 columns.
		if (buttonCount() <= maxCols)
		{
			rows = 1;
			columns = buttonCount();
		} else
		{
			rows = maxRows;
			columns = buttonCount() == 4 ? 2 : maxCols;
		}
	}

	public int buttonCount()
	{
		return buttons.size;
	}

	public final float maxButtonWidth()
	{
		float widthC = 0;

		for (BaseControl but : buttons)
		{
			// Returns the largest height, or 0 with no buttons; sizeButton makes buttons square,
			// so after sizing this equals the largest width.
			if (but.getHeight() > widthC) { widthC = but.getHeight(); }
		}
		return widthC;
	}

	public final float maxButtonHeight()
	{
		float heightC = 0;

		for (BaseControl but : buttons)
		{
			if (but.getWidth() > heightC) { heightC = but.getWidth(); }
		}
		return heightC;
	}

	public int rowsFor(int cols)
	{
		return (int) Math.ceil((float) buttons.size / cols);
	}

	public final void createButtons( )
	{
		// Unordered libGDX Array; only add is used, so insertion order is kept and becomes the
		// layout index.
		buttons = new Array<>(false, 16);
		final GameOverType gameOverType = level.gameOverType;
		final CompletionType completionType = level.completionType;
		final LevelType levelType = level.levelType;
		final boolean isDesktop = (Gdx.app.getType() == ApplicationType.Desktop) ;
		final boolean canLog = MileLiaGame.isLoggingEnabled();

		// Returning here leaves buttons assigned but empty, and refreshLayout's size check then
		// skips layout.
		if ( ( levelType != LevelType.GAME && canLog && ! isDesktop) ||
			   completionType == CompletionType.TIME_TRIAL )
		{
			Gdx.app.debug( "PowerUps", "Disabled in this mode"   );
			return;
		}

		final ArrayList<String> allPowerUpStrings = new ArrayList<>();

		if (isGameMode){
			if (gameOverType == GameOverType.TIME) { addButton(assets.slowTimeIcon, SLOW_TIME_START); }
			if ( completionType != CompletionType.WORD_HUNT && gameOverType != GameOverType.LETTERS)
			{
				addButton(assets.makeFlowerIcon, MAKE_FLOWER_START);
			}
		}
		else if (inMenu)
		{
			// These names feed showDialog; their order differs from the button order, where
			// MAKE_FLOWER precedes SMASH. powerUpNames is set only in this branch, so it stays
			// null in game mode.
			allPowerUpStrings.add( BEST_WORD.toString() );
			allPowerUpStrings.add( SHUFFLE.toString() );
			allPowerUpStrings.add( SWAP.toString() );

			addButton(assets.bestWordIcon, BEST_WORD);
			addButton(assets.shuffleIcon, SHUFFLE);
			addButton(assets.swapIcon, SWAP);

			if ( completionType != CompletionType.WORD_HUNT )
			{
				allPowerUpStrings.add( SMASH.toString() );
				allPowerUpStrings.add( MAKE_FLOWER.toString() );

				addButton(assets.makeFlowerIcon, MAKE_FLOWER);
				addButton(assets.smashIcon, SMASH );

			}

			if (gameOverType == GameOverType.LETTERS)
			{
				addButton(assets.slowTimeIcon, SLOW_TIME_DURING);
				allPowerUpStrings.add( SLOW_TIME_DURING.toString() );
			}

			if (gameOverType == GameOverType.WASP_ASSAULT)
			{
				addButton(assets.freezeWaspsIcon, FREEZE_WASPS);
				allPowerUpStrings.add( FREEZE_WASPS.toString() );
			}

			powerUpNames  = allPowerUpStrings.toArray( new String[allPowerUpStrings.size()] );
		}
	}


	public final float buttonX(int i, float left, float right)
	{
		// middle is the area's width, and gap spreads rows buttons evenly across it. Example:
		// width 300, w 80 and rows 2 give a gap of 140 / 3 ≈ 46.7; index 4 with 3 columns takes
		// slot 4 / 3 = 1, at left + 46.7 + 126.7.
		final float middle = right - left;

		final float w = maxButtonHeight();
		final float gap = (middle - w * rows) / (rows + 1);

		float x;

		// With five buttons in three columns, index 2 ends the first vertical stack. Example:
		// width 300 and w 80 put it at left + 110.
		if (buttonCount() == 5 && columns == 3 && i == 2)
		{
			x = left + (middle - w) * 0.5f;                 //centre on last button to balance ends gaps
		} else
		{
			x = left + gap + ((w + gap) * (i / columns));
		}
		return x;
	}

	@Override
	public void drawContent( SpriteBatch batch, float parentAlpha )
	{
	}

	public final float buttonY(int i, float top, float bottom, boolean alignRight)
	{
		// Vertical counterpart of buttonX that returns a top edge. Example: height 400, h 80 and
		// columns 3 give a gap of 40, so index 4 (4 % 3 = 1) gets top - 160.
		final float middle = top - bottom;

		final float h = maxButtonWidth();
		final float gap = (middle - h * columns) / (columns + 1);

		float y;

		y = top - (gap + (h + gap) * (i % columns));

		return y;
	}


	public void onPowerUpUsed(PowerUpType type) {}

	public final void initUnlocked()
	{
		powerUpUnlocked = new HashMap<>();
		powerUpUnlocked.put(SLOW_TIME_START, true);
		powerUpUnlocked.put(SLOW_TIME_DURING, true);
		powerUpUnlocked.put(SHUFFLE, true);
		powerUpUnlocked.put(SWAP, true);
		powerUpUnlocked.put(SMASH, true);
		powerUpUnlocked.put(MAKE_FLOWER, true);
		powerUpUnlocked.put(MAKE_FLOWER_START, true);
		powerUpUnlocked.put(FREEZE_WASPS, true);
		powerUpUnlocked.put(BEST_WORD, true);
	}

	public void usePowerUp(PowerUpType type)
	{
		// Owned types are selected at once; unowned ones go to openStore, because canUsePowerUps
		// returns true.
		if (type.isOwned()) { activateButton(type); }
		else if (canUsePowerUps()) { openStore(type); }
		else { showConfirm(type); }
	}

	public void notifyButtons(BaseControl control)
	{
		for (PowerUpButton by : buttons)
		{
			by.moveAfter(control);
		}
	}

	public final void layoutButtons(float left, float right, float top, float bottom)
	{
		for (int i = 0; i < buttons.size; i++)
		{
			buttons.get(i).setX(buttonX(i, left, right));
			buttons.get(i).setTop(buttonY(i, top, bottom, true));
		}
	}

	public void setSelected(PowerUpType type)
	{
		selectedPowerUp = type;
	}

	public final void sizeButton( PowerUpButton button, float scale)
	{
			// Floors the square side at 50, so a scale of 0, as layoutGrid yields with no rows or
			// columns, still gives 50 by 50.
			button.setWidth(Math.max(scale, 50 ));
			button.setHeight(Math.max(scale, 50 ));
	}

	public final void sizeAllButtons(float scale)
	{
		for (PowerUpButton but : buttons)
		{
			sizeButton( but, scale);
		}
	}

	@Override
	public void onReset()
	{
		// Assumes showInfo has already created infoPopup.
		infoPopup.inUse = true;
	}

	public void setInputEnabled( boolean enabled )
	{
		inputDisabled = ! enabled;
		if ( buttons.size != 0 )
		{
			for ( PowerUpButton button : buttons )
			{
				button.setVisible( enabled );
			}
		}
	}

	@Override
	public void onPurchaseAdded( StoreList.StoreItem item )
	{
		// The product id is mapped back to a type through fromButtonName, and that type is
		// selected with activateButton.
		final PowerUpType addedType = PowerUpType.fromButtonName(  item.getProductId()  );
		activateButton(addedType);
	}

	public final void showTutorialLayout()
	{
		if ( inMenu ) { return; }

		// The area covers the left 27 percent of the intro screen, from 3 to 45 percent of its
		// height; on a 1000-high screen at y 0 that is bottom 30 and top 450. Passing zero columns
		// and rows makes layoutArea search with fitGridBest.
		final float leftX = gameScreen.getX() + gameScreen.margin;
		final float rightX = gameScreen.getX() + gameScreen.getWidth() * 0.27f;
		final float topY = gameScreen.getY() + gameScreen.getHeight() * 0.45f;
		final float bottomY = gameScreen.getY() + gameScreen.getHeight() * 0.03f ;
		layoutArea( leftX, rightX, topY, bottomY, 0, 0 );
	}

	public void layoutArea( float left, float right, float top, float bottom, int cols, int rows )
	{
		// An inverted rectangle is ignored, and sizes and positions stay as they were.
		if ( left > right || bottom > top )
		{
			return;
		}

		// The margin is 5 percent of the shorter side: an area 200 wide by 400 high loses 10 on
		// every edge.
		final float margin = Math.min( (right - left) * 0.05f, (top - bottom) * 0.05f);

		left += margin;
		right -= margin;
		top -= margin;
		bottom += margin;

		if ( cols <= 0 && rows <= 0 )
		{
			fitGridBest( left, right, top, bottom );
		}
		else { layoutGrid( left, right, top, bottom, cols, rows ); }

		layoutButtons( left, right, top, bottom);
	}

	public final void layoutGrid( float left, float right, float top, float bottom, int cols, int rows )
	{
		final float width = right - left;
		final float height = top - bottom;

		this.columns = cols;
		this.rows = rows;

		// A request for two rows is replaced by computeGrid's count-based shape, which may change
		// columns too.
		if ( this.rows == 2 ){ computeGrid(); }

		float fitScale;

		// Width goes in as lengthT and height as widthT, so width is divided among rows and height
		// among columns, as in buttonX and buttonY.
		if ( this.columns > 0 && this.rows > 0 ) { fitScale = fitScale( width, height, this.columns, this.rows ); }
		else if ( this.columns > 0 ) { fitScale = fitScaleByColumns( width, height, this.columns ); }
		else if ( this.rows > 0 ) { fitScale = fitScaleByRows( width, height, this.rows );}
		else { fitScale = 0; }

		sizeAllButtons( fitScale * 0.9f );
	}

	public boolean isFree(PowerUpType type)
	{
		// Game mode makes every type free; in the menu no type is free, and the unlocked map is
		// not reached.
		return isGameMode || (!inMenu && powerUpUnlocked.get( type ));
	}

	public void showInfo(final PowerUpType type)
	{
		// Each call replaces the earlier panel reference. The panel's main button acts only in
		// game mode, where it calls onPowerUpUsed and then usePowerUp.
		infoPopup = new PowerUpPanel(stage, type, null        );
		infoPopup.inUse = true;
		infoPopup.mainButton.addListener(new ControlListener()
		{
			@Override
			public boolean onRelease(BaseControl finger)
			{
				if (isGameMode)
				{
					onPowerUpUsed(type);
					usePowerUp(type);
				}
				return true;
			}
		});
	}

	@Override
	public void onInitialised()
	{
	}

	public void showDialog( )
	{
		powerUpDialog = new PowerUpShopDialog( this, MileLiaGame.getString( "Power_Ups" ), powerUpNames, MileLiaGame.getAssets().dialogWidth,  0.9f, 0.9f );
	}

	/** Brings the buttons back in line with the board once a power-up dialog has closed. */
	public void refreshButtons()
	{
		refreshLayout();
	}

	public void refreshLayout()
	{
		if ( buttons.size == 0 ){ return; }

		// In the menu each button's input follows the grid's blocked state; showTutorialLayout
		// then returns at once, so only game mode is laid out again.
		if (inMenu) {
			for ( PowerUpButton button : buttons )
			{
				if ( game.letterGrid.isInputBlocked(0) ) { button.setReceivesInput(ReceivesInput.NEVER ); }
				else { button.setReceivesInput(ReceivesInput.WHEN_VISIBLE ); }
			}
		}

		showTutorialLayout();
	}

	public final void activateButton(PowerUpType type)
	{
		// The type is selected before any button is toggled, so the cost is added and the info
		// panel closes even when no button carries that name.
		setPowerUpActive( type, true );

		for (ToggleButton button : buttons)
		{
			// Buttons are matched by name against type.toString(), and only the first match is
			// toggled.
			if (button.getName().equals(type.toString()))
			{
				button.setToggled(true);
				break;
			}
		}
	}

	public final void setPowerUpActive(PowerUpType type, boolean active) {

		// Each activation adds the cost and each deactivation subtracts it, so calls must pair up
		// for coinsSpent to match the entries in powerUpMap. gameScreen is assigned only in the
		// LevelIntroControl constructor.
		if (active)
		{
			gameScreen.powerUpMap.put( type, type.getPowerUpClass() );
			coinsSpent += type.getCost();
			hideInfoPopup();
		}
		else
		{
			gameScreen.powerUpMap.remove( type );
			coinsSpent -= type.getCost();
		}
	}

	@Override
	public void onNeedCoins()
	{
		// Like openStore, this assumes infoPopup is set; onPurchaseAborted checks for null first.
		infoPopup.inUse = false;
	}

	@Override
	public void onPurchaseAborted( StoreList.StoreItem item )
	{
		if ( infoPopup != null) {  infoPopup.inUse = true; }
	}

	public final void fitGridBest(float left, float right, float top, float bottom)
	{
		final float width = right - left;
		final float height = top - bottom;
		float bestScale = 0;

		// Tries 1 to 10 columns, each with just enough rows for all buttons, and scores each shape
		// with fitScale.
		for (int cols = 1; cols <= 10; cols++)
		{
			int rows = (int) Math.ceil((float) buttons.size / cols);
			float scale = fitScale(width, height, cols, rows);

			// In a tall area (height over 1.3 times width), a column count that is a multiple of
			// the button count, which stacks all buttons vertically, wins at up to 30 percent less
			// scale. A wide area likewise favours rows equal to the count. Example: 3 buttons in
			// 300 by 100 give 1 column, 3 rows and scale 100. cols % 0 throws ArithmeticException,
			// and refreshLayout checks for an empty row first.
			if ((height > width * 1.3 && cols % buttons.size == 0) && (scale > bestScale * 0.7))
			{
				columns = cols;
				this.rows = rows;
				bestScale = scale;
			} else if ((width > height * 1.3 && rows % buttons.size == 0) && (scale > bestScale * 0.7))
			{
				columns = cols;
				this.rows = rows;
				bestScale = scale;
			} else if (scale > bestScale)
			{
				columns = cols;
				this.rows = rows;
				bestScale = scale;
			}
		}

		// Unlike layoutGrid, this uses the best scale without the 0.9 reduction.
		sizeAllButtons( bestScale);
	}

	public float fitWidthScale(float cellScale)
	{
		// Compares the screen width split over one slot per button with 0.9 of cellScale, and
		// returns the smaller.
		return fitScale( LayoutManager.getWidth(), cellScale * 0.9f, 1, buttonCount() );
	}

	public float fitHeightScale(float width, int rows)
	{
		return fitScale(width * 0.9f, LayoutManager.getShortSide(), rowsFor( rows ), rows );
	}

	public final void openStore(PowerUpType type)
	{
		// The panel is marked not in use before the purchase starts. This control is the
		// PurchaseCallback, so results come back through the purchase methods here.
		infoPopup.inUse = false;
		final StoreList.StoreItem itemToBuy = StoreList.getItem(type.toString(), true );
		purchaseHandler = new CoinPurchaseHandler( itemToBuy, 1, this );
	}
}
