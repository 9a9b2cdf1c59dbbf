package app.enemy;

import com.esotericsoftware.spine.Animation;
import app.screens.DialogScreen;
import app.util.Rng;

/** Ladybird actor with its own animations **/

public class Ladybird extends FlyingActor {	
	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Fields
	///------------------
	public float scale = 1;
	public float targetScale = 0.22f;
	
	/// Ladybird animation variables
	public Animation backflipAnim;
	public Animation backflipFlyingAnim;
	public Animation backflipBigloopAnim;
	
	public boolean idleTriggered;
	public int frameCounter = 0;
	public int randomInt = 0;

	///------------------
	/// Constructor
	///------------------
	/** Creates ladybird actor and sets default display and behavior **/
	public Ladybird( final DialogScreen screen )
	{
		super( screen, "gamepack1", "spine/ladybird/ladybird.json", "body" );
		
		offsetFactorY = 0.22f;
		baseScaleFactor = 1.0f;
		
		loadAnimations();
		initBehavior();
		initialize();
		
		fitToWidth( 0.12f );
	}

	public final void loadAnimations()
	{
		/// Base animations
		loadIdleAnimations();
		loadFlightAnimations();
		
		/// Ladybird animations
		backflipAnim = skeletonData.findAnimation( "BACKFLIP" );
		backflipFlyingAnim = skeletonData.findAnimation( "BACKFLIP_FLYING" );
		backflipBigloopAnim = skeletonData.findAnimation( "BACKFLIP_FLYING_BIGLOOP" );
	}
	
	/** Plays backflip animation **/
	public final void playBackflip()
	{
		playAnimation( "BACKFLIP", false );
	}
	
	/** Plays backflip flying animation **/
	public final void playBackflipFlying()
	{
		playAnimation( "BACKFLIP_FLYING", false );
	}
	
	/** Plays backflip bigloop animation **/
	public final void playBackflipBigloop()
	{
		playAnimation( "BACKFLIP_FLYING_BIGLOOP", false );
	}
	
	@Override
	public void handleAnimationChange( String animName )
	{
		// Grounded animations fade the behavior in; BACKFLIP and TAKEOFF fade it out. Any other
		// animation leaves the fade as it is.
		if( animName.equals( "IDLE" ) ||
			animName.equals( "LOOK_AT_PLAYER" ) ||
			animName.equals( "LANDING" ) )
		{
			behaviorControl.gradualFadeIn();
		}
		else if( animName.equals( "BACKFLIP" ) ||
			animName.equals( "TAKEOFF" ) )
		{
			behaviorControl.gradualFadeOut();
		}
	}
	
	/** Returns true if the ladybird is performing an airborne animation, otherwise returns false**/
	@Override
	public boolean isAirborne()
	{
		if( getCurrentAnimation() == null )
		{
			return false;
		}
		
		// BACKFLIP_FLYING_BIGLOOP is not in this list, so isAirborne is false while it plays.
		return getCurrentAnimation().equals( "FLYING" ) ||
			   getCurrentAnimation().equals( "BACKFLIP_FLYING" ) ||
			   getCurrentAnimation().equals( "HOVERING" ) ||
			   getCurrentAnimation().equals( "TAKEOFF" ) ||
			   getCurrentAnimation().equals( "LANDING" );
	}
	
	@Override
	public boolean touchDown( final int screenX, final int screenY, int pointer, int button )
	{		
		// Same tap cycle as Bee: four backflips, then look-at on every fifth tap, and after two
		// look-ats the next tap starts a random animation.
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
			startBackflip();
		}
		
		return super.touchDown( screenX, screenY, pointer, button );
	}
	
	public final void fadeToBackflipFlying( final float duration )
	{			
		queueAnimation( "BACKFLIP_FLYING", false, duration );
	}
	
	public final void fadeToBigloop( final float duration )
	{
		queueAnimation( "BACKFLIP_FLYING_BIGLOOP", false, duration );
	}
	
	/** Handles behavior for Idle animation **/
	public void handleIdle()
	{		
		if( !isBusy() )
		{
			if( !idleTriggered )
			{
				idleTriggered = true;
				
				startBackflipFlyingCombo();
			}
			else
			{
				startRandomAnimation();
			}
		}			
	}
	
	/** Plays action 1 to 5, as startAnimation does. **/
	public void dispatchAction( final int animToStart )
	{
		startAnimation( animToStart );
	}
	
	/** Selects and plays new animation **/
	public void startAnimation( final int animToStart )
	{
		// Values other than 1 to 5 play nothing. Case 3 queues BACKFLIP_FLYING twice, while case 4
		// plays the big loop once.
		switch( animToStart )
		{
			case 1:
				startBackflip();
				break;
				
			case 2:
				startBackflipFlyingAction();
				break;
				
			case 3:
				startBigloopAction();
				break;
				
			case 4:
				startBackflipAction();
				break;
				
			case 5:
				startBackflipFlyingCombo();
				break;
			
			default: 
				break;
		}
	}
	
	/** Plays backflip animation **/
	public void startBackflip()
	{
		// Does nothing while busy, so a tap never cuts an animation short.
		if( isBusy() )
		{
			return;
		}
		
		playBackflip();
		queueIdle( 0.0f );
	}
	
	/** Plays the big loop animation, with takeoff and landing if needed**/
	public void startBackflipAction()
	{
		if( isBusy() )
		{
			return;
		}
		
		if( !airborne )
		{
			// Takeoff starts at once through playTakeoffAnim, unlike Bee, which queues it; the
			// loop, landing and idle are queued after it.
			playTakeoffAnim();
			fadeToBigloop( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			playBackflipBigloop();
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	
	/** Plays the big loop animation twice, with takeoff and landing if needed **/
	public void startBackflipFlyingCombo()
	{
		if( isBusy() )
		{
			return;
		}
		
		if( !airborne )
		{
			playTakeoffAnim();
			fadeToBigloop( 0 );
			fadeToBigloop( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			// Plays one loop now and queues a second, so the loop runs twice in total, as on the
			// ground path.
			playBackflipBigloop();
			fadeToBigloop( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	
	public void startRandomAnimation()
	{
		// startAnimation handles only 1 to 5.
		startAnimation( Rng.nextInt( 6 ) );	
	}
	
	///------------------
	/// Convenience Methods
	///------------------
	/** Plays takeoff, backflip flying, and landing animations, if needed **/
	public void startBackflipFlyingAction()
	{
		if( isBusy() )
		{
			return;
		}
		
		// Uses the same takeoff, action, landing and idle order as startBackflipAction. The
		// airborne flag is not changed here.
		if( !airborne )
		{
			playTakeoffAnim();
			fadeToBackflipFlying( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			playBackflipFlying();
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	
	/** Plays takeoff, backflip flying twice, then landing animations, if needed **/
	public void startBigloopAction()
	{		
		if( isBusy() )
		{
			return;
		}
		
		if( !airborne )
		{
			playTakeoffAnim();
			fadeToBackflipFlying( 0 );
			fadeToBackflipFlying( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
		else
		{
			playBackflipFlying();
			fadeToBackflipFlying( 0 );
			playLanding( 0 );
			queueIdle( 0 );
		}
	}
	// -----------------------------------------------------------------------------------------------
}
