package app.enemy;

import com.esotericsoftware.spine.Animation;
import app.screens.DialogScreen;
import app.util.Rng;

/** Bee actor with its own animations **/

public class Bee extends FlyingActor {	
	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Fields
	///------------------
	/// Bee animation variables
	public Animation faceStandAnim;
	public Animation waggleAnim;
	public Animation figureEightAnim;
	public Animation waggleEightAnim;
	
	public boolean idleTriggered;
	public int frameCounter = 0;
	public int randomInt = 0;
	
	///------------------
	/// Constructor
	///------------------
	/** Creates bee actor and sets default display and behavior **/
	public Bee( final DialogScreen screen )
	{
		super( screen, "gamepack1", "spine/bee/bee.json", "body" );
		
		offsetFactorY = 0.2f;
		baseScaleFactor = 1.0f;
		
		initBehavior();
		loadAnimations();
	
		initialize();
		fitToWidth(0.12f);
	}
	
	/** Plays faceStand animation **/
	public final void playFacestand()
	{
		playAnimation( "FACESTAND", false );
	}
	
	/** Plays figure eight animation **/
	public final void playFigureOfEight()
	{
		playAnimation( "FIGURE_OF_EIGHT", false );
	}
	
	/** Plays waggle animation **/
	public final void playWaggle()
	{
		playAnimation( "WAGGLE", false );
	}
	
	/** Plays waggle of eight animation **/
	public final void playWaggleOfEight()
	{
		playAnimation( "WAGGLE_OF_EIGHT", false );
	}
	
	@Override
	public void handleAnimationChange( String animName )
	{
		// Grounded animations fade the behavior in; waggle, facestand and takeoff fade it out. Any
		// other animation leaves the fade as it is.
		if( animName.equals( "IDLE" ) ||
			animName.equals( "LOOK_AT_PLAYER" ) ||
			animName.equals( "LANDING" ) )
		{
			behaviorControl.gradualFadeIn();
		}
		else if( animName.equals( "WAGGLE" ) ||
			animName.equals( "FACESTAND" ) ||
			animName.equals( "TAKEOFF" ) )
		{
			behaviorControl.gradualFadeOut();
		}
	}
	
	/** Returns true if the bee is performing an airborne animation, otherwise returns false**/
	@Override
	public boolean isAirborne()
	{
		if( getCurrentAnimation() == null )
		{
			return false;
		}
		
		// Replaces the base list. The figure-eight variants and LANDING count as airborne here,
		// and HOVERING does not.
		return getCurrentAnimation().equals( "FLYING" ) ||
			   getCurrentAnimation().equals( "FIGURE_OF_EIGHT" ) ||
			   getCurrentAnimation().equals( "WAGGLE_OF_EIGHT" ) ||
			   getCurrentAnimation().equals( "TAKEOFF" ) ||
			   getCurrentAnimation().equals( "LANDING" );
	}
	
	@Override
	public boolean touchDown( final int screenX, final int screenY, int pointer, int button )
	{
		// Tap cycle. Taps 1 to 4 play facestand, and tap 5 plays look-at and sets randomInt to 1.
		// Taps 6 to 9 play facestand, and tap 10 plays look-at and sets randomInt to 2. Tap 11
		// starts a random animation without resetting frameCounter.
		frameCounter++;
		
		if( randomInt >= 2 )
		{
			randomInt = 0;
			startRandomAnimation();
		}
		else if( frameCounter >= 5 )
		{
			++randomInt;
			frameCounter = 0;
			playLookAtIfIdle();
		}
		else
		{
			startFacestand();
		}
		
		return super.touchDown( screenX, screenY, pointer, button );
	}
	
	public final void fadeToFigureOfEight( final float duration )
	{		
		queueAnimation( "FIGURE_OF_EIGHT", false, duration );
	}
	
	public final void fadeToWaggleOfEight( final float duration )
	{
		queueAnimation( "WAGGLE_OF_EIGHT", false, duration );
	}
	
	/** Handles behavior for Idle animation **/
	public void handleIdle()
	{
		// The first idle while not busy always gets waggle-of-eight; later idles get a random
		// pick.
		if( !isBusy() )
		{
			if( !idleTriggered )
			{
				idleTriggered = true;
				
				startWaggleOfEight();
			}
			else
			{
				startRandomAnimation();
			}
		}
	}
	
	/** Plays bonus animation 1 to 4, as startAnimation does. **/
	public void playBonus( final int animToStart )
	{
		startAnimation( animToStart );
	}
	
	/** Selects and plays new animation **/
	public void startAnimation( final int animToStart )
	{
		// Values other than 1 to 4 play nothing.
		switch( animToStart )
		{
			case 1:
				startFacestand();
				break;
				
			case 2:
				startWaggle();
				break;
				
			case 3:
				startFigureOfEight();
				break;
				
			case 4:
				startWaggleOfEight();
				break;
			
			default: 
				break;
		}
	}
	
	/** Plays facestand animation **/
	public void startFacestand()
	{
		// Does nothing while busy, so a tap never cuts an animation short.
		if( isBusy() )
		{
			return;
		}

		playFacestand();
		queueIdle( 0.0f );
	}
	
	/** Plays figure eight animation, with takeoff and landing if needed **/
	public void startFigureOfEight()
	{
		if( isBusy() )
		{
			return;
		}
		
		// From the ground it queues takeoff, the eight, landing and idle, all with zero duration.
		// In the air it plays the eight at once and then lands. The airborne flag is not changed
		// here.
		if( !airborne )
		{
			playTakeoff( 0 );
			fadeToFigureOfEight( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			playFigureOfEight();
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	
	/** Plays waggle animation **/
	public void startWaggle()
	{
		if( isBusy() )
		{
			return;
		}
		
		playWaggle();
		queueIdle( 0.0f );
	}
	
	/** Plays waggle of eight animation, with takeoff and landing if needed**/
	public void startWaggleOfEight()
	{
		if( isBusy() )
		{
			return;
		}
		
		if( !airborne )
		{
			playTakeoff( 0 );
			fadeToWaggleOfEight( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			playWaggleOfEight();
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	
	public void startRandomAnimation()
	{
		// startAnimation treats any result outside 1 to 4 as doing nothing.
		startAnimation( Rng.nextInt( 5 ) );	
	}
	
	public final void loadAnimations()
	{
		/// Base animations
		loadIdleAnimations();
		loadFlightAnimations();
		
		/// Bee animations
		faceStandAnim = skeletonData.findAnimation( "FACESTAND" );
		waggleAnim = skeletonData.findAnimation( "WAGGLE" );
		figureEightAnim = skeletonData.findAnimation( "FIGURE_OF_EIGHT" );
		waggleEightAnim = skeletonData.findAnimation( "WAGGLE_OF_EIGHT" );
	}
	// -----------------------------------------------------------------------------------------------
}
