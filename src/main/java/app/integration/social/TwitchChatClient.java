/*
 * Each incoming line is split into tags, sender nick, command words and trailing text, and the
 * command decides the outcome: PING is answered with PONG, PRIVMSG goes to the event bus and also
 * to the bits trigger when it carries a bits tag, a USERNOTICE of a known sub kind fires the sub
 * trigger, and NOTICE is logged as a warning. Channel, host, port, token and user are read from
 * Pref each time they are needed, and onConnected sends the capability request, password, nick and
 * join in that order.
 */
package app.integration.social;

import app.automation.rules.RuleEngine;
import app.core.data.ActionData;
import app.core.logging.Logger;
import app.core.utilities.Pref;
import app.events.EventBus;
import app.twitter.event.TwitchChatMessageEvent;
import app.util.LineClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Twitch chat client: IRC with Twitch's tags. Each chat message is posted on the event bus as
 * a TwitchChatMessageEvent; cheers and sub notices fire the bits and sub triggers. It connects
 * once a channel is set.
 */
public final class TwitchChatClient extends LineClient {

    /** Sub notice ids, in the order of TwitchSubEvent's type ids 1 to 6. */
    private static final List<String> SUB_TYPES =
            List.of("sub", "resub", "subgift", "anonsubgift", "giftpaidupgrade", "anongiftpaidupgrade");

    private static final TwitchChatClient instance = new TwitchChatClient();

    private TwitchChatClient() {
        super("Twitch");
    }

    public static TwitchChatClient getInstance() {
        return instance;
    }

    private static String channel() {
        // Normalises the channel, e.g. " #SomeChannel " gives "somechannel".
        return Pref.getInstance().get("twitch.channel", "").trim().replaceFirst("^#", "").toLowerCase();
    }

    @Override
    protected String host() {
        // An empty channel gives a null host.
        return channel().isEmpty() ? null : Pref.getInstance().get("twitch.host", "irc.chat.twitch.tv");
    }

    @Override
    protected int port() {
        return Pref.getInstance().getInt("twitch.port", 6667);
    }

    @Override
    protected void onConnected() {
        String token = Pref.getInstance().get("twitch.token", "");
        // Requesting tags and commands first is what makes later lines carry the tags onLine
        // reads, such as display-name, bits and msg-id.
        send("CAP REQ :twitch.tv/tags twitch.tv/commands");
        // A token without the "oauth:" prefix gets it added.
        send("PASS " + (token.startsWith("oauth:") ? token : "oauth:" + token));
        send("NICK " + Pref.getInstance().get("twitch.user", "").toLowerCase());
        send("JOIN #" + channel());
    }

    /** Reads one line: [@tags] [:prefix] COMMAND params [:trailing]. */
    @Override
    protected void onLine(String line) {
        Map<String, String> tags = new HashMap<>();
        if (line.startsWith("@")) {
            int end = line.indexOf(' ');
            for (String tag : line.substring(1, end).split(";")) {
                String[] pair = tag.split("=", 2);
                // A tag without "=" maps to an empty value; escaped values are unescaped, so "\s"
                // becomes a space and "\:" becomes ";".
                tags.put(pair[0], pair.length < 2 ? "" : pair[1].replace("\\s", " ").replace("\\:", ";").replace("\\\\", "\\"));
            }
            line = line.substring(end + 1);
        }
        String nick = "";
        if (line.startsWith(":")) {
            int end = line.indexOf(' ');
            // The nick is the prefix part before "!".
            nick = line.substring(1, end).split("!")[0];
            line = line.substring(end + 1);
        }
        int colon = line.indexOf(" :");
        String text = colon < 0 ? "" : line.substring(colon + 2);
        // For "PRIVMSG #chan :hi there", words is ["PRIVMSG", "#chan"] and text is "hi there".
        String[] words = (colon < 0 ? line : line.substring(0, colon)).split(" ");
        String user = tags.getOrDefault("display-name", "");
        // The user is the display-name tag, else the login tag, else the prefix nick.
        if (user.isEmpty()) {
            user = tags.getOrDefault("login", nick);
        }
        ActionData data = new ActionData().put(ActionData.USER, user).put(ActionData.MESSAGE, text);
        switch (words[0]) {
            case "PING":
                send("PONG :" + text);
                break;
            case "PRIVMSG":
                EventBus.getInstance().post(new TwitchChatMessageEvent(new TwitterSession(channel()), data));
                if (tags.containsKey("bits")) {
                    RuleEngine.getInstance().fire("ON_TWITCH_BITS_EVENT", data.put(ActionData.BITS, tags.get("bits")));
                }
                break;
            case "USERNOTICE":
                // A missing or unlisted msg-id gives indexOf -1 and so type 0, which is skipped;
                // "resub" gives 2.
                int type = SUB_TYPES.indexOf(tags.get("msg-id")) + 1;
                if (type > 0) {
                    String plan = tags.getOrDefault("msg-param-sub-plan", "1000");
                    // A Prime sub counts as tier "1", and a missing plan defaults to "1000".
                    data.put(ActionData.SUB_TYPE, String.valueOf(type)).put(ActionData.TIER, plan.equalsIgnoreCase("Prime") ? "1" : plan);
                    RuleEngine.getInstance().fire("ON_TWITCH_NEW_SUB_EVENT", data);
                }
                break;
            case "NOTICE":
                Logger.getInstance().warn("Twitch", text);
                break;
            default:
                break;
        }
    }
}
