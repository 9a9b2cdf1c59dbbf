package app.enemy;

/** Shadow that follows an actor's size and fades in and out **/

public class Shadow extends SpineActorControl {
	// -----------------------------------------------------------------------------------------------
	///------------------
	///Fields
	///------------------
	public boolean fadingOut = false;
	public SpineActorControl target;
	
	///------------------
	/// Constructor
	///------------------
	public Shadow( SpineActorControl target1 )
	{
		/// screen, atlas, type, data
		super( null, "gamepack1", "spine/shadow/shadow.json", "shadow" );
		
		target = target1;

		applyDefaultMix();
		initialize();
	}
	
	public void gradualFadeIn()
	{
		// The fadingOut flag makes both calls no-ops when repeated. It starts false, so fadeIn
		// does nothing until a fadeOut has run.
		if( fadingOut )
		{
			playAnimation( "FADE_IN", false );
			fadingOut = false;
		}
	}
	
	public void gradualFadeOut()
	{
		if( !fadingOut )
		{
			playAnimation( "FADE_OUT", false );
			fadingOut = true;
		}
	}
	
	public void updateScale()
	{
		/// Calculate ratio for size adjustment
		final float REFERENCE_WIDTH = skeletonData.getWidth();
		// For example, a target width of 120 against a reference of 60 gives a factor of 2, so the
		// scales become baseScale * 2 and maxScale * 2.
		final float scalefactor = target.getWidth() / REFERENCE_WIDTH;
		
		/// Adjust size to match actor
		setRootScaleFactorXY( target.baseScaleFactor * scalefactor, target.maxScaleFactor * scalefactor );
	}
	// -----------------------------------------------------------------------------------------------
}
