/*
 * A dialog for picking friends from a FriendInviteControl list, filtering it through a search
 * field, and sending them invitations. Each update, isWithinBounds lays the controls out and keeps
 * their state in step: the toggle mirrors the list's all-selected state, OK is enabled only while
 * something is selected, and the search text is pushed into the list as its filter. Pressing OK
 * runs an InviteAction, which sends the selected ids one batch at a time, starting each batch from
 * the previous batch's callback. When the batches are done it shows a result, logs and syncs if
 * anything was sent, and closes. When requiredCount is positive, the select-all toggle is hidden
 * and a "selected / required" counter is drawn in its place.
 */
package com.brarito.control;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brarito.social.FacebookSyncManager;
import com.brarito.social.RequestListener;
import com.brarito.milelia.LayoutManager;
import com.brarito.milelia.MileLiaGame;
import game.coins.CoinManager;
import json.objects.request.SyncRequest;
import com.badlogic.gdx.Gdx;
import app.screens.DialogScreen;
import app.assets.UiStyles;
import app.text.OutlinedFont;
import app.text.Renderable;
import app.control.AnimatedButton;
import app.control.ControlListener;
import app.control.DialogFilter;
import app.control.IconControl;
import app.control.IconPanel;
import app.control.TextButton;

import java.util.HashSet;
import java.util.Set;

public class FriendSelectDialog extends Dialog implements Renderable {

    public final FriendInviteControl friendList;
    public final IconPanel searchField;
    public final IconControl selectAllButton;
    public final AnimatedButton closeButton;
    
    public final TextButton okButton;
    public final int requiredCount;
    public final float padding;
    
    public FriendSelectDialog(DialogScreen screen) {
    	// Plain constructor: friends are not ignored and requiredCount is 0, so the select-all
    	// toggle stays visible.
    	this(screen,false, 0);}    
    public FriendSelectDialog(DialogScreen screen,boolean ignoreFriends,int requiredCount) {
        super(screen, MileLiaGame.getAssets().dialogBackground,.95f, .95f);
        this.requiredCount = requiredCount;
        // Twice the dialog margin; used as the inset for every control and subtracted on both
        // sides to get the list width.
        padding = getMargin()*2f;
        friendList = new FriendInviteControl((DialogScreen) this.screen,.85f, .55f,ignoreFriends,requiredCount);
        friendList.setWidth(getWidth()-padding*2);
        selectAllButton = new IconControl(this,.07f); 
        selectAllButton.addListener(new ControlListener()
    	    	{ @Override
    	    	  public boolean onRelease(BaseControl control) {                
    	    	      // On release, the toggle's current state is applied to every row;
    	    	      // isWithinBounds later sets the toggle back from friendList.allSelected(),
    	    	      // so selecting the last row by hand also shows it as toggled.
    	    	      FriendSelectDialog.this.friendList.setAllSelected(selectAllButton.isToggled());
    	    		  return true;}});
        // drawContent reads this visibility to choose between the "Select_All (n/total)" label and
        // the "n / required" counter.
        selectAllButton.setVisible(requiredCount<=0);
        okButton = new TextButton(this, assets.primaryButtonStyle,   MileLiaGame.getString("Ok"), .24f);
        okButton.setTextColor(UiStyles.buttonStyleBlue);
        okButton.setFontScaleFactor(1.6f);
        // OK is made 1.2 times the toggle's height because the two share the bottom row.
        okButton.setHeight(selectAllButton.getHeight()* 1.2f);
        okButton.addListener(new ControlListener()
	        { @Override
	          public boolean onRelease(BaseControl c) {             
	        	FriendSelectDialog.this.sendInvites();
	        	return true;}});
        // Starts disabled; isWithinBounds enables it once countSelected() is above zero.
        okButton.setEnabled(false);        
        searchField = new IconPanel(this,UiStyles.wideTileStyle);
        searchField.setWidth(getWidth()*.62f);
        closeButton = new AnimatedButton(this,assets.closeIcon,.13f);
        closeButton.addListener(new ControlListener()
    	    	{ @Override
    	    	  public boolean onRelease(BaseControl c) {                
    	    	      FriendSelectDialog.this.requestClose();
    	    		  return true;}});}

    @Override
	public void onClosed(){
    	super.onClosed();
    	// The list was built on the screen rather than on this dialog, so it is closed and removed
    	// here together with the dialog.
    	friendList.requestClose();
    	friendList.remove();}
    @Override
	public boolean keyDown(int keyCode){
    	// Back and DPAD_LEFT close the dialog; every key is reported as handled.
    	if(keyCode==Keys.BACK || keyCode == Keys.DPAD_LEFT){
    		requestClose();}
    	return true;}
    
