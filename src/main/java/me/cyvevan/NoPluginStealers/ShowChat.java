package me.cyvevan.NoPluginStealers;

import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.entity.Player;

/**
 * Chat text with a hint that shows while the mouse is over it.
 */
public class ShowChat
{
	/**
	 * Sends the §-coloured message with the hover text and no click command.
	 */
	public static void sendMessageWithChatHoverWithoutCommand(Player p, String message, String hover)
	{
		TextComponent text = new TextComponent(TextComponent.fromLegacyText(message));
		text.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Text(TextComponent.fromLegacyText(hover))));
		p.spigot().sendMessage(text);
	}
}
