/*
 * A pre-game dialog, centred over the game grid, that counts down from ten seconds and shows the
 * local player and the opponent with avatar, name and score. The countdown plays a tick sound each
 * time its displayed whole second changes. isWithinBounds runs the countdown on each update and
 * marks the dialog ready when it reaches zero; releasing the ready button also marks it ready. The
 * same update positions the ready button and the two WinCountControl slots. Closing the dialog
 * tells the multiplayer client to leave the game screen before the normal close.
 */
package com.brarito.control;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import milelia.multiplayer.MileLiaMultiplayerClient;
import players.OpponentPlayer;
import players.Player;
import app.screens.DialogScreen;
import app.screens.GameScreen;
import app.assets.UiStyles;
import app.text.OutlinedFont;
import app.text.Renderable;
import util.StringUtils;
import app.control.ControlListener;
import app.control.TextButton;
import app.control.WinCountControl;

import java.util.Iterator;
import java.util.Map;

public class MultiplayerStartDialog extends Dialog implements Renderable {
	/**
	 * In seconds; isWithinBounds subtracts delta from it and clamps it at 0.
	 */
	public float countdown = 10;
	/**
	 * The last text drawn, which starts as null so the first draw also plays a tick.
	 */
	public String countdownText;
	public Array<WinCountControl> slots;
	public boolean ready;
	public TextButton readyButton;
	
	public final float textWidth;
	public final float slotSize;
	public final float innerSize;
	/** Font for the names, scores and "VS". */
	public app.text.OutlinedFont labelFont = MileLiaGame.getAssets().labelFont;
	
	public MultiplayerStartDialog(DialogScreen screen) {
		super(screen, MileLiaGame.getAssets().dialogBackground,.9f,.8f);
		readyButton = 
				new TextButton(this,assets.primaryButtonStyle, MileLiaGame.getString("Im_Ready"),.5f);
		readyButton.setTextColor(UiStyles.buttonStyleBlue);
		readyButton.setPadding(.05f);
		readyButton.addListener(new ControlListener(){
			@Override
			public boolean onRelease(BaseControl control) {
				setReady(true);				
				return true;}});
		
		slots = new Array<WinCountControl>();
		slotSize = LayoutManager.toMinPixels(.15f);
		innerSize = slotSize*.85f;
		// Each player gets half the dialog width, less two margins.
		textWidth = this.getWidth()*.5f-getMargin()*2;
		
		Player player = MileLiaMultiplayerClient.getInstance().getPlayer(
				MileLiaGame.getCurrentSession().getUser().getId());
				
		
		Player opponent = MileLiaMultiplayerClient.getInstance().findOtherPlayer(
				MileLiaGame.getCurrentSession().getUser().getId());
		
		// Slot 0 holds the local player, found by the session user's id; slot 1 holds the other
		// player found for that same id.
		slots.add( new WinCountControl(this,player.getId(),getWidth()*.5f-getMargin()*2,getHeight()*.13f));
		slots.add( new WinCountControl(this,opponent.getId(),getWidth()*.5f-getMargin()*2,getHeight()*.13f));
	}
	@Override
	public CloseDirection getCloseDirection(){return CloseDirection.DOWN;}
	@Override
	public String getTitle(){return "Multiplayer Game Start";}
	@Override
	public void centerOnScreen(){
		// Centred on the grid of the parent GameScreen rather than on the whole screen.
		BaseControl c = ((GameScreen)parent).getGrid();
		this.posX=c.getX()+(c.getWidth()-getWidth())*.5f;
		this.posY=c.getY()+(c.getHeight()-getHeight())*.5f;}
	  