    @Override
	public boolean keyTyped(char key)
    {
        // Enter or newline hides the onscreen keyboard, but only when the parent did not handle
        // the key and the search field has focus; all other cases return false.
        if(!super.keyTyped(key) && searchField.hasFocus() && (key=='\r'  || key =='\n')){
            Gdx.input.setOnscreenKeyboardVisible(false);
            return true;}
        return false;}

    @Override
	public void draw(SpriteBatch batch,float alpha) {
	    super.draw(batch,alpha);}

    @Override
	public void centerOnScreen(){
		// Always centred horizontally; landscape centres it vertically, while portrait anchors it
		// near the top at 0.95.
		this.posX=getAnchorX(.5f); 
		if (LayoutManager.getLayoutType() == LayoutManager.LayoutType.LANDSCAPE){
			this.posY=getAnchorY(0.5f);}
		else{ 
			this.posY=getAnchorY(.95f);}}
    @Override
    public void drawContent(SpriteBatch batch,float alpha) {
    	OutlinedFont f = assets.font;
    	f.setStyle(UiStyles.outlineStyle);
    	/* title */   	
    	f.layoutFitted(MileLiaGame.getString("Select_Friends"), getWidth()*.75f);
        f.drawCached(batch,MileLiaGame.getString("Select_Friends"),
        		getX()+padding, getTop()-LayoutManager.toMinPixels(.04f),
        		getWidth(), Align.left,false,true);
        String choiceMsg;
        // Example: with the toggle visible and 3 of 20 friends selected, the label reads
        // "Select_All  (3/20)" to the right of the toggle; with requiredCount 5 and 2 selected it
        // reads "2 / 5" at the toggle's x.
        if(selectAllButton.isVisible()){
        	choiceMsg= MileLiaGame.getString("Select_All") 
        			+ "  (" + friendList.countSelected() +"/"+ friendList.getFriendCount() +")";
        	f.setStyle(UiStyles.chipStyle);
        	f.layoutFitted(choiceMsg, getWidth()*.5f);
        	f.drawAligned(batch,choiceMsg, selectAllButton.getRight()+selectAllButton.getWidth()*.34f, 
        			selectAllButton.getTop()-selectAllButton.getHeight()*.15f);}
        else{ 
        	choiceMsg= friendList.countSelected() +" / " + requiredCount;
        	f.setStyle(UiStyles.chipStyle);
        	f.layoutFitted(choiceMsg, getWidth()*.5f);
        	f.drawAligned(batch,choiceMsg, selectAllButton.getX(), 
        			selectAllButton.getTop()-selectAllButton.getHeight()*.15f);}}		
    public void sendInvites() {
    	// A new InviteAction is created for each send, so its counters belong to this send only.
    	new InviteAction().onRelease(this);}
    public void setSelectedFriends(Set<String> selectedIds)
    {
        // The given ids are passed to removeFriends; nothing is marked as selected here.
        friendList.removeFriends(selectedIds);}
    @Override
	public boolean isWithinBounds(float delta){
        // The parent's result is computed first and returned unchanged; everything after it is
        // per-update layout and state syncing.
        boolean result = super.isWithinBounds(delta);
        selectAllButton.setX(getX() + padding);
        selectAllButton.setY(getY() + padding);
        selectAllButton.setToggled(friendList.allSelected());            
        friendList.setX(getX() + (getWidth() - friendList.getWidth())*.5f);
        // The list is centred horizontally and sits 39% of the spare height above the dialog's
        // bottom.
        friendList.setY(getY() + (getHeight() - friendList.getHeight())*.39f);
        okButton.setEnabled(friendList.countSelected()>0);            
        okButton.setRight(getRight()-padding);
        okButton.setY(selectAllButton.getY()-selectAllButton.getHeight()*.1f);            
        searchField.setX(getX() + padding);
        searchField.setY(getTop() - LayoutManager.toMinPixels(.22f));
        // The filter is reapplied from the current search text on every update.
        friendList.setFilter(searchField.getText());
        closeButton.setRight(getRight() - padding*.5f); 
        closeButton.setTop(getTop() - padding*.5f);
        return result;}
    
