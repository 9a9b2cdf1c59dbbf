package app.enemy;

import com.badlogic.gdx.math.Rectangle;
import com.brarito.milelia.LayoutManager;
import motion.MotionParams;
import app.screens.DialogScreen;
import app.util.Rng;

/**
 * An emitter that sprays bursts of 10 particles in a rectangle and flies while bounds is playing.
 */
public class BurstActor extends EmitterActor 
{
	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Fields
	///------------------
	/** Burst state and counters **/
	public boolean spawnPending = false;
	public Rectangle touchArea = new Rectangle();  	
	public float offsetX = 0;	
	public float offsetY = 0;
	public int updateCount = 0;  
	public int drawCount = 0;
	
	///------------------
	/// Constructor
	///------------------
	public BurstActor( final DialogScreen screen, final String type )
	{
		super( screen, "gamepack1", type, "body" );
		
		/// Control particle look/feel
		sizeBase = 0.3f;
		sizeRandom = 0.4f;
		scaleBase = 0.06f;
		scaleRandom = 0.03f;
		maxSize = 0.1f;
		
		initFlight();
		initialize();	
		// getFlightSpeed is called during construction, before a subclass constructor body runs,
		// so an override must not depend on subclass fields.
		fitToWidth( getFlightSpeed() );
	}
	
	public float getFlightSpeed()
	{
		throw null;
	}

	/** Moves the actor to a random spot on the screen **/
	public void moveToRandomPosition()
	{
		setX( Rng.nextFloat() * LayoutManager.getScreenWidth() );
		setY( Rng.nextFloat() * LayoutManager.getScreenHeight() );
	}

	/** Moves the actor to a random spot along the top of the screen **/
	public void moveToRandomTopPosition()
	{
		setX( Rng.nextFloat() * LayoutManager.getScreenWidth() );
		setY( LayoutManager.getScreenHeight() );
	}

	/** Initialize actor **/
	public final void initFlight()
	{
		loadIdleAnimations();
		loadFlightAnimations();		
	}
	
	public void updateFlight()
	{
		// Lands once the emitter has stopped playing while still flagged airborne.
		if( !bounds.isPlaying() && airborne )
		{
			land();
		}
	}
	
	@Override
	public boolean touchDown( final int screenX, final int screenY, int pointer, int button )
	{		
		// updateCount counts touches only.
		++updateCount;		
		playLookAtIfIdle();  /// Play idle animation
		
		return super.touchDown( screenX, screenY, pointer, button );		
	}
	
	/** Handle particle spawning **/
	@Override
	public boolean isWithinBounds( final float delta )
	{
		// spawnPending is cleared only in createParticleAt, which spawnBurst does not call. So the
		// stored burst repeats each time bounds stops playing, until that call happens.
		if( !bounds.isPlaying() && spawnPending )
		{
			final Rectangle area = touchArea;
			// false keeps the particles already present.
			spawnBurst( 10, area.x, area.y, area.width, area.height, false );
		}
		
		updateFlight();
		
		return super.isWithinBounds( delta ) || hasAnimationOnTrack( 0 );
	}
	
	/** Creates a particle and starts flying **/
	@Override
	public MotionParams createParticleAt( final float x, final float y, boolean fixedHeight )
	{
		final MotionParams particle = super.createParticleAt( x,y, fixedHeight );		
		spawnPending = false;
		takeOffFlying();  // Start flying animation
		
		return particle;
	}
	
	public void spawnBurst( final int count, final float minX, final float minY, final float width, final float height, final boolean startAnimation )
	{
		if( startAnimation )
		{			        
			// Existing particles are cleared only for a fresh burst.
			bounds.clear();
		}
		
		// Marked as playing before any particle is added.
		bounds.playing = true;
				
		for( int i = 0; i < count; ++i )
		{
			final float ppX = minX + Rng.nextFloat() * width;
			final float ppY = minY + Rng.nextFloat() * height;
			spawnParticle( ppX, ppY, false );
		}
				
		takeOffFlying();  // Start flying animation
	}
	
	/**
	 * Gives this actor's bursts a size of their own, between half and all of the default, so
	 * several actors flying together differ. Call before the burst is spawned.
	 */
	public void spawnScaledBurst()
	{
		scaleParticles( 0.5f + Rng.nextFloat() * 0.5f );
	}

	/** Start particle burst at certain x,y,width, and height **/
	public void spawnAtArea( float minX, float minY, float width, float height )
	{			
		/// Save burst properties for use upon update
		final Rectangle area = touchArea;
		// The burst area is stored so isWithinBounds can repeat the burst later.
		area.x = minX;
		area.y = minY;
		area.width = width;
		area.height = height;
		
		spawnBurst( 10, minX, minY, width, height, true );
		
		spawnPending = true; 
		bounds.playing = true;		
		takeOffFlying();
	}
	
	public float angleToSpeed( float angle )
	{
		// isFlipped also sets the body bone's flip as a side effect.
		if( isFlipped( angle ) )
		{
			/// Mirror the angle around 180 degrees
			final float DEGREES = angle - 180;
			// Result is 20 times the angle over 90. For example, 45 gives 10, 135 gives 10, 225
			// gives -10, and 300 gives -60 for about -13.3.
			angle = -DEGREES;
			final int SIGN = ( angle == 0 ) ? 0 : ( angle > 0 ) ? 1 : -1; 
		}
		else if( angle >= 270 )
		{
			angle -= 360;
		}
		
		return 20 * ( angle / 90 );
	}
	
	public boolean isFlipped( final float degrees )
	{
		/// Flip the body when moving left
		if( degrees > 90 && degrees < 270 )
		{
			skeleton.setFlipX( true );
			return true;
		}
		else
		{
			skeleton.setFlipX( false );
			return false;
		}
	}
	// -----------------------------------------------------------------------------------------------
}