	public final void drawSlots(SpriteBatch batch){
		// Both calls pass the local id; the slot number decides which players each call draws.
		drawMatches(batch, MileLiaGame.getCurrentSession().getUser().getId(),0);
		drawMatches(batch, MileLiaGame.getCurrentSession().getUser().getId(),1);}
	  	@Override
		public void drawContent(SpriteBatch batch,float alpha){
			OutlinedFont f = assets.font;
			f.setStyle(UiStyles.outlineStyle);			
			float top = getHeight()+getY()-getMargin();
			GlyphLayout layout = f.drawCachedAligned(batch,
					MileLiaGame.getString("Game_Starting"), getX(), top, getWidth(), Align.center);
			labelFont.layoutFitted(MileLiaGame.getString("VS"),LayoutManager.toMinPixels(.24f));			
			labelFont.drawUncached(batch,MileLiaGame.getString("VS"), 
					getX(), top-LayoutManager.toMinPixels(.2f), getWidth(), Align.center);
			
			// Ceiling rounding makes 9.2 seconds show "10", so the string, and the tick, changes
			// about once per second; at zero it stays at "0".
			String s  = Integer.toString((int) Math.ceil(countdown));
			if(!s.equals(countdownText)){
				MileLiaGame.getSounds().tickSound.play();
				countdownText=s;}
			f.setStyle(UiStyles.ribbonStyle);			
			f.drawCachedAligned(batch,countdownText, getX(), 
					top-layout.height-getMargin(), getWidth(), Align.center);
			drawSlots(batch);}
	  public boolean isReady(){return ready;}
	  public final void drawEntry(SpriteBatch batch,int slot,Player player){
		  float top = getTop()-LayoutManager.toMinPixels(.34f);
		  // Slot 0 starts at the left margin and slot 1 starts half the width further right; the
		  // avatar frame is centred within the text column.
		  float x   = getX()+getMargin()+slot*getWidth()*.5f;
		  float itemX = x+(textWidth-slotSize)*.5f;
		  
		  TextureRegion avatar = MileLiaGame.getCurrentSession().getAvatar(player.getAvatarId());
		  batch.draw(assets.slotRegion,itemX,top,slotSize,slotSize);
		  batch.draw(avatar,
				  itemX+(slotSize-innerSize)*.5f,top+(slotSize-innerSize)*.6f,innerSize,innerSize);
		  labelFont.setStyle(UiStyles.ribbonStyle);
		  labelFont.layoutFitted(player.getDisplayName(),textWidth);
		  labelFont.drawCached(batch,player.getDisplayName(), x,
				  top-LayoutManager.toMinPixels(.02f),this.textWidth,
				  Align.center, false,true);		
		  labelFont.setStyle(UiStyles.tileStyle);		  
		  labelFont.drawCached(batch,player.getScore().toString()
				  , x, top-LayoutManager.toMinPixels(.09f),this.textWidth,Align.center, false,true);}
	  public final void drawMatches(SpriteBatch batch,String id,int slot)
	  {
		  Map<String,OpponentPlayer> players = MileLiaMultiplayerClient.getInstance().getPlayers();
		  // A null player map draws no entries.
		  if(players!=null){
			  Iterator<OpponentPlayer> iter = players.values().iterator();
			  while(iter.hasNext()){
				  Player player = iter.next();
				  // && binds tighter than ||, so each slot test is grouped. Slot 0 draws players
				  // whose id matches id, and slot 1 draws every other player at the same
				  // position.
				  if(slot==0 && StringUtils.matches(id,player.getId())
						  // draw local player first
						  || slot==1  && !StringUtils.matches(id,player.getId()))
					drawEntry(batch, slot,player);}}
		}
	  public void setReady(boolean ready) {
		this.ready=ready;}
	  public final void layoutSlots(){
		  for(int i=0;i<slots.size;i++){
			  BaseControl slot = slots.get(i);
			  // Uses the same half-width step as drawEntry, so each control lines up with its
			  // player's column.
			  float offset = i*getWidth()*.5f;
			  slot.setX(getX()+getMargin()+offset);
			  slot.setY(getY()+LayoutManager.toMinPixels(.2f));}}
  	 @Override
	    public boolean isWithinBounds(float delta)
	    {
	        super.isWithinBounds(delta);
	        
	        // Once the countdown reaches zero, setReady(true) is called again on every later
	        // update.
	        countdown = Math.max(countdown-delta,0);
	        if(countdown<=0)setReady(true);  
			readyButton.setX((getWidth()-readyButton.getWidth())*.5f+getX());
			readyButton.setY(getY()+getMargin());
			if(!isClosing())detach();
	        layoutSlots();
	        // Always returns true, whatever the parent's check returned.
	        return true;}
	 
	 	@Override
		public void requestClose() {
	 		// The client leaves the game screen before the parent's close starts.
	 		MileLiaMultiplayerClient.getInstance().leaveGameScreen();
			super.requestClose();}}
