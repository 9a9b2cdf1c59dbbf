/*
 * Spawns particles for a flying Spine actor. createParticle takes a MotionParams from bounds and
 * sets its position, size and speed from the size and scale fields. spawnParticle then registers
 * it with bounds.add, and createParticleAt with bounds.addFixedHeight. The actor never takes
 * input, takeOffFlying starts the takeoff-then-flying sequence, scaleParticles resizes later
 * particles, and isWithinBounds keeps a running time in elapsed.
 */
package app.enemy;

import com.badlogic.gdx.math.Vector2;
import com.brarito.control.BaseControl;
import com.brarito.milelia.LayoutManager;
import motion.MotionParams;
import app.screens.DialogScreen;
import app.util.Rng;

public class EmitterActor extends FlyingActor
{
	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Fields
	///------------------
	public boolean autoAnimate = true;
	public float elapsed;
	
	/// Particle properties
	public float sizeBase = 0.3f; 
	public float sizeRandom = 0;	
	public float scaleBase = 0.03f; 
	public float scaleRandom = 0;
	public float maxSize = 0.04f;
		
	///------------------
	/// Constructor
	///------------------
	public EmitterActor( final DialogScreen screen, final String type, final String rigging, final String data )
	{
		super( screen, type, rigging, data );		
		setReceivesInput( BaseControl.ReceivesInput.NEVER );
	}
	
	@Override
	public boolean isAnchored()
	{
		return true;
	}
	
	public MotionParams spawnParticle( final float spawnX, final float spawnY, final boolean fixedHeight )
	{
		final MotionParams particle = createParticle( spawnX, spawnY, fixedHeight );
		bounds.add( particle );
		return particle;
	}
	
	/** Plays takeoff and flying animations, if not already airborne **/
	public void takeOffFlying() 
	{
		if( isAirborne() )
		{
			return;
		}
		
		// TAKEOFF plays at once and a looping FLYING is queued behind it with zero duration, then
		// the airborne flag is raised.
		playTakeoffAnim();
		playFlying( true, 0.0f ); 
		airborne = true;
	}
	
	public final MotionParams createParticle( final float particleX, final float particleY, final boolean fixedHeight )
	{
		final MotionParams particle = bounds.obtain();
		// Size is sizeBase plus a random draw times sizeRandom; with 0.3, 0.4 and a draw of 0.5
		// that gives 0.5, which toMinPixels then converts.
		final float size = sizeBase + Rng.nextFloat() * sizeRandom;
		final float scale = scaleBase + Rng.nextFloat() * scaleRandom;
		
		final Vector2 position = particle.position;
		position.x = particleX;
		position.y = particleY;
			
		particle.size = LayoutManager.toMinPixels( size );		
		particle.speed = LayoutManager.toMinPixels( scale );
			
		if( fixedHeight )
		{
			// Only fixed-height particles get a maxSize limit.
			particle.maxSize = LayoutManager.toMinPixels( maxSize );
		}
			
		particle.active = false;
		
		return particle;
	}
	
	public void scaleParticles( final float scale )
	{
		// All five particle parameters are multiplied, so the factor compounds over calls: two
		// calls with 0.5 leave sizeBase at a quarter of its value.
		sizeBase *= scale;
		sizeRandom *= scale;		
		scaleBase *= scale;
		scaleRandom *= scale;
		maxSize *= scale;
	}
	
	public MotionParams createParticleAt( final float particleX, final float particleY, final boolean fixedHeight )
	{
		final MotionParams particle = createParticle( particleX, particleY, fixedHeight );
		bounds.addFixedHeight( particle );
		return particle;
	}
	
	@Override
	public boolean isWithinBounds( final float delta )
	{	
		elapsed += delta;
		
		return super.isWithinBounds( delta );
	}
	// -----------------------------------------------------------------------------------------------
}
