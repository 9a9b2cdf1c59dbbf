/*
 * Adds takeoff, flying, hovering and landing to a Spine actor. Two notions of flight coexist: the
 * airborne field, set and cleared by liftOff, land and subclasses, and isAirborne(), which looks
 * only at the current animation's name. The play methods queue an animation behind the current
 * one, while hoverAnim, playLandingAnim and playTakeoffAnim start one at once.
 * loadFlightAnimations reads skeletonData, so it must run after the skeleton is loaded.
 */
package app.enemy;

import com.esotericsoftware.spine.Animation;
import app.screens.DialogScreen;

public class FlyingActor extends SpineActorControl
{
	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Fields
	///------------------
	/// Enemy animation variables
	public Animation flyingAnim;
	public Animation takeoffAnim;
	public Animation landingAnim;
	public Animation hoveringAnim;
	
	/// Bool values
	public boolean airborne = false;
	
	///------------------
	/// Constructor
	///------------------
	public FlyingActor( final DialogScreen screen, final String atlas, final String type, final String data )
	{
		super( screen, atlas, type, data );
	}
	
	public void playFlying( final boolean loop, final float duration )
	{
		queueAnimation( "FLYING", loop, duration );
	}
	
	public void playHovering( final boolean loop, final float duration )
	{
		queueAnimation( "HOVERING", loop, duration );
	}
	
	public void playLanding( final float duration )
	{
		queueAnimation( "LANDING", false, duration );
	}
	
	public void playTakeoff( final float duration )
	{
		queueAnimation( "TAKEOFF", false, duration );
	}
	
	/** Returns true if the actor is performing an airborne animation, otherwise returns false**/
	public boolean isAirborne()
	{
		if( getCurrentAnimation() == null )
		{
			return false;
		}
		
		return getCurrentAnimation().equals( "FLYING" ) ||
			   getCurrentAnimation().equals( "TAKEOFF" ) ||
			   getCurrentAnimation().equals( "HOVERING" );
	}
	
	public void liftOff()
	{
		if( isAirborne() )
		{
			return;
		}
		
		// Grounded: take off first, then queue a looping HOVERING behind it. Flagged airborne but
		// not in a flight animation: resume hovering straight away, without a takeoff.
		if( !airborne )
		{
			playTakeoffAnim();
			playHovering( true, 0.0f );
		}
		else
		{
			hoverAnim( true );
		}
		
		airborne = true;
	}
	
	public void land()
	{
		// Only the current animation is checked, not the airborne flag, so an actor that is not in
		// a flight animation is left alone.
		if( !isAirborne() )
		{
			return;
		}
		
		playLandingAnim();
		airborne = false;
	}
	
	public void loadFlightAnimations()
	{		
		// Spine's findAnimation yields null for a name the skeleton lacks, so any of these fields
		// can be null.
		flyingAnim = skeletonData.findAnimation( "FLYING" );
		takeoffAnim = skeletonData.findAnimation( "TAKEOFF" );
		landingAnim = skeletonData.findAnimation( "LANDING" );
		hoveringAnim = skeletonData.findAnimation( "HOVERING" );
	}
	
	///------------------
	/// Convenience Methods
	///------------------
	public void hoverAnim( boolean loop )
	{
		playAnimation( "HOVERING", loop );
	}
	
	public void playLandingAnim()
	{
		playAnimation( "LANDING", false );
	}
	
	public void playTakeoffAnim()
	{
		playAnimation( "TAKEOFF", false );
	}
	// -----------------------------------------------------------------------------------------------
}