    /**
     * The counters live on the action because they are added to from chained callbacks: sentCount
     * counts reported receivers, and rewardCount counts receivers newly added to the user's
     * invited set.
     */
    public class InviteAction extends ControlListener{
    	public int sentCount;
    	public int rewardCount;
      	@Override
		public boolean onRelease(BaseControl c){
      		if(friendList.countSelected()>0){
      			Array<String> batches = friendList.getSelectedIdBatches();	        	            	
      			sentCount=0;
      			rewardCount=0;
      			// When there is more than one batch, an info dialog is shown first and sending
      			// starts from its filter callback; a single batch is sent at once. With nothing
      			// selected, nothing happens.
      			if(batches.size>1){
      		    	IconDialog.postShow(assets.infoIcon, 
      		    			MileLiaGame.getString("Just_to_let_you_know"),
      		    			MileLiaGame.getFormattedString("multi_friend_dlg_message",batches.size),
      		    			 	IconDialog.IconLayout.LEFT, .95f, true,true,new DialogFilter(){
      		    			 		@Override public boolean accepts(Dialog dlg)
      		    					{ inviteFrom(batches,0); return true;}});}
      			else inviteFrom(batches,0);}
      		return true;}
      		    
      	/**
      	 * The result dialog, the analytics event and the sync all happen only when at least one
      	 * receiver was reported; the dialog closes in either case.
      	 */
      	public final void showResult(){
      		if(sentCount >0){
      			if(rewardCount>0) showCoinGift();
      			else showInvitesSent();
      			MileLiaGame.getAnalytics().logEvent("FACEBOOK_INVITE_SENT",Integer.toString(sentCount),null,0L);
      			FacebookSyncManager.syncWithOption(SyncRequest.SyncOption.NO_SYNC_BACK);}
      		FriendSelectDialog.this.requestClose();}
      	/**
      	 * Sends batches.get(index); the listener calls this again with index+1, or calls
      	 * showResult after the last batch. With 3 batches the chain runs 0 → 1 → 2 → showResult,
      	 * and a batch that is not SENT still moves the chain on.
      	 */
      	public final void inviteFrom(final Array<String> batches,final int index)
      	{ MileLiaGame.getFacebook().sendFriendInvite(
      			MileLiaGame.getFormattedString("Can_you_do_level_{0}",MileLiaGame.getLevelManager().getCurrentLevel().levelNumber),
      			MileLiaGame.getString("Invite_Friends"),
      			new RequestListener()
      			{ @Override
      			  public void onRequestFinished(Result result,
      					  						HashSet<String> receivers,String yourPayload) 
      			  {
      				Gdx.app.log("inviteFriends completed",result.toString());
      				if (result == Result.SENT){
      					sentCount+= receivers.size();
      					// Coins are given only for ids that are new to the invited set. Example:
      					// base 10, receivers 4, one of them already invited → size 13, newUsers 3,
      					// 3 coins.
      					int base = MileLiaGame.getCurrentSession().getUser().getInvitedUserIds().size();
      					MileLiaGame.getCurrentSession().getUser().updateInvitedUsers(receivers);
      					int newUsers = MileLiaGame.getCurrentSession().getUser().getInvitedUserIds().size()-base;
      					if(newUsers >0) {						           
      						CoinManager.addCoins(newUsers,"INVITE_FACEBOOK","INVITE");
      						rewardCount+=newUsers;}
      					// After any batch that was SENT, the session's sync option is set to NONE.
      					MileLiaGame.getCurrentSession().setSyncOption(SyncRequest.SyncOption.NONE);}						        
      				if(index+1 < batches.size) inviteFrom(batches,index+1);
      				else showResult();}},
      			batches.get(index));}
      	public final void showCoinGift(){
      		// A count of 1 uses the singular string; any other count uses the plural one.
      		String amount = rewardCount ==1 ? MileLiaGame.getFormattedString("one_coin", rewardCount)
      				:MileLiaGame.getFormattedString("{0}_Coins", rewardCount);
      		IconDialog.show (MileLiaGame.getAssets().dialogIcon,  MileLiaGame.getString("Youve_received_a_gift"),
      						 MileLiaGame.getFormattedString("Youve_received_a_gift_of_from", 
      								amount,"WordBuzz"),IconDialog.IconLayout.LEFT,.85f, true, true);}        
      	public final void showInvitesSent(){
      	TextureRegion itemIcon = new TextureRegion(MileLiaGame.getAssets().iconRegions.get(0));
      	// Works on a copy so the shared region is untouched; flipping by its own flip flags undoes
      	// any existing flips, leaving the copy unflipped.
      	itemIcon.flip(itemIcon.isFlipX(),itemIcon.isFlipY()); 
      	IconDialog.show(itemIcon, MileLiaGame.getString("Invitations_Sent"),
      					MileLiaGame.getString("Thank_you_for_supporting_WordBuzz"),IconDialog.IconLayout.LEFT,.95f, true,true);}}}
