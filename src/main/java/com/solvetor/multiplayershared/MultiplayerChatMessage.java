/*
 * Defines the fixed set of quick chat messages, each pairing a numeric index with a name.
 * fromIndex turns an index back into a constant, getChatKey builds a localisation key from the
 * name, and getDefaultMessages gives the ordered list of selectable messages. isPositive splits
 * the messages into two groups, with NOT_FOUND in the negative one.
 */
package com.solvetor.multiplayershared;

import com.badlogic.gdx.utils.Array;

public enum MultiplayerChatMessage
{
	/**
	 * Sentinel returned by fromIndex when no constant carries the requested index; it is left out
	 * of the default list.
	 */
	NOT_FOUND(-1, "Message_Not_Found"),
	GOOD_GAME         (1, "Good_Game"),
	UNLUCKY			  (2, "Unlucky"),
	NICE			  (3, "Nice!"),
	REMATCH 		  (4, "Rematch"),
	THAT_HURT		  (5, "That_Hurt"),
	
	SORRY			  (6, "Sorry"),
	THANKS			  (7, "Thanks"),
	TOO_EASY		  (8, "Too_Easy"),
	BETTER_LUCK		  (9, "Better_Luck"),
	SMEG			  (10, "Smeg"),
	
	THAT_YOUR_BEST    (11, "Best_You_Can_Do"),
	GIVE_ME_BREAK     (12, "Give_Me_A_Break"),
	LEARN_TO_SPEL     (13, "Learn_Too_Spell"),
	
	GET_MY_FLOWERS	  (14, "Did_You_Get_My_Flowers");
	
	private int messageIndex;
	private String messageName;
	
	MultiplayerChatMessage(int messageIndex, String messageName)
	{
		this.messageIndex = messageIndex;
		this.messageName = messageName;
	}
	
	/**
	 * Linear scan over values(); since indices are unique the first match is the only one, and an
	 * unmatched index such as 0 or 15 yields NOT_FOUND rather than null.
	 */
	public static MultiplayerChatMessage fromIndex(int index)
	{
		MultiplayerChatMessage result = NOT_FOUND;

		for (MultiplayerChatMessage message : MultiplayerChatMessage.values())
		{
 			if (message.getIndex() == index)
			{
				result = message;
				break;
			}
		}

		return result;
	}
			
	/**
	 * Builds a new Array on each call, so callers may change it freely; the order is not index
	 * order, for example SMEG (10) comes after GIVE_ME_BREAK (12).
	 */
	public static Array<MultiplayerChatMessage> getDefaultMessages()
	{
		Array<MultiplayerChatMessage> messages = new Array<MultiplayerChatMessage>();
		messages.add(GOOD_GAME);
		messages.add(UNLUCKY);
		messages.add(NICE);
		messages.add(REMATCH);
		messages.add(THAT_HURT);
		messages.add(SORRY);
		messages.add(THANKS);
		messages.add(TOO_EASY);
		messages.add(BETTER_LUCK);
		messages.add(THAT_YOUR_BEST);
		messages.add(GIVE_ME_BREAK);
		messages.add(SMEG);
		messages.add(LEARN_TO_SPEL);
		messages.add(GET_MY_FLOWERS);
		
		return messages;
	}
	
	public int getIndex()
	{
		return this.messageIndex;
	}
	
	public String getName()
	{
		return this.messageName;
	}
	
	public String getChatKey()
	{
		// The key keeps the name exactly, so NICE gives "chat_Nice!".
		return "chat_" + this.messageName;
	}
	
	public boolean isPositive()
	{
		// Anything not listed in the first group, including NOT_FOUND, falls through to false.
		switch (this)
		{
			case GOOD_GAME:
			case UNLUCKY:
			case NICE:
			case REMATCH:
			case THAT_HURT:
			case SORRY:
			case THANKS:
				return true;
				
			case GET_MY_FLOWERS:
			case LEARN_TO_SPEL:
			case GIVE_ME_BREAK:
			case THAT_YOUR_BEST:
			case SMEG:
			case BETTER_LUCK:
			case TOO_EASY:
			case NOT_FOUND:
			default:
				return false;
		}
	}
}
