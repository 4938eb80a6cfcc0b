/*
 * Event tagged ON_TWITCH_CHAT_MESSAGE_EVENT in its constructor, carrying a TwitterSession account
 * and storing the given ActionData in the inherited actionData field.
 */
package app.twitter.event;

import app.core.base.event.AbstractEvent;
import app.core.data.ActionData;
import app.integration.social.TwitterSession;

public class TwitchChatMessageEvent  extends AbstractEvent  {
	private TwitterSession account;
	public TwitchChatMessageEvent(TwitterSession account, ActionData actionData) {
		 super.setType("ON_TWITCH_CHAT_MESSAGE_EVENT");
		 
		 this.account = account;
		 this.actionData = actionData;
	}
	
	public final TwitterSession getAccount() {
		return account;
	}
}
