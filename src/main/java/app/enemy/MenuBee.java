package app.enemy;

import com.brarito.control.BaseControl;
import app.screens.DialogScreen;

/** Bee particle burst spine display control **/

public class MenuBee extends BurstActor
{
	/** Whether the bee may wander off on its own; the level selector keeps it where it is sent. */
	public boolean roaming = true;

	// -----------------------------------------------------------------------------------------------
	///------------------
	/// Constructor
	///------------------
	/** Sets the menu bee's display and particle properties **/
	public MenuBee( DialogScreen screen )
	{
		// Fitted to the width fraction returned by getFlightSpeed, 0.1.
		super( screen, "spine/menuBee/menuBee.json" );
		
		/// Control actor look/feel
		offsetFactorY = 0.4f;
		baseScaleFactor = 1.1f;
		maxScaleFactor = 3.4f;
		offsetFactorX = -0.05f;
		lookAtFactorX = 0.02f;
		lookAtFactorY = 0.07f;
		
		/// Set particle properties
		sizeBase = 0.3f;
		sizeRandom = 0.0f;
		scaleBase = 0.06f;
		scaleRandom = 0.0f;
		maxSize = 0.1f;

		setReceivesInput( BaseControl.ReceivesInput.NEVER );
		applyDefaultMix();
		initBehavior();
	}
	
	/** Flying particle behavior **/
	@Override
	public void updateFlight()
	{
		super.updateFlight();
		
		updateBounds();
		
		// The skeleton follows the emitter's time only while the emitter is playing.
		if( bounds.playing )		
		{
			/// Advance the skeleton by the emitter's time
			updateSkeleton( bounds.time );
		}

	}
	
	@Override
	public float getFlightSpeed()
	{
		/// Width fraction the bee is fitted to
		return 0.1f;
	}
	// -----------------------------------------------------------------------------------------------
}
