/*
 * A waiting dialog for a quick multiplayer match. The constructor hands the start type and game
 * settings to the shared client. The body shows a title and a status line derived from the
 * client's game state, with a cancel button below. On each update while disconnected, the dialog
 * sets itself as the client's listener and pings. The first update with the client connected calls
 * onStart, and the GameCallback methods are empty.
 */
package com.brarito.control;

import callbacks.GameCallback;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.solvetor.multiplayershared.MultiplayerClient;
import com.solvetor.multiplayershared.games.GameSettings;
import com.solvetor.multiplayershared.games.GameStartType;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import milelia.multiplayer.MileLiaMultiplayerClient;
import app.screens.DialogScreen;
import app.assets.UiStyles;
import app.text.OutlinedFont;
import app.text.Renderable;
import app.control.ControlListener;
import app.control.TextButton;

public class QuickGameDialog extends Dialog implements Renderable,GameCallback {
	
	public final String title;
	public final TextButton cancelButton;
	public final MultiplayerClient client;
	
	public QuickGameDialog(DialogScreen screen,NinePatchControl.DialogStyle style,float height,GameSettings gameSettings,GameStartType type) {
		super(screen, style, .85f, height);		
		// The start type and settings go to the client before any controls are built.
		MileLiaMultiplayerClient.getInstance().setGameStart(type, gameSettings);
		title = MileLiaGame.getString("Quick_Game");
		cancelButton = new TextButton(this,assets.secondaryButtonStyle,MileLiaGame.getString("Cancel"), .3f);
		// The cancel button is widened by 10% beyond its default width.
		cancelButton.setWidth(cancelButton.getWidth()*1.1f);
		cancelButton.setTextColor(UiStyles.buttonStyleYellow);
		cancelButton.setFontScaleFactor(1.7f);
		cancelButton.addListener(new ControlListener(){
			@Override
			public boolean onRelease(BaseControl control) {onCancel();return true;}});
		client = MileLiaMultiplayerClient.getInstance();}
	 @Override 
	 public boolean keyDown(int keyCode){
	   	// Back and DPAD_LEFT close the dialog; every key is consumed.
	   	if(keyCode==Keys.BACK || keyCode == Keys.DPAD_LEFT){requestClose();}
	   	return true;}	
	public void onCancel(){requestClose();}
	@Override
	public void drawContent(SpriteBatch batch,float alpha)
	{
		float textY = getTop()-LayoutManager.toMinPixels(.04f);
		OutlinedFont  f = assets.font;
		f.setStyle(UiStyles.outlineStyle);
		
		f.layoutFitted(title,getWidth()*.9f);
		f.drawUncached(batch,title, getX(),textY, getWidth(), Align.center);
		
		f.setStyle(UiStyles.ribbonStyle);
		textY= getTop()-LayoutManager.toMinPixels(.17f);
		
		String info = getStatusText();
		f.layoutFitted(info, getWidth()*.9f);
		f.drawUncached(batch,info, getX(),textY,getWidth(), Align.center);}
	  
	public String getStatusText(){
	  switch(client.getGameState()){
	  	case REGISTERED:      return MileLiaGame.getString("Waiting_for_players");
	  	case READY_TO_START:  return MileLiaGame.getString("Ready_to_Start");
	  	case STARTING_GAME:   return MileLiaGame.getString("Starting_Game");
	  	// Any state not listed here falls through to "Requesting_Game".
	  	default:              return MileLiaGame.getString("Requesting_Game");}}		
	@Override public void onConnected() {}
	@Override public void onLetterScored() {}
	@Override public void onGameEnded() {}
	@Override public void onDisconnected() {}
	/** Set once onStart has run. */
	public boolean started;
	/** Runs once, on the first update with the client connected: the dialog's request may start. */
	public void onStart() {}
	/** The app went to the background while the dialog was open. */
	public void onPause() {}
	/** The dialog was taken off the screen. */
	public void onHide() {}
	@Override
	public boolean isWithinBounds(float alpha){
		boolean result = super.isWithinBounds(alpha);		 
		// The started flag limits onStart to a single call; it is never reset, so a later
		// reconnect does not run it again.
		if(client.isConnected() && !started){
			started = true;
			onStart();}
		// While disconnected, the dialog re-registers itself as the listener and asks the client
		// to ping on each update.
		if(!client.isConnected()){
			client.listener = this;
			client.pingIfDue();}
		cancelButton.setX(getX()+(getWidth()-cancelButton.getWidth())*.5f);
		// Half of the cancel button's height hangs below the dialog's bottom edge.
		cancelButton.setY(getY()-cancelButton.getHeight()*.5f);
		return result;}}
